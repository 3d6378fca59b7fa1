package app.monster.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.callbacks.MonsterDialogCallback;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class MonsterDialogTest {

    // Each test starts the Application again, and with it a new graph.
    @After
    public void tearDown() {
        GlobalContextExtKt.stopKoin();
    }

    @Test
    public void stepShowsWhenTheQueueIsReadyAndGotItIsRemembered() {
        MessageMonsterActivity activity = Robolectric.buildActivity(MessageMonsterActivity.class).setup().get();
        ViewGroup root = activity.findViewById(R.id.activity_message_monster);
        GradingDialogQueue queue = new GradingDialogQueue();
        queue.attachTo(root);
        final MonsterDialog info = new MonsterDialog(queue);
        queue.pendingStep = new MonsterDialogCallback() {
            @Override
            public void show() {
                info.setPrimaryButton("Got it", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferencesManager.getInstance().markDialogSeen("pref_monster_dialog_history");
                    }
                });
                info.showText("History", "All your results");
            }
        };
        assertFalse(info.isShowing());

        root.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(queue.isReady());
        assertTrue(info.isShowing());
        assertEquals(root, info.dialogLayout.getParent());
        assertEquals(root, queue.monsterView.getParent());

        info.primaryButton.performClick();
        assertFalse(info.isShowing());
        assertNull(info.dialogLayout.getParent());
        assertTrue(PreferencesManager.getInstance().getPreferences().getBoolean("pref_monster_dialog_history", false));
    }

    @Test
    public void fiveStarsLeadToTheStoreAndTheRatedFlag() {
        MessageMonsterActivity activity = Robolectric.buildActivity(MessageMonsterActivity.class).setup().get();
        GradingDialogQueue queue = new GradingDialogQueue();
        queue.attachTo((ViewGroup) activity.findViewById(R.id.activity_message_monster));
        MonsterDialog dialog = new MonsterDialog(queue);
        RatingView rating = new RatingView(activity, dialog);
        dialog.setPrimaryButton("Rate", new RateClickListener(rating));
        dialog.primaryButton.setEnabled(false);
        dialog.showWithExtension("How do you like the app?", "", rating.rootView);

        rating.stars[4].performClick();
        assertEquals(5, rating.rating);
        assertTrue(dialog.primaryButton.isEnabled());

        dialog.primaryButton.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(PreferencesManager.getInstance().getPreferences().getBoolean("pref_monster_dialog_rated", false));
    }
}
