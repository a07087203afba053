/*
 * Lets callers pass behaviour around as a single execute call that takes any object.
 */
package spv.util;

/**
 * An action run on request, with an optional argument.
 */
public interface Command {

    void execute(Object data);
}
