/*
 * Lists every installed app, user apps first and system apps second, under two divider rows, so
 * each can be toggled through ListActivityAdapter. The package scan runs in an AsyncTask off the
 * UI thread; its result goes into a static list that onPostExecute binds to the ListView before
 * hiding the progress bar. The activity also offers a restart button and loads a banner ad.
 */
package com.dorvatia.hibernationmaster360;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class ListActivity extends Activity {

    public ListActivityAdapter listAdapter;
    private SharedPreferences prefs;
    private ListView listView;
    /**
     * Static; written by the background task and read in onPostExecute, which runs only after
     * doInBackground returns.
     */
    private static ArrayList<Apps> apps;
    private ProgressBar bar;


    /**
     * Scans the installed applications twice, once per FLAG_SYSTEM value, so user apps come before
     * system apps; for example two user apps and three system apps give seven entries, counting
     * both dividers.
     */
    public static ArrayList<Apps> getApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ArrayList<Apps> apps = new ArrayList<Apps>();
        List<ApplicationInfo> applications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        // Divider entries carry the my_divider prefix, an empty package name and no icon; the
        // adapter recognises them by the prefix and strips it for display.
        apps.add(new Apps("my_divider" +
                context.getResources().getString(R.string.instal_apps), "", null));
        for (ApplicationInfo ai : applications) {
            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // One package name is left out of the user apps; system apps are not filtered.
                if (!ai.packageName.equals("com.root.battery.saver.sleep.hibernation"))
                    apps.add(new Apps(ai.loadLabel(packageManager) + "", ai.packageName, ai.loadIcon(packageManager)));
            }
        }
        apps.add(new Apps("my_divider" +
                context.getResources().getString(R.string.system_apps), "", null));
        for (ApplicationInfo ai : applications) {
            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                apps.add(new Apps(ai.loadLabel(packageManager) + "", ai.packageName, ai.loadIcon(packageManager)));
            }
        }
        return apps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        this.prefs = this.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        listView = (ListView) findViewById(R.id.list);
        bar = (ProgressBar) findViewById(R.id.marker_progress);
        new CheckForApps().execute("");
        Button btnSetting = (Button) findViewById(R.id.button);

        // Restarts the app: schedules MainActivity and kills the process
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on MainActivity.mActivity being set; FLAG_CANCEL_CURRENT replaces any
                // earlier pending intent with the same request code.
                Intent mStartActivity = new Intent(MainActivity.mActivity.getBaseContext(),
                        MainActivity.class);
                PendingIntent mPendingIntent = PendingIntent.getActivity(MainActivity.mActivity.getBaseContext(),
                        123456, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) MainActivity.mActivity.getBaseContext().getSystemService(ALARM_SERVICE);
                // The alarm fires 100 ms later, after System.exit has ended this process, and
                // launches MainActivity again.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                System.exit(0);
            }
        });
        AdView mAdView = (AdView) findViewById(R.id.adView);

        // The emulator is registered as a test device so it receives test ads.
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        mAdView.loadAd(adRequest);
    }

    private class CheckForApps extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            apps = getApps(ListActivity.this);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            listAdapter = new ListActivityAdapter(ListActivity.this, R.layout.main_item, apps);
            listView.setAdapter(listAdapter);
            bar.setVisibility(View.GONE);
        }
    }
}
