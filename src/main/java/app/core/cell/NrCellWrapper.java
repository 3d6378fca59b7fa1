package app.core.cell;

import android.annotation.SuppressLint;
import android.telephony.CellInfoNr;

import sdk.core.common.current.environment.SdkEnvironment;

@SuppressLint("NewApi")
public class NrCellWrapper extends CellWrapper {
    public NrCellWrapper(CellInfoNr info, SdkEnvironment env) {
        super("nr", info.isRegistered());
        android.telephony.CellIdentityNr id = (android.telephony.CellIdentityNr) info.getCellIdentity();
        put("nci", id.getNci());
        put("pci", id.getPci());
        put("tac", id.getTac());
        put("nrarfcn", id.getNrarfcn());
        put("mcc", id.getMccString());
        put("mnc", id.getMncString());
        put("dbm", info.getCellSignalStrength().getDbm());
    }
}
