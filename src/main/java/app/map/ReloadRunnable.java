package app.map;

/**
 * Re-triggers the start button on the owning fragment when it runs.
 */
public class ReloadRunnable implements Runnable {
    public final SpeedTestFragment owner;

    public ReloadRunnable(SpeedTestFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.showTipsWhenReady();
    }
}
