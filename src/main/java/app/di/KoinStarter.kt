package app.di

import android.app.Application
import android.content.Context
import org.koin.core.definition.Kind
import org.koin.core.error.NoScopeDefFoundException
import org.koin.core.error.ScopeAlreadyCreatedException
import org.koin.core.logger.Level

object KoinStarter {
    @JvmStatic
    @JvmOverloads
    fun startKoin(
        context: Context,
        androidLoggerLevel: Level = Level.INFO
    ): s.b.c.b {
        // Builds the application, creates its root scope, declares the Android context, then
        // installs the requested logger.
        val koinApplication = s.b.c.b(null)

        // Root scope definition
        val scopeRegistry = koinApplication.a.a
        // The root scope definition may be registered only once; a second attempt throws.
        if (scopeRegistry.c != null) {
            throw IllegalStateException("Try to recreate Root scope definition")
        }
        val rootScopeDefinition = s.b.c.m.b(s.b.c.m.b.d, true)
        scopeRegistry.a.put(s.b.c.m.b.d.a, rootScopeDefinition)
        scopeRegistry.c = rootScopeDefinition

        // Root scope
        if (scopeRegistry.d != null) {
            throw IllegalStateException("Try to recreate Root scope")
        }
        val rootQualifier = s.b.c.m.b.d
        // Creation fails if the root id is already taken or its definition, registered just above,
        // cannot be found.
        if (scopeRegistry.b.containsKey("-Root-")) {
            throw ScopeAlreadyCreatedException("Scope with id '-Root-' is already created")
        }
        val scopeDefinition = scopeRegistry.a.get(rootQualifier.a)
            ?: throw NoScopeDefFoundException("No Scope Definition found for qualifer '${rootQualifier.a}'")
        val rootScope = s.b.c.m.a_2("-Root-", scopeDefinition, scopeRegistry.e)
        rootScope.c = null
        val previousRoot = scopeRegistry.d
        val links = previousRoot?.let { listOf(it) } ?: emptyList()
        val instanceRegistry = rootScope.b
        // Every definition of the new scope is registered; at DEBUG level each is logged first, in
        // one of two formats.
        for (definition in rootScope.f.a) {
            if (instanceRegistry.b.b_3.c(Level.DEBUG)) {
                if (instanceRegistry.c.f.c) {
                    instanceRegistry.b.b_3.a("- $definition")
                } else {
                    instanceRegistry.b.b_3.a("${instanceRegistry.c} -> $definition")
                }
            }
            instanceRegistry.a(definition, false)
        }
        rootScope.a.addAll(links)
        scopeRegistry.b.put("-Root-", rootScope)
        scopeRegistry.d = rootScope

        // Declares the Android context as a single bound to Context and Application
        if (koinApplication.a.b_3.c(Level.INFO)) {
            koinApplication.a.b_3.b(Level.INFO, "[init] declare Android Context")
        }
        // The context is declared as a single definition for Context, with Application added as a
        // further bound type.
        s.b.c.a_2.b(
            koinApplication.a,
            listOf(s.b.c.j.b.c(false, false, {
                val options = this.a(false, false)
                val definition = s.b.c.f.a_2(
                    this.a,
                    Context::class,
                    null,
                    { context },
                    Kind.Single,
                    emptyList(),
                    options
                )
                n.b.a.d.w.z.a(this.d, definition)
                definition.f = definition.f + Application::class
            }, 3)),
            false,
            2
        )

        // Setup messages above go to the logger created with the application, not this one.
        koinApplication.a.b_3 = s.b.a.d.a_2(androidLoggerLevel)
        return koinApplication
    }
}
