/*
 * Bound service that lets a remote caller record metrics consent and adjust a stored value.
 * setAutoExport keeps the consent both in AppContextHolder's cache and in the "oscontribution"
 * preferences. The apply and clear calls pass a number to SdkHelpers.updateValue. getDeviceId
 * reads from the Installation singleton.
 */
package com.raltatia.datacollection.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.raltatia.datacollection.exceptions.SdkNotInitialisedException;
import com.raltatia.datacollection.measurements.invariable.Installation;

import sdk.data.collection.remote.GdprConsentResult;
import sdk.data.collection.util.SendUtils;
import app.sdk.helpers.AppContextHolder;
import app.sdk.helpers.SdkHelpers;

public class SynchronousService extends Service {
    public GdprConsentResult.Stub binder = new GdprConsentResult.Stub() {
        @Override
        public void setAutoExport(boolean gdprAllowSendMetrics) {
            // appContext is assigned here, right before the next lines use it, so this call does
            // not depend on it having been set elsewhere.
            AppContextHolder.appContext = SynchronousService.this.getApplicationContext();
            Boolean autoExport = AppContextHolder.sdkEnabledCache = gdprAllowSendMetrics;
            // Mode 0 is Context.MODE_PRIVATE. apply writes the preference asynchronously, while
            // sdkEnabledCache has already changed on the line above.
            AppContextHolder.appContext.getSharedPreferences("oscontribution", 0).edit().putBoolean("autoExport", autoExport).apply();
        }

        @Override
        public void applyValue(int d) {
            // If the SDK is not initialised, the update is skipped and the remote caller receives
            // no error.
            try {
                SdkHelpers.updateValue(SynchronousService.this.getApplicationContext(), d);
            } catch (SdkNotInitialisedException e) {
                ;
            }

        }

        @Override
        public void applyInstallationValue() {
            try {
                SdkHelpers.updateValue(SynchronousService.this.getApplicationContext(), Installation.getInstance().getRunSpeed());
            } catch (SdkNotInitialisedException e) {
                ;
            }

        }

        @Override
        public void clearValue() {
            try {
                // Clearing is the same update with the value 0.
                SdkHelpers.updateValue(SynchronousService.this.getApplicationContext(), 0);
            } catch (SdkNotInitialisedException e) {
                ;
            }

        }

        @Override
        public String getDeviceId() {
            // Returns whatever Installation reports, without any check on initialisation.
            return Installation.getInstance().getDeviceIdFromTime2();
        }
    };

    public SynchronousService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SendUtils.ensureInitialised(this);
    }
}
