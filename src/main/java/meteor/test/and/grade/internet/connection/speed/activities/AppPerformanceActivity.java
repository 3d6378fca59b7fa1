package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.main.listeners.AppPerformanceGradeDialogShower;
import app.main.listeners.AppPerformanceMonsterDialogShower;
import app.main.listeners.AppPerformanceMonsterDialogTask;
import app.main.listeners.BaseActivity;
import app.map.AppPerformanceFragment;
import app.model.AppChoiceLoader;
import app.model.SpeedTestResult;
import app.monster.dialog.GradingDialogQueue;
import app.monster.dialog.MonsterDialog;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.interfaces.FragmentHost;
import meteor.test.and.grade.internet.connection.speed.interfaces.MainActivityCallbacks;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

/**
 * The performance of the user's chosen apps, one page each, graded from the latest stored result.
 * Opened from an app tile of the speed-test tab with the tile's position ("extra_item_nr"), which
 * is also the app's place among the chosen apps. The mascot explains the screen and, once the user
 * has at least two results, invites them into the grading programme (grade mode).
 */
public class AppPerformanceActivity extends BaseActivity implements FragmentHost, MainActivityCallbacks {

    public GradingDialogQueue monsterController;
    /** The grading-programme dialogs. */
    public MonsterDialog uploadAnimator;
    /** The help dialog of this screen. */
    public MonsterDialog downloadAnimator;
    public boolean gradeMode;
    public List<AppPerformanceFragment> fragments = new ArrayList<>();
    /** The package of the app on the page shown. */
    public String selectedPackage;
    public ViewPager viewPager;
    public Handler handler = new Handler();
    /** Brings the mascot up, so the user taps it for the pending help or invitation. */
    public Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            monsterController.refresh();
        }
    };

    /** Shows or hides each page's grade-experience button after the programme setting changed. */
    public static void refreshFragments(AppPerformanceActivity activity) {
        for (AppPerformanceFragment fragment : activity.fragments) {
            fragment.updateExperienceVisibility();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_performance);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_performance_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SpeedTestResult latestResult = SpeedTestDatabase.getInstance(this).frontendDao().getLastResult();
        List<AppChoiceLoader> chosenApps = Application.getTestService().getValidResults();
        for (int i = 0; i < chosenApps.size(); i++) {
            AppPerformanceFragment fragment = new AppPerformanceFragment();
            fragment.appPerformance = chosenApps.get(i).key;
            fragment.performanceResult = latestResult;
            fragment.itemNumber = i;
            fragments.add(fragment);
        }
        viewPager = (ViewPager) findViewById(R.id.viewPagerAppPerformance);
        viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedPackage = fragments.get(position).appPerformance.packageName;
            }
        });
        int itemNumber = getIntent().getIntExtra("extra_item_nr", 0);
        if (itemNumber >= 0 && itemNumber < fragments.size()) {
            viewPager.setCurrentItem(itemNumber, false);
            selectedPackage = fragments.get(itemNumber).appPerformance.packageName;
            // The tile's icon and name move into the page once it is made (onFragmentCreated).
            supportPostponeEnterTransition();
        }

        monsterController = new GradingDialogQueue();
        monsterController.attachTo((ViewGroup) findViewById(R.id.activity_app_performance));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onFragmentCreated(Fragment fragment) {
        if (fragment == fragments.get(viewPager.getCurrentItem())) {
            supportStartPostponedEnterTransition();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        monsterController.callbacks = this;
        AppPerformanceMonsterDialogTask task = new AppPerformanceMonsterDialogTask(this);
        monsterController.pendingStep = task;
        if (monsterController.ready) {
            task.show();
        }
    }

    /** The help comes first; once it is acknowledged, grade mode shows the programme invitation. */
    @Override
    public void onMonsterClicked() {
        if (!PreferencesManager.getInstance().getPreferences().getBoolean("pref_monster_dialog_app_performance", false)) {
            new AppPerformanceMonsterDialogShower(this).show();
        } else if (gradeMode) {
            new AppPerformanceGradeDialogShower(this).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        monsterController.setCallbacks(null);
        handler.removeCallbacks(dismissRunnable);
    }

    /** One page per chosen app, in the order of the chosen apps. */
    public static class PagesAdapter extends FragmentPagerAdapter {
        public final List<AppPerformanceFragment> pages;

        public PagesAdapter(FragmentManager manager, List<AppPerformanceFragment> pages) {
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.pages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }
}
