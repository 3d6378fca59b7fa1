package com.raltatia.datacollection.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.CellInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.internal.uitranslators.UiFieldsForOs;
import com.raltatia.sdk.current.common.network.NetworkTypeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.measurement.collect.SignalStateHandler;
import app.sdk.helpers.AppContextHolder;
import meteor.test.and.grade.internet.connection.speed.services.BaseServiceConnection;
import sdk.data.collection.remote.UiUpdateListener;
import sdk.data.collection.remote.UiUpdaterBinder;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UiUpdaterServiceTest {

    @Test
    public void aRegisteredListenerReceivesTheCurrentRadioAndWifiFields() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        List<CellInfo> cells = Collections.singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(1234).setPci(7).setTac(42)
                        .setMcc("262").setMnc("01").build()).build());
        shadowOf(telephony).setAllCellInfo(cells);
        shadowOf(telephony).setCallbackCellInfos(cells);
        shadowOf(telephony).setNetworkOperator("26201");
        shadowOf(telephony).setNetworkOperatorName("Carrier of this test");
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        SignalStateHandler.handleServiceStateChange(inService, telephony);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent().setClassName(activity, UiUpdaterService.class.getName());
        UiUpdaterService service = Robolectric.buildService(UiUpdaterService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(activity, UiUpdaterService.class), service.onBind(intent));
        AtomicReference<UiFieldsForOs> received = new AtomicReference<>();
        UiUpdateListener listener = new UiUpdateListener.Stub() {
            @Override
            public void onUiFieldsUpdated(UiFieldsForOs uiFieldsForOs) {
                received.compareAndSet(null, uiFieldsForOs);
            }
        };
        BaseServiceConnection connection = new BaseServiceConnection(UiUpdaterService.class.getName()) {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                try {
                    UiUpdaterBinder.asInterface(binder).addListener(listener);
                } catch (RemoteException e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        connection.bind(activity);

        for (int i = 0; i < 300 && received.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        service.onDestroy();
        UiFieldsForOs fields = received.get();
        assertTrue(fields != null);
        assertEquals(262, fields.getMcc());
        assertEquals("Carrier of this test", fields.getNetworkName());
        assertEquals(NetworkTypeUtils.Generation.FOUR_G, fields.getNetworkGeneration());
        assertEquals("home", fields.getWifiSsid().replace("\"", ""));
        assertEquals(1234, fields.getOldCid());
        assertEquals(42, fields.getOldLac());
        assertEquals(7, fields.getOldPsc());
        assertEquals("LTE", fields.getNetworkTypeDetailed());
    }
}
