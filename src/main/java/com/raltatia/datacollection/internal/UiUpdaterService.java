/*
 * Bound service that relays UI field snapshots from a TaskScheduler to remote listeners. At
 * construction the service registers itself as an observer of the scheduler. Each
 * onUiFieldsChanged push is forwarded to every listener that clients added through the binder.
 * onDestroy detaches all observers and stops the scheduler.
 */
package com.raltatia.datacollection.internal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import sdk.data.collection.remote.TaskScheduler;
import sdk.data.collection.remote.UiUpdateListener;
import sdk.data.collection.remote.UiUpdaterBinder;
import sdk.data.collection.remote.ui.UiFieldsObserver;
import sdk.data.collection.util.SendUtils;

public class UiUpdaterService extends Service implements UiFieldsObserver {
    /**
     * A copy-on-write set lets binder calls add or remove listeners while a notification loop is
     * running, and it ignores a listener added twice.
     */
    public final Set<UiUpdateListener> listeners = new CopyOnWriteArraySet<>();
    public TaskScheduler scheduler = new TaskScheduler();
    public UiUpdaterBinder binder;

    public UiUpdaterService() {
        this.scheduler.observers.add(this);
        this.binder = new UiUpdaterBinder() {
            @Override
            public void addListener(UiUpdateListener listener) {
                listeners.add(listener);
            }

            @Override
            public void removeListener(UiUpdateListener listener) {
                listeners.remove(listener);
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = this.getApplicationContext();
        SendUtils.ensureInitialised(context);
    }

    @Override
    public void onUiFieldsChanged(UiFieldsForOs uiFieldsForOs) {
        for (UiUpdateListener listener : this.listeners) {
            try {
                // A RemoteException from one listener skips only that listener. It stays
                // registered, and the remaining listeners are still notified.
                listener.onUiFieldsUpdated(uiFieldsForOs);
            } catch (RemoteException e) {
                ;
            }
        }

    }

    @Override
    public void onDestroy() {
        TaskScheduler scheduler = this.scheduler;
        if(scheduler != null) {
            scheduler.observers.remove(this);
            TaskScheduler current = this.scheduler;
            // Clearing also drops any observers other than this service before the scheduler is
            // stopped.
            current.observers.clear();
            current.stop();
        }

        super.onDestroy();
    }
}
