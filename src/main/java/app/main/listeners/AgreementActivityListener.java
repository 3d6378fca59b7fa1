/*
 * Wraps the agreement activity as a listener for the agreement dialog controller and keeps the
 * activity in a final field.
 */
package app.main.listeners;

import app.network.format.AgreementDialogController;

import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;

public class AgreementActivityListener implements AgreementDialogController.AgreementListener {

    public final AgreementActivity activity;

    public AgreementActivityListener(AgreementActivity context) {
        activity = context;
    }
}
