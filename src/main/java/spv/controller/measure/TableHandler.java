/*
 * The shared base for output-table file handlers: a subclass writes a table to its file and reads
 * a file back into a new OutputTableModel. The two convertToVOTableSpec overloads give the text
 * and datatype forms a VOTable needs. The class-to-datatype mapping is the reverse of the one
 * OutputTableModel applies when reading.
 */
package spv.controller.measure;

/**
 * Base of the handlers that save an output table to a file and read it back.
 */
abstract class TableHandler {

    /**
     * Saves the table to the handler's file
     */
    public abstract void saveTable();

    /**
     * Reads the handler's file into a new table model
     *
     * @return new OutputTableModel
     */
    abstract OutputTableModel getOutputTableModel();

    /**
     * Turns a unit or a description into VOTable text: no HTML
     * markup, and units in the VOTable syntax (cm2, not cm**2).
     *
     * @param text unit or description; may be null
     * @return the converted text, never null
     */
    String convertToVOTableSpec(String text) {
        if (text == null)
            return "";
        // Tags are removed before the stars, so "<b>erg/s/cm**2</b>" becomes "erg/s/cm2".
        return text.replaceAll("<[^>]*>", "").replace("**", "").trim();
    }

    /**
     * Gives the VOTable datatype of a column class
     *
     * @param c column class
     * @return the datatype; "char" for text and unknown classes
     */
    String convertToVOTableSpec(Class c) {
        if (c == Double.class)
            return "double";
        if (c == Float.class)
            return "float";
        if (c == Integer.class)
            return "int";
        if (c == Long.class)
            return "long";
        if (c == Short.class)
            return "short";
        if (c == Boolean.class)
            return "boolean";
        // OutputTableModel.GetClass reads char back as a String column, so text survives a save
        // and reopen.
        return "char";
    }
}
