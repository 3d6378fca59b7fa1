package s.b.e

class a_2<T : Any>(
    val c: Class<T>,
    val e: s.b.c.k.a_2?,
    val f: (() -> s.b.c.j.a_2)?,
) : () -> T {

    /**
     * Each call resolves again through b.b, so no instance is kept here.
     */
    override fun invoke(): T = b.b(c, e, f)
}
