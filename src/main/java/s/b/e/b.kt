package s.b.e

object b {

    @JvmStatic
    @JvmOverloads
    fun <T : Any> a(clazz: Class<T>): T = b(clazz, null, null)

    @JvmStatic
    @JvmOverloads
    fun <T : Any> b(
        clazz: Class<T>,
        qualifier: s.b.c.k.a_2? = null,
        factory: (() -> s.b.c.j.a_2)? = null,
    ): T {
        val kClass = clazz.kotlin
        // Fails fast when no application has been started.
        val app = s.b.c.e.a_2.a ?: error("KoinApplication has not been started")
        // If the first lookup yields null, the same lookup is retried against the global
        // application read again.
        val instance: T? = app.a.a().a(kClass, qualifier, factory)
            ?: (s.b.c.e.a_2.a ?: error("KoinApplication has not been started")).a.a()
                .a(kClass, qualifier, factory)
        return instance as T
    }
}
