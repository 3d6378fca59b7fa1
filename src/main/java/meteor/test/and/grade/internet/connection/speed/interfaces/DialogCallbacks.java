package meteor.test.and.grade.internet.connection.speed.interfaces;

/**
 * Told when the state of the mascot dialog's buttons changes.
 */
public interface DialogCallbacks {
    void onButtonStateChanged(int buttonState);
}
