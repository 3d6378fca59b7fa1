package sdk.data.collection.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The UI updater service's binder: listeners register here to receive the UI fields. Written by
 * hand in the shape of an AIDL Stub; the service is bound in the app's own process.
 */
public abstract class UiUpdaterBinder extends Binder implements IInterface {
    public static final String DESCRIPTOR = "sdk.data.collection.remote.UiUpdaterBinder";

    public UiUpdaterBinder() {
        attachInterface(this, DESCRIPTOR);
    }

    public static UiUpdaterBinder asInterface(IBinder binder) {
        return binder == null ? null : (UiUpdaterBinder) binder.queryLocalInterface(DESCRIPTOR);
    }

    public abstract void addListener(UiUpdateListener listener) throws RemoteException;

    public abstract void removeListener(UiUpdateListener listener) throws RemoteException;

    @Override
    public IBinder asBinder() {
        return this;
    }
}
