package sdk.data.collection.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The survey service's binder interface (app-experience and location-context reports), written by
 * hand in the shape the AIDL tool gives it. The service is bound in the app's own process, so calls
 * go straight to the local Stub.
 */
public interface SurveyInterface extends IInterface {
    void reportAppExperience(String appqoePackage, String appqoeActivity, String appqoeExperience,
                             String appqoeComment, int appqoeLastUsed) throws RemoteException;

    void reportLocationContext(int locationContext, long time) throws RemoteException;

    abstract class Stub extends Binder implements SurveyInterface {
        public static final String DESCRIPTOR = "sdk.data.collection.remote.SurveyInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SurveyInterface asInterface(IBinder binder) {
            return binder == null ? null : (SurveyInterface) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
