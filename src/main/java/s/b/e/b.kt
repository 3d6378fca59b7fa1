package s.b.e

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import org.koin.java.KoinJavaComponent

object b {

    @JvmStatic
    @JvmOverloads
    fun <T : Any> a(clazz: Class<T>): T = b(clazz, null, null)

    @JvmStatic
    @JvmOverloads
    fun <T : Any> b(
        clazz: Class<T>,
        qualifier: Qualifier? = null,
        factory: (() -> DefinitionParameters)? = null,
    ): T {
        return KoinJavaComponent.get(clazz, qualifier, factory)
    }
}
