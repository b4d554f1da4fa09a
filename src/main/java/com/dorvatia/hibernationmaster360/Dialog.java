/*
 * Shows two MaterialDialog popups: a launch-counting rating prompt and a support dialog with store
 * and email links. Both keep their dialog in a static field so the click listeners, created before
 * the dialog is assigned, can dismiss it later. The rating prompt's progress lives in the
 * dialogCount preference, which the listeners set to 333 so that later calls show nothing.
 */
package com.dorvatia.hibernationmaster360;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import me.drakeet.materialdialog.MaterialDialog;

public class Dialog {

    /**
     * Replaced on every call that builds a dialog; the listeners dismiss whichever instance is
     * current.
     */
    private static MaterialDialog rateDialog = null;
    private static MaterialDialog supportDialog = null;

    /* Counts launches and, after the third one, asks for a rating until answered (333 = answered) */
    public static void show(
            final Context context,
            final SharedPreferences prefs
    ) {
        int dialogCount = prefs.getInt("dialogCount", 0);
        // Counts 0, 1 and 2 only increment, so the prompt first appears on the fourth call, when
        // the stored value is 3.
        if (dialogCount < 3){
            if (dialogCount == 0) WorkHibernation.setFirstTime(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("dialogCount", dialogCount+1);
            // commit writes synchronously, so the new count is stored before the method returns.
            editor.commit();
        } else if (dialogCount != 333) {
            final String packageName = context.getPackageName();
            rateDialog = new MaterialDialog(context)
                    .setTitle(R.string.title)
                    .setMessage(R.string.text)
                    .setPositiveButton(R.string.yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The market: URI needs an app that handles it; if none does,
                                // startActivity throws and the web URL in the catch block is
                                // opened instead.
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("dialogCount", 333);
                                editor.commit();
                                rateDialog.dismiss();
                            } catch (ActivityNotFoundException anfe) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                            }
                        }
                    })
                    .setNegativeButton(R.string.no, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("dialogCount", 333);
                            editor.commit();
                            rateDialog.dismiss();
                        }
                    });
            rateDialog.show();
        }
    }

    public static void showSupportDialog(final Context context){
        // Inflated before the dialog is built so its thanks and problem views can be looked up and
        // wired after show.
        View view = View.inflate(context, R.layout.about_dia,null);
        supportDialog = new MaterialDialog(context)
                .setContentView(view)
                .setCanceledOnTouchOutside(true);
        supportDialog.show();

        TextView thanks = (TextView) view.findViewById(R.id.thanks);
        TextView problem = (TextView) view.findViewById(R.id.problem);
        thanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String packageName = context.getPackageName();
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    supportDialog.dismiss();
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
        problem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps, and the
                // subject is prefilled.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","support@mail.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Hibernate My Android PROBLEM");
                context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
                supportDialog.dismiss();
            }
        });
    }
}
