package app.callbacks;

/**
 * One mascot dialog step: shows its dialog when the queue reaches it.
 */
public interface MonsterDialogCallback {
    void show();
}
