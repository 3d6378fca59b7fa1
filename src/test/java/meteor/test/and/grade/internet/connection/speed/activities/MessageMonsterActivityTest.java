package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import meteor.test.and.grade.internet.connection.speed.R;

@RunWith(RobolectricTestRunner.class)
public class MessageMonsterActivityTest {

    // Each test starts the Application again, and with it a new graph.
    @After
    public void tearDown() {
        GlobalContextExtKt.stopKoin();
    }

    @Test
    public void emptyMessageIsRefusedAndAFilledOneGoesToTheMailApp() {
        MessageMonsterActivity activity = Robolectric.buildActivity(MessageMonsterActivity.class).setup().get();
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(mailApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(mailApp, filter);

        activity.sendButton.performClick();
        assertEquals(activity.getString(R.string.please_write_something), activity.feedbackField.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((RadioButton) activity.findViewById(R.id.rbIdea)).setChecked(true);
        activity.feedbackField.setText("Dark mode, please");
        activity.sendButton.performClick();
        Intent mail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Meteor - idea for feature", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Dark mode, please", mail.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).receiveResult(mail, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> thanks = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(thanks, activity.getString(R.string.thanks_for_feedback), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, thanks.size());
    }
}
