package meteor.test.and.grade.internet.connection.speed.interfaces;

import app.model.SpeedTestResult;

/**
 * The activity told when a result is swiped out of the history list; it deletes the row and
 * reloads the tabs that show results.
 */
public interface ResultCallbacks {
    void onResultDeleted(SpeedTestResult result);
}
