package meteor.test.and.grade.internet.connection.speed.interfaces;

/**
 * Marks the screen that hosts the mascot dialogs' content.
 */
public interface DialogContent {
}
