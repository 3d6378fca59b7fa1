/*
 * Empty marker interface; WelcomeRouter stores it and casts it to WelcomeActivity.
 */
package app.welcome;

public interface WelcomeView {
}
