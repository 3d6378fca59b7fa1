package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.main.listeners.BaseActivity;
import app.performance.AppPerformance;
import app.sdk.helpers.AppContextHolder;
import sdk.data.collection.remote.SurveyInterface;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.Performance;
import meteor.test.and.grade.internet.connection.speed.services.BaseServiceConnection;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

/**
 * Lets a grading-programme member grade how one of their chosen apps ran just now ("extra_item_nr"
 * is its place among the chosen apps, as on the performance pages). The grade and an optional
 * comment go to the SDK's survey service as an app-experience report.
 */
public class GradeAppExperienceActivity extends BaseActivity {

    public AppPerformance app;
    public Performance grade;
    public EditText commentView;
    public BaseServiceConnection surveyConnection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade_app_experience);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.grade_experience_dialog_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        app = Application.getTestService().getValidResults().get(getIntent().getIntExtra("extra_item_nr", 0)).key;
        ((TextView) findViewById(R.id.tvGradeQuestion)).setText(getString(R.string.grade_experience_question, app.appName));
        commentView = (EditText) findViewById(R.id.etComment);
        final Button sendButton = (Button) findViewById(R.id.btSendGrade);
        ((RadioGroup) findViewById(R.id.rgExperience)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Performance[] grades = {Performance.AWESOME, Performance.VERY_GOOD, Performance.OK, Performance.POOR};
                grade = grades[group.indexOfChild(group.findViewById(checkedId))];
                sendButton.setEnabled(true);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.INSTANCE.trackEvent("grade_app_experience_activity", "sent_grade", app.appName, grade.getValue());
                sendGrade();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /** Binds the survey service, reports the grade for the whole app (used just now), then closes. */
    public void sendGrade() {
        final String comment = commentView.getText().toString();
        surveyConnection = new BaseServiceConnection("com.raltatia.datacollection.internal.SurveyService") {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    SurveyInterface.Stub.asInterface(service).reportAppExperience(app.packageName, "overall", grade.name(), comment, 1);
                } catch (RemoteException e) {
                    AppContextHolder.printException("GradeAppExperienceActivity", e);
                }
                Toast.makeText(GradeAppExperienceActivity.this, R.string.grade_experience_thanks, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                isBound = false;
            }
        };
        surveyConnection.bind(this);
    }

    @Override
    public void onDestroy() {
        if (surveyConnection != null && surveyConnection.isBound) {
            unbindService(surveyConnection);
            surveyConnection.isBound = false;
        }
        super.onDestroy();
    }
}
