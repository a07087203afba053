package spv.spectrum.factory.GHRSFOS;

import java.awt.Component;

import javax.swing.ListSelectionModel;

import spv.spectrum.SpectrumSelector;
import spv.spectrum.factory.FileDescriptor;
import spv.spectrum.factory.MultipleSpectrumFileView;

/**
 * A file view for Multiple Spectra from a single file associated with GHRS/FOS
 * direct extract only
 *
 */
public class GHRSFOSFileView extends MultipleSpectrumFileView
{
  protected int extension = 0;

  public GHRSFOSFileView(FileDescriptor fileDescriptor, 
			SpectrumSelector spectrumSelector, Component component)
  {
    super(fileDescriptor, spectrumSelector);

    // makeSpectrum rejects more than one group, so only single selection is allowed, and the
    // summing controls are removed.
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    spanel.remove(sum_panel);
    spanel.remove(ball);
  }
}
