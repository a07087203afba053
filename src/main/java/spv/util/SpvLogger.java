/*
 * Sends messages at a given level to the shared java.util.logging logger named "spv".
 */
package spv.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The program's log.
 */
public class SpvLogger {

    private static final Logger LOGGER = Logger.getLogger("spv");

    public static void log(Level level, String message) {
        LOGGER.log(level, message);
    }
}
