package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.CoverageServer;

import app.network.format.LinkSpan;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

// Jobs 1 and 2 from the manifest's Application: the launcher routes on the stored flags; a first start
// goes welcome -> Let's go -> terms -> Agree -> MainActivity, and the next start goes on to MainActivity.
@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingTest {

    @After
    public void tearDown() {
        GlobalContextExtKt.stopKoin();
    }

    private static WelcomeActivity startWelcome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // the remote config fetch reports on the main thread
        shadowOf(Looper.getMainLooper()).idle();
        return welcome;
    }

    @Test
    public void firstStartAgreesToTheTermsAndOpensMainActivity() throws Exception {
        WelcomeActivity welcome = startWelcome();
        assertEquals(View.VISIBLE, welcome.welcomeLayout.getVisibility());
        assertEquals(View.GONE, welcome.loadingLayout.getVisibility());
        assertEquals("12", welcome.state.sessionState.getFirebaseRemoteConfig().getString("coverage_tab_coverage_default_zoom"));

        welcome.findViewById(R.id.btLetsGo).performClick();
        Intent terms = shadowOf(welcome).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), terms.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, terms).setup().get();
        agreement.findViewById(R.id.buttonAgree).performClick();
        SharedPreferences preferences = PreferencesManager.getInstance().getPreferences();
        // the consent is stored by AgreementCompletionTask on the thread pool
        for (int i = 0; i < 250 && !preferences.getBoolean("pref_has_user_agreed_to_collect_data", false); i++) {
            Thread.sleep(20);
        }
        assertTrue(preferences.getBoolean("pref_has_user_agreed_to_collect_data", false));
        assertTrue(preferences.getBoolean("pref_has_user_seen_agreement_activity", false));
        List<String> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(agreement).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(MainActivity.class.getName()));
        assertTrue(agreement.isFinishing());

        // MainActivity's speed-test tab shows its start screen and, after the intro, its tips
        CoverageServer coverage = new CoverageServer();
        System.setProperty("coverage.host", coverage.url());
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        coverage.stop();
        // so the second start goes on to MainActivity
        WelcomeActivity again = startWelcome();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, again.welcomeLayout.getVisibility());
    }

    @Test
    public void theTermsSettingsLinkAsksForConsentAndComesBackWithIt() {
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        TextView description = agreement.findViewById(R.id.descriptionAgreement);
        LinkSpan[] links = ((Spanned) description.getText()).getSpans(0, description.length(), LinkSpan.class);
        links[0].onClick(description);
        ShadowActivity.IntentForResult settings = shadowOf(agreement).getNextStartedActivityForResult();
        assertEquals(SettingsDataCollectionActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(123, settings.requestCode);

        shadowOf(agreement).receiveResult(settings.intent, Activity.RESULT_OK, new Intent().putExtra("EXTRAS_GDPR_RESULT", false));
        assertFalse(agreement.presenter.settings.seen);
        assertFalse(agreement.isFinishing());
        shadowOf(agreement).receiveResult(settings.intent, Activity.RESULT_OK, new Intent().putExtra("EXTRAS_GDPR_RESULT", true));
        assertTrue(agreement.isFinishing());
    }
}
