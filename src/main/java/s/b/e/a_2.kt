package s.b.e

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class a_2<T : Any>(
    val c: Class<T>,
    val e: Qualifier?,
    val f: (() -> DefinitionParameters)?,
) : () -> T {

    /**
     * Each call resolves again through b.b, so no instance is kept here.
     */
    override fun invoke(): T = b.b(c, e, f)
}
