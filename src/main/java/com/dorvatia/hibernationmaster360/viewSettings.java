/*
 * Builds the settings panel of four toggle buttons and keeps their icons and a score matched to
 * boolean keys in SharedPreferences. getSettingsView inflates the layout, stores the views in
 * static fields, attaches click handlers and ends by calling update. Each handler asks
 * checkMaximum whether the change is allowed, flips its key, commits it and calls update again.
 * update redraws every icon from the stored keys, sets the public opt value from the share of
 * enabled keys and then calls MainActivity.updatePercent(). A tappable header switches between a
 * 17-character summary and the full description, styled with size and italic spans for some
 * display languages.
 */
package com.dorvatia.hibernationmaster360;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Holds all state in static fields, so the click handlers and update always act on the views from
 * the most recent getSettingsView call.
 */
public class viewSettings
{

    /**
     * Assigned on each inflation and read by update, so update must not run before getSettingsView
     * has assigned them.
     */
    private static ImageButton wifiButton, bluetoothButton, dataButton, syncButton;
    private static TextView title, text1, data;
    private RelativeLayout textViewWrap1;
    private static SharedPreferences prefs;
    private static ListViewHolder holder;

    /**
     * Written only by update, as an integer from 0 to 33.
     */
    public static int opt = 0;
    private boolean istogle;
    /**
     * True while the header shows the full description. It is reset to false on each inflation so
     * the flag matches the down arrow drawn then.
     */
    private static boolean isvisiblesett = false;

    /**
     * Returns true to block a toggle. istoggled is the key's current value, so switching a setting
     * off is never blocked. Switching one on is refused, after MainActivity.cannotToggle shows its
     * response, when the value returned by MainActivity.updatePercent() plus 8 would exceed
     * MainActivity.MAX.
     */
    private static boolean checkMaximum(boolean istoggled, Context context) {
        if (!istoggled && (MainActivity.updatePercent() + 8 > MainActivity.MAX))
        {
            MainActivity.cannotToggle(context);
            return true;
        }
        return false;
    }
    public static View getSettingsView(LayoutInflater inflateSett, final Context context) {
        // All four toggle keys live in this file.
        prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // Inflated with no parent, so the caller decides where the returned view is attached.
        View inf = inflateSett.inflate(R.layout.button_settings, null);

        wifiButton = (ImageButton) inf.findViewById(R.id.b1);
        bluetoothButton = (ImageButton) inf.findViewById(R.id.b2);
        dataButton = (ImageButton) inf.findViewById(R.id.b3);
        syncButton = (ImageButton) inf.findViewById(R.id.b4);
        title = (TextView) inf.findViewById(R.id.header);
        title.setTypeface(Typeface.createFromAsset(context.getAssets(),
                "fonts/RobotoCondensed-Bold.ttf"));
        title.setText("SETTINGS HIBERNATION LOCK");
        data = (TextView) inf.findViewById(R.id.data);

        // On API 21 and above the data toggle and its label are hidden. update still reads and
        // counts the Sdata key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            dataButton.setVisibility(View.GONE);
            data.setVisibility(View.GONE);
        }

        wifiButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              // Passes the value before the flip, so checkMaximum
                                              // can tell an on-switch from an off-switch.
                                              if (checkMaximum(prefs.getBoolean("Swifi", false), context))
                                                  return;
                                              SharedPreferences.Editor prefed = prefs.edit();
                                              prefed.putBoolean("Swifi", !prefs.getBoolean("Swifi", false));
                                              // commit writes synchronously, so update reads the
                                              // flipped value when it redraws the icon and
                                              // recounts.
                                              prefed.commit();
                                              viewSettings.update(prefs, context);
                                          }
                                      }
        );
        // Same flow as the wifi handler, for the Sbt key.
        bluetoothButton.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View view) {
                                                   if (checkMaximum(prefs.getBoolean("Sbt", false), context))
                                                       return;
                                                   SharedPreferences.Editor prefed = prefs.edit();
                                                   prefed.putBoolean("Sbt", !prefs.getBoolean("Sbt", false));
                                                   prefed.commit();
                                                   viewSettings
                                                           .update(prefs, context);
                                               }
                                           }
        );
        // Same flow for the Sdata key. It can only be clicked below API 21, because the button is
        // hidden from API 21 on.
        dataButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              if (checkMaximum(prefs.getBoolean("Sdata", false), context))
                                                  return;
                                              SharedPreferences.Editor prefed = prefs.edit();
                                              prefed.putBoolean("Sdata", !prefs.getBoolean("Sdata", false));
                                              prefed.commit();
                                              viewSettings
                                                      .update(
                                                              prefs,
                                                              context);
                                          }
                                      }
        );

        // Same flow for the Ssync key.
        syncButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              if (checkMaximum(prefs.getBoolean("Ssync", false), context))
                                                  return;
                                              SharedPreferences.Editor prefed = prefs.edit();
                                              prefed.putBoolean("Ssync", !prefs.getBoolean("Ssync", false));
                                              prefed.commit();
                                              viewSettings.update(prefs, context);
                                          }
                                      }
        );

        RelativeLayout wrapper1 = (RelativeLayout) inf
                .findViewById(R.id.rl);
        text1 = (TextView) inf.findViewById(R.id.tt);
        // The holder wraps the header text view and its surrounding layout. The handler below
        // talks to text1 directly.
        holder = new ListViewHolder(text1);
        holder.setViewWrap(wrapper1);

        String[] headers = context.getResources().getStringArray(
                R.array.array);
        // Item 8 of R.array.array must exist and have at least 17 characters, or substring throws.
        // The collapsed summary is always its first 17 characters.
        SpannableString str1 = new SpannableString(headers[8].substring(0,
                17));
        str1.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
        holder.getTextView().setText(str1);
        text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down, 0, 0, 0);
        // Starts collapsed so the first tap takes the expand branch.
        isvisiblesett = false;

        // Toggles between the short header and the full, language-styled description
        text1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Collapse branch: rebuilds the 17-character summary and switches the arrow to
                // down.
                if (isvisiblesett) {

                    String[] headers = context.getResources().getStringArray(
                            R.array.array);
                    String shortString = headers[8].substring(0,
                            17);
                    SpannableString str1 = new SpannableString(
                            shortString);
                    str1.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
                    text1.setText(str1);
                    text1.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.down, 0, 0, 0);
                    isvisiblesett = false;

                } else {

                    String[] headers = context.getResources().getStringArray(
                            R.array.array);
                    // Expand branch: shows the whole string. Spans are added only when the display
                    // language name matches one of the names below. Otherwise the full text
                    // appears unstyled.
                    SpannableString str1 = new SpannableString(headers[8]);
                    // Every range is a fixed character offset into that language's string. If the
                    // text changes, these numbers must change too, or setSpan throws when an end
                    // passes the string length.
                    if (Locale.getDefault().getDisplayLanguage()
                            .equalsIgnoreCase("english")) {
                        str1.setSpan(new RelativeSizeSpan(1f), 0,
                                17, 0);
                        str1.setSpan(new RelativeSizeSpan(0.93f), 18,
                                135, 0);
                        str1.setSpan(new RelativeSizeSpan(0.87f), 135,
                                str1.length() - 1, 0);
                        str1.setSpan(new StyleSpan(Typeface.ITALIC), 135, str1.length() - 1, 0);

                    }
                    if (Locale.getDefault().getDisplayLanguage()
                            .equalsIgnoreCase("portuguese")) {
                        str1.setSpan(new RelativeSizeSpan(1f), 0, 17,
                                0);
                        str1.setSpan(new RelativeSizeSpan(0.93f), 18,
                                125, 0);
                        str1.setSpan(new RelativeSizeSpan(0.87f), 126,
                                str1.length() - 1, 0);
                        // Unlike the other branches, the italic span starts at 161 while the
                        // smaller size starts at 126.
                        str1.setSpan(new StyleSpan(Typeface.ITALIC), 161, str1.length() - 1, 0);

                    }
                    if (Locale.getDefault().getDisplayLanguage()
                            .equalsIgnoreCase("italian")) {
                        str1.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
                        str1.setSpan(new RelativeSizeSpan(0.93f), 18,
                                152, 0);
                        str1.setSpan(new RelativeSizeSpan(0.87f), 152,
                                str1.length() - 1, 0);
                        str1.setSpan(new StyleSpan(Typeface.ITALIC), 152, str1.length() - 1, 0);

                    }
                    if (Locale.getDefault().getDisplayLanguage()
                            .equalsIgnoreCase("spanish")) {
                        str1.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
                        str1.setSpan(new RelativeSizeSpan(0.93f), 18,
                                139, 0);
                        str1.setSpan(new RelativeSizeSpan(0.87f), 140,
                                str1.length() - 1, 0);
                        str1.setSpan(new StyleSpan(Typeface.ITALIC), 140, str1.length() - 1, 0);

                    }
                    if (Locale.getDefault().getDisplayLanguage()
                            .equalsIgnoreCase("Russian")) {
                        str1.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
                        str1.setSpan(new RelativeSizeSpan(0.93f), 18,
                                160, 0);
                        str1.setSpan(new RelativeSizeSpan(0.87f), 161,
                                str1.length() - 1, 0);
                        str1.setSpan(new StyleSpan(Typeface.ITALIC), 161, str1.length() - 1, 0);

                    }
                    // The German header span covers 20 characters, not 17, though the collapsed
                    // summary still cuts at 17.
                    if (Locale.getDefault().getDisplayLanguage()
                            .equalsIgnoreCase("german")) {
                        str1.setSpan(new RelativeSizeSpan(1f), 0, 20,
                                0);
                        str1.setSpan(new RelativeSizeSpan(0.93f), 21,
                                147, 0);
                        str1.setSpan(new RelativeSizeSpan(0.87f), 148,
                                str1.length() - 1, 0);
                        str1.setSpan(new StyleSpan(Typeface.ITALIC), 148, str1.length() - 1, 0);

                    }
                    // The arrow flips to up to match the expanded state recorded just after.
                    text1.setText(str1);
                    text1.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.up, 0, 0, 0);
                    isvisiblesett = true;
                }
            }


        });
        // Sets the initial icons and opt from the stored keys before the view is returned.
        update(prefs, context);
        return inf;
    }
    /**
     * Recomputes every icon and the counts from the stored keys, not from any single change, so
     * the display is correct whichever handler calls it.
     */
    private static void update(SharedPreferences prefs, Context context) {
        // The counts are floats so the division below is not integer division, which would give 0
        // for anything below all four.
        float countEnabled = 0;
        float countDisabled = 0;
        if (prefs.getBoolean("Swifi", false)) {
            wifiButton.setImageResource(R.drawable.wifi_on);
            countEnabled++;
        } else {
            wifiButton.setImageResource(R.drawable.wifi_off);
            countDisabled++;
        }
        if (prefs.getBoolean("Sbt", false)) {
            bluetoothButton.setImageResource(R.drawable.bt_on);
            countEnabled++;
        } else {
            bluetoothButton.setImageResource(R.drawable.bt_off);
            countDisabled++;
        }

        // Counted whatever the data button's visibility, so the total is always 4.
        if (prefs.getBoolean("Sdata", false)) {
            dataButton.setImageResource(R.drawable.data_on);
            countEnabled++;
        } else {
            dataButton.setImageResource(R.drawable.data_off);
            countDisabled++;
        }

        if (prefs.getBoolean("Ssync", false)) {
            syncButton.setImageResource(R.drawable.sync_on);
            countEnabled++;
        } else {
            syncButton.setImageResource(R.drawable.sync_off);
            countDisabled++;
        }
        // Share of enabled settings, scaled to a maximum of 33
        opt = (int)(33f*(countEnabled/(countDisabled+countEnabled)));
        // Called after opt is assigned, so MainActivity sees the new value if it reads opt.
        MainActivity.updatePercent();
    }
}
