/*
 * Packages a handler and a payload as a Runnable; run passes target.value to owner.handle, reading
 * the field when run executes, not at construction.
 */
package app.task;

public final class DelayedInvoke implements Runnable {
    public final PayloadHandler owner;
    public final Payload target;

    public DelayedInvoke(final PayloadHandler owner, final Payload target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void run() {
        owner.handle(target.value);
    }
}
