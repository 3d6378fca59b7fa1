package app.monster.dialog;

import android.graphics.PointF;

import app.callbacks.AnimationEndCallback;

/**
 * Once the mascot has its dialog size, moves it onto the mascot image of the dialog.
 */
public class MonsterMoveListener implements AnimationEndCallback {
    public final GradingDialogQueue host;
    public final PointF position;

    public MonsterMoveListener(GradingDialogQueue host, PointF position) {
        this.host = host;
        this.position = position;
    }

    @Override
    public void onAnimationEnd() {
        host.positionAnimator.animatePosition(host.monsterView, position.x, position.y, 0, 200);
    }
}
