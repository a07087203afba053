/*
 * Reads remote data in two ways. startReading(int, InputStream) reads the whole stream into memory
 * and returns a byte-array stream, updating a progress window if showDelayedGUI armed one first.
 * The four-argument startReading wraps a stream so each read reports progress into a table cell
 * and throws once stop is set. The volatile stop flag is shared by both and lets another thread
 * end a read.
 */
package spv.util;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.URL;

import javax.swing.JPanel;
import javax.swing.ProgressMonitor;
import javax.swing.table.TableModel;

/**
 * Base of the classes that read remote files. Reading shows its progress, either in a progress
 * window or in the status cell of a table row, and ends when stop is set.
 */
public class RemoteFileReader {

    private static final int BUFFER_SIZE = 8192;

    /** The file or service read. */
    protected URL url;
    /** Set to end the reading. */
    protected volatile boolean stop = false;

    /**
     * A negative delay, the default, means no progress window is shown.
     */
    private int delay = -1;
    private boolean cancellable = false;
    private Component parent = null;

    /**
     * Arms a progress window for the next startReading(int, InputStream): it appears over
     * parent when the reading takes longer than delay milliseconds.
     * @param cancellable whether the Cancel button of the window stops the reading
     */
    protected void showDelayedGUI(int delay, boolean cancellable, JPanel parent) {
        this.delay = delay;
        this.cancellable = cancellable;
        this.parent = parent;
    }

    /**
     * Reads the whole stream and closes it, showing the progress window armed by showDelayedGUI.
     * @param length the length of the stream in bytes, -1 when unknown
     * @return a stream over the bytes read, or null when the reading was stopped
     */
    protected InputStream startReading(int length, InputStream is) throws IOException {
        ProgressMonitor monitor = null;
        if (delay >= 0 && !GraphicsEnvironment.isHeadless()) {
            monitor = new ProgressMonitor(parent, "Reading " + url, "", 0,
                                          (length > 0) ? length : Integer.MAX_VALUE);
            // With both set to delay, the window is considered only after delay milliseconds and
            // appears only if the read looks to last longer.
            monitor.setMillisToDecideToPopup(delay);
            monitor.setMillisToPopup(delay);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            int n;
            // stop is tested before each read, so setting it ends the loop at the next buffer; a
            // read that is already blocked must return or fail first.
            while (!stop && (n = is.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
                if (monitor != null) {
                    monitor.setNote(out.size() + " bytes");
                    monitor.setProgress(out.size());
                    // Cancel is honoured only when cancellable was set; otherwise reading goes on.
                    if (cancellable && monitor.isCanceled()) {
                        stop = true;
                    }
                }
            }
        } catch (IOException e) {
            // goStop closes the stream to end a blocked read.
            if (!stop) {
                throw e;
            }
        } finally {
            // The input stream is closed in every case, including a failed or stopped read.
            is.close();
            if (monitor != null) {
                monitor.close();
            }
        }
        return stop ? null : new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * Returns a stream that reads is and writes the number of bytes read so far into
     * column 0 of the row of model, as a Message. When stop is set, reading it throws an
     * IOException whose text ends in "Interrupted".
     * @param length the length of the stream in bytes, -1 when unknown
     */
    public InputStream startReading(final int length, InputStream is, final TableModel model,
                                    final int row) throws IOException {
        return new FilterInputStream(is) {
            private long count = 0;

            public int read() throws IOException {
                checkStop();
                int b = super.read();
                if (b >= 0) {
                    progress(1);
                }
                return b;
            }

            public int read(byte[] b, int off, int len) throws IOException {
                checkStop();
                int n = super.read(b, off, len);
                // Only positive counts are reported; -1 at end of stream and 0 leave the cell
                // unchanged.
                if (n > 0) {
                    progress(n);
                }
                return n;
            }

            private void checkStop() throws IOException {
                if (stop) {
                    throw new InterruptedIOException("Interrupted");
                }
            }

            private void progress(int n) {
                count += n;
                // Length 2000 after 500 bytes gives "25%" and "500 of 2000 bytes read"; count is a
                // long, so 100*count does not overflow on large files.
                String content = (length > 0) ? (100 * count / length) + "%" : count + " bytes";
                String description = count + " of "
                    + ((length > 0) ? length + " bytes" : "? bytes") + " read";
                model.setValueAt(new Message(content, description), row, 0);
            }
        };
    }
}
