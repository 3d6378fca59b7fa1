/*
 * Wraps a throwable in a new exception made through a reflected constructor, passing the original
 * as the cause. Any failure during construction or initCause returns null instead of propagating.
 */
package unnamed

import java.lang.reflect.Constructor

/**
 * The variant must match the constructor's parameters: 0 takes (message, cause), 1 takes (cause),
 * 2 takes (message), and 3 takes none. On a mismatch newInstance throws and the result is null.
 */
class ThrowableFactory(val variant : Int, val exceptionConstructor : Constructor<*>) : (Throwable) -> Throwable? {

    override fun invoke(p1: Throwable): Throwable? = when (variant) {
        0 -> try {
            exceptionConstructor.newInstance(p1.message, p1) as Throwable
        } catch (e: Throwable) {
            null
        }
        1 -> try {
            exceptionConstructor.newInstance(p1) as Throwable
        } catch (e: Throwable) {
            null
        }
        // initCause throws IllegalStateException if the constructor already set a cause, so that
        // case also ends in null.
        2 -> try {
            (exceptionConstructor.newInstance(p1.message) as Throwable).apply {
                initCause(
                    p1
                )
            }
        } catch (e: Throwable) {
            null
        }
        3 -> try {
            (exceptionConstructor.newInstance() as Throwable).apply {
                initCause(
                    p1
                )
            }
        } catch (e: Throwable) {
            null
        }
        else -> throw NullPointerException()
    }
}
