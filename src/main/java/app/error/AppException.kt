/*
 * A Throwable that carries only a message string and no cause.
 */
package app.error

class AppException(s: String) : Throwable(s)
