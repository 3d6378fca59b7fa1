package sdk.data.collection.remote;

import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;
import com.raltatia.datacollection.measurements.MeasurementManager;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import app.measurement.CompositeMeasurement;
import app.measurement.MeasurementInstruction;
import app.measurement.NamedRecord;
import app.sdk.helpers.AppContextHolder;
import sdk.data.collection.remote.ui.UiFieldsObserver;
import sdk.data.collection.remote.ui.UiFieldsSource;

/**
 * Reads the UI fields from the device over and over until stopped: a core snapshot that is not
 * stored, turned into UiFieldsForOs and handed to every observer. A reading starts at most every
 * PERIOD_MS, only while someone observes and the previous reading has finished.
 */
public class TaskScheduler {
    public static final long PERIOD_MS = 1000;
    public final Set<UiFieldsObserver> observers = new CopyOnWriteArraySet<>();
    public final AtomicBoolean reading = new AtomicBoolean();
    public final Timer timer = new Timer("ui-fields", true);

    public TaskScheduler() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                readFields();
            }
        }, 0, PERIOD_MS);
    }

    public void readFields() {
        if (observers.isEmpty() || AppContextHolder.appContext == null || !reading.compareAndSet(false, true)) {
            return;
        }
        final CompositeMeasurement snapshot = new CompositeMeasurement();
        snapshot.addOnFinishListener(() -> {
            try {
                NamedRecord record = (NamedRecord) snapshot.retrieveResult();
                if (record != null) {
                    UiFieldsForOs fields = new UiFieldsForOs(new UiFieldsSource(record));
                    for (UiFieldsObserver observer : observers) {
                        observer.onUiFieldsChanged(fields);
                    }
                }
            } finally {
                reading.set(false);
            }
        });
        snapshot.perform(new MeasurementInstruction("ui-fields", MeasurementManager.MeasurementClass.CORE, false));
    }

    public void stop() {
        timer.cancel();
    }
}
