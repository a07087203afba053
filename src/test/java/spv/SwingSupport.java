/*
 * Helpers for tests that drive Swing windows: searching component trees, waiting for a dialog, and
 * keeping the test thread in step with the event thread.
 */
package spv;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

import static org.junit.Assert.fail;

/**
 * What the tests that drive the program's windows share.
 */
public class SwingSupport {

    /**
     * @return the first component of the type in the tree under c (with text not null, the
     * first button with that text), or null
     */
    public static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            // Depth first: a match is returned before its own children are searched, and the first
            // match in component order wins.
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * @return the dialog that shows within 5 seconds
     */
    public static JDialog waitForDialog() throws Exception {
        // Polls 100 times with 50 ms sleeps and returns the first showing JDialog found. fail
        // throws AssertionError, so the null below is never returned.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    return (JDialog) w;
            Thread.sleep(50);
        }
        fail("no dialog");
        return null;
    }

    /**
     * Runs r on the event thread, then waits for the events it posted.
     */
    public static void onEdt(Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
        idle();
    }

    /**
     * Waits until the events posted so far are handled.
     */
    public static void idle() throws Exception {
        // The event queue runs tasks first in, first out, so when this empty task runs, every
        // event posted before it has been handled.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }
}
