package app.di.modules

import com.squareup.moshi.Moshi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object DefaultOptionsFactory {

    /**
     * Returns a new Moshi built from a default Moshi.Builder on each call.
     */
    val instance: Scope.(DefinitionParameters) -> Moshi = {
        Moshi.Builder().build()
    }

}
