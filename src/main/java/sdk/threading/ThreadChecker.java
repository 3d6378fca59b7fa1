package sdk.threading;

/**
 * The senders look this up around each network call together with the current thread; it holds no
 * state and checks nothing.
 */
public class ThreadChecker {
    public static final class Holder {
        public static final ThreadChecker INSTANCE = new ThreadChecker();
    }
}
