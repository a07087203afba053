/*
 * Contract for one row download of the first family, which shows its progress in the row and can
 * be stopped.
 */
package spv.controller.vo;

import java.util.Map;

import spv.util.TableSorter;

/** Downloads the spectrum of one row of an SSAP result table, in its own thread. */
interface Downloader {
    void download(SSAPDownloadController controller, TableSorter model, Map colmap, int row);
    void stopDownload();
}
