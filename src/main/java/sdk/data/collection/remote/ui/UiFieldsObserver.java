package sdk.data.collection.remote.ui;

import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;

/**
 * Told each time new UI fields have been read from the device.
 */
public interface UiFieldsObserver {
    void onUiFieldsChanged(UiFieldsForOs uiFieldsForOs);
}
