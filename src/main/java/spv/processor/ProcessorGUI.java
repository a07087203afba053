package spv.processor;

import com.sun.xml.tree.ElementNode;
import com.sun.xml.tree.XmlDocument;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Node;

import spv.controller.Controller;
import spv.controller.ControllerException;
import spv.controller.FrameDisplay;
import spv.spectrum.Spectrum;
import spv.spectrum.SpectrumException;
import spv.util.ErrorDialog;
import spv.util.MemoryJFileChooser;
import spv.util.MemoryJFrame;
import spv.util.SPVFilter;
import spv.util.XMLUtilities;

/**
 * The GUI (container) for displaying and interacting with the 
 * processor modules.
 *
 * <P> One GUI module is built for each processor module that names a
 * GUI class. Each GUI module object must implement <CODE>
 * getIdentification</CODE> and <CODE>getTooltip</CODE> methods, which are used
 * when {@link #buildTabbedPane} adds panels to the tabbed pane.
 *
 * <P> The constructor takes the {@link spv.processor.Processor Processor},
 * a list of the spectra to process, a <CODE>boolean</CODE> flag telling
 * whether the GUI is to be built and shown, and the application controller.
 */
public class ProcessorGUI extends MemoryJFrame {

    /** the window width */
    static final int WIDTH = 700;
    /** The window height. */
    static final int HEIGHT = 370;

	/** The number of entries kept in the history. */
    private static final int HISTORY_LIMIT = 6;

	/** The identifier for writing out to XML document.
	 */
	private static final String PROCESSOR_GUI_ATTRIBUTE = "ProcessorModules";

	/** The identifier for writing out to XML document.
	 */
	private static final String DUAL_ATTRIBUTE = "Dual";
	
    /** The suffix for saving processed spectral data to file. */
    private static final String PROCESSED_FILE_SUFFIX = ".txt";
    

    /** The {@link spv.processor.Processor Processor} managing the display GUI. */
    private Processor processor;

    /** The application controller.
	 * Used for menu locking, help and error handling.
	 */
	private Controller controller;

    /** A reference to the GUI modules of the processor. */
    private AbstractModuleGUI[] gui_modules;


    /** The name or path of the output data file. */
    private String save_filename = null;

    /** The menu bar. */
    private JMenuBar menu_bar;

    /** The Save menu item. */
    private JMenuItem save_menu;

    /** The execute button. */
    private JButton execute_button;
    /** The undo button. */
    private JButton undo_button;
    
    /** Buffer holding valid processes run, for undo and re-run. */
    private ArrayList<ClonedGUIModules> history = new ArrayList<ClonedGUIModules>();

    /** The history execution selector for re-running a previous executed configuration. */
    private JComboBox history_selector;

    /** The single horizontal display panel selection radio button. */
    private JRadioButton radiob_single;
    /** The dual horizontal display panel selection radio button. */
    private JRadioButton radiob_dual;
    

    /**
     * The sequence number of the execution.
     * Initializes to 1 and is decremented on undo.
     */
    private int sequence = 1;
    
    /** The listener for history selection. */
    private ActionListener listener;

    /** The dual interactive panel flag (vs single panel), defaults to true. */
    private boolean is_dual = true;

    /**
     * GUI is shown or suppressed.
     */
    private boolean show;

    /**
	 *  The ProcessorGUI constructor.
     *
     *  @param processor the processor
     *  @param spectrum_list the list of spectra handled by the application;
     *  the module GUIs receive it at construction
	 *  @param show if true, build and display the GUI; otherwise skip it
	 *  @param controller the application controller, null if window is to be detached from the
	 * base application controller
	 *
	 */
	ProcessorGUI(Processor processor, List spectrum_list, boolean show, Controller controller) {
		// The frame title; the frame itself is only filled and shown when show is true.
		super(" Processing pipeline ");
		
		this.processor = processor;
		this.show = show;
		this.controller = controller;

		// GUI modules are created and attached to their processor modules even when show is false,
		// so the processor can use them without a window.
		buildGUIModules(spectrum_list, show);
		if (show) {
			buildGUI();
			refreshGUI();
		}
	}

    /**
     * Sets the dual interactive panel state; defaults to true
     * @param is_dual true for dual panel display, false for single panel State
     */
    void setDual(boolean is_dual) {
        this.is_dual = is_dual;
		// When the GUI is not shown the radio buttons were never built, so setDualRadioButtons
		// only touches them if show is true.
		setDualRadioButtons();		
    }

