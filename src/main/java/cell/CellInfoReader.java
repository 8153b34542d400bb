/*
 * Wraps the TelephonyManager taken from the application context to read every cell it reports;
 * CellProvider and CellScanner use it for one-off reads and to reach the manager itself.
 */
package cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Reads the cells that TelephonyManager reports.
 */
public class CellInfoReader {
    private final TelephonyManager telephonyManager;

    public CellInfoReader(Context context) {
        this.telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Null without a telephony service or without the permission.
     */
    @SuppressLint("MissingPermission")
    List<CellInfo> readCells() {
        try {
            return telephonyManager == null ? null : telephonyManager.getAllCellInfo();
        } catch (Exception e) {
            // getAllCellInfo throws without location permission; that and any other failure become
            // null, which CellScanner.toCells turns into an empty list.
            return null;
        }
    }

    TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }
}
