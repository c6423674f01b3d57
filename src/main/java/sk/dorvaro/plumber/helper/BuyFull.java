/*
 * Sends the user either to buy the full app or to its web page, and reports failures with toasts.
 * A dialog offers both choices, and its button listeners call openBuyLink with MODE_BUY or
 * MODE_LINK.
 */
package sk.dorvaro.plumber.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import sk.dorvaro.plumber.R;

public class BuyFull {

    static final int MODE_BUY = 0, MODE_LINK = 1;

    static void openBuyLink(Context ctx, int mode) {

        switch (mode) {
            // The default branch serves MODE_BUY and any unknown mode: it opens the buy link
            // resource and shows the store error toast if no activity accepts it.
            default:
                try {
                    Toast.makeText(ctx, R.string.openingGP, Toast.LENGTH_LONG).show();
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(ctx.getString(R.string.buyLink))));
                } catch (Exception e) {
                    Toast.makeText(ctx, R.string.openGPError, Toast.LENGTH_LONG).show();
                }
                break;
            // MODE_LINK tries the web URL first; on failure it shows the browser error and then
            // tries the fallback buy link.
            case MODE_LINK:
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ctx
                        .getString(R.string.webUrl)));
                try {
                    ctx.startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(ctx, R.string.openBrowserError, Toast.LENGTH_LONG).show();
                    // If the fallback also finds no handler, the store error toast is shown.
                    try {
                        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ctx
                                .getString(R.string.buyLinkFallback))));
                    } catch (Exception e2) {
                        Toast.makeText(ctx, R.string.openGPError, Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    private static void showBuyDialog(final Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // Unlike the dialogs in Alerts, this one may be cancelled, which closes it without opening
        // anything.
        builder.setTitle(R.string.buyTitle).setMessage(R.string.buyText).setCancelable(true)
                .setPositiveButton(R.string.buy, new BuyListener(ctx))
                .setNegativeButton(R.string.link, new LinkListener(ctx));
        AlertDialog show = builder.create();
        show.show();
    }
}
