/*
 * Runnable that, when run, has the Main screen's controller perform its launch auto-connect.
 */
package app;

class DelayedTask implements Runnable {

    final Main main;

    DelayedTask(Main main) {
        this.main = main;
    }

    @Override
    public void run() {
        main.controller.autoConnectOnLaunch();
    }

}
