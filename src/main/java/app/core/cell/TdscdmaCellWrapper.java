package app.core.cell;

import android.annotation.SuppressLint;
import android.telephony.CellInfoTdscdma;

import sdk.core.common.current.environment.SdkEnvironment;

@SuppressLint("NewApi")
public class TdscdmaCellWrapper extends CellWrapper {
    public TdscdmaCellWrapper(CellInfoTdscdma info, SdkEnvironment env) {
        super("tdscdma", info.isRegistered());
        put("cid", info.getCellIdentity().getCid());
        put("lac", info.getCellIdentity().getLac());
        put("mcc", info.getCellIdentity().getMccString());
        put("mnc", info.getCellIdentity().getMncString());
        put("dbm", info.getCellSignalStrength().getDbm());
    }
}
