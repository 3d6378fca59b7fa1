package app.guard

import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import java.util.logging.Level
import java.util.logging.Logger

import org.koin.core.KoinApplication
import org.koin.core.context.KoinContext
import org.koin.core.context.startKoin

import app.util.buildString

object Preconditions {
  @JvmStatic
  fun checkArgument(
    expression: Boolean
  ) {
    if (!expression) {
      throw IllegalArgumentException()
    }
  }

  @JvmStatic
  fun checkArgument(
    expression: Boolean,
    errorMessage: Any?
  ) {
    if (!expression) {
      // A null errorMessage gives the message "null".
      throw IllegalArgumentException(errorMessage.toString())
    }
  }

  /**
   * Tests if the given nullableA and nullableB objects are all null or are equal to each other.
   *
   * @param nullableA an object reference
   * @param nullableB a second object reference
   */
  @JvmStatic
  fun equalsNullable(
    nullableA: Any?,
    nullableB: Any?
  ) =
    nullableA === nullableB || nullableA != null && nullableA == nullableB

  /**
   * The smeared hash code of an object, using `0` as the hash code of null references.
   *
   * @param nullableT object
   * @return a non-null hash code for nullableT
   */
  @JvmStatic
  fun hashNullable(
    nullableT: Any?
  ): Int {
    // smearHash(0) is 0, so null always hashes to 0.
    return smearHash(nullableT?.hashCode() ?: 0)
  }

  /**
   * Ensures that `index` specifies a valid *element* in an array, list or string of
   * size `size`. An element index may range from zero, inclusive, to `size`,
   * exclusive.
   *
   * @param index a user-supplied index identifying an element of an array, list or string
   * @param size the size of that array, list or string
   * @return the value of `index`
   * @throws IndexOutOfBoundsException if `index` is negative or is not less than `size`
   * @throws IllegalArgumentException if `size` is negative
   */
  @JvmStatic
  fun checkElementIndex(
    index: Int,
    size: Int
  ): Int {
    // Index is tested before size. A negative index with a negative size reports the index. For a
    // negative size with index >= 0, index >= size always holds, so the size error is always
    // raised. index 3, size 2 gives "index (3) must be less than size (2)".
    return if (index < 0 || index >= size) {
      val desc = if (index < 0) {
        lenientFormat("%s (%s) must not be negative", "index", index)
      } else if (size < 0) {
        throw IllegalArgumentException(
          buildString(
            26,
            "negative size: ", size
          )
        )
      } else {  // index >= size
        lenientFormat(
          "%s (%s) must be less than size (%s)",
          "index", index, size
        )
      }
      throw IndexOutOfBoundsException(desc)
    } else {
      index
    }
  }

  /**
   * Ensures the truth of an expression involving state.
   *
   * @param expression a boolean expression
   * @throws IllegalStateException if `expression` is false
   */
  @JvmStatic
  fun checkStateNullable(
    expression: Boolean
  ) {
    if (!expression) {
      throw IllegalStateException()
    }
  }

  /**
   * Ensures the truth of an expression involving state.
   *
   * @param expression a boolean expression
   * @param errorMessage the exception message to use if the check fails; will be converted to a
   * string using [String.valueOf]
   * @throws IllegalStateException if `expression` is false
   */
  @JvmStatic
  fun checkStateNullable(
    expression: Boolean,
    errorMessage: Any?
  ) {
    if (!expression) {
      throw IllegalStateException(errorMessage.toString())
    }
  }

  /**
   * Ensures that an object reference is not null.
   *
   * @param nullableT an object reference
   * @param errorMessage the exception message to use if the check fails
   * @return the non-null reference that was validated
   * @throws NullPointerException if `nullableT` is null
   */
  @JvmStatic
  fun <T> checkNotNull(
    nullableT: T?,
    errorMessage: Any?
  ): T {
    if (nullableT == null) {
      // A null errorMessage gives the message "null".
      throw NullPointerException(errorMessage.toString())
    }
    return nullableT
  }

  /**
   * Ensures that an object reference is not null.
   *
   * @param nullableT the object reference to check for nullity
   * @return `nullableT` if it is not null
   * @throws NullPointerException if `nullableT` is null
   */
  @JvmStatic
  fun <T> checkNotNull(
    nullableT: T?
  ): T {
    if (nullableT == null) {
      throw NullPointerException()
    }
    return nullableT
  }

  @JvmStatic
  fun checkIndex(
    index: Int,
    start: Int,
    size: Int
  ): Int {
    // start is inclusive and size exclusive. There is no message and no size check, and if size <=
    // start every index fails.
    if (index < start || index >= size) {
      throw IndexOutOfBoundsException()
    }
    return index
  }

  @JvmStatic
  fun startKoinApplication(
    koinContext: KoinContext,
    koinApplication: KoinApplication
  ): KoinApplication {
    // Registers the application in the context (a second start throws
    // KoinAppAlreadyStartedException), then creates its eager instances.
    return startKoin(koinContext, koinApplication)
  }

