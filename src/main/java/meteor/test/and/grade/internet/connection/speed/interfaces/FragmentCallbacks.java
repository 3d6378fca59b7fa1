package meteor.test.and.grade.internet.connection.speed.interfaces;

/**
 * Marks the activity that formats the tabs' rows and hosts the history list's detail screen.
 */
public interface FragmentCallbacks {
}
