/*
 * Wraps the "preferences" SharedPreferences file behind a lazily created singleton. Each accessor
 * fetches the file again through the Application context. Writes use apply, which updates memory
 * at once and persists asynchronously. The nested enums store int codes, and their from-value
 * lookups fall back to a default for unknown codes.
 */
package meteor.test.and.grade.internet.connection.speed.managers;

import android.content.Context;
import android.content.SharedPreferences;

import meteor.test.and.grade.internet.connection.speed.Application;

public class PreferencesManager
{


    public static enum MapFilter
    {
        ALL(0),
        BEST(1),
        WORST(2);

        private MapFilter(int value)
        {
            mValue = value;
        }

        public int getValue()
        {
            return mValue;
        }

        /**
         * Unknown codes fall back to ALL, so a stored 7 reads as ALL.
         */
        public static MapFilter getSelectedFilterFromValue(int selectedFilter)
        {
            switch(selectedFilter)
            {
                case 0:
                    return ALL;

                case 1:
                    return BEST;

                case 2:
                    return WORST;
            }
            return ALL;
        }

        public int mValue;
    }

    public static enum AppTheme
    {
        NORMAL(0),
        COLOR_BLIND_RED(1),
        COLOR_BLIND_BLUE(2),
        COLOR_BLIND_GREEN(3),
        COLOR_BLIND_MONOCHROME(4);

        private AppTheme(int value)
        {
            mValue = value;
        }

        public int getValue()
        {
            return mValue;
        }

        /**
         * Any code outside 0 to 4 yields NORMAL.
         */
        public static AppTheme getSelectedThemeFromValue(int selectedTheme)
        {
            switch(selectedTheme)
            {
                case 0:
                    return NORMAL;

                case 1:
                    return COLOR_BLIND_RED;

                case 2:
                    return COLOR_BLIND_BLUE;

                case 3:
                    return COLOR_BLIND_GREEN;

                case 4:
                    return COLOR_BLIND_MONOCHROME;
            }
            return NORMAL;
        }

        public int mValue;
    }

    public static enum DataCollection
    {
        OFF(0),
        /**
         * ON is coded as 2, not 1.
         */
        ON(2);

        private DataCollection(int value)
        {
            mValue = value;
        }

        public int getValue()
        {
            return mValue;
        }

        public int mValue;
    }

    public void setMeteoricExperienceOn(boolean experienceOn)
    {
        getPreferences().edit().putBoolean(KEY_IS_METEORIC_EXPERIENCE_ON, experienceOn).apply();
    }

    public boolean isFirstTimeLaunch()
    {
        // Reads true until the key has been written.
        return getPreferences().getBoolean(KEY_IS_FIRST_TIME_LAUNCH, true);
    }

    public void setAppTheme(AppTheme theme)
    {
        getPreferences().edit().putInt(KEY_SELECTED_THEME, theme.getValue()).apply();
    }

    public MapFilter getMapFilter()
    {
        // Defaults to ALL's code when nothing is stored.
        return MapFilter.getSelectedFilterFromValue(getPreferences().getInt(KEY_MAP_FILTER_ITEM, MapFilter.ALL.getValue()));
    }

    public boolean isMonsterEnabled()
    {
        return getPreferences().getBoolean(KEY_MONSTER_ENABLED, true);
    }

    public boolean isSwipeTabsEnabled(){
        return getPreferences().getBoolean(KEY_SWIPE_TABS, false);
    }

    public boolean isSwipeMenuEnabled(){
        return getPreferences().getBoolean(KEY_SWIPE_MENU, false);
    }

    public boolean isMonsterTipsEnabled()
    {
        // Tips count as enabled only while the monster is enabled; both flags default to true.
        return getPreferences().getBoolean(KEY_MONSTER_ENABLED, true) && getPreferences().getBoolean(KEY_MONSTER_TIPS_ENABLED, true);
    }

    public void markDialogSeen(String key)
    {
        // Accepts any key; areAllMonsterDialogsSeen reads eight specific ones.
        getPreferences().edit().putBoolean(key, true).apply();
    }