  @JvmStatic
  fun checkState(
    expression: Boolean
  ) {
    if (!expression) {
      throw IllegalStateException()
    }
  }

  /**
   * Ensures that an object reference is not null.
   *
   * @throws IllegalStateException if `nullableT` is null
   */
  @JvmStatic
  fun <T> checkStateNotNull(
    nullableT: T?
  ): T {
    if (nullableT == null) {
      throw IllegalStateException()
    }
    return nullableT
  }

  @JvmStatic
  fun <T> checkNotNullReference(
    obj: T
  ): T {
    // T has no non-null bound, so a nullable type can reach this check.
    if (obj == null) {
      throw NullPointerException("null reference")
    }
    return obj
  }

  /**
   * Ensures that `index` specifies a valid *position* in an array, list or string of
   * size `size`. A position index may range from zero to `size`, inclusive.
   *
   * @param index a user-supplied index identifying a position in an array, list or string
   * @param size the size of that array, list or string
   * @return the value of `index`
   * @throws IndexOutOfBoundsException if `index` is negative or is greater than `size`
   * @throws IllegalArgumentException if `size` is negative
   */
  @JvmStatic
  fun checkPositionIndex(
    index: Int,
    size: Int
  ): Int {
    // index == size is accepted: the position after the last element.
    if (index < 0 || index > size) {
      throw IndexOutOfBoundsException(
        badPositionIndex(index, size, "index")
      )
    }
    return index
  }

  /**
   * Replaces each `%s` in the template with the next argument; arguments left over are
   * appended in square braces.
   */
  @JvmStatic
  fun lenientFormat(
    template: String,
    vararg args: Any?
  ): String {
    // Each argument is replaced by its string form in this same array.
    @Suppress("UNCHECKED_CAST")
    val args = args as Array<Any?>

    for (i in args.indices) {
      val o = args[i]
      args[i] = if (o == null) {
        "null"
      } else {
        // If the toString method throws, we want to suppress the exception
        // and preserve the "default" toString of a normal object.
        try {
          o.toString()
        } catch (e: Exception) {
          // Same shape as the default Object.toString: class name, '@', hex identity hash.
          val objectToString: String = o.javaClass.name + '@' + Integer.toHexString(
            System.identityHashCode(
              o
            )
          )

          Logger.getLogger("com.google.common.base.Strings").logp(
            Level.WARNING, "com.google.common.base.Strings", "lenientToString",
            "Exception during lenientFormat for $objectToString", e
          )
          "<${objectToString} threw ${e.javaClass.name}>"
        }
      }
    }

    // start substituting the arguments into the '%s' placeholders
    val builder = StringBuilder(template.length + 16 * args.size)
    var templateStart = 0
    var i = 0
    // Stops when the arguments run out or no "%s" remains. lenientFormat("%s and %s", 1) gives "1
    // and %s".
    while (i < args.size) {
      val placeholderStart = template.indexOf("%s", templateStart)
      if (placeholderStart == -1) {
        break
      }
      builder.append(template, templateStart, placeholderStart)
      builder.append(args[i++])
      // Skips the two characters of "%s".
      templateStart = placeholderStart + 2
    }
    // Whatever follows the last used placeholder is appended unchanged.
    builder.append(template, templateStart, template.length)

    // if we run out of placeholders, append the extra args in square braces
    if (i < args.size) {
      builder.append(" [")
      builder.append(args[i++])
      while (i < args.size) {
        builder.append(", ")
        builder.append(args[i++])
      }
      builder.append(']')
    }

    return builder.toString()
  }

  @JvmStatic
  fun badPositionIndex(
    index: Int,
    size: Int,
    desc: String?
  ): String {
    // Does not check the index itself. Callers reach it only after a failed check; an in-range
    // index still yields the "greater than" message.
    return when {
      index < 0 -> {
        lenientFormat("%s (%s) must not be negative", desc, index)
      }
      size < 0 -> {
        throw IllegalArgumentException(
          buildString(
            26,
            "negative size: ", size
          )
        )
      }
      else -> {  // index > size
        lenientFormat(
          "%s (%s) must not be greater than size (%s)",
          desc, index, size
        )
      }
    }
  }

  /**
   * Ensures the truth of an expression involving one or more parameters to the calling
   * method.
   *
   * @param expression a boolean expression
   * @throws IllegalArgumentException if `expression` is false
   */
  @JvmStatic
  fun checkArgumentNullable(
    expression: Boolean
  ) {
    if (!expression) {
      throw IllegalArgumentException()
    }
  }

  /**
   * Ensures the truth of an expression involving one or more parameters to the calling
   * method.
   *
   * @param expression a boolean expression
   * @param errorMessage the exception message to use if the check fails; will be converted to a
   * string using [String.valueOf]
   * @throws IllegalArgumentException if `expression` is false
   */
  @JvmStatic
  fun checkArgumentNullable(
    expression: Boolean,
    errorMessage: Any?
  ) {
    if (!expression) {
      throw IllegalArgumentException(errorMessage.toString())
    }
  }

