package app.di.modules

import meteor.test.and.grade.internet.connection.device.DeviceSdkInfo

object DefaultCounterFactory {

    /**
     * Creates a new DeviceSdkInfo per resolution; it takes no dependencies.
     */
    val instance: s.b.c.m.a_2.(s.b.c.j.a_2) -> DeviceSdkInfo = {
       DeviceSdkInfo()
    }

}
