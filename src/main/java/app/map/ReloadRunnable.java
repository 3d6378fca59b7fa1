package app.map;

/**
 * Retries showing the tips on the owning fragment, which shows them once it is alive.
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
