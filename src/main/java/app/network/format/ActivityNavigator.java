package app.network.format;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Helpers the screens share: starting screens, unit conversion, view positions, HTML text and
 * device state checks.
 */
public class ActivityNavigator {

    /**
     * Sets the theme the user chose (PreferencesManager.AppTheme: 0 normal, 1 red, 2 blue, 3 green,
     * 4 monochrome colour-blind); call before super.onCreate. Read from the "preferences" file
     * through the activity, like isAnalyticsEnabled.
     */
    public static void applyTheme(Activity activity) {
        switch (activity.getSharedPreferences("preferences", 0).getInt("pref_selected_theme", 0)) {
            case 1:
                activity.setTheme(R.style.AppTheme_ColorBlindRed);
                break;
            case 2:
                activity.setTheme(R.style.AppTheme_ColorBlindBlue);
                break;
            case 3:
                activity.setTheme(R.style.AppTheme_ColorBlindGreen);
                break;
            case 4:
                activity.setTheme(R.style.AppTheme_ColorBlindMonochrome);
                break;
            default:
                activity.setTheme(R.style.AppTheme);
                break;
        }
    }

    /** Density-independent pixels to whole pixels for the context's display. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** The view's top-left corner on the screen, as {x, y}. */
    public static int[] getLocationOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /** The app's version name, or "" when the package can't be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Starts the screen, sliding it in from the right when animate is set. */
    public static void startActivity(Activity activity, Intent intent, boolean animate) {
        if (animate) {
            ActivityOptions options = ActivityOptions.makeCustomAnimation(
                    activity, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
            activity.startActivity(intent, options.toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    /** Opens the system's details screen of this app, where its permissions are granted. */
    public static void navigate(Activity activity) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                android.net.Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Hands the user's consent to the collection SDK: with it, collection starts; without it, the
     * data-collection settings open (SettingsDataCollectionActivity.createIntent with fromGdpr false),
     * its switch showing the user's current consent.
     */
    public static void showCollectionConsent(Context context, boolean consent) {
        if (consent) {
            meteor.test.and.grade.internet.connection.speed.Application.getDataService().getActiveSdk().setEnabled(true);
            return;
        }
        Intent intent = new Intent().setClassName(context,
                "meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity");
        intent.putExtra("EXTRAS_FROM_GDPR_AGREEMENT", false);
        intent.putExtra("EXTRAS_GDPR_STATE", consent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the system's data usage screen. */
    public static void openDataUsage(Context context) {
        Intent intent = new Intent(Settings.ACTION_DATA_USAGE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** A fragment may touch its views only while it is added to a live activity. */
    public static boolean isFragmentAlive(Fragment fragment) {
        return fragment != null && fragment.isAdded() && !fragment.isDetached()
                && fragment.getActivity() != null && !fragment.getActivity().isFinishing();
    }

    /**
     * Analytics may run only once the user has agreed to data collection; a user who has not
     * answered yet counts as not agreeing. Read from the "preferences" file
     * through the context, so it works before the Application instance is set.
     */
    public static boolean isAnalyticsEnabled(Context context) {
        return context.getApplicationContext().getSharedPreferences("preferences", 0)
                .getBoolean("pref_has_user_agreed_to_collect_data", false);
    }

    /** Closes the soft keyboard of the tapped view's window before another screen opens. */
    public static void beforeNavigation(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
