/*
 * Shows the frame and raises it above other windows; it is a Runnable so it can be queued with
 * EventQueue.invokeLater.
 */
package spv.controller;

import javax.swing.JFrame;

/**
 * Makes a frame visible; meant to be queued on the event dispatch thread.
 */
public class FrameDisplay implements Runnable {
    private JFrame frame;

    public FrameDisplay(JFrame frame) {
        this.frame = frame;
    }

    public void run() {
        frame.setVisible(true);
        frame.toFront();
    }
}
