package spv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class RemoteFileReaderTest {

    @Test
    public void rowShowsProgressAndStopInterruptsReading() throws Exception {
        RemoteFileReader reader = new RemoteFileReader();
        DefaultTableModel model = new DefaultTableModel(2, 2);
        InputStream in = reader.startReading(10, new ByteArrayInputStream(new byte[10]), model, 1);

        assertEquals(4, in.read(new byte[4]));
        assertEquals("40%", ((Message) model.getValueAt(1, 0)).getContent());
        assertNull(model.getValueAt(0, 0));

        reader.stop = true;
        try {
            in.read(new byte[4]);
            fail("reading went on after stop");
        } catch (IOException e) {
            assertTrue(e.toString().endsWith("Interrupted"));
        }
    }

    @Test
    public void stoppedWholeReadGivesNoStream() throws Exception {
        RemoteFileReader reader = new RemoteFileReader();
        byte[] data = "<VOTABLE/>".getBytes();
        InputStream all = reader.startReading(-1, new ByteArrayInputStream(data));
        assertEquals(data.length, all.readAllBytes().length);

        reader.stop = true;
        assertNull(reader.startReading(-1, new ByteArrayInputStream(data)));
    }
}
