/*
 * Opens spectra for the viewer. The first bytes of the file decide between FITS and VOTable; a
 * VOTable goes to the SED reader. A FITS file is read once and offered to the modules in order.
 * The chosen module describes the file, and a modal chooser appears only when the file holds more
 * than one spectrum. The specification then goes back to the same module with the same parsed Fits
 * object. A specification can also be reopened from its text alone.
 */
package spv.spectrum.factory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import nom.tam.fits.FitsException;

import spv.spectrum.Spectrum;
import spv.spectrum.SpectrumException;
import spv.spectrum.SpectrumSelector;
import spv.spectrum.SpectrumSpecification;
import spv.spectrum.factory.GHRSFOS.FOSFactoryModule;
import spv.spectrum.factory.GHRSFOS.GHRSFactoryModule;
import spv.spectrum.factory.SED.SEDVOTableFactoryModule;

/**
 *  Makes spectra from files. It is the one place that knows the modules: a FITS file
 *  goes to the first module whose isValidInstrument accepts it, a VOTable to the SED
 *  module.
 */

public class SpectrumFactory {

	/**
	 * Modules are tried in this order and the first to accept a file reads it, so the order
	 * decides between modules that accept the same file.
	 */
	private AbstractFileFactoryModule[] modules = {
		new GHRSFactoryModule(),
		new FOSFactoryModule(),
		new EchelleTableFactoryModule(),
		new BinaryTableFactoryModule()
	};

/**
  *  The spectrum of a file. When the file holds several, the module's file view is
  *  shown in a modal dialog over parent; null when the person cancels it.
  */

	public Spectrum makeSpectrum(URL url, Component parent)
	throws FitsException, IOException, SpectrumException {
		if (!isFITS(url))
			return new SEDVOTableFactoryModule().makeSpectrum(new DefaultSpectrumSpecification(url));
		FitsFileAttributes attributes = new FitsFileAttributes(url);
		AbstractFileFactoryModule module = getModule(attributes, url);
		FileDescriptor fd = module.makeFileDescriptor(url.toString(), attributes.getFitsFile());
		SpectrumSpecification ss;
		// A file with one extension and one spectrum opens index 0 directly, without a dialog.
		if (fd.getNExtens() == 1 && fd.getNSpectra(1) == 1) {
			ss = fd.getSpectrumSpecification(url, 1, new int[] {0});
		} else {
			ss = choose(fd, parent);
			if (ss == null)
				return null;
		}
		// The Fits object parsed in FitsFileAttributes is reused, so the file is read once here.
		return module.makeSpectrum(ss, attributes.getFitsFile());
	}

/**
  *  Makes again the spectrum of a specification (its text is enough: the file URL
  *  followed by the bracketed selection, as in the spectrum's name).
  */

	public Spectrum makeSpectrum(SpectrumSpecification ss)
	throws FitsException, IOException, SpectrumException {
		String text = ss.toString();
		// The URL is the text before the first bracket: "file:/d/x.fits[2]" gives
		// "file:/d/x.fits".
		int i = text.indexOf("[");
		URL url = new URL(i < 0 ? text : text.substring(0, i));
		if (!isFITS(url))
			return new SEDVOTableFactoryModule().makeSpectrum(ss);
		FitsFileAttributes attributes = new FitsFileAttributes(url);
		AbstractFileFactoryModule module = getModule(attributes, url);
		// The module is given the full text, bracket included, to rebuild the selection.
		return module.makeSpectrum(module.makeSpectrumSpecification(new URL(text),
			attributes.getFitsFile()), attributes.getFitsFile());
	}

	private AbstractFileFactoryModule getModule(FitsFileAttributes attributes, URL url)
	throws FitsException, IOException, SpectrumException {
		for (int i = 0; i < modules.length; i++)
			if (modules[i].isValidInstrument(attributes))
				return modules[i];
		throw new SpectrumException("No reader for the FITS file " + url);
	}

/** True for a FITS file, false for a VOTable; anything else throws. */

	private boolean isFITS(URL url) throws IOException, SpectrumException {
		byte[] b = new byte[1024];
		int n = 0;
		InputStream is = url.openStream();
		try {
			// read may return fewer bytes than asked, so the loop fills up to 1024 bytes or stops
			// at end of stream.
			for (int k = 0; n < b.length && (k = is.read(b, n, b.length - n)) > 0; )
				n += k;
		} finally {
			is.close();
		}
		// ISO-8859-1 maps every byte to one char, so no byte sequence can fail to decode.
		String head = new String(b, 0, n, "ISO-8859-1");
		// A FITS file opens with the SIMPLE keyword.
		if (head.startsWith("SIMPLE"))
			return true;
		// The tag is searched case-insensitively anywhere in the first 1024 bytes, so an XML
		// prolog before it is fine.
		if (head.toUpperCase().indexOf("<VOTABLE") >= 0)
			return false;
		throw new SpectrumException(url + " is neither a FITS file nor a VOTable");
	}

	private SpectrumSpecification choose(FileDescriptor fd, Component parent) {
		// The dialog's owner is parent itself when it is a window, else its window ancestor, else
		// none.
		Window owner = parent instanceof Window ? (Window) parent :
			parent == null ? null : SwingUtilities.getWindowAncestor(parent);
		final JDialog dialog = new JDialog(owner, fd.getFileName(), Dialog.ModalityType.APPLICATION_MODAL);
		SpectrumSelector selector = new SpectrumSelector(dialog);
		FileView view = fd.getFileView(selector, parent);
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(cancel);
		dialog.getContentPane().add((Component) view, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		// The dialog is application-modal, so this call blocks until it is disposed by Cancel or,
		// presumably, by the selector once a choice is made.
		dialog.setVisible(true);
		view.dispose();
		// After Cancel no selection has been made, and makeSpectrum returns null when this is
		// null.
		return selector.getSelection();
	}
}
