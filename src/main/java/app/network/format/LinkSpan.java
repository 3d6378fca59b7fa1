package app.network.format;

import android.view.View;
import android.text.style.URLSpan;

import app.main.listeners.AgreementActivityListener;
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;

/**
 * A link of the agreement text: "internal:" links open the data-collection settings with the
 * current consent, for a result on request 123; any other link opens as a web link.
 */
public class LinkSpan extends URLSpan {

    public final AgreementDialogController.AgreementListener listener;

    public LinkSpan(String url, AgreementDialogController.AgreementListener listener) {
        super(url);
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (getURL().startsWith("internal:")) {
            AgreementActivity activity = ((AgreementActivityListener) listener).activity;
            activity.startActivityForResult(SettingsDataCollectionActivity.createIntent(activity, true,
                    activity.presenter.settings.seen), 123);
        } else {
            super.onClick(widget);
        }
    }
}
