package app.core.cell;

import android.annotation.SuppressLint;
import android.telephony.CellInfoLte;

import sdk.core.common.current.environment.SdkEnvironment;

@SuppressLint("NewApi")
public class LteCellWrapper extends CellWrapper {
    public LteCellWrapper(CellInfoLte info, SdkEnvironment env) {
        super("lte", info.isRegistered());
        put("ci", info.getCellIdentity().getCi());
        put("pci", info.getCellIdentity().getPci());
        put("tac", info.getCellIdentity().getTac());
        put("mcc", info.getCellIdentity().getMcc());
        put("mnc", info.getCellIdentity().getMnc());
        if (env.apiLevel() >= 24) {
            put("earfcn", info.getCellIdentity().getEarfcn());
        }
        put("dbm", info.getCellSignalStrength().getDbm());
    }
}
