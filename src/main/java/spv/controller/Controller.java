/*
 * Holds the shared menu bar and the services every window controller needs: turning all its menus
 * on or off together, wiring a menu item to a JavaHelp viewer, and passing exceptions and memory
 * errors to the user-facing reporters. Subclasses fill menu_bar and set it on their frame.
 * lockMenus and unlockMenus act on the whole bar at once, so they are meant to be called in pairs
 * around a tool window.
 */
package spv.controller;

import java.net.URL;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import spv.util.ErrorDialog;
import spv.util.ExceptionHandler;

/**
 * Base of the application controller: menu locking, help and error reporting.
 */
public class Controller {

    /**
     * The menu bar whose menus are locked while a tool window (e.g. the processor) is open.
     */
    protected JMenuBar menu_bar = new JMenuBar();

    /**
     * Disables every menu of the menu bar.
     */
    public void lockMenus() {
        setMenusEnabled(false);
    }

    /**
     * Enables every menu of the menu bar again.
     */
    public void unlockMenus() {
        setMenusEnabled(true);
    }

    /**
     * Walks the menus by index because JMenuBar keeps no list of menus; getMenu returns null for a
     * slot that holds a component other than a JMenu, and such slots are skipped.
     */
    private void setMenusEnabled(boolean enabled) {
        for (int i = 0; i < menu_bar.getMenuCount(); i++) {
            if (menu_bar.getMenu(i) != null)
                menu_bar.getMenu(i).setEnabled(enabled);
        }
    }

    /**
     * Makes the menu item open the JavaHelp help set found on the class path.
     *
     * @param helpSetPath class path resource of the help set, e.g. "javahelp/ProcessorHelpSet.hs"
     * @param menuItem the menu item that opens the help viewer
     * @throws ControllerException when the help set cannot be found or read
     */
    public void buildHelp(String helpSetPath, JMenuItem menuItem) throws ControllerException {
        ClassLoader loader = getClass().getClassLoader();
        // findHelpSet searches the path through the class loader and returns null when nothing is
        // found; that null becomes a ControllerException instead of a later failure inside
        // HelpSet.
        URL url = HelpSet.findHelpSet(loader, helpSetPath);
        if (url == null)
            throw new ControllerException("Help set not found: " + helpSetPath);
        try {
            HelpSet helpSet = new HelpSet(loader, url);
            HelpBroker broker = helpSet.createHelpBroker();
            menuItem.addActionListener(new CSH.DisplayHelpFromSource(broker));
        } catch (HelpSetException e) {
            throw new ControllerException(e.getMessage());
        }
    }

    /**
     * Reports an exception to the user.
     */
    public void handleException(Exception e) {
        ExceptionHandler.handleException(e);
    }

    /**
     * Reports a lack of memory to the user.
     */
    public void handleOutOfMemoryError(OutOfMemoryError e) {
        new ErrorDialog("Not enough memory to complete the operation: " + e.getMessage());
    }
}
