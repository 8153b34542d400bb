/*
 * Keeps a live list of nearby cells. start seeds the list with a one-off read through
 * CellInfoReader, then registers a TelephonyCallback on the main executor, and every cell change
 * it reports replaces the list. CellScanner.scan reads getCells from other threads, hence the
 * volatile field. stop unregisters the callback and clears the list, so scan falls back to a fresh
 * read.
 */
package cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import locationreport.CellIdentity;

import java.util.List;

/**
 * Follows the cells while started: each change TelephonyManager reports replaces the cells held.
 */
public class CellProvider {
    private final Context context;
    private final CellInfoReader reader;
    private volatile List<CellIdentity> cells;
    private CellCallback callback;

    CellProvider(Context context) {
        this.context = context;
        this.reader = new CellInfoReader(context);
    }

    @SuppressLint("MissingPermission")
    public synchronized void start() {
        // callback doubles as the started flag, so a second start does nothing; when registration
        // fails or no manager exists it stays null, and a later start tries again.
        if (callback != null) {
            return;
        }
        cells = CellScanner.toCells(reader.readCells());
        TelephonyManager telephonyManager = reader.getTelephonyManager();
        if (telephonyManager == null) {
            return;
        }
        try {
            callback = new CellCallback();
            telephonyManager.registerTelephonyCallback(context.getMainExecutor(), callback);
        } catch (Exception e) {
            callback = null;
        }
    }

    public synchronized void stop() {
        if (callback != null) {
            try {
                reader.getTelephonyManager().unregisterTelephonyCallback(callback);
            } catch (Exception ignored) {
            }
            callback = null;
        }
        cells = null;
    }

    /**
     * The cells last reported while started, or null.
     */
    List<CellIdentity> getCells() {
        return cells;
    }

    private final class CellCallback extends TelephonyCallback implements TelephonyCallback.CellInfoListener {
        @Override
        public void onCellInfoChanged(List<CellInfo> cellInfo) {
            cells = CellScanner.toCells(cellInfo);
        }
    }
}
