package meteor.test.and.grade.internet.connection.speed.interfaces;

/**
 * What the mascot's queue tells the screen that hosts it: the mascot is laid out and ready, was
 * tapped, or was dismissed with its close icon. A screen overrides the ones it handles.
 */
public interface MainActivityCallbacks {
    default void onPresenterReady() {
    }

    default void onMonsterClicked() {
    }

    default void onMonsterDismissed() {
    }
}
