package app.core.cell;

import android.annotation.SuppressLint;
import android.telephony.CellInfoGsm;

import sdk.core.common.current.environment.SdkEnvironment;

@SuppressLint("NewApi")
public class GsmCellWrapper extends CellWrapper {
    public GsmCellWrapper(CellInfoGsm info, SdkEnvironment env) {
        super("gsm", info.isRegistered());
        put("cid", info.getCellIdentity().getCid());
        put("lac", info.getCellIdentity().getLac());
        put("mcc", info.getCellIdentity().getMcc());
        put("mnc", info.getCellIdentity().getMnc());
        put("dbm", info.getCellSignalStrength().getDbm());
    }
}
