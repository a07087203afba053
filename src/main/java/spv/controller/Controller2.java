/*
 * Builds and runs the main window: a chart with an X-units selector above it and File, View and
 * Tools menus, all wired to the InputManager, DisplayManager and SaveManager made in the
 * constructor. A spectrum reaches the chart through display, which wraps it as a
 * PlottableSpectrum, hands it to DisplayManager and then brings the X selector and the Y-units
 * menu in line with it. Unit changes from either control go through changeUnits, which converts
 * and plots the same plottable again. Annotating is a two-step mode held in annotation_text: the
 * menu sets the text and the cursor, and the next chart click places the marker and ends the mode.
 */
package spv.controller;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;

import spv.controller.display.DisplayManager;
import spv.controller.display.PlotWidget;
import spv.controller.output.SaveManager;
import spv.glue.PlottableSEDSegmentedSpectrum;
import spv.glue.PlottableSpectrum;
import spv.graphics.AxisType;
import spv.graphics.GraphicsCanvas;
import spv.graphics.GraphicsException;
import spv.graphics.GraphicsMarker;
import spv.spectrum.SEDSegmentedSpectrum;
import spv.spectrum.Spectrum;
import spv.util.ColorPalette;
import spv.util.MemoryJFrame;
import spv.util.UnitsException;
import spv.util.XUnits;
import spv.util.YUnits;
import spv.view.XAxisSelector;

/**
 * The main window: the chart with the File, View and Tools menus.
 */
public class Controller2 extends Controller {

    /**
     * Public so that helpers in this package, such as InputManager and DisplayReader, can parent
     * their dialogs on the frame and resize it.
     */
    public MemoryJFrame frame;

    private InputManager inputManager;
    private DisplayManager displayManager;

    private JMenu file_menu;
    private JMenu view_menu;
    private JMenu tools_menu;

    private SaveManager saveManager;
    /**
     * Unlike the other menu items, which are built and added anonymously, the save items are kept
     * in fields and returned by the getters below.
     */
    private JMenuItem save_display_item, save_display_as_item, save_item, save_as_item,
            save_as_text_item, save_as_csv_item, save_as_fits_item;
    /**
     * The files last written by Save display (as) and Save (as); null before the first save.
     */
    private String display_file = null;
    private String sed_file = null;

    /**
     * Lives above the chart rather than in the View menu; display makes it an observer of each new
     * plottable.
     */
    private XAxisSelector x_selector = new XAxisSelector();
    /**
     * The button groups make each View submenu a single choice, and select clears and sets them to
     * match the chart.
     */
    private ButtonGroup axis_group = new ButtonGroup();
    private JMenu axis_menu;
    private ButtonGroup y_units_group = new ButtonGroup();
    private JMenu y_units_menu;

    /**
     * Text of the annotation placed by the next click in the chart; null when not annotating.
     */
    private String annotation_text = null;

