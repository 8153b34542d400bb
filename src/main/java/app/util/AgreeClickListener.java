/*
 * Dialog button listener that, when clicked, saves the privacy choice as agreed through
 * PrivacyManager, using the context given at construction.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;

final class AgreeClickListener implements DialogInterface.OnClickListener{
    final Context context;

    AgreeClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PrivacyManager.setPrivacyAgreed(context, true);
    }
}
