/*
 * Runs a fixed chain of modules over copies of the input spectra and plots the outcome in a
 * separate window. The constructor builds the ProcessorGUI and links each module GUI's runEnabled
 * change to the processor buttons. execute clones the inputs into one work list that every module
 * gets and changes in turn, stores it as the result, then calls show. show reuses a single frame
 * across executions, and quit disposes it so the next show builds a new one.
 */
package spv.processor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

import spv.controller.Controller;
import spv.controller.FrameDisplay;
import spv.graphics.AxisCanvas;
import spv.graphics.DataCanvas;
import spv.graphics.DataSet;
import spv.graphics.FittingWCSSettingsCanvas;
import spv.graphics.FrameCanvas;
import spv.graphics.GraphicsCanvas;
import spv.graphics.GraphicsException;
import spv.spectrum.Spectrum;
import spv.spectrum.SpectrumException;

/**
 * The processing pipeline: runs its modules (resampling, then rectify) in
 * order on copies of the input spectra, and shows the result, with the
 * input below it in dual mode, in a display window of its own.
 */
public class Processor {

    /** The modules, in execution order. */
    private AbstractProcessorModule[] modules = {new ResamplingModule(), new RectifyModule()};

    /** The input spectra; they are never changed. */
    protected List spectrumList;

    /** The spectra of the last execution. */
    protected List resultList = new ArrayList();

    protected ProcessorGUI gui;

    private JFrame display;

    /**
     * Builds the modules and the processor window on the spectra.
     *
     * @param spectrumList the spectra to process
     * @param controller the application controller, or null
     */
    public Processor(List spectrumList, Controller controller) {
        this.spectrumList = spectrumList;
        // The GUI is built before the listeners below, since they are attached to the module GUIs
        // it creates.
        gui = new ProcessorGUI(this, spectrumList, true, controller);
        AbstractModuleGUI[] gui_modules = gui.getGUIModules();
        for (int i = 0; i < gui_modules.length; i++) {
            if (gui_modules[i] != null) {
                // Toggling a module's run switch refreshes the processor buttons at once.
                gui_modules[i].addPropertyChangeListener("runEnabled", new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent event) {
                        gui.setButtonsState();
                    }
                });
            }
        }
    }

    AbstractProcessorModule[] getProcessorModules() {
        return modules;
    }

    public List getResultList() {
        return resultList;
    }

    /**
     * Runs the enabled modules on copies of the input spectra and shows the result.
     */
    public void execute() throws SpectrumException {
        // Working on clones leaves spectrumList untouched, so each execution starts again from the
        // original data.
        List work = new ArrayList();
        for (int i = 0; i < spectrumList.size(); i++)
            work.add(((Spectrum) spectrumList.get(i)).clone());
        // All modules share the one work list; a module may replace its elements, as RectifyModule
        // does with the first one, and the next module sees that change.
        for (int i = 0; i < modules.length; i++) {
            modules[i].spectrumList = work;
            modules[i].process();
        }
        // The result list is replaced only after every module succeeds; a ProcessorException
        // leaves the previous result in place.
        resultList = work;
        show();
    }

    /**
     * Shows the result (the first spectrum of the result list); in dual mode
     * the input spectra are shown below it.
     */
    private void show() throws SpectrumException {
        // The frame is made once and reused, so repeated executions refresh one window.
        if (display == null) {
            display = new JFrame(" Processed spectra ");
            display.setSize(new Dimension(ProcessorGUI.WIDTH, 2 * ProcessorGUI.HEIGHT));
        }
        // Dual mode uses two rows: the result on top and the inputs below.
        JPanel panel = new JPanel(new GridLayout(gui.isDual() ? 2 : 1, 1));
        // Only the first result spectrum is plotted, so at least one input spectrum is needed
        // here.
        panel.add(plot(resultList.subList(0, 1)));
        if (gui.isDual())
            panel.add(plot(spectrumList));
        // Clearing the content pane drops the previous execution's charts before the new ones go
        // in.
        display.getContentPane().removeAll();
        display.getContentPane().add(panel, BorderLayout.CENTER);
        display.validate();
        // The frame is shown through the event queue so the display happens on the Swing thread.
        EventQueue.invokeLater(new FrameDisplay(display));
    }

    private java.awt.Component plot(List spectra) throws SpectrumException {
        DataCanvas base = new DataCanvas();
        // The canvases are nested around one DataCanvas, which is the component handed back to the
        // caller.
        GraphicsCanvas chart = new FrameCanvas(new AxisCanvas(new FittingWCSSettingsCanvas(base)));
        Spectrum first = (Spectrum) spectra.get(0);
        chart.setOriginalObject(first);
        // Axis units and titles come from the first spectrum only; the other spectra are drawn
        // against the same axes.
        chart.setXUnits(first.getWavelengthUnits());
        chart.setYUnits(first.getUnits());
        chart.setTitles("Wavelength (" + first.getWavelengthUnits() + ")", "Flux (" + first.getUnits() + ")");
        try {
            for (int i = 0; i < spectra.size(); i++) {
                Spectrum spectrum = (Spectrum) spectra.get(i);
                chart.attachDataSet(new DataSet(spectrum.getWavelengths(), spectrum.getValues()));
            }
        } catch (GraphicsException e) {
            // Graphics failures are rethrown as SpectrumException so execute declares a single
            // exception type.
            throw new SpectrumException(e.getMessage());
        }
        chart.plot();
        return base;
    }

    /**
     * Closes the display window.
     */
    public void quit() {
        if (display != null)
            display.dispose();
        // Clearing the reference makes the next show build a new frame.
        display = null;
    }
}