    public boolean areAllMonsterDialogsSeen()
    {
        // True only when all eight dialog keys are true; the chain stops at the first one that is
        // false or unset.
        return getPreferences().getBoolean("pref_monster_dialog_welcome", false) && getPreferences().getBoolean("pref_monster_dialog_run_speedtest", false) && getPreferences().getBoolean("pref_monster_dialog_apps", false) && getPreferences().getBoolean("pref_monster_dialog_dashboard", false) && getPreferences().getBoolean("pref_monster_dialog_history", false) && getPreferences().getBoolean("pref_monster_dialog_coverage", false) && getPreferences().getBoolean("pref_monster_dialog_app_performance", false) && getPreferences().getBoolean("pref_monster_dialog_app_chooser", false);
    }

    public void setMonsterPosition(int position)
    {
        // Negative positions are ignored, leaving the stored value unchanged.
        if(position < 0)
        {
            return;
        } else
        {
            getPreferences().edit().putInt(KEY_MONSTER_POSITION, position).apply();
            return;
        }
    }

    public void setMonsterEnabled(boolean requestedState)
    {
        // Skips the write when the stored state already matches the request.
        if(isMonsterEnabled() && requestedState || !isMonsterEnabled() && !requestedState) return;
        getPreferences().edit().putBoolean(KEY_MONSTER_ENABLED, requestedState).apply();
    }

    public void setMonsterTipsEnabled(boolean requestedState)
    {
        // Compares against the combined getter, not the stored tips flag. With the monster
        // disabled and tips stored true, a request for false returns early and the flag stays
        // true. A request for true writes true, but the getter still reports false until the
        // monster is enabled.
        if(isMonsterTipsEnabled() && requestedState || !isMonsterTipsEnabled() && !requestedState) return;
        getPreferences().edit().putBoolean(KEY_MONSTER_TIPS_ENABLED, requestedState).apply();
    }

    public SharedPreferences getPreferences()
    {
        // Mode 0 is Context.MODE_PRIVATE.
        return Application.getInstance().getApplicationContext().getSharedPreferences(PREFERENCES_NAME, 0);
    }

    public boolean hasUserAgreedToCollectData()
    {
        return getPreferences().getBoolean(KEY_HAS_USER_AGREED_TO_COLLECT_DATA, false);
    }

    public boolean hasSeenAgreementActivity(Context context)
    {
        // Reads the same file through the caller's context instead of Application, with a default
        // of false.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, 0).getBoolean(KEY_HAS_USER_SEEN_AGREEMENT_ACTIVITY, false);
    }

    public AppTheme getAppTheme()
    {
        return AppTheme.getSelectedThemeFromValue(getPreferences().getInt(KEY_SELECTED_THEME, AppTheme.NORMAL.getValue()));
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized PreferencesManager getInstance()
    {
        if (instance == null)
            instance = new PreferencesManager();

        return instance;
    }

    public static final String PREFERENCES_NAME = "preferences";
    public static final String KEY_IS_FIRST_TIME_LAUNCH = "pref_is_first_time_launch";
    public static final String KEY_IS_METEORIC_EXPERIENCE_ON = "pref_is_meteoric_experience_on";
    public static final String KEY_SELECTED_THEME = "pref_selected_theme";
    public static final String KEY_HAS_USER_AGREED_TO_COLLECT_DATA = "pref_has_user_agreed_to_collect_data";
    public static final String KEY_HAS_USER_SEEN_AGREEMENT_ACTIVITY = "pref_has_user_seen_agreement_activity";
    public static final String KEY_MAP_FILTER_ITEM = "pref_map_filter";
    public static final String KEY_MONSTER_ENABLED = "pref_monster_enabled";
    public static final String KEY_SWIPE_TABS = "pref_swipe_tabs";
    public static final String KEY_SWIPE_MENU = "pref_swipe_menu";
    public static final String KEY_MONSTER_TIPS_ENABLED = "pref_monster_tips_enabled";
    public static final String KEY_MONSTER_POSITION = "pref_monster_position";
    public static PreferencesManager instance;

}
