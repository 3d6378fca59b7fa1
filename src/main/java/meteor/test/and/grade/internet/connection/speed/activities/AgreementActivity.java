/*
 * Shows the agreement screen and rewrites the links in its HTML description so taps go to an
 * activity listener. The agreement is completed either from the agree button or from a consent
 * result returned under request code 123. Both paths mark the agreement seen, hand an
 * AgreementCompletionTask to the presenter's executor, track the choice, then open MainActivity
 * and finish.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.agreement.AgreementCompletionTask;
import app.agreement.AgreementListener;
import app.agreement.AgreementPresenter;
import app.agreement.AgreementTracker;
import app.main.listeners.AgreementActivityListener;
import app.main.listeners.BaseActivity;
import app.network.format.ActivityNavigator;
import app.network.format.LinkSpan;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

public class AgreementActivity extends BaseActivity implements AgreementListener {
    public AgreementTracker presenter;

    @Override public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before the layout is inflated so the views created here use it.
        ActivityNavigator.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        // Completion work runs on AsyncTask's shared thread pool executor.
        presenter = new AgreementTracker(this, new AgreementPresenter(PreferencesManager.getInstance(), Application.getDataService(), AsyncTask.THREAD_POOL_EXECUTOR), Analytics.INSTANCE);

        Button buttonAgree = findViewById(R.id.buttonAgree);
        // The button is passed along so the handler can detach its own listener.
        buttonAgree.setOnClickListener(clickedView -> onAgreeClicked(buttonAgree, clickedView));
        this.presenter.analytics.trackEvent("agreement_activity", "agreement_shown");

        TextView description = findViewById(R.id.descriptionAgreement);
        // LinkMovementMethod is what makes the clickable spans in the text react to taps.
        description.setMovementMethod(LinkMovementMethod.getInstance());
        AgreementActivityListener listener = new AgreementActivityListener(this);

        String text = getResources().getString(R.string.descriptionAgreement);
        Spanned spanned = ActivityNavigator.fromHtml(text);
        SpannableString spannable = new SpannableString(spanned);

        // Each URLSpan is swapped for a LinkSpan carrying the same URL, range and flags, so taps
        // reach the listener rather than opening the URL directly.
        URLSpan[] originalSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan originalSpan : originalSpans) {
            int start = spannable.getSpanStart(originalSpan);
            int end = spannable.getSpanEnd(originalSpan);
            int flags = spannable.getSpanFlags(originalSpan);

            // The old span is removed first so only the replacement handles the click.
            spannable.removeSpan(originalSpan);

            LinkSpan agreementSpan = new LinkSpan(originalSpan.getURL(), listener);
            spannable.setSpan(agreementSpan, start, end, flags);
        }

        description.setText(spannable);
    }

    public void onAgreeClicked(Button agreeButton, View clickedButton) {
        // Clearing the listener stops repeated taps from completing the agreement twice.
        agreeButton.setOnClickListener(null);
        AgreementTracker tracker = this.presenter;
        tracker.analytics.trackEvent("agreement_activity", "agreed");
        AgreementPresenter agreement = tracker.settings;
        // The seen flag is captured before markAgreementSeen so the task receives the prior value.
        boolean consent = agreement.seen;
        agreement.markAgreementSeen();
        AgreementPresenter current = tracker.settings;
        current.executor.execute(new AgreementCompletionTask(current, consent));
        tracker.trackAgreementChoice();
        Activity activity = (AgreementActivity) tracker.view;
        ActivityNavigator.startActivity(activity, new Intent(activity, MainActivity.class), true);
        activity.finish();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A missing intent or any other request code is ignored; a false consent leaves the user
        // on this screen with seen set to false.
        if (requestCode == 123 && intent != null) {
            boolean consent = intent.getBooleanExtra("EXTRAS_GDPR_RESULT", false);
            AgreementTracker tracker = this.presenter;
            AgreementPresenter agreement = tracker.settings;
            agreement.seen = consent;
            if (consent) {
                agreement.markAgreementSeen();
                AgreementPresenter current = tracker.settings;
                current.executor.execute(new AgreementCompletionTask(current, true));
                tracker.trackAgreementChoice();
                Activity activity = (AgreementActivity) tracker.view;
                ActivityNavigator.startActivity(activity, new Intent(activity, MainActivity.class), true);
                activity.finish();
            }
        }
    }
}
