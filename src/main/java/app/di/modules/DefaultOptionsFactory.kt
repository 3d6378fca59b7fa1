package app.di.modules

import com.squareup.moshi.Moshi

object DefaultOptionsFactory {

    /**
     * Returns a new Moshi built from Moshi.Builder() on each call.
     */
    val instance: s.b.c.m.a_2.(s.b.c.j.a_2) -> Moshi = {
        Moshi.Builder().build()
    }

}
