package s.b.d

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

object a_2 {

    @JvmField
    val a: MutableMap<KClass<*>, String> = ConcurrentHashMap()

    @JvmStatic
    fun KClass<*>.getFullName(): String =
        a[this] ?: java.name.also {
            a[this] = it
        }
}