  /**
   * Ensures that `start` and `end` specify valid *positions* in an array,
   * list or string of size `size`, and are in order. A position index may range from
   * zero to `size`, inclusive.
   *
   * @param start a user-supplied index identifying a starting position in an array, list or string
   * @param end a user-supplied index identifying a ending position in an array, list or string
   * @param size the size of that array, list or string
   * @throws IndexOutOfBoundsException if either index is negative or is greater than `size`,
   * or if `end` is less than `start`
   * @throws IllegalArgumentException if `size` is negative
   */
  @JvmStatic
  fun checkPositionIndexes(
    start: Int,
    end: Int,
    size: Int
  ) {
    // The three terms cover every failure, including start > size, because then end < start or end
    // > size.
    if (start < 0 || end < start || end > size) {
      throw IndexOutOfBoundsException(
        when {
          // The start index is reported first, even if end is also out of range.
          start < 0 || start > size -> {
            badPositionIndex(start, size, "start index")
          }
          end < 0 || end > size -> {
            badPositionIndex(end, size, "end index")
          }
          else -> { // end < start
            // Both indexes are in range here, so end < start. start 5, end 3 gives "end index (3)
            // must not be less than start index (5)".
            lenientFormat(
              "end index (%s) must not be less than start index (%s)",
              end, start
            )
          }
        }
      )
    }
  }

  @JvmStatic
  fun smearHash(hashCode: Int): Int =
    ((hashCode * 0xcc9e2d51L).toInt().rotateLeft(15) * 0x1b873593L).toInt()

  @JvmStatic
  fun hashSet(
    set: Set<*>
  ): Int {
    // A sum of element hashes with null counted as 0. The result is independent of order, as
    // Set.hashCode requires. Overflow wraps.
    return set.sumBy {
      it?.hashCode() ?: 0
    }
  }

  /**
   * Ensures that the current thread is the same as [Handler] Looper thread.
   *
   * @throws IllegalStateException if [Looper.myLooper] isn't the same as [Handler]'s
   * Looper.
   */
  @JvmStatic
  fun checkOnLooperThread(
    handler: Handler
  ) {
    // The message is built before the check, on every call. A thread without a Looper is named
    // "null current looper".
    checkLooper(
      handler,
      StringBuilder()
        .append("Must be called on ")
        .append(handler.looper.thread.name)
        .append(" thread, but got ")
        .append(Looper.myLooper()?.thread?.name ?: "null current looper")
        .append(".")
        .toString()
    )
  }

  /**
   * Ensures the truth of an expression involving state.
   *
   * @throws IllegalStateException if `expression` is false
   */
  @JvmStatic
  fun checkState(
    expression: Boolean,
    errorMessage: Any?
  ) {
    if (!expression) {
      throw IllegalStateException(errorMessage.toString())
    }
  }

  /**
   * Ensures that [Looper.myLooper] is the [Handler]'s Looper.
   *
   * @throws IllegalStateException with `message` if it isn't.
   */
  @JvmStatic
  fun checkLooper(
    handler: Handler,
    message: String?
  ) {
    // Identity comparison. On a thread without a Looper, myLooper() is null, so the check fails.
    if (Looper.myLooper() !== handler.looper) {
      throw IllegalStateException(message)
    }
  }

  /**
   * Ensures that the [Looper.getMainLooper] is the same as [Looper.myLooper].
   *
   * @throws IllegalStateException if the result of [Looper.getMainLooper] isn't the same as
   * [Looper.myLooper].
   */
  @JvmStatic
  fun checkMainThread(
    message: String?
  ) {
    if (Looper.getMainLooper() !== Looper.myLooper()) {
      throw IllegalStateException(message)
    }
  }

  /**
   * Ensures that the [Looper.getMainLooper] is not the same as [Looper.myLooper].
   *
   * @throws IllegalStateException if the result of [Looper.getMainLooper] is the same as
   * [Looper.myLooper].
   */
  @JvmStatic
  fun checkNotMainThread(
    message: String?
  ) {
    if (Looper.getMainLooper() === Looper.myLooper()) {
      throw IllegalStateException(message)
    }
  }

  @JvmStatic
  fun checkNotEmptyString(
    field: String?
  ): String {
    // isEmpty is true for null and for length 0. Whitespace-only strings pass.
    if (TextUtils.isEmpty(field)) {
      throw IllegalArgumentException("Given String is empty or null")
    }

    // Cannot throw here because null was rejected above.
    return field!!
  }

  /**
   * Ensures that a given string is not null and not empty.
   *
   * @param field the string to check
   * @param commandCode the exception message, converted with `toString`
   *
   * @throws IllegalArgumentException if `field` is null or empty
   */
  @JvmStatic
  fun checkNotEmptyWithMessage(
    field: String?,
    commandCode: Any?
  ): String {
    if (TextUtils.isEmpty(field)) {
      throw IllegalArgumentException(commandCode.toString())
    }

    return field!!
  }
}
