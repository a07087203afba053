/*
 * Turns a chosen file into a stored, plotted spectrum. openSpectrum() gets a file from a chooser
 * and makes it a URL, openSpectrum(URL) has the spectrum factory build the spectrum, and
 * storeSpectrum adds it to the shared storage and asks the controller to display it. Every failure
 * ends in an error dialog and is never thrown to the caller.
 */
package spv.controller;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFileChooser;

import spv.model.Server2;
import spv.spectrum.Spectrum;
import spv.spectrum.factory.SpectrumFactory;
import spv.util.ErrorDialog;
import spv.util.MemoryJFileChooser;

/**
 * Brings spectra into the program: reads files through the spectrum factory and stores and
 * plots the spectra.
 */
public class InputManager {
    private Controller2 controller;

    public InputManager(Controller2 controller) {
        this.controller = controller;
    }

    /**
     * Asks for a file and opens the spectrum it holds.
     */
    public void openSpectrum() {
        MemoryJFileChooser chooser = new MemoryJFileChooser();
        if (chooser.showOpenDialog(controller.frame.getFrame()) != JFileChooser.APPROVE_OPTION)
            return;
        File file = chooser.getSelectedFile();
        try {
            openSpectrum(file.toURI().toURL());
        } catch (MalformedURLException e) {
            // Only the URL conversion is caught here; read errors are handled by
            // openSpectrum(URL).
            new ErrorDialog("Cannot open file: " + file);
        }
    }

    /**
     * Opens the spectrum in a file (asking which one when the file holds several). A file that
     * cannot be read gives an error dialog and leaves the chart as it was.
     */
    public void openSpectrum(URL url) {
        Spectrum spectrum;
        try {
            // The frame is passed so the factory can parent the dialog that asks which spectrum to
            // take from a file holding several.
            spectrum = new SpectrumFactory().makeSpectrum(url, controller.frame.getFrame());
        } catch (Exception e) {
            new ErrorDialog("Cannot read a spectrum: " + e.getMessage());
            return;
        }
        // null when the person cancelled the choice of a spectrum.
        if (spectrum != null)
            storeSpectrum(spectrum);
    }

    /**
     * Stores a spectrum in the program (spv.model.Server2) and plots it.
     */
    public void storeSpectrum(Spectrum spectrum) {
        // Storing comes before display, so the Process tool, which reads the storage, sees the
        // spectrum. The container has no processor, which marks it as an input that Process
        // accepts.
        Server2.GetInstance().getSpectrumStorage().add(new SpectrumContainer(spectrum));
        controller.display(spectrum);
    }
}
