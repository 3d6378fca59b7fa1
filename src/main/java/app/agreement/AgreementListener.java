/*
 * Empty marker interface; AgreementTracker keeps an instance of it as its view.
 */
package app.agreement;

public interface AgreementListener {

}
