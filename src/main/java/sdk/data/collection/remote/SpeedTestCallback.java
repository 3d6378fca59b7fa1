package sdk.data.collection.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import app.ui.SpeedTestUiResult;

import com.raltatia.datacollection.measurements.speedtest.SpeedTestState;

/**
 * What the speed-test service reports back to the app: each state change with its figures, or an
 * error code when no test could run. Hand-written in the AIDL tool's shape; local calls only.
 */
public interface SpeedTestCallback extends IInterface {
    void onError(int errorCode) throws RemoteException;

    void onUiUpdate(SpeedTestUiResult result, SpeedTestState state) throws RemoteException;

    abstract class Stub extends Binder implements SpeedTestCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
