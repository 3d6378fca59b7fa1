package sdk.data.collection.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The synchronous SDK service's binder interface (consent, the collection value, the device id),
 * written by hand in the shape the AIDL tool gives it. The service is bound in the app's own
 * process, so calls go straight to the local Stub.
 */
public interface GdprConsentResult extends IInterface {
    void setAutoExport(boolean gdprAllowSendMetrics) throws RemoteException;

    void applyValue(int value) throws RemoteException;

    void applyInstallationValue() throws RemoteException;

    void clearValue() throws RemoteException;

    String getDeviceId() throws RemoteException;

    abstract class Stub extends Binder implements GdprConsentResult {
        public static final String DESCRIPTOR = "sdk.data.collection.remote.GdprConsentResult";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static GdprConsentResult asInterface(IBinder binder) {
            return binder == null ? null : (GdprConsentResult) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
