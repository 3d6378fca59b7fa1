package meteor.test.and.grade.internet.connection.speed.monster;

import app.monster.dialog.GradingDialogQueue;

/**
 * Shows or hides the mascot on every screen that has one (the settings switch).
 */
public class MonsterController {

    public void show() {
        GradingDialogQueue.setMonsterVisibleEverywhere(true);
    }

    public void hide() {
        GradingDialogQueue.setMonsterVisibleEverywhere(false);
    }
}
