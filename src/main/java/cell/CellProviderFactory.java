/*
 * Gives code outside the package a CellProvider, whose constructor is package-private.
 */
package cell;

import android.content.Context;

public final class CellProviderFactory {
    public static CellProvider create(Context context) {
        return new CellProvider(context);
    }
}
