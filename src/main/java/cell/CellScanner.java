/*
 * Turns TelephonyManager cell reports into CellIdentity records. scan prefers the live list a
 * started CellProvider holds; otherwise it reads once through a new CellInfoReader. toCells maps
 * each GSM, WCDMA, LTE or NR entry through fill, drops other types and cells with unknown ids, and
 * adds the signal in dBm.
 */
package cell;

import android.content.Context;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;

import locationreport.CellIdentity;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells around the device as CellIdentity: GSM, WCDMA, LTE and NR cells with known ids.
 */
public final class CellScanner {

    /**
     * The provider's cells while it follows them, else the cells reported now.
     */
    public static List<CellIdentity> scan(Context context, CellProvider provider) {
        List<CellIdentity> cells = provider == null ? null : provider.getCells();
        // An empty list counts as none, so when a provider's callback reported no cells the caller
        // still gets a fresh read.
        if (cells != null && !cells.isEmpty()) {
            return cells;
        }
        return scanCells(context, new CellInfoReader(context));
    }

    public static List<CellIdentity> scanCells(Context context, CellInfoReader reader) {
        return toCells(reader.readCells());
    }

    static List<CellIdentity> toCells(List<CellInfo> infos) {
        List<CellIdentity> cells = new ArrayList<>();
        // A null report, from a missing service or missing permission, gives an empty list rather
        // than null.
        if (infos == null) {
            return cells;
        }
        for (CellInfo info : infos) {
            CellIdentity cell = new CellIdentity();
            if (info instanceof CellInfoLte) {
                CellIdentityLte id = ((CellInfoLte) info).getCellIdentity();
                fill(cell, id.getMccString(), id.getMncString(), id.getTac(), id.getCi(), "lte");
            } else if (info instanceof CellInfoGsm) {
                CellIdentityGsm id = ((CellInfoGsm) info).getCellIdentity();
                fill(cell, id.getMccString(), id.getMncString(), id.getLac(), id.getCid(), "gsm");
            } else if (info instanceof CellInfoWcdma) {
                CellIdentityWcdma id = ((CellInfoWcdma) info).getCellIdentity();
                fill(cell, id.getMccString(), id.getMncString(), id.getLac(), id.getCid(), "wcdma");
            } else if (info instanceof CellInfoNr) {
                // CellInfoNr returns the general CellIdentity type, so it is cast to reach the NR
                // getters; the NR cell id is the 64-bit NCI.
                CellIdentityNr id = (CellIdentityNr) ((CellInfoNr) info).getCellIdentity();
                fill(cell, id.getMccString(), id.getMncString(), id.getTac(), id.getNci(), "nr");
            } else {
                continue;
            }
            // Android reports an unavailable id as Integer.MAX_VALUE, or Long.MAX_VALUE for NR,
            // and ids of zero or less are dropped as well; such entries never reach the list.
            if (cell.cellId <= 0 || cell.cellId == Integer.MAX_VALUE || cell.cellId == Long.MAX_VALUE) {
                continue;
            }
            cell.signalStrength = info.getCellSignalStrength().getDbm();
            cells.add(cell);
        }
        return cells;
    }

    private static void fill(CellIdentity cell, String mcc, String mnc, long area, long cellId, String radioType) {
        cell.mobileCountryCode = parse(mcc);
        cell.mobileNetworkCode = parse(mnc);
        cell.locationAreaCode = area;
        cell.cellId = cellId;
        cell.radioType = radioType;
    }

    /**
     * MCC and MNC arrive as strings that may be null when unknown; null or non-numeric text
     * becomes 0, while "262" gives 262.
     */
    private static long parse(String code) {
        try {
            return code == null ? 0 : Long.parseLong(code);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
