package app.core.cell;

import android.annotation.SuppressLint;
import android.telephony.CellInfoCdma;

import sdk.core.common.current.environment.SdkEnvironment;

@SuppressLint("NewApi")
public class CdmaCellWrapper extends CellWrapper {
    public CdmaCellWrapper(CellInfoCdma info, SdkEnvironment env) {
        super("cdma", info.isRegistered());
        put("bsid", info.getCellIdentity().getBasestationId());
        put("sid", info.getCellIdentity().getSystemId());
        put("nid", info.getCellIdentity().getNetworkId());
        put("dbm", info.getCellSignalStrength().getDbm());
    }
}
