// Stand-in for the AppCoins SDK helper (named util, lowercase, as in the SDK): it looks the
// AppCoins wallet up among the installed packages and offers to install it; startPOA does nothing.
package com.appcoins;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class util {
    private static final String WALLET_PACKAGE = "com.appcoins.wallet";

    public static boolean hasWalletInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WALLET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // A framework dialog: the app calls this before super.onCreate of its AppCompatActivity.
    public static void showWalletInstallDialog(final Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("Install", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + WALLET_PACKAGE)));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + WALLET_PACKAGE)));
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static void startPOA(Application application, Activity activity) {
    }
}