    /**
     * Starts the program on the event dispatch thread, where all the Swing building in the
     * constructor has to run.
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Controller2();
            }
        });
    }

    /**
     * displayManager must be created before SaveManager because SaveManager is given it.
     */
    public Controller2() {
        frame = new MemoryJFrame("spv");
        displayManager = new DisplayManager();
        inputManager = new InputManager(this);
        saveManager = new SaveManager(this, displayManager);

        buildFileMenu();
        buildViewMenu();
        buildToolsMenu();
        frame.getFrame().setJMenuBar(menu_bar);

        // Runs on every selection that reaches the listener, including one made from code by
        // showUnits. Comparing the name with the plotted X units turns such echoes into no-ops: a
        // selection equal to the current unit name converts nothing. Before any spectrum is
        // plotted, getPlottable is null and nothing happens.
        x_selector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                Object name = x_selector.getSelectedItem();
                PlottableSpectrum plottable = getPlottable();
                if (name != null && plottable != null
                        && !name.toString().equals(plottable.getXUnits().toString()))
                    changeUnits(new XUnits(name.toString()), plottable.getYUnits());
            }
        });
        JPanel units_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        units_panel.add(new JLabel("X units:"));
        units_panel.add(x_selector);

        // Clicks do nothing unless Annotate has set annotation_text. The listener sits on the plot
        // component, so the coordinates are that component's device pixels.
        displayManager.getPlotComponent().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                if (annotation_text != null)
                    placeAnnotation(event.getX(), event.getY());
            }
        });

        frame.getFrame().getContentPane().add(units_panel, BorderLayout.NORTH);
        frame.getFrame().getContentPane().add(displayManager.getPlotComponent(), BorderLayout.CENTER);
        // The window listener handles closing, so the close box runs the same exit as File > Exit.
        frame.getFrame().setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                exit();
            }
        });
        // Sizes the content pane, not the frame, so the chart area is 800 by 600 and pack adds the
        // selector, menu bar and borders around it.
        frame.getFrame().getContentPane().setPreferredSize(new Dimension(800, 600));
        frame.getFrame().pack();
        // Showing is queued behind the current event, so the frame becomes visible only after this
        // constructor, itself run from invokeLater in main, has finished.
        EventQueue.invokeLater(new FrameDisplay(frame.getFrame()));
    }

    public InputManager getInputManager() {
        return inputManager;
    }

    public DisplayManager getDisplayManager() {
        return displayManager;
    }

    public JMenuItem getSaveDisplayMenuItem() {
        return save_display_item;
    }

    public JMenuItem getSaveDisplayAsMenuItem() {
        return save_display_as_item;
    }

    public JMenuItem getSaveMenuItem() {
        return save_item;
    }

    public JMenuItem getSaveAsMenuItem() {
        return save_as_item;
    }

    public JMenuItem getSaveAsTextMenuItem() {
        return save_as_text_item;
    }

    public JMenuItem getSaveAsCSVMenuItem() {
        return save_as_csv_item;
    }

    public JMenuItem getSaveAsFITSMenuItem() {
        return save_as_fits_item;
    }

    /**
     * File menu: Open spectrum, Open display, the save items of SaveManager, Print, Exit.
     */
    private void buildFileMenu() {
        file_menu = new JMenu("File");
        file_menu.add(menuItem("Open spectrum", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                inputManager.openSpectrum();
            }
        }));
        file_menu.add(menuItem("Open display", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                new DisplayReader(Controller2.this).openDisplay();
            }
        }));
        file_menu.addSeparator();
        save_display_item = menuItem("Save display", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Unlike Save display as, the result is always stored, so a null return resets
                // display_file and the next Save display starts as if nothing had been saved.
                display_file = saveManager.saveDisplay(display_file);
            }
        });
        file_menu.add(save_display_item);
        save_display_as_item = menuItem("Save display as", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                String name = saveManager.saveDisplayAs();
                // A null result keeps the previous file, so the earlier display file is not lost.
                if (name != null)
                    display_file = name;
            }
        });
        file_menu.add(save_display_as_item);
        save_item = menuItem("Save", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Same pairing as the display items: Save stores SaveManager's answer as it is,
                // and Save as stores only a non-null one.
                sed_file = saveManager.save(sed_file);
            }
        });
        file_menu.add(save_item);
        save_as_item = menuItem("Save as", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                String name = saveManager.saveAs();
                if (name != null)
                    sed_file = name;
            }
        });
        file_menu.add(save_as_item);
        save_as_text_item = menuItem("Save as text", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                saveManager.saveAsText();
            }
        });
        file_menu.add(save_as_text_item);
        save_as_csv_item = menuItem("Save as CSV", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                saveManager.saveAsCSV();
            }
        });
        file_menu.add(save_as_csv_item);
        save_as_fits_item = menuItem("Save as FITS", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                saveManager.saveAsFITS();
            }
        });
        file_menu.add(save_as_fits_item);
        file_menu.add(menuItem("Save as image PNG", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                saveManager.saveAsImage("png");
            }
        }));
        file_menu.add(menuItem("Save as image JPEG", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                saveManager.saveAsImage("jpeg");
            }
        }));
        file_menu.add(menuItem("Print", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                saveManager.createHardcopy();
            }
        }));
        file_menu.addSeparator();
        file_menu.add(menuItem("Exit", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                exit();
            }
        }));
        menu_bar.add(file_menu);
    }

    /**
     * View menu: axis type, Y units, grid, undo zoom, reset. The X units are chosen in the
     * selector above the chart.
     */
    private void buildViewMenu() {
        view_menu = new JMenu("View");

        axis_menu = new JMenu("Axis type");
        // The first type, LINEAR, starts selected (i == 0). This only marks the menu item; the
        // chart is not told at this point.
        AxisType[] types = {AxisType.LINEAR, AxisType.LOGX, AxisType.LOGY, AxisType.LOGLOG};
        for (int i = 0; i < types.length; i++) {
            final AxisType type = types[i];
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(type.toString(), i == 0);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Each listener captures its own final type from the loop, so the four items
                    // set four different axis types.
                    getCanvas().setAxisType(type);
                    getCanvas().plot();
                }
            });
            axis_group.add(item);
            axis_menu.add(item);
        }
        view_menu.add(axis_menu);

        y_units_menu = new JMenu("Y units");
        // The Y unit items start with none selected; showUnits selects the matching one once a
        // spectrum is displayed.
        String[] y_list = PlottableSpectrum.GetYList();
        for (int i = 0; i < y_list.length; i++) {
            final String name = y_list[i];
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(name);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Only the Y units change; the X units are read back from the plottable so
                    // they stay as they are.
                    PlottableSpectrum plottable = getPlottable();
                    if (plottable != null)
                        changeUnits(plottable.getXUnits(), new YUnits(name));
                }
            });
            y_units_group.add(item);
            y_units_menu.add(item);
        }
        view_menu.add(y_units_menu);

        // The check box starts checked, and its state is sent to the grid only when it is toggled.
        final JCheckBoxMenuItem grid_item = new JCheckBoxMenuItem("Grid", true);
        grid_item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                displayManager.setGrid(grid_item.isSelected());
            }
        });
        view_menu.add(grid_item);

        view_menu.addSeparator();
        view_menu.add(menuItem("Undo zoom", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                getCanvas().undoWCSViewport();
                getCanvas().plot();
            }
        }));
        view_menu.add(menuItem("Reset", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                getCanvas().reset2();
                getCanvas().plot();
            }
        }));
        menu_bar.add(view_menu);
    }

    /**
     * Tools menu: Process, Annotate, Erase annotations, Model, Measure, VO spectra.
     */
    private void buildToolsMenu() {
        tools_menu = new JMenu("Tools");
        tools_menu.add(menuItem("Process", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // the spectra loaded in the program, not earlier results
                java.util.List spectra = new java.util.ArrayList();
                java.util.List storage = spv.model.Server2.GetInstance().getSpectrumStorage();
                // Keeps only containers that have no processor and hold a SingleSpectrum. For
                // example, storage with two opened spectra and one processor result gives a list
                // of two.
                for (int i = 0; i < storage.size(); i++) {
                    SpectrumContainer container = (SpectrumContainer) storage.get(i);
                    if (container.getProcessor() == null
                            && container.getSpectrum() instanceof spv.spectrum.SingleSpectrum)
                        spectra.add(container.getSpectrum());
                }
                // With nothing suitable, an error dialog opens instead of an empty processor
                // window.
                if (spectra.isEmpty())
                    new spv.util.ErrorDialog("Open a spectrum to process first.");
                else
                    new spv.processor.Processor2(spectra, Controller2.this);
            }
        }));
        tools_menu.add(menuItem("Annotate", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Annotations are placed at data positions, so the chart must show a spectrum.
                if (getPlottable() == null)
                    return;
                String text = JOptionPane.showInputDialog(frame.getFrame(),
                        "Annotation text (then click its place in the chart):");
                if (text != null && text.length() > 0) {
                    // Entering the mode only stores the text and changes the cursor; the chart's
                    // mouse listener makes the marker on the next click. Cancelled or empty input
                    // leaves the mode off.
                    annotation_text = text;
                    displayManager.getPlotComponent().setCursor(
                            Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                }
            }
        }));
        tools_menu.add(menuItem("Erase annotations", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Removes every marker at once and repaints the component without plotting again.
                getCanvas().eraseMarkers();
                displayManager.getPlotComponent().repaint();
            }
        }));
        tools_menu.add(menuItem("Model", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                new spv.controller.model.ModelController(displayManager);
            }
        }));
        tools_menu.add(menuItem("Measure", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                new spv.controller.measure.MeasurementController(displayManager);
            }
        }));
        tools_menu.add(menuItem("VO spectra", new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                try {
                    // Only an IOException from building the VO window is reported here.
                    new spv.controller.vo.SSAPDownloadController2(Controller2.this);
                } catch (java.io.IOException e) {
                    handleException(e);
                }
            }
        }));
        menu_bar.add(tools_menu);
    }

    private JMenuItem menuItem(String text, ActionListener listener) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(listener);
        return item;
    }

    private GraphicsCanvas getCanvas() {
        return displayManager.getCanvas();
    }

    /**
     * @return the plotted spectrum, or null when the chart is empty
     */
    private PlottableSpectrum getPlottable() {
        PlotWidget widget = displayManager.getPlotWidget();
        // The cast relies on DisplayManager.display being the only shown place that makes a
        // PlotWidget, and it always passes a PlottableSpectrum.
        return widget == null ? null : (PlottableSpectrum) widget.getPlottedObject();
    }

    /**
     * Puts a marker with the pending annotation text at a device position of the chart.
     */
    private void placeAnnotation(int x, int y) {
        // Converts the click from device pixels to world coordinates, so the marker is placed in
        // data coordinates rather than pixels.
        Point2D.Double wcs = getCanvas().getTransform().getWCSPosition(new Point2D.Double(x, y));
        GraphicsMarker[] markers = {new GraphicsMarker(getCanvas(), annotation_text, wcs.x, wcs.y)};
        // The mode is cleared before the marker is set, so one Annotate choice places exactly one
        // marker and the cursor returns to normal.
        annotation_text = null;
        displayManager.getPlotComponent().setCursor(Cursor.getDefaultCursor());
        getCanvas().setMarkers(markers, ColorPalette.GetForegroundColor());
        displayManager.getPlotComponent().repaint();
    }

    /**
     * Plots a spectrum in the chart, replacing what it showed. Called on any thread.
     */
    public void display(final Spectrum spectrum) {
        // When called off the dispatch thread, the call queues itself on that thread and returns
        // at once, so the caller does not wait for the plot and Swing is touched only from the
        // dispatch thread.
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    display(spectrum);
                }
            });
            return;
        }
        PlottableSpectrum plottable;
        // SED segmented spectra need their own plottable subclass; every other spectrum gets the
        // plain wrapper.
        if (spectrum instanceof SEDSegmentedSpectrum)
            plottable = new PlottableSEDSegmentedSpectrum((SEDSegmentedSpectrum) spectrum);
        else
            plottable = new PlottableSpectrum(spectrum);
        try {
            displayManager.display(plottable);
        } catch (GraphicsException e) {
            // When plotting fails, the selector and the units menu are left untouched, so they
            // still describe the previous spectrum.
            handleException(e);
            return;
        }
        x_selector.setPlottable(plottable);
        // The selector observes the new plottable so it follows later unit changes. The direct
        // update below loads the current units without waiting for a change.
        plottable.addObserver(x_selector);
        x_selector.update(plottable, plottable.getXUnits().toString());
        showUnits(plottable);
    }

    /**
     * Converts the plotted spectrum to other units and plots it again.
     */
    private void changeUnits(XUnits xUnits, YUnits yUnits) {
        // Both callers check getPlottable for null first, so plottable is non-null here.
        PlottableSpectrum plottable = getPlottable();
        try {
            plottable.setUnits(xUnits, yUnits);
            displayManager.display(plottable);
        } catch (UnitsException e) {
            // After a failed conversion the plottable may still report its old units. showUnits
            // runs anyway, so the controls return to whatever units it reports, undoing the choice
            // just made.
            handleException(e);
        } catch (GraphicsException e) {
            handleException(e);
        }
        showUnits(plottable);
    }

    /**
     * Shows the units of the plotted spectrum in the X selector and the Y units menu.
     */
    private void showUnits(PlottableSpectrum plottable) {
        x_selector.setSelectedItem(plottable.getXUnits().toString());
        select(y_units_group, y_units_menu, plottable.getYUnits().toString());
    }

    /**
     * Shows an axis type set on the chart (e.g. by an opened display) in the View menu.
     */
    void showAxisType(AxisType axis_type) {
        // Package-private; DisplayReader calls it after setting the axis type on the canvas, which
        // does not update this menu.
        select(axis_group, axis_menu, axis_type.toString());
    }

    /**
     * Selects the item of a View submenu that has the given text; none when no item has it.
     */
    private static void select(ButtonGroup group, JMenu menu, String text) {
        // Clearing first means a text that matches no item leaves nothing selected instead of the
        // old choice. If several items had the same text, the last one would stay selected.
        group.clearSelection();
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem item = menu.getItem(i);
            // getItem returns null for separators, but these submenus hold only radio items.
            if (item.getText().equals(text))
                item.setSelected(true);
        }
    }

    private void exit() {
        // The window is disposed before System.exit ends the program, with no prompt about unsaved
        // work.
        frame.getFrame().dispose();
        System.exit(0);
    }
}
