/*
 * Lists every spectrum of every extension in one JList. The extension and zero-based index of each
 * entry are kept in parallel arrays, so a list position maps back to the descriptor. On selection,
 * positions become a specification through the descriptor and go to the SpectrumSelector.
 * Subclasses can change the selection mode and the bottom panels.
 */
package spv.spectrum.factory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import spv.spectrum.SpectrumSelector;

/**
 *  A panel that lists the spectra of a file, as its FileDescriptor describes them, and
 *  hands the specification of the chosen ones to a SpectrumSelector. With single
 *  selection a click chooses; otherwise the "Open selected" button does.
 */

public class MultipleSpectrumFileView extends JPanel implements FileView {

	protected FileDescriptor fd;
	protected SpectrumSelector selector;
	protected JList list;
	/** The button panel, holding ball and sum_panel. */
	protected JPanel spanel;
	/** The controls that open several selected spectra. */
	protected JPanel sum_panel;
	/** The "Select all" button. */
	protected JButton ball;

	/** Extension and zero-based index of each list entry. */
	private int[] extensions;
	private int[] indices;

	public MultipleSpectrumFileView(FileDescriptor fd, SpectrumSelector selector) {
		super(new BorderLayout());
		this.fd = fd;
		this.selector = selector;

		Vector entries = new Vector();
		Vector ext_v = new Vector();
		Vector index_v = new Vector();
		// Extensions and spectra are 1-based when asking for text; the index stored for the
		// specification is zero-based.
		for (int ext = 1; ext <= fd.getNExtens(); ext++) {
			for (int i = 1; i <= fd.getNSpectra(ext); i++) {
				String entry = join(fd.getSpecRepresentation(i, ext));
				// The extension prefix appears only when there is more than one extension.
				if (fd.getNExtens() > 1)
					entry = ext + ": " + entry;
				entries.add(entry);
				ext_v.add(Integer.valueOf(ext));
				index_v.add(Integer.valueOf(i - 1));
			}
		}
		// extensions and indices line up with the list entries, so list position p maps to
		// extension extensions[p] and index indices[p].
		extensions = new int[entries.size()];
		indices = new int[entries.size()];
		for (int i = 0; i < extensions.length; i++) {
			extensions[i] = ((Integer) ext_v.get(i)).intValue();
			indices[i] = ((Integer) index_v.get(i)).intValue();
		}

		list = new JList(entries);
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Adjusting events are skipped so a mouse drag opens once. Only single-selection
				// mode opens on click; otherwise the button does it.
				if (!e.getValueIsAdjusting() &&
					list.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION)
					select(list.getSelectedIndices());
			}
		});
		JPanel lpanel = new JPanel(new BorderLayout());
		lpanel.setBorder(BorderFactory.createTitledBorder(fd.getLabelString()));
		// Spectrum 0 of extension 1 supplies the column heading line above the list.
		lpanel.add(new JLabel(join(fd.getSpecRepresentation(0, 1))), BorderLayout.NORTH);
		lpanel.add(new JScrollPane(list), BorderLayout.CENTER);
		add(lpanel, BorderLayout.CENTER);

		ball = new JButton("Select all");
		ball.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Selecting the whole list does not open anything unless the list is in
				// single-selection mode.
				list.setSelectionInterval(0, list.getModel().getSize() - 1);
			}
		});
		sum_panel = new JPanel();
		JButton open = new JButton("Open selected");
		open.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				select(list.getSelectedIndices());
			}
		});
		sum_panel.add(open);
		spanel = new JPanel();
		spanel.add(ball);
		spanel.add(sum_panel);
		add(spanel, BorderLayout.SOUTH);
	}

	private static String join(String[] s) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length; i++)
			b.append(s[i]).append("   ");
		return b.toString();
	}

/**
  *  Hands the specification of the list entries at these positions (those of the
  *  first one's extension) to the selector.
  */

	protected void select(int[] selected) {
		if (selected.length == 0)
			return;
		// Only entries from the first selected entry's extension are kept. Selecting ext 1 index
		// 0, ext 2 index 3 and ext 1 index 4 gives extension 1 with spectra {0, 4}.
		int ext = extensions[selected[0]];
		int n = 0;
		int[] s = new int[selected.length];
		for (int i = 0; i < selected.length; i++)
			if (extensions[selected[i]] == ext)
				s[n++] = indices[selected[i]];
		int[] spectra = new int[n];
		System.arraycopy(s, 0, spectra, 0, n);
		URL url;
		try {
			// The file name may be URL text or a plain path; a plain path falls back to a file
			// URL.
			url = new URL(fd.getFileName());
		} catch (MalformedURLException e) {
			try {
				url = new File(fd.getFileName()).toURI().toURL();
			} catch (MalformedURLException e2) {
				// When no URL can be made, nothing is selected.
				return;
			}
		}
		selector.select(fd.getSpectrumSpecification(url, ext, spectra));
	}

	public void dispose() {
		removeAll();
	}
}
