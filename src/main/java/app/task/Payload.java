package app.task;

/**
 * A value that may change until a DelayedInvoke runs and hands it on.
 */
public class Payload {
    /**
     * Public and mutable: whoever holds it may replace the value before the run.
     */
    public Object value;
}
