/*
 * Click handler for the buy dialog's positive button: opens the buy link in MODE_BUY, then
 * dismisses the dialog.
 */
package sk.dorvaro.plumber.helper;

import android.content.Context;
import android.content.DialogInterface;

final class BuyListener implements DialogInterface.OnClickListener {

    final Context context;

    BuyListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        BuyFull.openBuyLink(context, BuyFull.MODE_BUY);
        dialog.dismiss();
    }
}
