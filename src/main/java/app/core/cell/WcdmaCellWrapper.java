package app.core.cell;

import android.annotation.SuppressLint;
import android.telephony.CellInfoWcdma;

import sdk.core.common.current.environment.SdkEnvironment;

@SuppressLint("NewApi")
public class WcdmaCellWrapper extends CellWrapper {
    public WcdmaCellWrapper(CellInfoWcdma info, SdkEnvironment env) {
        super("wcdma", info.isRegistered());
        put("cid", info.getCellIdentity().getCid());
        put("lac", info.getCellIdentity().getLac());
        put("psc", info.getCellIdentity().getPsc());
        put("mcc", info.getCellIdentity().getMcc());
        put("mnc", info.getCellIdentity().getMnc());
        put("dbm", info.getCellSignalStrength().getDbm());
    }
}
