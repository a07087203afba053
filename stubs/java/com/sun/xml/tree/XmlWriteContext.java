// Stand-in for the old Sun XML tree API (com.sun.xml.tree.XmlWriteContext): the writer an
// ElementNode writes itself to, with the indentation level the element starts at.
package com.sun.xml.tree;

import java.io.Writer;

public class XmlWriteContext {

    private final Writer writer;
    private final int level;

    public XmlWriteContext(Writer out, int level) {
        this.writer = out;
        this.level = level;
    }

    Writer getWriter() {
        return writer;
    }

    int getLevel() {
        return level;
    }
}