    /**
     * Gets the dual interactive panel state; defaults to true
     * @return true for dual panel display, false for single panel State
     */
    boolean isDual() {
        return is_dual;
    }

	public AbstractModuleGUI[] getGUIModules() {
		return gui_modules;
	}
	
	/**
     * Refreshes this GUI during processor executions.  Gets everything to
     * current state.
     */
    void refreshGUI() {
		setButtonsState();
		refreshHistorySelector();
    }

    /**
     * Builds one slot per processor module, so gui_modules[i] always belongs to processor module
     * i. A module with no GUI name gets a null slot. If the class cannot be loaded or
     * instantiated, the slot stays null and the module gets no GUI. The named class needs an
     * accessible no-argument constructor.
     */
    private void buildGUIModules(List spectrum_list, boolean show) {
		AbstractModuleGUI gui;
		
		AbstractProcessorModule[] processor_modules = processor.getProcessorModules();
		gui_modules = new AbstractModuleGUI[processor_modules.length];
		for (int i = 0; i < gui_modules.length; i++) {
			AbstractProcessorModule module = processor_modules[i];
			String gui_name = module.getGUIName();
			if (gui_name != null) {
				try {
					gui = (AbstractModuleGUI)Class.forName(gui_name).newInstance();
					gui.setParentModule(module, show);
					module.setGUI(gui);
					// Table GUIs receive the spectrum list before they are stored in the array.
					if (gui instanceof AbstractTableGUI)
						((AbstractTableGUI)gui).setSpectrumList(spectrum_list);
					// do after setting SpectrumList
					gui_modules[i] = gui;
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				gui_modules[i] = null;
			}
		}
    }

    /**
     * Builds the contents in the frame, adds event handlers.
     */
    private void buildGUI() {
		/* build components */
		JTabbedPane tabpanel = buildTabbedPane();
		JPanel button_panel = buildButtonPanel();

		// Closing the window does the same as the Dismiss button: dispose, quit the processor and
		// unlock the controller menus.
		addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent event) {
					discard();
				}
			});
		/* build the GUI */
		getFrame().getContentPane().add(tabpanel, BorderLayout.CENTER);
		getFrame().getContentPane().add(button_panel, BorderLayout.SOUTH);

		/* build the menu bar */
		menu_bar = new JMenuBar();
		buildFileMenu();
		/* add help menu item */
		if (controller != null) {
			buildHelpMenu(controller);
			/* disable menus */
			controller.lockMenus();
		}
		
		getFrame().setJMenuBar(menu_bar);

		// The size and location parameter names are set before addSize, pack and
		// repositionAndResize, which run after them.
		setWindowSizeParameter("ProcessorSize");
		setWindowLocationParameter("ProcessorLocation");
		addSize(new Dimension(WIDTH, HEIGHT));
		getFrame().pack();
		repositionAndResize();

		/* bring up the window */
		EventQueue.invokeLater(new FrameDisplay(getFrame()));
    }

    /**
     * Builds the File menu.
     */
    private void buildFileMenu() {
		save_menu = new JMenuItem();
		save_menu.setText(" Save ");
		save_menu.setToolTipText(" Save processed spectrogram again to file ");
		save_menu.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					saveToFile();
				}
			});
	
		JMenuItem saveas_menu = new JMenuItem();
		saveas_menu.setText(" Save as ");
		saveas_menu.setToolTipText(" Save processed spectrogram to file ");
		saveas_menu.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					saveAsToFile();
				}
			});
	
		JMenu menu = new JMenu();
		menu.setText(" File ");
		menu.setToolTipText(" File access ");
		// save_menu must exist before this call. save_filename is null at this point, so Save
		// starts disabled until a "Save as" has chosen a file.
		updateFileMenuItems();
		menu.add(save_menu);
		menu.add(saveas_menu);
	
		menu_bar.add(menu);
    }

    /**
	 * The Save menu item is enabled only once a file name is known.
     */
    private void updateFileMenuItems() {
		if (save_filename == null) {
			save_menu.setEnabled(false);
		} else {
			save_menu.setEnabled(true);
		}
    }

    private void buildHelpMenu(Controller controller) {
		/* Help menu item */
		JMenuItem help_menu = new JMenuItem();
		help_menu.setText(" Help ");
		help_menu.setToolTipText(" Help ");
		try {
			controller.buildHelp("javahelp/ProcessorHelpSet.hs", help_menu);
		} catch (ControllerException e) {
			e.printStackTrace();
		}
	
		JMenu menu = new JMenu();
		menu.setText(" Help ");
		menu.setToolTipText(" Help info ");
		menu.add(help_menu);
		menu_bar.add(menu);
    }

    /**
     * Builds the JTabbedPane.
	 * Adds a tab for each GUI module that displays to the user.
	 * Sets a change listener to detect tab changes.
     */
    private JTabbedPane buildTabbedPane() {
		JTabbedPane tabs = new JTabbedPane();
		tabs.setPreferredSize(new Dimension(WIDTH, HEIGHT));
		for (int i = 0; i < gui_modules.length; i++) {
			AbstractModuleGUI gui = gui_modules[i];
			// Only GUIs whose display() is true get a tab. The status panel still numbers every
			// non-null GUI, so tabs and status numbers can differ.
			if (gui != null && gui.display())
				tabs.addTab(gui.getIdentification(), null, gui, gui.getTooltip());
		}

		tabs.addChangeListener(
			new ChangeListener() {
				public void stateChanged(ChangeEvent event) {
					onChangeEventFromTabbedPane();
				}
			});
		return tabs;
    }

    /**
     * Execute, Undo and Dismiss buttons, history selector, display radio
	 * buttons and status panel.
     */
    private JPanel buildButtonPanel() {
		/* quit button - removes processor GUI */
		JButton dismiss_button = new JButton("Dismiss");
		dismiss_button.setToolTipText("Dismiss this data manipulation module");
		dismiss_button.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					discard();
				}
			});
			
		/* make the execute button*/
		execute_button = new JButton("Execute");
		execute_button.setToolTipText("Execute computations.");
		execute_button.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					execute();
				}
			});
	
		/* make undo button */
		undo_button = new JButton("Undo");
		undo_button.setToolTipText("Discard current result, go back to previous. Successive application walks back on execution sequence.");
		undo_button.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					undo();
				}
			});
		/* make the special execute button */
		history_selector = new JComboBox();
		history_selector.setToolTipText("Execute previously run configuration; result is pushed into history stack.");
		// Kept in a field so refreshHistorySelector can detach it while the items are rebuilt.
		// Otherwise clearing or adding items would fire it and re-execute.
		listener = 
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// The selector lists the history last first, so its first item is the last
					// history entry.
					execute(history.size() - 1 - history_selector.getSelectedIndex());
				}
			};

		/* make dual and single radio buttons  */
		JPanel radiobutton_panel = buildRadioButtonPanel();

		/* make control panel */
		JPanel control_panel = new JPanel();
		control_panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		control_panel.add(execute_button);
		control_panel.add(undo_button);
		control_panel.add(history_selector);
		control_panel.add(radiobutton_panel);
		control_panel.add(dismiss_button);
	
		/* build status panel */
		JPanel status_panel = buildStatusPanel();
	
		/* build button panel */
		JPanel button_panel = new JPanel(new BorderLayout());
		button_panel.add(control_panel, BorderLayout.SOUTH);
		button_panel.add(status_panel, BorderLayout.NORTH);
	
		/* set buttons disabled*/
		history_selector.setEnabled(false);
		undo_button.setEnabled(false);
	
		return button_panel;
    }

    /**
	 * Creates dual and single radio buttons for display selection.
	 * These need to be instance variables to allow changing state on show.
     */
    private JPanel buildRadioButtonPanel() {
		JPanel radiobutton_panel = new JPanel();
		
		/* radio buttons to choose dual or single panel display */
		radiob_single = new JRadioButton("Single");
		radiob_dual = new JRadioButton("Dual");
		radiob_single.setToolTipText("Single panel display with output only");
		radiob_dual.setToolTipText("Dual panel display with output and input");
	
		ButtonGroup group = new ButtonGroup();
		group.add(radiob_single);
		group.add(radiob_dual);
		// Called after both buttons exist; show is always true on this path.
		setDualRadioButtons();

		radiob_single.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// Switching display mode re-executes at once, so the display reflects the new
					// choice.
					is_dual = false;
					execute();
				}
			});
		radiob_dual.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					is_dual = true;
					execute();
				}
			});
	
		radiobutton_panel.add(radiob_dual);
		radiobutton_panel.add(radiob_single);
		
		return radiobutton_panel;
    }

    private void setDualRadioButtons() {
		/* set the radio buttons according to the display state */
		if (show) {
			radiob_dual.setSelected(is_dual);
			radiob_single.setSelected(!is_dual);
		}
    }
	
    /**
     * Get the label components from each AbstractModuleGUI, attach to the
	 * panel, return.
     */
    private JPanel buildStatusPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		JLabel label = new JLabel("Active steps: ");
		label.setToolTipText("Displays which steps are currently active");
		panel.add(label);
	
		// Numbers count only non-null GUIs. For example, slots [A, null, B] get labels 1 and 2.
		int number = 1;
		for (int i = 0; i < gui_modules.length; i++) {
			AbstractModuleGUI gui = gui_modules[i];
			if (gui != null) {
				JLabel status_label = gui.getStatusLabel();
				status_label.setText("  " + String.valueOf(number) + "  ");
				panel.add(status_label);
				number = number + 1;
			}
		}
		// This runs inside buildButtonPanel after execute_button and undo_button exist, which
		// setButtonsState needs.
		setButtonsState();

		return panel;
    }

    /**
     * Enables or disables buttons based on the current flag state for all GUIs.
     */
    void setButtonsState() {
		// enable Execute if any module is enabled
		boolean enable_execute = false;
		for (int i = 0; i < gui_modules.length; i++) {
			AbstractModuleGUI gui = gui_modules[i];
			if (gui != null) {
				// Execute is enabled if at least one module with a GUI is enabled. Modules without
				// a GUI are not counted.
				if (gui.getParentModule().isEnabled()) {
					enable_execute = true;
				}
			}
		}
		execute_button.setEnabled(enable_execute);
		undo_button.setEnabled(history.size() > 1);
    }

    /**
     * Refresh the history combo box.
	 * Do this at each execution completion.
     */
    private void refreshHistorySelector() {
		// The listener is detached first so that removing and adding items does not trigger a
		// history execution.
		history_selector.removeActionListener(listener);
		history_selector.removeAllItems();
    	// With fewer than two entries there is nothing to go back to. The selector stays disabled
    	// and the listener stays detached.
    	if (history.size() <= 1) {
			history_selector.setEnabled(false);
			return;
			}
    	
    	/* lists the executions, last first. */
		for (int i = history.size()-1; i >=0 ; i--) {
			history_selector.addItem(history.get(i).getSequence());
		}
		history_selector.setEnabled(true);
		history_selector.addActionListener(listener);
    }

    /**
     * Saves the spectrogram to the file previously specified by user via the "Save as" option,
     * without user input.
     * If a file name has not been specified, invoke the saveAsToFile method to get it.
     */
    private void saveToFile() {
		if (save_filename == null)
			saveAsToFile();

		// Only the first spectrum of the result list is written.
		Spectrum spectrum = (Spectrum)processor.getResultList().get(0);
	
		FileOutputStream fstream = null;
		try {
			fstream = new FileOutputStream(save_filename);
		} catch (java.io.FileNotFoundException e) {
			new ErrorDialog(e.toString());
			return;
		}
		// Uses the platform default character encoding.
		// The writer, and with it the file, is closed also when a write fails.
		try (Writer writer = new OutputStreamWriter(fstream)) {
			// File layout: target name, wavelength units and value units on three lines, then one
			// "wavelength   value" pair per line, for example "5000.0   1.2E-14".
			writer.write(spectrum.getTargetName());
			writer.write('\n');
			writer.write(spectrum.getWavelengthUnits().toString());
			writer.write('\n');
			writer.write(spectrum.getUnits().toString());
			writer.write('\n');

			double[] w = spectrum.getWavelengths();
			double[] y = spectrum.getValues();
			/* skip NaN and flagged (-1.1E70) values */
			for (int i = 0; i < w.length; i++) {
				// The flag value is compared exactly; any other value is written.
				if (!Double.isNaN(y[i]) && y[i] != -1.1E70)
					writer.write(w[i] + "   " + y[i] + '\n');
			}
			writer.close();
			// Runs only after a successful write, which enables the Save item.
			updateFileMenuItems();
		} catch (IOException e) {
			new ErrorDialog(e.toString());
		}
    }

    /**
     * Saves modified spectrogram data to a file, by first asking user for path/filename.
     * If extension was not given, the .txt extension is added; any other extension
     * is replaced by .txt.
     * In both cases, the modified filename is stored back in the save_filename variable.
     */
    private void saveAsToFile() {
		MemoryJFileChooser fc = new MemoryJFileChooser();
		fc.setFileFilter(new SPVFilter(PROCESSED_FILE_SUFFIX));
		
		if (fc.showSaveDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			if (file == null) {
				new ErrorDialog("Cannot open file: " + file);
				return;
			}
			save_filename = fc.getSelectedFile().getPath();
		
			/* check suffix */
			int index = file.getName().lastIndexOf('.') < 0 ? -1 : save_filename.lastIndexOf('.');
			if (index < 0 || index >= save_filename.length()) {
				save_filename = save_filename + PROCESSED_FILE_SUFFIX;
			} else {
				if (!save_filename.endsWith(PROCESSED_FILE_SUFFIX)) {
					save_filename = save_filename.substring(0,index) + PROCESSED_FILE_SUFFIX;
				}
			}
			// The data is written right after the name is chosen; the dialog is also the save
			// action.
			saveToFile();
		}
    }

    /**
     * Perform action upon changing tabs.
     * Does nothing.
     */
    private void onChangeEventFromTabbedPane() {
    }

    /**
     * Execute modules for current GUI states.
     */
    private void execute() {
		execute(gui_modules);
    }

    /**
     * Execute modules for given GUI states from history.
	 * Note that gui's are now from earlier execution conditions;
	 * these are set into the processor.
     *
     * @param requested history index; zero is the oldest entry kept
     */
    private void execute(int requested) {
		// The history entry's own cloned array becomes the live GUI array and is not copied again.
		gui_modules = history.get(requested).getClonedGUIModules();
		setGUIModules();
    	execute();
    }

    /**
     * 
     * Execute modules for GUI states given.
	 * Refresh the GUI when done.
	 * Restrict history ArrayList to its proper size.
     *
     * @param gui_modules the processor module GUIs to execute
     */
    private void execute(AbstractModuleGUI[] gui_modules) {
		/* drop the oldest history entry if the limit has been exceeded */
		if (history.size() > HISTORY_LIMIT) {
			history.remove(0);
		}
		try {
			processor.execute();
			history.add(new ClonedGUIModules(gui_modules, sequence++));
		} catch (SpectrumException e) {
			reportFailure(e);
		} catch (OutOfMemoryError e) {
			reportFailure(e);
		}
		// Refreshes whether or not the processor succeeded, so the buttons always match the module
		// states.
		refreshGUI();
    }
    
    /**
     * Un-execute last execution by discarding last ClonedGUIModules
     * and executing the processor based on the execution before that,
     * i.e. on penultimate ClonedGUIModules.
     */
    private void undo() {
    	// Needs at least two entries: one to drop and one to restore.
    	if ( history.size() > 1 ) {
			// discard last execution
			history.remove(history.size() - 1);

			// retrieve execution previous to last
			gui_modules = history.get(history.size() - 1).getClonedGUIModules();
			setGUIModules();
			
			// execute and refresh
			try {
				processor.execute();
			} catch (SpectrumException e) {
				// On failure, undo closes the whole processor window before reporting the error.
				discard();
				reportFailure(e);
			} catch (OutOfMemoryError e) {
				discard();
				reportFailure(e);
			}
			refreshGUI();
			
			// decrement execution sequence
			sequence--;
    	}
    }

    /**
     * Reports a failed run through the controller or, in a window detached from it, in an
     * error dialog.
     */
    private void reportFailure(Throwable e) {
		if (controller == null)
			new ErrorDialog(e.toString());
		else if (e instanceof OutOfMemoryError)
			controller.handleOutOfMemoryError((OutOfMemoryError) e);
		else
			controller.handleException((SpectrumException) e);
    }


    /**
     * Set the GUI in the processor modules.
     */
    private void setGUIModules() {
    	AbstractProcessorModule[] processor_modules = processor.getProcessorModules();
		// Relies on gui_modules having the same length and order as the processor modules, as
		// buildGUIModules and ClonedGUIModules keep them. Null slots are set into the module as a
		// null GUI.
		for (int i=0; i<gui_modules.length; i++) {
			AbstractProcessorModule module = processor_modules[i];
			AbstractModuleGUI gui = gui_modules[i];

			// Each restored GUI is refreshed before it is attached to its module.
			if (gui != null)
				gui.refreshGUIModule();
			module.setGUI(gui);
		}
    }
    
    /**
     * Dispose the ProcessorGUI main window and quit the processor.
     * Unlocks the controller menus, if there is a controller.
     */
    public void discard() {
		// After this the processor reference is null, so the object must not be executed or
		// discarded again.
		dispose();
		processor.quit();
		processor = null;
		if (controller != null)
			controller.unlockMenus();
    }
	
	/** 
	 * Saves the GUI to an XML element node.
	 * @param document the XML document (master) under construction
	 * @param element the XML element under construction
	 */
	public void saveAsXML(XmlDocument document, ElementNode element) {
		// The dual flag is stored as the text "true" or "false".
		XMLUtilities.BuildDOMElement(document, element, DUAL_ATTRIBUTE, String.valueOf(new Boolean(isDual())));
		
		// All module GUIs write into one wrapper element, which is appended to the parent only
		// after it is filled. Null slots write nothing.
		ElementNode module_element = (ElementNode)document.createElement(PROCESSOR_GUI_ATTRIBUTE);
		for (int i = 0; i < gui_modules.length; i++) {
			AbstractModuleGUI gui = gui_modules[i];
			if (gui != null)
				gui.saveAsXML(document, module_element);
		}
		element.appendChild(module_element);
	}
	
	/** Reads and sets the processor state.
	 */
	void initializeFromMap(Map domap) {
	 	Node root_node = XMLUtilities.GetNodeFromMap(domap, PROCESSOR_GUI_ATTRIBUTE);
		// The dual flag is restored before the modules are restored.
		setDual(XMLUtilities.GetBooleanValueFromMap(domap, DUAL_ATTRIBUTE));
		List module_nodes = XMLUtilities.BuildNodeList(root_node);
		// Every module map is offered to every non-null GUI.
		for (int i = 0; i < module_nodes.size(); i++) {
			Map map = XMLUtilities.BuildMapFromNode((Node)module_nodes.get(i));
			for (int j = 0; j < gui_modules.length; j++) {
				AbstractModuleGUI gui = gui_modules[j];
				if (gui != null)
					gui.initializeFromMap(map);
			}
		}
		// History and sequence start over, because the restored state becomes the first execution.
		history = new ArrayList<ClonedGUIModules>();
	    sequence = 1;
		/* execute method calls refreshGUI, sets buttons and the history_selector pull-down */
		execute();
	}

    /**
     * Surrogate ordinal class for combo-box usage.
     * Sets the text to be displayed in the combo box;
     * stores the execution's sequence number; these are what go into the list
     * and are returned by the Object.toString, which is the 
     * method called to generate a displayed text item in a combo-box.
     */
    class Ordinal {
    	private int numerical_value;
    	private String[] suffix = new String[]{"st","nd","rd","th"};
    	Ordinal(int numerical_value) {
    		this.numerical_value = numerical_value;
    	}
    	// values above 4 all get the "th" suffix
        @Override
    	public String toString() {
    		// Maps 1 to "st", 2 to "nd", 3 to "rd", and 4 and above to "th", for example 2 gives
    		// "2nd" and 7 gives "7th". Valid for values 1 and up; 0 would index -1.
    		int ord = (numerical_value > 4)? 3 : numerical_value - 1;
    		return (new Integer(numerical_value)).toString() + suffix[ord];
    	}
    	/**
    	 * numerical value of this ordinal is the execution's sequence number, which differs
    	 * from its history index once the oldest entries have been dropped.
    	 * @return the numerical value
    	 */
    	int getNumericalValue() {
    		return numerical_value;
    	}
    }
    /**
     * Wrapper for the array of GUIs, which contains 
     * a reference to an array of cloned GUIs used by the processor
     * and a text representation.
     */
    class ClonedGUIModules {
    	private AbstractModuleGUI[] gui_modules;
    	private Ordinal sequence;
    	ClonedGUIModules(AbstractModuleGUI[] gui_modules, int sequence) {
    		/* keep a copy of cloned GUIs */
    		this.gui_modules = new AbstractModuleGUI[gui_modules.length];
    		this.sequence = new Ordinal(sequence);
			for (int i = 0; i < gui_modules.length; i++) {
				AbstractModuleGUI clone = null;			
				if ( gui_modules[i] != null ) {
					clone = (AbstractModuleGUI) gui_modules[i].clone();
				}
				this.gui_modules[i] = clone;
			}
    	}
    	/**
    	 * Returns the stored array itself, not a copy.
    	 */
    	AbstractModuleGUI[] getClonedGUIModules() {
    		return gui_modules;
    	}
    	Ordinal getSequence() {
    		return sequence;
    	}
    }
}
