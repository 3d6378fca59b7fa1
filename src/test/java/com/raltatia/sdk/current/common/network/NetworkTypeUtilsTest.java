package com.raltatia.sdk.current.common.network;

import static org.junit.Assert.assertEquals;

import android.telephony.TelephonyManager;

import com.raltatia.sdk.current.common.network.NetworkTypeUtils.Generation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkTypeUtilsTest {

    @Test
    public void mapsNetworkTypesToCoarseGenerations() {
        assertEquals(Generation.TWO, NetworkTypeUtils.getGenerationSimple(TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals(Generation.THREE, NetworkTypeUtils.getGenerationSimple(TelephonyManager.NETWORK_TYPE_HSPAP));
        assertEquals(Generation.FOUR, NetworkTypeUtils.getGenerationSimple(TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals(Generation.FIVENSA, NetworkTypeUtils.getGenerationSimple(TelephonyManager.NETWORK_TYPE_NR));
        assertEquals(Generation.UNKNOWN, NetworkTypeUtils.getGenerationSimple(TelephonyManager.NETWORK_TYPE_IWLAN));
    }
}
