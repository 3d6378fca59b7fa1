package meteor.test.and.grade.internet.connection.speed.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * A connection to one of the app's services, named by class; isBound tells whether bind succeeded
 * and the connection still has to be unbound.
 */
public abstract class BaseServiceConnection implements ServiceConnection {

    public final String serviceClassName;
    public boolean isBound;

    public BaseServiceConnection(String serviceClassName) {
        this.serviceClassName = serviceClassName;
    }

    public void bind(Activity activity) {
        Intent intent = new Intent().setClassName(activity, serviceClassName);
        isBound = activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }
}
