package sdk.data.collection.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The speed-test service's binder interface, written by hand in the shape the AIDL tool gives it.
 * The service is bound in the app's own process, so calls go straight to the local Stub.
 */
public interface SpeedTestInterface extends IInterface {
    void runSpeedTest(boolean needUploadToServer, SpeedTestCallback speedTestCallback) throws RemoteException;

    abstract class Stub extends Binder implements SpeedTestInterface {
        public static final String DESCRIPTOR = "sdk.data.collection.remote.SpeedTestInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SpeedTestInterface asInterface(IBinder binder) {
            return binder == null ? null : (SpeedTestInterface) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
