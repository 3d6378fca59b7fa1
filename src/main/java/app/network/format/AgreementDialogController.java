package app.network.format;

/**
 * The agreement text's links (LinkSpan) report to the screen showing the terms.
 */
public final class AgreementDialogController {

    /**
     * The screen showing the agreement text; a link to the settings opens the data-collection
     * settings from it and its answer comes back to that screen (request 123).
     */
    public interface AgreementListener {
    }
}
