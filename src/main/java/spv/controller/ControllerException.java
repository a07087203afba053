/*
 * Checked exception that carries only a message, without a cause.
 */
package spv.controller;

/**
 * Thrown when the controller cannot complete a request, e.g. when a help set cannot be built.
 */
public class ControllerException extends Exception {

    public ControllerException(String message) {
        super(message);
    }
}
