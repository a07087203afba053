/*
 * Builds the Rectify step's table of wavelength and flux anchor points and its control bar, used
 * to remove the continuum from a spectrum. Rows come from three sources: averages over the first
 * and last tenth of a spectrum (computeEndPoints), blank rows added by hand, or two cursor clicks
 * that mark a range whose average becomes a row (readRanges, driven through update and a one-shot
 * Command). rectifyRowData and ranges are parallel per-row arrays that npoints sizes, and they are
 * always replaced together. The setup is saved to and restored from XML, and the widgets made in
 * buildBottomPanel must exist before isAuto, save or restore run.
 */
package spv.processor;

import com.sun.xml.tree.ElementNode;
import com.sun.xml.tree.XmlDocument;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import spv.graphics.GraphicsInputNumberField;
import spv.graphics.WCSCursor;
import spv.spectrum.RectifiedSpectrum;
import spv.spectrum.SingleSpectrum;
import spv.spectrum.Spectrum;
import spv.util.Command;
import spv.util.XMLUtilities;

/**
 * Defines the graphics interface for rectify module which uses a
 * user graphics fit to rectify the equally sampled product of
 * splicing/coadding or coaddition
 */

 class RectifyModuleGUI extends AbstractTableWithPanelGUI {

    /**
     * Fraction of samples averaged at each end in computeEndPoints; a 500-sample spectrum gives a
     * margin of 50.
     */
    private static final double RECTIFY_REGION_FRACTION = 0.10;
    /**
     * XML element name; the indexed keys below get the row index appended, as in "Wavelength0",
     * "Flux0" or "RangeStart2".
     */
    private static final String RECTIFY_PARAMETERS_ATTRIBUTE = "RectifyParameters";
    private static final String RANGE_START_ATTRIBUTE = "RangeStart";
    private static final String RANGE_STOP_ATTRIBUTE = "RangeStop";
    private static final String POLYORDER_ATTRIBUTE =  "Polynomial";
    private static final String AUTO_ATTRIBUTE =  "Auto";
    private static final String FLUX_ATTRIBUTE =  "Flux";
    private static final String WAVE_ATTRIBUTE =  "Wavelength";

    // rectify graphics table
    final static String[]  rectifyColumnNames = {"Wavelength (A)",
                                                 "Flux density (photlam)"};

	/**
	 * Column tooltips handed to ProcessorJTable, in the same order as rectifyColumnNames.
	 */
	private static final String tooltips[] = {"Wavelength of data point (Angstrom)",
						      "Flux density of data point (photon/s/cm**2/Angstrom)"};

    /**
     * Sample cell values handed to the base class as longValues in buildGUI.
     */
    private static final Object[] rectifyLongValues = { new CursorOffsetSensitiveFloat(1234.5678),
                                                        new AnotherCursorPositionSensitiveFloat(-1.234567e-14)};

    /**
     * Starting two rows at zero; computeEndPoints later overwrites the first and last row.
     */
    private  double[] initWaves = { 0.0d                     ,0.0d };
    private  double[] initFluxes = {0.0d                      ,0.0d };


    /**
     * One [wavelength, flux] pair per row; after buildRowData or finishTableRebuild it is the same
     * array as the base class's rowData.
     */
    private Object[][] rectifyRowData;
    /**
     * Cursor range behind each row, indexed like rectifyRowData; NaN ends mark end-point and
     * hand-added rows, and entries stay null after buildRowData until something sets them.
     */
    private RangeTuple[] ranges;


    /**
     * Column indexes passed to the two GraphicsInputNumberField editors.
     */
    private static final int WAVE = 0;
    private static final int FLUX = 1;

    // defaults
    private int npoints = 2;

    /**
     * Non-null only while a range is being marked, so pressing Add range again does nothing until
     * both clicks have been taken.
     */
    private Command command = null;
    private  DefaultCellEditor wave_editor;
    private  DefaultCellEditor flux_editor;

    private JTextField polyOrderTextfield;
    private JCheckBox autoCheckbox;
    private JButton readRangesButton;
    private JButton addPointButton;
    private JButton removePointButton;
    private JLabel polyLabel;
    private JLabel promptField;

    /**
     * Row picked in the table, or -1 when no row is selected.
     */
    private int selectedRow = -1;
    /**
     * True while the first of the two range clicks is still awaited.
     */
    private boolean first = true;

    /**
     * Wavelength-axis positions of the two clicks that bound a range.
     */
    private double x1 = 0.0;
    private double x2 = 0.0;

    /**
     * Inside the anonymous Command, this means the Command, so the outer instance is kept here for
     * deregistering it as a cursor observer.
     */
    private RectifyModuleGUI self = this;

    /**
     * Starts with runEnabled false, so setEnabledStatus keeps every control disabled until the
     * module is enabled.
     */
    RectifyModuleGUI() {
    	super();
	    name = "Rectify";
	    identification =  " " + name + " ";
        tooltip = "Remove continuum from spliced/co-added spectrogram";
        runEnabled = false;
     }

     /**
      * Row data and the table model are built before the table that uses them; the bottom panel is
      * built even when nothing is shown so isAuto, save and restore still have widgets to read.
      */
     protected void buildGUI() {
        columnNames = rectifyColumnNames;
        longValues  = rectifyLongValues;

        buildRowData(initWaves,initFluxes);

        if (show) {
            table = new ProcessorJTable(tableModel,tooltips);
            table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
            addRowSelectionListener(table);
            finishGUIBuild();
        }
        buildBottomPanel();
        // remove uneeded default button
        if (controlPanel != null) {
            controlPanel.remove(defaultParametersButton);
        }
    }

    /**
     * Arms a two-click capture: the Command runs on each cursor notification, stores the first
     * click, and on the second turns the range into a new averaged row.
     */
    private void readRanges() {
        if (command == null) {
            command = new Command() {
                  public void execute(Object data) {
                    java.awt.event.InputEvent event = WCSCursor.getInstance().getEvent();
                    // Only mouse clicks advance the capture; other cursor notifications are
                    // ignored.
                    if (event != null &&
                        event instanceof java.awt.event.MouseEvent &&
                        event.getID() == java.awt.event.MouseEvent.MOUSE_CLICKED) {

                        if (first == true) {
                            first = false;
                            x1 = WCSCursor.getInstance().getWCSPosition().getX();
                            promptField.setText(" > Click cursor again to mark other end point.");
                        }
                        else {
                               // Stops listening and resets command and first before the spectrum
                               // work, so the next Add range starts a fresh pair of clicks.
                               WCSCursor.getInstance().deleteObserver(self);
                            x2 = WCSCursor.getInstance().getWCSPosition().getX();
                            promptField.setText(" > ");
                               command = null;
                                first = true;

                               //--get spectrum
                            RectifiedSpectrum rectified = null;
                            try {
                                   rectified = getRectifiedSpectrumFromCursor();
                            }
                            catch (CloneNotSupportedException cne) { cne.printStackTrace();}

                            // Adds the marked range to the spectrum's ranges; updateWithRanges
                            // resets them and then calls setRange once per range.
                            rectified.setRange(x1,x2);
                            // The selected intensity is switched to the original flux for the
                            // averages and put back afterwards, so the row holds unrectified flux
                            // whatever view was active.
                            String previous_type = rectified.getSelectedIntensityID();

                            rectified.selectIntensity(RectifiedSpectrum.ORIGINAL_FLUX);

                            rectified.forceRangeRecomputation();
                            double[] wavelengths = rectified.getAverageWavelengthInRange();
                            double[] fluxes = rectified.getAverageValueInRange();

                            rectified.selectIntensity(previous_type);

                            // Since the new range was added last, the last average belongs to it.
                            double wave = wavelengths[wavelengths.length - 1];
                            double flux = fluxes[fluxes.length - 1];

                            addDatapoint(wave,flux,x1,x2);
                            validate();
                        }
                    }
                  }
            };

            // From here on each cursor change reaches update, which forwards it to command.
            WCSCursor.getInstance().addObserver(this);
            promptField.setText(" > Click cursor to mark one of the range's end points.");
        }
    }

    /**
     * Reuses the cursor's spectrum when it is already a RectifiedSpectrum; otherwise wraps the
     * SingleSpectrum in a new RectifiedSpectrum.
     */
    private RectifiedSpectrum getRectifiedSpectrumFromCursor() throws CloneNotSupportedException {
            SingleSpectrum spectrum = null;
            try {
                spectrum = (RectifiedSpectrum) WCSCursor.getInstance().getOrigin();
            }
            catch (ClassCastException cce) {
                spectrum = new RectifiedSpectrum((SingleSpectrum) WCSCursor.getInstance().getOrigin());
            }
            return (RectifiedSpectrum) spectrum;
    }


    /**
     * Rebuilds the spectrum's ranges from the table: clears them and re-adds each stored range,
     * skipping null entries and those with a NaN start, such as end points and hand-added rows.
     */
    public void updateWithRanges(RectifiedSpectrum rectified) {
        rectified.resetRanges();
        if (ranges != null  && ranges.length > 0) {
               // ranges[] set only if regions were defined via cursor
            for (int i = 0 ; i < ranges.length ; i++) {
                RangeTuple tuple = ranges[i];
                if (tuple != null) {
                    double x1 = tuple.getX1();
                    double x2 = tuple.getX2();
                    if (!Double.isNaN(x1)) {
                        rectified.setRange(x1,x2);
                    }
                }
            }
        }
    }


   /**
    * Any WCSCursor notification runs the pending range Command, if one is armed.
    */
   public void update(Observable observable, Object object){
        // method invoqued by observed in a shared manner and one needs to
        // detect by which variable the observed is really activated
        // Using a single Command can be handy sometimes

        if (observable instanceof WCSCursor) {
            if (command != null) {
                command.execute(null);
            }
        }
    }

    /**
     * Manual controls are enabled only when the module may run and auto is off; with runEnabled
     * true and auto checked, only the checkbox is enabled.
     */
    protected void setEnabledStatus() {
        if (autoCheckbox != null) {
            boolean manualRectify = runEnabled & !isAuto();
            autoCheckbox.setEnabled(runEnabled);
            polyOrderTextfield.setEnabled(manualRectify);
            readRangesButton.setEnabled(manualRectify);
            addPointButton.setEnabled(manualRectify);
            removePointButton.setEnabled(manualRectify);
            polyLabel.setEnabled(manualRectify);
        }
        super.setEnabledStatus();
    }

    /**
     * A hand-added row starts at 0,0 with a NaN range, so updateWithRanges never turns it into a
     * spectrum range.
     */
    void addDatapoint() {
        addDatapoint(0.0,0.0,Double.NaN,Double.NaN);
    }


    /**
     * Grows both parallel arrays by one, copies the old rows and appends the new row last; with 2
     * rows, rows 0 and 1 are copied and the new row goes to index 2.
     */
    void addDatapoint(double wave,double flux,double x1,double x2) {
        npoints++;
        Object[][] newData = new Object[npoints][];
         RangeTuple[] newRanges = new RangeTuple[npoints];
        for (int i = 0 ; i < npoints - 1 ; i++) {
            newData[i] = new Object[2];
            newData[i][0] = rectifyRowData[i][0];
            newData[i][1] = rectifyRowData[i][1];
            newRanges[i] = ranges[i];
        }
        newData[npoints - 1] = new Object[2];
        newData[npoints - 1][0] = new CursorPositionSensitiveFloat(wave);
        newData[npoints - 1][1] = new AnotherCursorPositionSensitiveFloat(flux);
        newRanges[npoints - 1] = new RangeTuple(x1,x2);

        finishTableRebuild(newData,newRanges);
    }

    /**
     * Copies every row except index, closing the gap; with 4 rows and index 1, old rows 0, 2 and 3
     * become rows 0, 1 and 2.
     */
    void removeDatapoint(int index) {
        // The table never drops below two points, and no row selected (-1) removes nothing.
        if (npoints == 2 || index < 0 || index >= npoints) return;
        Object[][] newData = new Object[npoints - 1][];
        RangeTuple[] newRanges = new RangeTuple[npoints - 1];
        int i = 0;
        for (int j = 0 ; j < npoints ; j++) {
            if (j != index) {
                try {
                    newData[i] = new Object[2];
                    newData[i][0] = rectifyRowData[j][0];
                    newData[i][1] = rectifyRowData[j][1];
                    newRanges[i] = ranges[j];
                    i++;
                }
                catch (ArrayIndexOutOfBoundsException aioe) {
                    continue;
                }
            }
        }
        // npoints must fall before finishTableRebuild, which sizes the data maps from it.
        npoints--;

        finishTableRebuild(newData,newRanges);
           // Puts the first spectrum of the parent module back in step with the ranges of the
           // remaining rows.
           updateWithRanges((RectifiedSpectrum) parentModule.getSpectrumList().get(0));
        validate();
    }

    /**
     * Installs the new parallel arrays, then rebuilds the table model and data maps for the
     * current npoints; a new table is made because the row count changed.
     */
    private void finishTableRebuild(Object[][] newData,RangeTuple[] newRanges) {
        rowData  = newData;
        rectifyRowData = rowData;
        ranges = newRanges;
        tableModel = buildTableModel(this);
        initDataMap(npoints);
        initDefaultDataMap(npoints);

        if (show) {
            table = new ProcessorJTable(tableModel,tooltips);
            addRowSelectionListener(table);
            // the new table starts with no row selected
            selectedRow = -1;
            finishGUIBuild();
        }
    }

    /**
     * Sets the first and last rows to averages over each tenth of the spectrum; with 500 samples
     * the first row averages indexes 0 to 50 (the end is inclusive) and the last averages 450 to
     * 499.
     */
    void computeEndPoints(Spectrum spec) {
        double[] spec_wave = spec.getWavelengths();
        double[] spec_flux = spec.getValues();

        int margin = (int) (spec_wave.length * RECTIFY_REGION_FRACTION);
        ((CursorPositionSensitiveFloat) rectifyRowData[0][0]).setValue(average(spec_wave,0,margin));
        ((CursorPositionSensitiveFloat) rectifyRowData[0][1]).setValue(average(spec_flux,0,margin));
        // NaN ends mark these rows as not coming from a cursor range.
        ranges[0] = new RangeTuple(Double.NaN,Double.NaN);

        ((CursorPositionSensitiveFloat) rectifyRowData[npoints - 1][0]).setValue(average(spec_wave, spec_wave.length - margin, spec_wave.length - 1));
        ((CursorPositionSensitiveFloat) rectifyRowData[npoints - 1][1]).setValue(average(spec_flux, spec_flux.length - margin, spec_flux.length - 1));
        ranges[npoints - 1] = new RangeTuple(Double.NaN,Double.NaN);
    }

    void enableAutoCheckBox(boolean enable) {
        autoCheckbox.setEnabled(enable);
    }

    /**
     * Averages indexes first to last inclusive, skipping NaN and -1.1e70; fewer than two valid
     * values give NaN, so {1, NaN, 3} gives 2.0 while {5, NaN} gives NaN.
     */
    private  double average(double[] doubles,int first,int last) {
        double sum = 0.0;
           int count = 0;
        for (int i = first ; i <= last ; i++) {
               double datum = doubles[i];
               if (!Double.isNaN(datum) && datum != -1.1e70) {
                   count++;
                   sum += datum;
               }
        }
           if (count > 1) {
               return sum/count;
           }
           else {
               return Double.NaN;
           }
    }


    // Installs a selection model on the table whose listener keeps
    // track of the currently selected row.

	private void addRowSelectionListener(JTable table) {
    	// a fake model which is just used to set a list selection listener
   		ListSelectionModel dummySelectionModel = (new JList()).getSelectionModel();
        // Records the lowest selected index, which ListSelectionModel reports as -1 when nothing
        // is selected.
        dummySelectionModel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                ListSelectionModel selectionModel = (ListSelectionModel) e.getSource();
                selectedRow = selectionModel.getMinSelectionIndex();
            }
        });
		table.setSelectionModel(dummySelectionModel);
	}


	/**
	 * Resets ranges to nulls and makes one row per point; waves and fluxes need at least npoints
	 * elements.
	 */
	private void buildRowData(double[] waves,double[] fluxes) {
        ranges = new RangeTuple[npoints];
        rectifyRowData = new Object[npoints][];
        for (int i = 0; i < npoints; i++) {
              rectifyRowData[i] = new Object[2];
              rectifyRowData[i][0] = new CursorPositionSensitiveFloat(waves[i]);
            rectifyRowData[i][1] = new AnotherCursorPositionSensitiveFloat(fluxes[i]);
        }
        rowData = rectifyRowData;
            tableModel = buildTableModel(this);
        initDataMap(npoints);
        initDefaultDataMap(npoints);

    }

	private void buildBottomPanel() {

        promptField = new JLabel();
        promptField.setText(" > ");
        promptField.setForeground(new Color(200,80,30));
        promptField.setPreferredSize(new Dimension(300,17));

        autoCheckbox = new JCheckBox();
        autoCheckbox.setToolTipText("If selected, rectify linearly from spectrum end points.");
        // Auto starts selected, which is why the manual buttons and order field below start
        // disabled.
        autoCheckbox.setSelected(true);
        autoCheckbox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                autoCheckBoxAction();
            }
        });

        readRangesButton = new JButton("Add range");
        readRangesButton.setToolTipText("Add data point averaged from a wavelengh range.");
        readRangesButton.setEnabled(false);
        readRangesButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                readRanges();
                mainPanel.validate();
            }
        });

        addPointButton = new JButton("Add point");
        addPointButton.setToolTipText("Add data point manually to table.");
        addPointButton.setEnabled(false);
        addPointButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addDatapoint();
                mainPanel.validate();
            }
        });

        removePointButton = new JButton("Remove point");
        removePointButton.setToolTipText("Remove selected data point from table.");
        removePointButton.setEnabled(false);
        removePointButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // With selectedRow at -1, removeDatapoint returns without change.
                removeDatapoint(selectedRow);
                mainPanel.validate();
            }
        });

        // Order field starts at 1, a straight line.
        polyOrderTextfield = new JTextField(String.valueOf(1),2);
        polyOrderTextfield.setEnabled(false);

        polyLabel = new JLabel(" Polynomial order: ");
        polyLabel.setToolTipText("Fitting/interpolation polynomial order.");
        polyLabel.setEnabled(false);

        JPanel polyPanel = new JPanel();
        polyPanel.add(polyLabel);
        polyPanel.add(polyOrderTextfield);

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
        controlPanel.add(autoCheckbox);
        controlPanel.add(new JLabel("Auto-compute"));
        controlPanel.add(readRangesButton);
        controlPanel.add(addPointButton);
        controlPanel.add(removePointButton);
        controlPanel.add(polyPanel);


           // Widgets exist either way; they are placed in the panel only when the module is shown.
           if (show) {
               bottom_panel.setLayout(new java.awt.BorderLayout());
               bottom_panel.add(promptField, java.awt.BorderLayout.NORTH);
               bottom_panel.add(controlPanel, java.awt.BorderLayout.SOUTH);
            }
    }


    /**
     * Requires buildBottomPanel to have created the checkbox.
     */
    boolean isAuto() {
        return autoCheckbox.isSelected();
    }

    /**
     * Toggles the manual controls, sets the order to the row count minus one in manual mode or 1
     * in auto, then removes rows from the end down to index 1.
     */
    private void autoCheckBoxAction() {
        boolean manuallyRectify = !isAuto();
        readRangesButton.setEnabled(manuallyRectify);
        addPointButton.setEnabled(manuallyRectify);
        removePointButton.setEnabled(manuallyRectify);
        polyLabel.setEnabled(manuallyRectify);
        polyOrderTextfield.setEnabled(manuallyRectify);
        int order = (manuallyRectify) ? npoints - 1 : 1;
        polyOrderTextfield.setText(String.valueOf(order));

        // pretty-drastic: wipeout the whole points and hope the user will add
        // all the necessary ones manually
        for (int i = npoints - 1 ; i >= 1 ; i--) {
            removeDatapoint(i);
        }
    }

    void refreshGUIModule() {
        super.refreshGUIModule();
        // default button is useless for this module
           controlPanel.remove(defaultParametersButton);
    }

    /**
     * The table model reports edits back to this instance as its listener.
     */
    protected AbstractTableModel buildTableModel(AbstractTableGUI instance) {
        AbstractTableModel model = new RectifyGUITableModel(this);
        model.addTableModelListener(this);
        return model;
    }

    /**
     * The two number fields are made slaves of each other, and each editor is tied to its cell
     * class so that wavelength and flux cells get different editors.
     */
    protected void setNumberFieldEditor(JTable table) {
        super.setNumberFieldEditor(table);

        GraphicsInputNumberField wave_number_field = new GraphicsInputNumberField(0.0,10,WAVE);
        GraphicsInputNumberField flux_number_field = new GraphicsInputNumberField(0.0,10,FLUX);
        wave_number_field.setSlave(flux_number_field);
        flux_number_field.setSlave(wave_number_field);

        setColumnEditors(wave_number_field,flux_number_field);
        table.setDefaultEditor(CursorPositionSensitiveFloat.class,wave_editor);
        table.setDefaultEditor(AnotherCursorPositionSensitiveFloat.class,flux_editor);
    }

    private void setColumnEditors(GraphicsInputNumberField wave_number_field,
                                  GraphicsInputNumberField flux_number_field) {

        // Wraps the edited number in the cell's own class so the column keeps its value type.
        wave_editor = new DefaultCellEditor(wave_number_field) {
            public Object getCellEditorValue() {
                return new CursorPositionSensitiveFloat(wave_number_field.getValue());
            }
        };

        flux_editor = new DefaultCellEditor(flux_number_field) {
            public Object getCellEditorValue() {
                return new AnotherCursorPositionSensitiveFloat(flux_number_field.getValue());
            }
        };
    }



    /**
     * Writes Auto and Polynomial, a FluxN and WavelengthN pair for every row, and RangeStartN and
     * RangeStopN for every non-null range; NaN range ends are written as their text form.
     */
    void saveGUIModule(XmlDocument document,ElementNode mainNode) {
        ElementNode ownNode = (ElementNode) document.createElement(RECTIFY_PARAMETERS_ATTRIBUTE);
        XMLUtilities.BuildDOMElement(document, ownNode, AUTO_ATTRIBUTE,  String.valueOf(Boolean.valueOf(isAuto())));
        XMLUtilities.BuildDOMElement(document, ownNode, POLYORDER_ATTRIBUTE,  polyOrderTextfield.getText());
        for (int i = 0 ; i < npoints ; i++) {
            double wave = ((CursorPositionSensitiveFloat) rectifyRowData[i][0]).doubleValue();
            double flux = ((CursorPositionSensitiveFloat) rectifyRowData[i][1]).doubleValue();
            String attribute = String.valueOf(i);
            XMLUtilities.BuildDOMElement(document, ownNode, FLUX_ATTRIBUTE + attribute,  String.valueOf(new Double(flux)));
                  XMLUtilities.BuildDOMElement(document, ownNode, WAVE_ATTRIBUTE + attribute,  String.valueOf(new Double(wave)));
        }
        if (ranges != null) {
            for (int i = 0 ; i < ranges.length ; i++) {
                RangeTuple range = ranges[i];
                if (range != null) {
                    double x1 = ranges[i].getX1();
                    double x2 = ranges[i].getX2();
                    String attribute = String.valueOf(i);
                    XMLUtilities.BuildDOMElement(document, ownNode, RANGE_START_ATTRIBUTE + attribute,  String.valueOf(new Double(x1)));
                    XMLUtilities.BuildDOMElement(document, ownNode, RANGE_STOP_ATTRIBUTE + attribute,  String.valueOf(new Double(x2)));
                }
            }
        }
          mainNode.appendChild(ownNode);
    }

    /**
     * Rebuilds the rows from the saved keys, then reads the ranges only when there are more than
     * two rows; with two rows they stay null from buildRowData.
     */
    void initializeGUIModuleFromMap(Map parameters) {

        Map map = XMLUtilities.BuildMapFromNode(XMLUtilities.GetNodeFromMap(parameters,RECTIFY_PARAMETERS_ATTRIBUTE));
        boolean isAuto = XMLUtilities.GetBooleanValueFromMap(map,AUTO_ATTRIBUTE);
        autoCheckbox.setSelected(isAuto);
        polyOrderTextfield.setText(XMLUtilities.GetStringValueFromMap(map,POLYORDER_ATTRIBUTE));

        // One row per saved WavelengthN key.
        npoints = 0;
        while (map.containsKey(WAVE_ATTRIBUTE + npoints)) npoints++;
           double[] waves = new double[npoints];
           double[] fluxes = new double[npoints];
        for (int i = 0 ; i < npoints ; i++) {
            String attribute = String.valueOf(i);
            fluxes[i] = XMLUtilities.GetDoubleValueFromMap(map,FLUX_ATTRIBUTE + attribute);
            waves[i]  = XMLUtilities.GetDoubleValueFromMap(map,WAVE_ATTRIBUTE + attribute);
         }
        buildRowData(waves,fluxes);
        if (npoints > 2) {
            readRangesFromMap(map);
        }
           refreshGUIModule();
    }

       /**
        * Reads a RangeStartN and RangeStopN pair for every row index and replaces ranges with the
        * result.
        */
       private void readRangesFromMap(Map map) {
        List rangeList = new ArrayList();
        for (int i = 0 ; i < npoints ; i++) {
            String attribute = String.valueOf(i);
            double x1 = XMLUtilities.GetDoubleValueFromMap(map, RANGE_START_ATTRIBUTE + attribute);
            double x2 = XMLUtilities.GetDoubleValueFromMap(map, RANGE_STOP_ATTRIBUTE + attribute);
            rangeList.add(new RangeTuple(x1, x2));
        }
        int nranges = rangeList.size();
        ranges = new RangeTuple[nranges];
        for (int i = 0; i < nranges; i++) {
               ranges[i] = (RangeTuple) rangeList.get(i);
        }
    }


    /**
     * Sized by the table's row count, which must match npoints for the casts and indexing to line
     * up.
     */
    double[] getWavelengths() {
        double[] waves = new double[table.getRowCount()];
        for (int i = 0 ; i < waves.length ; i++) {
            waves[i] = ((CursorPositionSensitiveFloat)  rectifyRowData[i][0]).doubleValue();
        }
        return waves;
    }

    double[] getFluxes() {
        double[] fluxes = new double[table.getRowCount()];
        for (int i = 0 ; i < fluxes.length ; i++) {
            fluxes[i] = ((CursorPositionSensitiveFloat) rectifyRowData[i][1]).doubleValue();
        }
        return fluxes;
    }



    /**
     * Clamps the typed order to the range 1 to rows minus one and writes the clamped value back to
     * the field; with 3 rows, "5" becomes 2 and "abc" becomes 1.
     */
    int getOrder() {
        int order;
        try {
            order = Integer.parseInt(polyOrderTextfield.getText());
        } catch (NumberFormatException e) {
            // an empty or non-numeric field is taken as below 1
            order = 0;
        }
        if (order < 1) {
               order = 1;
            polyOrderTextfield.setText("1");
        }
        if (order >= table.getRowCount() ) {
               order = table.getRowCount() - 1;
               polyOrderTextfield.setText(String.valueOf(order));
           }
        return order;
    }


/**
 * Holds the two ends of the cursor range behind one row; NaN ends mark rows that did not come from
 * a cursor range.
 */
class RangeTuple {
      private double x1;
      private double x2;

      RangeTuple(double x1,double x2) {
        this.x1 = x1;
        this.x2 = x2;
    }

    public double getX1() {
        return x1;
    }

    public double getX2() {
        return x2;
    }
}
}
