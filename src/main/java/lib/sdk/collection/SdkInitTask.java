package lib.sdk.collection;

import android.os.AsyncTask;

import com.raltatia.datacollection.exceptions.SdkNotInitialisedException;

import app.apikey.DeviceInfoProvider;
import app.sdk.helpers.SdkHelpers;
import app.util.PrefStore;

/**
 * The end of initialiseSdk, once the key has passed its checks: stores the client key (key_client_key),
 * loads its credentials and, when asked to, switches collection on at the standard run speed (2).
 */
public class SdkInitTask extends AsyncTask<Void, Void, Void> {

    public final String apiKey;
    public final boolean enableCollection;

    public SdkInitTask(String apiKey, boolean enableCollection) {
        this.apiKey = apiKey;
        this.enableCollection = enableCollection;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        PrefStore.Holder.INSTANCE.getPreferences().edit().putString("key_client_key", apiKey).commit();
        DeviceInfoProvider.load(PrefStore.Holder.INSTANCE);
        if (enableCollection) {
            try {
                SdkHelpers.updateValue(app.sdk.helpers.AppContextHolder.appContext, 2);
            } catch (SdkNotInitialisedException ignored) {
            }
        }
        return null;
    }
}
