/*
 * Collects free-text feedback, or a star rating with a note, and passes it to an email app as a
 * prefilled message. onCreate wires the views and picks one of two modes from the launching
 * intent. A RATING_VALUE extra gives rating mode, which shows five stars and hides the category
 * choice; without it, plain feedback mode shows a radio group of categories. Both the send button
 * and the keyboard's done action go through sendFeedback, which builds the subject and body from
 * the activity's fields and starts the email app with request code 100. The sending flag blocks
 * repeat sends until onPostResume clears it, and onActivityResult thanks the user when that
 * request returns.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import app.main.listeners.BaseActivity;
import app.main.listeners.RateStarClickListener;

import java.util.concurrent.atomic.AtomicBoolean;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

import app.sdk.helpers.AppContextHolder;

public class MessageMonsterActivity extends BaseActivity {

    /**
     * Filled only in rating mode and stays null otherwise.
     */
    public ImageButton[] ratingStars;
    public Toolbar toolbar;
    public TextView titleView;
    public RadioGroup feedbackOptions;
    public EditText feedbackField;
    public ImageButton sendButton;
    public ProgressBar progressBar;
    public LinearLayout starsLayout;

    /**
     * Set by sendFeedback when a send starts and cleared in onPostResume, so further taps before
     * the activity resumes again do not start a second email.
     */
    public AtomicBoolean sending = new AtomicBoolean(false);
    /**
     * Chosen once in onCreate from the intent; sendFeedback reads it to pick the subject and to
     * prefix the body.
     */
    public boolean ratingMode = false;
    /**
     * Stars whose index is below this value are drawn filled.
     */
    public int ratingValue = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_message_monster);

        toolbar = (Toolbar) findViewById(R.id.toolbarMessageMonsterActivity);
        toolbar.setTitle(R.string.message_monster);
        setSupportActionBar(toolbar);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            AppContextHolder.printException("MessageMonsterActivity", e);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.titleMessageMonster);
        feedbackField = (EditText) findViewById(R.id.etFeedback);
        sendButton = (ImageButton) findViewById(R.id.btSendFeedback);
        progressBar = (ProgressBar) findViewById(R.id.pbActivityIndicator);
        feedbackOptions = (RadioGroup) findViewById(R.id.rgFeedbackOptions);
        starsLayout = (LinearLayout) findViewById(R.id.layoutStars);

        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollViewMessageMonster);

        // Every stage of an edit scrolls the form to its bottom, so the field being typed into
        // stays in view.
        feedbackField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                scrollToBottom(MessageMonsterActivity.this, scrollView);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                scrollToBottom(MessageMonsterActivity.this, scrollView);
            }

            @Override
            public void afterTextChanged(Editable s) {
                scrollToBottom(MessageMonsterActivity.this, scrollView);
            }
        });

        feedbackField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action sends. Returning false for other actions lets the field
                // handle them as usual.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendFeedback(MessageMonsterActivity.this);
                    return true;
                }
                return false;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback(MessageMonsterActivity.this);
            }
        });

        sendButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus moves onto the send button, for example by keyboard or D-pad
                // navigation, it counts as pressing it.
                if (hasFocus) {
                    v.performClick();
                }
            }
        });

        Intent thisIntent = getIntent();

        if (thisIntent.hasExtra("RATING_VALUE")) {
            ratingMode = true;
            starsLayout.setVisibility(View.VISIBLE);
            titleView.setText(getResources().getString(R.string.message_monster_header_vote));

            // A missing value falls back to 0, which leaves all five stars empty.
            ratingValue = thisIntent.getIntExtra("RATING_VALUE", 0);

            // hide the feedback options
            feedbackOptions.setVisibility(View.INVISIBLE);
            feedbackField.setHint(getResources().getString(R.string.message_monster_hint_vote));

            ratingStars = new ImageButton[5];

            ratingStars[0] = (ImageButton) findViewById(R.id.ratingStar1);
            ratingStars[1] = (ImageButton) findViewById(R.id.ratingStar2);
            ratingStars[2] = (ImageButton) findViewById(R.id.ratingStar3);
            ratingStars[3] = (ImageButton) findViewById(R.id.ratingStar4);
            ratingStars[4] = (ImageButton) findViewById(R.id.ratingStar5);

            for (int i = 0; i < ratingStars.length; i++) {
                // With ratingValue 3, indexes 0 to 2 get the filled star and 3 to 4 the empty one;
                // any value of 5 or more fills all five.
                ratingStars[i].setImageResource(i < ratingValue ? R.drawable.star_fill : R.drawable.star_empty);
                // each star rates with its 1-based position
                ratingStars[i].setOnClickListener(new RateStarClickListener(this, i + 1));
            }
        } else {
            starsLayout.setVisibility(View.GONE);
            titleView.setText(getResources().getString(R.string.message_monster_header));

            // preselect the idea option when more apps were requested
            if (thisIntent.hasExtra("INTENT_ACTION_REQUEST_MORE_APPS")) {
                ((RadioButton) findViewById(R.id.rbIdea)).setChecked(true);
            }
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Runs on every resume, including the return from the email app, so the user can send
        // again and the spinner is hidden.
        sending.set(false);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code that sendFeedback passes to startActivityForResult. The thanks
        // is shown whatever the result code is.
        switch (requestCode) {
            case 100:
                RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.activity_message_monster);
                String thanksForFeedback = getString(R.string.thanks_for_feedback);
                // A snackbar on the root layout is preferred; a toast is used if that layout isn't
                // found.
                if (relativeLayout != null) {
                    Snackbar.make(relativeLayout, thanksForFeedback, Snackbar.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MessageMonsterActivity.this, thanksForFeedback, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Scrolls vertically to the offset given by the scroll view's own bottom edge; ScrollView
     * clamps offsets that run past the end of its content.
     */
    public static void scrollToBottom(MessageMonsterActivity activity, final ScrollView scrollView) {
        scrollView.scrollTo(0, scrollView.getBottom());
    }

    /**
     * Empty text is flagged on the field instead of being sent. Otherwise a subject and body are
     * built and an email app is opened. getAndSet checks and sets the flag in one atomic step, so
     * only the first of several quick calls gets past it.
     */
    public static void sendFeedback(MessageMonsterActivity activity) {
        String feedbackText;
        String subject;
        feedbackText = activity.feedbackField.getText().toString();
        // Empty text puts the cursor back in the field and shows an inline error; nothing is
        // tracked, stored or sent.
        if (feedbackText == null || feedbackText.isEmpty()) {
            activity.feedbackField.requestFocus();
            activity.feedbackField.setError(activity.getResources().getString(R.string.please_write_something));
        } else {
            if (!activity.sending.getAndSet(true)) {
                activity.progressBar.setVisibility(View.VISIBLE);
                // In rating mode the event is logged and the rated preference is saved before any
                // email app is looked up, so both happen even when none is installed. For example,
                // rating 4 with the note "Great" gives the body "Rating value: 4\nGreat".
                if (activity.ratingMode) {
                    subject = "Meteor - rating";
                    Analytics.INSTANCE.trackEvent("message_monster_activity",
                            "monster_dialog_rate", "user_has_rated", activity.ratingValue);
                    PreferencesManager.getInstance().getPreferences().edit()
                            .putBoolean("pref_monster_dialog_rated", true).apply();
                    feedbackText = "Rating value: " + activity.ratingValue + "\n" + feedbackText;
                } else {
                   // getCheckedRadioButtonId returns -1 when no option is picked, which falls
                   // through to the generic subject.
                   switch (activity.feedbackOptions.getCheckedRadioButtonId()) {
                        case R.id.rbBug:
                            subject = "Meteor - bug";
                            break;
                        case R.id.rbIdea:
                            subject = "Meteor - idea for feature";
                            break;
                        case R.id.rbImprove:
                            subject = "Meteor - improvement";
                            break;
                        default:
                            subject = "Meteor - feedback";
                            break;
                    }
                }

                if (feedbackText != null && !feedbackText.isEmpty()) {
                    Intent emailIntent = new Intent();
                    // ACTION_SENDTO with a bare mailto URI limits matching apps to those that
                    // handle email; the recipient, subject and body travel as extras.
                    emailIntent.setAction(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, feedbackText);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});

                    // resolveActivity returns null when no installed app can take the intent.
                    // Starting it anyway would throw ActivityNotFoundException, so a toast is
                    // shown instead.
                    if (emailIntent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivityForResult(emailIntent, 100);
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.no_email_app_installed), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
