package app.di.modules

import n.d.a.t_2

object DefaultOptionsFactory {

    /**
     * Returns a new t_2 built from t_2.a_2() on each call.
     */
    val instance: s.b.c.m.a_2.(s.b.c.j.a_2) -> t_2 = {
        t_2(t_2.a_2())
    }

}
