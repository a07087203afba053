/*
 * The FITS download of the second family passes the window frame as the parent of any dialog the
 * factory opens, and overrides store to hand each read spectrum to the program's input manager.
 */
package spv.controller.vo;

import java.util.Map;

import spv.spectrum.Spectrum;
import spv.util.TableSorter;

/** The FITS download of the second family: the spectrum is stored in the program. */
class FITSDownloader2 extends FITSDownloader implements Downloader2 {

    public void download(SSAPDownloadController2 controller, TableSorter model, Map colmap, int row) {
	start(controller, model, colmap, row, controller.frame);
    }

    void store(SSAPDownloadController controller, Spectrum spectrum) {
	((SSAPDownloadController2)controller).getInputManager().storeSpectrum(spectrum);
    }
}
