package com.dorvatia.hibernationmaster360;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Shows the CPU, settings and applications lock panels and the total of their opt values as a
 * percent. Each launch counts towards the rate dialog and starts the screen service.
 */
public class MainActivity extends Activity {

    public static Activity mActivity;
    // Each panel scales its opt to at most 33, so the total reads as a percent.
    public static final int MAX = 100;
    private static TextView percentText;

    public static int updatePercent() {
        int percent = viewCPU.opt + viewSettings.opt + viewHibernation.opt;
        if (percentText != null)
            percentText.setText(percent + "%");
        return percent;
    }

    public static void cannotToggle(Context context) {
        Toast.makeText(context, R.string.limit, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mActivity = this;
        percentText = (TextView) findViewById(R.id.percent);
        SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // The text prefix of each item picks its panel in ListAdapter.
        ArrayList<ListItem> listItems = new ArrayList<ListItem>();
        for (String text : new String[] {"cpu", "divider", "settings", "divider", "hibernate"})
            listItems.add(new ListItem(new SpannableString(text)));
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new ListAdapter(this, R.layout.fragment_list_item, listItems));

        Dialog.show(this, prefs);
        prefs.edit().putBoolean("app_running", true).commit();
        new Boot().onReceive(this, getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.about);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Dialog.showSupportDialog(this);
        return true;
    }
}
