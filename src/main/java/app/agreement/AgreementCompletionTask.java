/*
 * When built with true, records the user's consent through the presenter's session components.
 * Either way it then turns the active SDK on or off from the stored consent and the seen-agreement
 * flag.
 */
package app.agreement;

import search.ui.AppComponents;

public class AgreementCompletionTask implements Runnable {

    public final boolean notifyOwner;
    public final AgreementPresenter owner;

    public AgreementCompletionTask(AgreementPresenter agreementPresenter, boolean isAccepted) {
        this.owner = agreementPresenter;
        this.notifyOwner = isAccepted;
    }

    @Override
    public void run() {
        if (notifyOwner) {
            owner.sessionManager.agreeToCollectData();
        }

        // enable collection only when allowed and the agreement has been seen
        AppComponents components = owner.sessionManager;
        // This runs even when notifyOwner is false, so declining still re-evaluates the flags and
        // can switch the SDK off.
        components.getActiveSdk().setEnabled(components.preferencesManager.hasUserAgreedToCollectData()
                && components.preferencesManager.hasSeenAgreementActivity(components.context));
    }
}
