/*
 * Moves the touched view so that it follows the finger in the app chooser.
 */
package app.main.listeners;

import android.view.MotionEvent;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class DragTouchListener implements View.OnTouchListener {

    public DragTouchListener(AppChooserActivity context) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // getRawX and getRawY give screen coordinates, and they place the view's top-left
                // corner at the touch point.
                v.setX(event.getRawX());
                v.setY(event.getRawY());
                break;
        }
        // Returning true consumes every event, including UP and CANCEL, so the view keeps
        // receiving the whole gesture.
        return true;
    }
}
