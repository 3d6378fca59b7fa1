/*
 * Shows how well one app should work on a given speed test result: its name, logo and overall
 * grade at the top, then one circular grade per app activity in a grid. A caller sets
 * appPerformance, and optionally performanceResult and itemNumber, before the view is created.
 * onCreateView falls back to the last stored result, fills the header, then calls
 * populatePerformance and updateExperienceVisibility. Grid items are added in a posted runnable so
 * the grid's measured width is known, and each item may shrink later if layout shows the container
 * is too short. The hosting context must implement FragmentHost, which is told when the view is
 * ready.
 */
package app.map;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import meteor.test.and.grade.internet.connection.speed.interfaces.FragmentHost;
import app.model.SpeedTestResult;
import app.network.format.ActivityNavigator;
import app.network.format.ResourceLookup;
import app.performance.AppPerformance;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.GradeAppExperienceActivity;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.Performance;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;
import meteor.test.and.grade.internet.connection.speed.utils.ColorResolver;

import app.sdk.helpers.AppContextHolder;

/**
 * Implementation of a fragment that displays the performance of a user's app choice. It uses
 * the app's name and logo in the top section, with an overview displaying an evaluated
 * performance of the current speed test. In the second section, a performance for each of the
 * most common activities of the app is calculated and displayed using custom
 * {@link CircularTextView} objects inside a {@link GridLayout}.
 */
public class AppPerformanceFragment extends Fragment {

    /**
     * Result being graded; when still null at onCreateView it is replaced by the last stored
     * result.
     */
    public SpeedTestResult performanceResult;
    public AppPerformance appPerformance;
    /**
     * Position of this app in the host's list; it is sent with the grade button intent and
     * suffixes the transition names, so the default -1 yields "Icon_-1".
     */
    public int itemNumber = -1;

    public LinearLayout layout;
    public Button button;
    public FrameLayout gridContainer;
    /**
     * Grid shape chosen by populatePerformance and read again inside its posted and layout
     * callbacks.
     */
    public int columnCount, rowCount;

    /**
     * Shows the grade experience box only while the Meteoric Experience setting is on.
     */
    public void updateExperienceVisibility() {
        SharedPreferences pref =
                PreferencesManager.getInstance().getPreferences();
        // The default is false, so the box stays hidden unless the setting was explicitly stored
        // as true.
        boolean showMeteoricExperience = pref.getBoolean("pref_is_meteoric_experience_on",
                false);
        // Before onCreateView has run, layout is null and the call does nothing.
        if (layout != null) {
            layout.setVisibility(showMeteoricExperience ? LinearLayout.VISIBLE : LinearLayout.GONE);
            layout.getRootView().invalidate();
        }
    }

