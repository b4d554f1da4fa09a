/*
 * Builds a paged panel that lists the apps flagged as selected, four per page, each with an icon,
 * a label and an on/off toggle whose state is kept in the "prefs" SharedPreferences under the bare
 * package name. getView fills the static fields (prefs, apps, offset, widget references) and wires
 * the listeners, so it must run before any listener or update touches them. Page buttons, the
 * initial build and any toggle that checkMaximum allows all end in update, which redraws the
 * current page and recomputes opt through setOpt. A collapsible description line switches between
 * a short header and a full text styled per display language.
 */
package com.dorvatia.hibernationmaster360;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class viewHibernation {
    private RelativeLayout textViewWrap2;
    private static ListViewHolder holder;
    private static TextView text2;
    /**
     * Set only by setOpt from the number of enabled listed apps: 8 per enabled app below five (0,
     * 8, 16, 24, 32), and 33 for five or more or when every listed app is enabled.
     */
    public static int opt = 0;
    /**
     * Whether the description text is expanded; getView resets it to false together with the
     * collapsed text and down arrow.
     */
    private static boolean isvisiblehib = false;

    /**
     * Returns true, after calling MainActivity.cannotToggle, when a toggle must be refused; state
     * is the app's current stored flag, so only an off-to-on switch can be refused. Reads the
     * static apps and prefs, so getView must have run first.
     */
    private static boolean checkMaximum(boolean state, Context context){
        // Counts the enabled apps, then holds this check's increment.
        int increment=0;
        Iterator<Apps> iterator = apps.iterator(); // Iterating through the arraylist
        while (iterator.hasNext()) {
            Apps curr = iterator.next();
            boolean enabled = prefs.getBoolean(curr.packageName, false);
            if (enabled){
                increment++;
            }
        }

        // Maps the enabled count to the increment: more than three enabled adds 0, three or fewer
        // adds 8.
        if (increment>3)
            increment=0;
        else
            increment=8;

        // Example: with two apps enabled the increment is 8; if updatePercent returns 95 and MAX
        // is 100, then 103 > 100 and the switch is refused.
        if ((!state) && ((increment+MainActivity.updatePercent()>MainActivity.MAX))) {
            MainActivity.cannotToggle(context);
            return true;
        }
        return false;
    }

    /**
     * Keeps each installed package whose "<package>selector" flag is true; that key is separate
     * from the on/off flag stored under the bare package name. The order follows what
     * getInstalledApplications returns.
     */
    private static List<String> getApps(Context context){
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        PackageManager packageManager = context.getPackageManager();

        List<String> apps = new ArrayList<String>();
        for (ApplicationInfo packageInfo : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
            boolean selected = prefs.getBoolean(packageInfo.packageName + "selector", false);
                if (selected)
                    apps.add(packageInfo.packageName);
        }
        return apps;
    }

    /**
     * Counts enabled apps and derives opt. Examples: 3 of 10 enabled gives 24; 6 enabled gives 33;
     * 2 of 2 enabled gives 33 because the all-enabled rule overrides the per-app step. update
     * calls this only when apps is non-empty.
     */
    private static void setOpt(){
        int enabledCount = 0;
        Iterator<Apps> iterator = apps.iterator(); // Iterating through the arraylist
        while (iterator.hasNext()) {
            Apps curr = iterator.next();
            boolean enabled = prefs.getBoolean(curr.packageName, false);
            if (enabled){
                enabledCount++;
            }
        }
        if (enabledCount<5){
            opt=enabledCount*8;
        }
        else{
            opt=33;
        }
        if (enabledCount==apps.size())
            opt=33;

        // The returned value is not used here; only the call is made after opt changes.
        MainActivity.updatePercent();
    }

    /**
     * Index in apps of the first app on the current page; the paging listeners keep it a multiple
     * of 4.
     */
    private static int offset = 0;
    private static TextView title;

    private static ImageButton toggleButton1;

    private static SharedPreferences prefs;
    private static Button left, right;
    private static TextView currText, pomText, appLabel1, appLabel2, appLabel3, appLabel4;
    private static LinearLayout rowLayout1, rowLayout2, rowLayout3, rowLayout4;
    private static ImageView appIcon1, appIcon2, appIcon3, appIcon4;
    private static ImageButton toggleButton2;
    private static ImageButton toggleButton3;
    private static ImageButton toggleButton4;
    /**
     * Rebuilt from scratch on each getView call, holding a label, package name and icon per entry.
     */
    private static List<Apps> apps;

    public static View getView(LayoutInflater inflater, final Context context) {
        prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        PackageManager packageManager = context.getPackageManager();
        apps = new ArrayList<>();
        // Reset so a freshly built view always opens on the first page.
        offset = 0;
        for (String packageName : getApps(context)) {
            try {
                // A package that can no longer be found is logged and skipped, so apps can be
                // shorter than the list from getApps.
                apps.add(new Apps(packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString(), packageName, packageManager.getApplicationIcon(packageName)));

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        View v = inflater.inflate(R.layout.button_hibernation, null);
        rowLayout1 = (LinearLayout) v.findViewById(R.id.l1);
        rowLayout2 = (LinearLayout) v.findViewById(R.id.l2);
        rowLayout3 = (LinearLayout) v.findViewById(R.id.l3);
        rowLayout4 = (LinearLayout) v.findViewById(R.id.l4);
        appIcon1 = (ImageView) v.findViewById(R.id.iv1);
        appIcon2 = (ImageView) v.findViewById(R.id.iv2);
        appIcon3 = (ImageView) v.findViewById(R.id.iv3);
        appIcon4 = (ImageView) v.findViewById(R.id.iv4);
        currText = (TextView) v.findViewById(R.id.currText);
        pomText = (TextView) v.findViewById(R.id.pomText);
        appLabel1 = (TextView) v.findViewById(R.id.tv1);
        appLabel2 = (TextView) v.findViewById(R.id.tv2);
        appLabel3 = (TextView) v.findViewById(R.id.tv3);
        appLabel4 = (TextView) v.findViewById(R.id.tv4);
        toggleButton1 = (ImageButton) v.findViewById(R.id.b1);
        toggleButton2 = (ImageButton) v.findViewById(R.id.b2);
        toggleButton3 = (ImageButton) v.findViewById(R.id.b3);
        toggleButton4 = (ImageButton) v.findViewById(R.id.b4);
        title = (TextView) v.findViewById(R.id.header);
        title.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf"));
        title.setText("APPLICATIONS HIBERNATION LOCK");


        // Each of the four toggles acts on the app at offset plus its row index. The stored flag
        // is read before flipping and passed to checkMaximum; commit writes it synchronously so
        // the update that follows reads the new value. Rows past the end of apps are hidden by
        // update, so a click only reaches an existing entry.
        toggleButton1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!checkMaximum(prefs.getBoolean(apps.get(offset).packageName, false), context)) {
                    prefs.edit().putBoolean(apps.get(offset).packageName, !prefs.getBoolean(apps.get(offset).packageName, false)).commit();
                    update(prefs);
                }
            }
        });

        toggleButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!checkMaximum(prefs.getBoolean(apps.get(offset + 1).packageName, false), context)) {
                    prefs.edit().putBoolean(apps.get(offset + 1).packageName, !prefs.getBoolean(apps.get(offset + 1).packageName, false)).commit();
                    update(prefs);
                }
            }
        });

        toggleButton3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!checkMaximum(prefs.getBoolean(apps.get(offset + 2).packageName, false), context)) {
                    prefs.edit().putBoolean(apps.get(offset + 2).packageName, !prefs.getBoolean(apps.get(offset + 2).packageName, false)).commit();
                    update(prefs);
                }
            }
        });

        toggleButton4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!checkMaximum(prefs.getBoolean(apps.get(offset + 3).packageName, false), context)) {
                    prefs.edit().putBoolean(apps.get(offset + 3).packageName, !prefs.getBoolean(apps.get(offset + 3).packageName, false)).commit();
                    update(prefs);
                }
            }
        });

        Button settings = (Button) v.findViewById(R.id.settings);

        settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ListActivity.class);
                context.startActivity(intent);
            }
        });
        left = (Button) v.findViewById(R.id.left);
        right = (Button) v.findViewById(R.id.right);
        // Steps back one page and wraps to the last page from the first. Example with 9 apps: from
        // 0 it goes to -4, then to (9/4)*4 = 8, the page holding the ninth app. With 8 apps it
        // lands on 8, and since 8 % 4 == 0 it drops back to 4, the last full page.
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                offset -= 4;
                if (offset < 0) {
                    offset = (apps.size() / 4) * 4;
                    if (apps.size() % 4 == 0 && offset > 0) {
                        offset -= 4;
                    }
                }
                update(prefs);
            }
        });
        // Steps forward one page and wraps to 0 when no app exists at the new offset. Example with
        // 8 apps: from 4 it goes to 8, and 8 + 1 > 8, so it wraps to 0.
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                offset += 4;
                if (offset + 1 > apps.size()) {
                    offset = 0;
                }
                update(prefs);

            }

        });



        RelativeLayout textViewWrap = (RelativeLayout) v.findViewById(R.id.rl);
        text2 = (TextView)v.findViewById(R.id.tt);

        // The collapsed header is the first 17 characters of entry 5 of this array, so the array
        // needs at least six entries and that entry at least 17 characters, or substring throws.
        String[] texts = context.getResources().getStringArray(R.array.array);
        holder = new ListViewHolder(text2);

        holder.setViewWrap(textViewWrap);

        String shortText = texts[5].substring(0, 17);

        SpannableString message = new SpannableString(shortText);
        // A relative size of 1 over the whole short text keeps the header at normal size.
        message.setSpan(new RelativeSizeSpan(1), 0, 17, 0);
        holder.getTextView().setText(message);

        text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down, 0, 0, 0);
        isvisiblehib = false;

        // Toggles between the collapsed header and the full, locale-styled description
        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing rebuilds the same 17-character header that getView first showed and
                // restores the down arrow.
                if (isvisiblehib) {
                    String shortText = context.getResources().getStringArray(R.array.array)[5].substring(0, 17);

                    SpannableString message = new SpannableString(shortText);
                    message.setSpan(new RelativeSizeSpan(1), 0, 17, 0);
                    text2.setText(message);

                    text2.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.down, 0, 0, 0);
                    isvisiblehib = false;
                } else {
                    // Expanding shows the whole entry; spans are added only when the display
                    // language name matches one of the names below, otherwise the text appears
                    // unstyled.
                    String fullText = context.getResources().getStringArray(R.array.array)[5];

                    SpannableString message = new SpannableString(fullText);
                    // Each language branch applies three ranges: the header at normal size, a
                    // middle range at 0.93, and the rest up to one character before the end at
                    // 0.87 in italics. The boundary indices are fixed per translation, so editing
                    // a translation means updating its numbers, and a text shorter than the
                    // indices makes setSpan throw.
                    if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("english")) {
                        message.setSpan(new RelativeSizeSpan(1), 0, 17, 0);
                        message.setSpan(new RelativeSizeSpan(0.93f), 18, 93, 0);
                        message.setSpan(new RelativeSizeSpan(0.87f), 94, message.length() - 1, 0);
                        message.setSpan(new StyleSpan(Typeface.ITALIC), 94, message.length() - 1, 0);
                    }
                    if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("portuguese")) {
                        message.setSpan(new RelativeSizeSpan(1), 0, 17, 0);
                        message.setSpan(new RelativeSizeSpan(0.93f), 18, 106, 0);
                        message.setSpan(new RelativeSizeSpan(0.87f), 107, message.length() - 1, 0);
                        message.setSpan(new StyleSpan(Typeface.ITALIC), 107, message.length() - 1, 0);
                    }
                    if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("italian")) {
                        message.setSpan(new RelativeSizeSpan(1), 0, 17, 0);
                        message.setSpan(new RelativeSizeSpan(0.93f), 18, 90, 0);
                        message.setSpan(new RelativeSizeSpan(0.87f), 91, message.length() - 1, 0);
                        message.setSpan(new StyleSpan(Typeface.ITALIC), 91, message.length() - 1, 0);
                    }
                    if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("spanish")) {
                        message.setSpan(new RelativeSizeSpan(1), 0, 17, 0);
                        message.setSpan(new RelativeSizeSpan(0.93f), 18, 113, 0);
                        message.setSpan(new RelativeSizeSpan(0.87f), 114, message.length() - 1, 0);
                        message.setSpan(new StyleSpan(Typeface.ITALIC), 114, message.length() - 1, 0);
                    }
                    if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("Russian")) {
                        message.setSpan(new RelativeSizeSpan(1), 0, 17, 0);
                        message.setSpan(new RelativeSizeSpan(0.93f), 18, 160, 0);
                        message.setSpan(new RelativeSizeSpan(0.87f), 161, message.length() - 1, 0);
                        message.setSpan(new StyleSpan(Typeface.ITALIC), 161, message.length() - 1, 0);
                    }
                    // The German header range is 0 to 20 rather than 0 to 17, so its later ranges
                    // also start further in.
                    if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("german")) {
                        message.setSpan(new RelativeSizeSpan(1), 0, 20, 0);
                        message.setSpan(new RelativeSizeSpan(0.93f), 21, 114, 0);
                        message.setSpan(new RelativeSizeSpan(0.87f), 115, message.length() - 1, 0);
                        message.setSpan(new StyleSpan(Typeface.ITALIC), 115, message.length() - 1, 0);
                    }
                    text2.setText(message);
                    text2.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.up, 0, 0, 0);
                    // Marks the expanded state so the next click takes the collapse branch.
                    isvisiblehib = true;
                }
            }
        });


        // Draws the first page before the view is returned, so the rows show data without waiting
        // for a click.
        update(prefs);
        return v;
    }

    /**
     * Redraws the current page from apps, offset and the stored toggle flags. With no apps it
     * hides every row and both page buttons and shows a message instead of a page number.
     */
    private static void update(SharedPreferences prefs) {
        if (apps.size() == 0) {
            rowLayout1.setVisibility(View.GONE);
            rowLayout2.setVisibility(View.GONE);
            rowLayout3.setVisibility(View.GONE);
            rowLayout4.setVisibility(View.GONE);
            left.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
            currText.setText("");
            pomText.setText("You have no battery drainging apps. installed");
        } else {
            setOpt();
            // Page count rounds up. Example: 9 apps gives 9/4 + 1 = 3 pages; 8 apps gives 3,
            // reduced to 2 because 8 % 4 == 0.
            int count = apps.size() / 4 + 1;
            if (apps.size() % 4 == 0) {
                count--;
            }

            // Shows "page/total", for example offset 8 with 9 apps shows "3/3".
            currText.setText(offset / 4 + 1 + "/" + count);
            // Rows 2 to 4 are made visible first and then hidden again by the nested checks below,
            // so a partial page shows only a contiguous run of rows. Row 1 is never hidden in this
            // branch because offset always points at an existing app.
            rowLayout2.setVisibility(View.VISIBLE);
            rowLayout3.setVisibility(View.VISIBLE);
            rowLayout4.setVisibility(View.VISIBLE);
            appLabel1.setText(apps.get(offset).text);
            appIcon1.setImageDrawable(apps.get(offset).img);
            if (prefs.getBoolean(apps.get(offset).packageName, false)) {
                toggleButton1.setImageResource(R.drawable.toggle_on);
            }
            else {
                toggleButton1.setImageResource(R.drawable.toggle_off);
            }
            // Each nested check hides its own row and every later one. Example: 9 apps at offset
            // 8, where 9 > 8 hides rows 2 to 4 and leaves only the ninth app.
            if (offset + 1 > apps.size() - 1) {
                rowLayout2.setVisibility(View.GONE);
                rowLayout3.setVisibility(View.GONE);
                rowLayout4.setVisibility(View.GONE);
            } else {
                appLabel2.setText(apps.get(offset + 1).text);
                appIcon2.setImageDrawable(apps.get(offset + 1).img);
                if (prefs.getBoolean(apps.get(offset + 1).packageName, false)) {
                    toggleButton2.setImageResource(R.drawable.toggle_on);
                } else {
                    toggleButton2.setImageResource(R.drawable.toggle_off);
                }
                if (offset + 2 > apps.size() - 1) {
                    rowLayout3.setVisibility(View.GONE);
                    rowLayout4.setVisibility(View.GONE);
                } else {
                    appLabel3.setText(apps.get(offset + 2).text);
                    appIcon3.setImageDrawable(apps.get(offset + 2).img);
                    if (prefs.getBoolean(apps.get(offset + 2).packageName, false)) {
                        toggleButton3.setImageResource(R.drawable.toggle_on);
                    } else {
                        toggleButton3.setImageResource(R.drawable.toggle_off);
                    }
                    if (offset + 3 > apps.size() - 1) {
                        rowLayout4.setVisibility(View.GONE);
                    } else {
                        appLabel4.setText(apps.get(offset + 3).text);
                        appIcon4.setImageDrawable(apps.get(offset + 3).img);
                        if (prefs.getBoolean(apps.get(offset + 3).packageName, false)) {
                            toggleButton4.setImageResource(R.drawable.toggle_on);
                        } else {
                            toggleButton4.setImageResource(R.drawable.toggle_off);
                        }
                    }
                }
            }
        }
    }
}
