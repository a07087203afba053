/*
 * Filters a Swing file chooser: directories always pass so the user can browse into them, and a
 * file passes when its name ends, ignoring case, with any non-null extension held.
 */
package spv.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that accepts directories and files with the given extension or one of
 * the deprecated extensions still read for that file type.
 */
public class SPVFilter extends FileFilter {

    private final String[] extensions;

    public SPVFilter(String extension) {
        // With no deprecated extensions both extra slots stay null, and accept and getDescription
        // skip them.
        this(extension, null, null);
    }

    /**
     * @param extension the extension, e.g. ".txt"; null entries are ignored
     */
    public SPVFilter(String extension, String deprecated, String altDeprecated) {
        extensions = new String[] {extension, deprecated, altDeprecated};
    }

    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        // Both sides are lower-cased, so "SPEC.FITS" matches ".fits".
        String name = file.getName().toLowerCase();
        for (String extension : extensions) {
            if (extension != null && name.endsWith(extension.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public String getDescription() {
        StringBuilder sb = new StringBuilder();
        for (String extension : extensions) {
            if (extension != null) {
                // Two non-null extensions ".sed" and ".txt" give "*.sed, *.txt"; three nulls give
                // an empty string.
                sb.append(sb.length() == 0 ? "*" : ", *").append(extension);
            }
        }
        return sb.toString();
    }
}
