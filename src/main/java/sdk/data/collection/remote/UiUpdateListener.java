package sdk.data.collection.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;

/**
 * What the UI updater service pushes to a registered listener: the current radio, Wi-Fi and
 * location fields. Hand-written in the AIDL tool's shape; local calls only.
 */
public interface UiUpdateListener extends IInterface {
    void onUiFieldsUpdated(UiFieldsForOs uiFieldsForOs) throws RemoteException;

    abstract class Stub extends Binder implements UiUpdateListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
