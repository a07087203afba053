/*
 * One static directory is shared by all instances; it is updated on approval and used as the start
 * directory of the next chooser created.
 */
package spv.util;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * File chooser that opens in the directory the last chooser approved a file in.
 */
public class MemoryJFileChooser extends JFileChooser {

    private static File last_directory = null;

    public MemoryJFileChooser() {
        super(last_directory);
    }

    public void approveSelection() {
        File file = getSelectedFile();
        if (file != null) {
            last_directory = file.isDirectory() ? file : file.getParentFile();
        }
        super.approveSelection();
    }
}
