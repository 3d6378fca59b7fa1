package app.base;

/**
 * The app's base Application class.
 */
public class BaseApplication extends android.app.Application {
}
