/*
 * Adapter for ListItem rows in which the prefix of each item's text picks one of five layouts:
 * divider, CPU, settings and hibernation views built by helper classes, and a plain item for
 * anything else. A ListViewHolder is kept as each view's tag and also handed to the item.
 */
package com.dorvatia.hibernationmaster360;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapter extends ArrayAdapter<ListItem> {

    private Context context;
    private ArrayList<ListItem> listItems;

    public ListAdapter(Context context, int textViewResourceId, ArrayList<ListItem> listItems) {
        super(context, textViewResourceId, listItems);

        this.listItems = listItems;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {

        ListItem listItem = listItems.get(position);

        // Prefixes are tested in order and the first match wins; for example text cpu_load gives
        // type 1, while text matching no prefix gives 4.
        return listItem.getText().toString().startsWith("divider") ? 0 :
                listItem.getText().toString().startsWith("cpu") ? 1 :
                        listItem.getText().toString().startsWith("settings") ? 2 :
                                listItem.getText().toString().startsWith("hibernate") ? 3 : 4;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListViewHolder holder;
        int type = getItemViewType(position);
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ListItem listItem = listItems.get(position);

        // Only new views are built; a recycled view of the same type keeps its holder in the tag.
        if (convertView == null) {

            switch (type) {
                case 0:
                    convertView = vi.inflate(R.layout.list_divider, null);
                    break;
                case 1:
                    convertView = viewCPU.getCpuView(vi, context);
                    break;
                case 2:
                    convertView = viewSettings.getSettingsView(vi, context);
                    break;
                case 3:
                    convertView = viewHibernation.getView(vi, context);
                    break;
                default:
                    convertView = vi.inflate(R.layout.fragment_list_item, null);
                    break;
            }

            // Every one of the five layouts must hold a text view, since setGravity is called on
            // it regardless of type.
            RelativeLayout textViewWrap = (RelativeLayout) convertView.findViewById(R.id.text_wrap);
            TextView textView = (TextView) convertView.findViewById(R.id.text);
            textView.setGravity(Gravity.CENTER);
            holder = new ListViewHolder(textView);
            holder.setViewWrap(textViewWrap);

        } else {
            holder = (ListViewHolder) convertView.getTag();
        }

        // Since type 0 means the text starts with divider, this hides the text view on every
        // non-divider row.
        if (!listItem.getText().toString().startsWith("divider") || type != 0) {
            holder.getTextView().setVisibility(View.GONE);
        }

        convertView.setTag(holder);
        // Stores the holder on the item so the item refers to the row currently showing it.
        listItem.setHolder(holder);
        return convertView;
    }
}
