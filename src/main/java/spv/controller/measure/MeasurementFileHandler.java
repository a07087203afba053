/*
 * A thin front for VOTableHandler: save and open each build a handler for one file and pass this
 * object along. The description given to the constructor is available to it through
 * getLongDescription. open passes no model, since the table is built from the file.
 */
package spv.controller.measure;

import java.io.File;

/**
 * Saves measurement tables to VOTable files and reads them back.
 */
class MeasurementFileHandler {

    private String description;

    /**
     * Class constructor
     *
     * @param description description written into the saved files
     */
    MeasurementFileHandler(String description) {
        this.description = description;
    }

    /**
     * @return the description of the saved table
     */
    String getLongDescription() {
        return description;
    }

    /**
     * Writes the table to a VOTable file
     */
    void save(File file, OutputTableModel model) {
        new VOTableHandler(file, model, this).saveTable();
    }

    /**
     * Reads a table from a VOTable file
     *
     * @return new OutputTableModel
     */
    OutputTableModel open(File file) {
        return new VOTableHandler(file, null, this).getOutputTableModel();
    }
}
