package app.di.modules

import android.app.ActivityManager
import android.content.Context
import n.b.a.d.w.z

object ActivityManagerFactory {

    /**
     * Looks up the system ActivityManager; the cast fails if the service is not one.
     */
    val instance: s.b.c.m.a_2.(s.b.c.j.a_2) -> ActivityManager = {
        z.c(this).getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    }

}
