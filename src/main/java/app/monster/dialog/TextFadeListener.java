/*
 * When an animation ends, writes the dialog's current title into the title view and fades it back
 * to full opacity over 200 ms. Clearing the listener first keeps this callback from running again
 * when the fade-in ends.
 */
package app.monster.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class TextFadeListener extends AnimatorListenerAdapter {

    public final MonsterDialog dialog;

    public TextFadeListener( MonsterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        dialog.titleView.setText(dialog.title);
        dialog.titleView.animate().setListener(null).alpha(1).setDuration(200).start();
    }
}
