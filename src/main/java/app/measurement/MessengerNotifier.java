/*
 * Relays a new result to bound clients: onResult ignores the result's contents and sends message
 * code 3 through the service to every messenger in the set, while onResultsAvailable does nothing.
 */
package app.measurement;

import android.os.Messenger;

import app.measurement.contracts.ResultCollector;

import com.raltatia.datacollection.measurements.CoreMeasurementListenerService;

import java.util.List;
import java.util.Set;

import app.sdk.results.MeasurementResult;

public class MessengerNotifier implements ResultCollector {
    public final CoreMeasurementListenerService service;
    /**
     * Raw set held by reference, so later changes by its owner are seen; elements are cast to
     * Messenger during iteration, and any other element throws ClassCastException.
     */
    public final Set messengers;

    public MessengerNotifier(CoreMeasurementListenerService dataCollectionListenerService, Set set) {
        this.service = dataCollectionListenerService;
        this.messengers = set;
    }

    @Override
    public void onResult(MeasurementResult measurementResult) {
        for (Messenger messenger : (Set<Messenger>) this.messengers) {
            CoreMeasurementListenerService.sendMessage(this.service, messenger, 3);
        }
    }

    @Override
    public void onResultsAvailable(List<MeasurementResult> list) {}
}
