/*
 * Click handler for the buy dialog's negative button: opens the web link in MODE_LINK, falling
 * back to the buy link, then dismisses the dialog.
 */
package sk.dorvaro.plumber.helper;

import android.content.Context;
import android.content.DialogInterface;

final class LinkListener implements DialogInterface.OnClickListener {

    final Context context;

    LinkListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        BuyFull.openBuyLink(context, BuyFull.MODE_LINK);
        dialog.dismiss();
    }
}
