/*
 * Holds a Context given at construction and an enabled flag that starts false.
 */
package app.util;

import android.content.Context;

public class ContextHolder {
    private Context context;
    private boolean enabled = false;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