    /**
     * Evaluates each activity of the app, sets the number of grid columns and rows based on the
     * number of activities and adds an item for each of them to the {@link GridLayout}.
     *
     * @param fragmentView main layout view of the fragment
     */
    public final void populatePerformance(View fragmentView) {
        // Without both an app and a result no grade can be computed, so the grid keeps whatever it
        // already holds.
        if (appPerformance == null) {
            return;
        }
        if (performanceResult == null) {
            return;
        }
        // A value may be null when an activity has no requirements, since evaluateRequirements
        // returns null then. Items are later added in HashMap iteration order, not in the order of
        // the activities list.
        final Map<AppPerformance.ActivityPerformance, Performance> performances = new HashMap<>();
        for (AppPerformance.ActivityPerformance activityPerformance : appPerformance.activities) {
            performances.put(activityPerformance, AppPerformance.evaluateRequirements
                    (activityPerformance.requirements, performanceResult));
        }
        final GridLayout glActivityPerformance =
                fragmentView.findViewById(R.id.glActivity_performance);
        // Clearing first keeps a repeated call from stacking a second set of items in the grid.
        glActivityPerformance.removeAllViews();
        glActivityPerformance.destroyDrawingCache();
        // Shape by activity count n: 0 gives 1 column and 0 rows, 1 gives 1 by 1, 2 gives 1 column
        // by 2 rows, 3 gives 2 by 2, and 5 gives 2 columns by 3 rows.
        columnCount = 2;
        if (performances.keySet().size() <= 1) {
            columnCount = 1;
        }
        rowCount = ((performances.keySet().size() + 1) / 2);
        if (performances.keySet().size() == 2) {
            columnCount = 1;
            rowCount = 2;
        }
        glActivityPerformance.setColumnCount(columnCount);
        glActivityPerformance.setRowCount(rowCount);
        // Posting defers the work until the grid has been measured, so getWidth below returns its
        // real width instead of 0.
        glActivityPerformance.post(new Runnable() {
            @Override
            public void run() {
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                for (AppPerformance.ActivityPerformance activityPerformance :
                        performances.keySet()) {
                    LinearLayout gridItem = (LinearLayout) layoutInflater.inflate(R.layout
                            .app_performance_single_activity, null);
                    CircularTextView ctvPerformance = gridItem.findViewById(R.id.ctvPerformance);
                    TextView tvActivityName = gridItem.findViewById(R.id.tvActivity_name);
                    ctvPerformance.setPerformance(performances.get(activityPerformance));
                    ctvPerformance.setStyle(true);
                    // The lowercased key is looked up as a string resource; a result below 1 means
                    // no match, and the raw key is shown instead.
                    int activityNameId = ResourceLookup.getResourceId(activityPerformance
                                    .activityKey.toLowerCase(),
                            String.class, getContext());
                    if (activityNameId < 1) {
                        tvActivityName.setText(activityPerformance.activityKey);
                    } else {
                        tvActivityName.setText(activityNameId);
                    }
                    glActivityPerformance.addView(gridItem);
                    final GridLayout.LayoutParams layoutParams =
                            (GridLayout.LayoutParams) gridItem.getLayoutParams();
                    // Each item takes an equal share of the width, for example 1080 px over 2
                    // columns gives 540 px.
                    layoutParams.width = glActivityPerformance.getWidth() / columnCount;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.bottomMargin = getSpacing(AppPerformanceFragment.this);
                    layoutParams.topMargin = getSpacing(AppPerformanceFragment.this);
                    gridItem.setLayoutParams(layoutParams);
                    gridItem.invalidate();
                    // Read per item at run time; a container not yet laid out reports 0 and its
                    // items skip the shrink check.
                    final int minHeight = gridContainer.getHeight();
                    if (minHeight > 0) {
                        // Each item registers its own one-shot listener, removed on its first
                        // call, so the check runs once per item after the next layout pass.
                        gridContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                gridContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                // Height the items need: item height plus top and bottom spacing,
                                // per row. With 300 px items, 24 px spacing and 3 rows that is
                                // 1044 px; in an 800 px container each item becomes 266 px with no
                                // margins.
                                int minimumHeight = gridItem.getHeight() * rowCount + getSpacing
                                        (AppPerformanceFragment.this) * 2 * rowCount;
                                if (minimumHeight > minHeight) {
                                    layoutParams.height =
                                            (minHeight / rowCount);
                                    layoutParams.bottomMargin = 0;
                                    layoutParams.topMargin = 0;
                                    gridItem.setLayoutParams(layoutParams);
                                    gridItem.invalidate();
                                }
                            }
                        });
                    }
                }
            }
        });
        // The item number is read when the button is clicked, not when the listener is set.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), GradeAppExperienceActivity.class);
                intent.putExtra("extra_item_nr", itemNumber);
                AppPerformanceFragment.this.startActivity(intent, null);
            }
        });
    }

    /**
     * Vertical margin of every grid item, from dpToPx of 8 for the fragment's context; the height
     * check counts it twice per row.
     */
    public static int getSpacing(AppPerformanceFragment fragment) {
        return ActivityNavigator.dpToPx(fragment.getContext(), 8);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Populates the app logo, name and speed test overall performance values, in addition
     * to the most common app activities with their evaluated performance values.
     *
     * @param inflater  inflater used to generate custom grid pattern
     * @param container container object provided by the activity
     * @param savedInstanceState  saved state (unused in this case)
     * @return          the main view of the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_app_performance, container, false);
        // Without a result set, the latest stored result is graded.
        if (performanceResult == null) {
            performanceResult = SpeedTestDatabase.getInstance(getContext()).frontendDao().getLastResult();
        }
        try {
            // A missing view or a null appPerformance makes a line below throw; the catch logs it
            // and returns the view partly filled, skipping the grid and visibility update.
            layout = fragmentView.findViewById(R.id.layoutGradeExperience);
            button = fragmentView.findViewById(R.id.btGradeExperience);
            gridContainer = fragmentView.findViewById(R.id.gridViewContainer);
            TextView tvOverviewTitle = fragmentView.findViewById(R.id
                    .tvExpected_performance_title);
            TextView tvTitle = fragmentView.findViewById(R.id.tvName);
            TextView tvPerformance = fragmentView.findViewById(R.id
                    .tvExpected_performance_value);
            int colorResId = R.color.circular_text_view_color1;
            tvTitle.setText(appPerformance.appName);
            // May be null when the app has no overall requirements, in which case getValue throws
            // into the same catch.
            Performance appOverallPerformance = appPerformance.evaluate(performanceResult);
            // Only case 0 changes the colour, to color4; every other grade keeps color1, and 3 and
            // any unknown value both show the poor text.
            switch (appOverallPerformance.getValue()) {
                case 0:
                    tvPerformance.setText(getContext().getResources().getString(R.string.result_awesome));
                    colorResId = R.color.circular_text_view_color4;
                    break;
                case 1:
                    tvPerformance.setText(getContext().getResources().getString(R.string
                            .result_very_good));
                    break;
                case 2:
                    tvPerformance.setText(getContext().getResources().getString(R.string.result_good));
                    break;
                case 3:
                    tvPerformance.setText(getContext().getResources().getString(R.string.result_poor));
                    break;
                default:
                    tvPerformance.setText(getContext().getResources().getString(R.string.result_poor));
                    break;
            }
            tvPerformance.setTextColor(getResources().getColor(colorResId));
            tvTitle.setTextColor(getResources().getColor(colorResId));
            tvOverviewTitle.setTextColor(getResources().getColor(colorResId));
            int iconResId = appPerformance.getIconResId(getContext());
            ImageView ivAppLogo = fragmentView.findViewById(R.id.ivAppLogo);
            ivAppLogo.setImageResource(iconResId);
            // The background must be a GradientDrawable or the cast fails; its tint comes from the
            // overall grade.
            GradientDrawable vPerformanceOverview = (GradientDrawable) fragmentView.findViewById(R
                    .id.vPerformance_overview_bg).getBackground();
            vPerformanceOverview.setColorFilter(ColorResolver.INSTANCE.getColorForPerformance
                    (appOverallPerformance), PorterDuff.Mode.SRC_ATOP);
            populatePerformance(fragmentView);
            updateExperienceVisibility();

        } catch (NullPointerException e) {
            AppContextHolder.printException("AppPerformanceFragment", e);
        }
        // setTransitionName exists from API 21, so older devices skip it; the names include
        // itemNumber, so each app's logo and name get distinct names.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fragmentView.findViewById(R.id.ivAppLogo).setTransitionName("Icon_" + itemNumber);
            fragmentView.findViewById(R.id.tvName).setTransitionName("Name_" + itemNumber);
        }
        ((FragmentHost) getContext()).onFragmentCreated(this);
        return fragmentView;
    }

}
