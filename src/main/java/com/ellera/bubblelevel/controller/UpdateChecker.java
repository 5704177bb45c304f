/*
 * Checks whether the store lists a newer version than the installed one and tells the user. The
 * constructor shows a non-cancellable progress dialog only for a manual check. doInBackground
 * fetches the store page with Jsoup and returns the own text of the eighth matched element, or
 * null on any failure. onPostExecute compares that text with the installed versionName through
 * isNewer, builds an AlertDialog, and then dismisses the progress dialog. A manual check reports
 * every outcome, while an automatic check shows a dialog only when isNewer returns true.
 */
package com.ellera.bubblelevel.controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ellera.bubblelevel.R;
import com.ellera.bubblelevel.utils.StatusBarUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class UpdateChecker extends AsyncTask<Void,String,String> {
    Context context;
    ProgressDialog progressDialog;
    /**
     * When false, the up-to-date and failure cases stay silent, and the update dialog gets an
     * extra neutral button.
     */
    boolean manualCheck;
    public UpdateChecker(Context context, boolean manualCheck
    ) {
        this.context = context;
        this.manualCheck = manualCheck;
        if(manualCheck) {
            try {
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("Checking for update");
                progressDialog.setIcon(R.drawable.icon);
                progressDialog.setMessage("Please wait...");
                // Because the dialog cannot be cancelled, it stays up until onPostExecute
                // dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    @Override
    protected String doInBackground(Void... params) {
        try {
            // Runs on AsyncTask's background thread and waits up to 30 seconds for the page. Any
            // exception, whether a timeout or fewer than eight matches for the selector, becomes a
            // null result.
            Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=en")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com").get();
            Elements element = document.select(".hAyfc .htlgb");

            // Index 7 is the eighth match; ownText leaves out the text of its child elements.
            return element.get(7).ownText();
        } catch (Exception e) {
            return null;
        }
    }
    @Override
    protected void onPostExecute(String onlineVersion) {
        super.onPostExecute(onlineVersion);

        // Null, empty and the literal "Varies with device" all count as no usable version and go
        // to the else branch.
        if (onlineVersion != null && !onlineVersion.isEmpty() && !onlineVersion.equals("Varies with device")) {
            try {
                boolean showAlert = false;
                String currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(R.drawable.icon);
                builder.setTitle(context.getString(R.string.app_name));

                if(!manualCheck) {
                    builder.setNeutralButton(R.string.update_not_question, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();
                        }
                    });
                }
                //compare current version of the app and the available version
                if (!isNewer(onlineVersion, currentVersion)) {
                    // isNewer returns false both for an equal and for an older online version, so
                    // both reach this up-to-date message, which only a manual check shows.
                    builder.setMessage(context.getString(R.string.update_lastet));
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    if(manualCheck)
                        showAlert = true;
                } else {
                    // The update dialog is shown for either kind of check. Its negative button
                    // opens this package's store page, and its positive button only dismisses.
                    showAlert = true;


                    builder.setMessage(context.getString(R.string.update_new));
                    builder.setNegativeButton(R.string.update_now, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    StatusBarUtils.openStorePage(context, context.getPackageName());
                                    dialog.dismiss();
                                }
                            }
                    );
                    builder.setPositiveButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }
                    );
                }


                if(showAlert) {
                    builder.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // A failed or unusable fetch is reported only for a manual check.
            if(manualCheck) {
                Toast.makeText(context, context.getString(R.string.check_new_version), Toast.LENGTH_SHORT).show();
            }
        }

        try {
            // This runs after every branch, including a caught exception, so the manual check's
            // progress dialog is always closed once the result arrives.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** Compares the dotted versions number by number; a missing number counts as 0. */
    private static boolean isNewer(String onlineVersion, String currentVersion) {
        // Each part has its non-digits stripped and gets a "0" prefix, so an empty part parses as
        // 0. For example, "1.10" against "1.9.2" gives 1=1, then 10>9 returns true; "2.0" against
        // "2" reaches the end and returns false. A part longer than an int can hold throws
        // NumberFormatException, and onPostExecute's catch absorbs it, so no dialog appears.
        String[] online = onlineVersion.split("\\."), current = currentVersion.split("\\.");
        for (int i = 0; i < Math.max(online.length, current.length); i++) {
            int onlinePart = i < online.length ? Integer.parseInt("0" + online[i].replaceAll("\\D", "")) : 0;
            int currentPart = i < current.length ? Integer.parseInt("0" + current[i].replaceAll("\\D", "")) : 0;
            if (onlinePart != currentPart) {
                return onlinePart > currentPart;
            }
        }
        return false;
    }
}
