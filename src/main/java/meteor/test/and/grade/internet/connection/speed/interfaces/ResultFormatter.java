package meteor.test.and.grade.internet.connection.speed.interfaces;

/**
 * Marks the screen that formats the results its tabs show.
 */
public interface ResultFormatter {
}
