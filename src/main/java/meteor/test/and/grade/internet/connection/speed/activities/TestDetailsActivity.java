package meteor.test.and.grade.internet.connection.speed.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import app.database.HistoryDao;
import app.main.listeners.BackPressClickListener;
import app.main.listeners.BaseActivity;
import app.main.listeners.RenameTestEditorActionListener;
import app.model.SpeedTestResult;
import app.sdk.helpers.SdkHelpers;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.maps.MapController;

/**
 * One saved result, opened from the history list with its SPEEDTEST_ID: its figures, grade and place
 * on a map, and its name, which can be edited. An edited name is saved at once and the screen ends
 * with result 1 so the list reloads.
 */
public class TestDetailsActivity extends BaseActivity implements OnMapReadyCallback, TextWatcher {
    public MapController mapController;
    public SpeedTestResult speedTest;
    public HistoryDao dao;

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new BackPressClickListener(this));

        dao = SpeedTestDatabase.getInstance(this).frontendDao();
        speedTest = dao.getById(getIntent().getLongExtra("SPEEDTEST_ID", -1));
        mapController = new MapController(this);
        if (speedTest == null) {
            finish();
            return;
        }

        EditText nameEdit = findViewById(R.id.etName);
        nameEdit.setText(speedTest.name);
        nameEdit.addTextChangedListener(this);
        nameEdit.setOnEditorActionListener(new RenameTestEditorActionListener(this));
        ((TextView) findViewById(R.id.tvTimeAgo)).setText(SdkHelpers.formatRelativeTime(speedTest.time));
        ((TextView) findViewById(R.id.tvPingValue)).setText(getString(R.string.details_latency, speedTest.latency));
        ((TextView) findViewById(R.id.tvDownloadValue)).setText(getString(R.string.details_speed, speedTest.downloadSpeed / 1000f));
        ((TextView) findViewById(R.id.tvUploadValue)).setText(getString(R.string.details_speed, speedTest.uploadSpeed / 1000f));
        ((CircularTextView) findViewById(R.id.ctvPerformance)).setPerformance(Application.getTestService().getPerformance(speedTest));

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapController.setMap(googleMap);
        mapController.addResultMarker(speedTest, 1f);
        mapController.focusOnResult(speedTest);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        speedTest.name = s.toString();
        dao.rename(speedTest.name, speedTest.id);
        setResult(1);
    }
}
