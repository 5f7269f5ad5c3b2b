/*
 * Receives a Payload's value when it is handed on; that value may be null.
 */
package app.task;

public interface PayloadHandler {
    void handle(Object value);
}
