/*
 * Binds the app list to rows with an on/off toggle per app and renders divider entries as section
 * headers. Toggle state is not kept in the Apps objects but in the prefs file under the package
 * name plus selector, so the adapter reads it on every bind and flips it on every click. Two view
 * types keep divider rows and app rows from recycling into each other.
 */
package com.dorvatia.hibernationmaster360;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListActivityAdapter extends ArrayAdapter<Apps> {

    private SharedPreferences prefs;
    private ArrayList<Apps> apps;

    public ListActivityAdapter(Context context, int textViewResourceId, ArrayList<Apps> apps){
        super(context, textViewResourceId, apps);
        this.apps = apps;
        prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public int getItemViewType(int position) {
        Apps item = getItem(position);
        // Dividers are type 0 and everything else, including entries with null text, is type 1;
        // this must agree with getViewTypeCount.
        return (item.text != null && item.text.startsWith("my_divider")) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A ViewHolder is built only when inflating; recycled views already carry one as their
        // tag, and ListView hands back only views of the same type.
        if (convertView == null) {
            holder = new ViewHolder();
            if (getItemViewType(position) == 0) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.main_item_divider, null);
            } else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.main_item, null );
            }
            holder.button = (ImageButton) convertView.findViewById(R.id.button);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.image = (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Apps item = apps.get(position);

        // App rows read the toggle state from prefs on each bind, so a stored change shows on the
        // next redraw.
        if (item.text != null && !item.text.startsWith("my_divider")) {
            holder.text.setText(item.text);
            if (item.img != null) {
                holder.image.setImageDrawable(item.img);
            }
            if (prefs.getBoolean(item.packageName+"selector", false)) {
                holder.button.setImageResource(R.drawable.on);
            } else {
                holder.button.setImageResource(R.drawable.off);
            }
        } else {
            holder.text.setText(item.text.replace("my_divider",""));
        }

        // The position is stored on the button because rows are rebound to other positions; the
        // listener reads it back at click time.
        holder.button.setTag(position);
        // Toggles the "<package>selector" flag for the clicked app
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                if (getItem(position).text != null && !getItem(position).text.startsWith("my_divider"))  {
                    SharedPreferences.Editor editor = prefs.edit();
                    // Writes the negation of the stored value, so a package with no entry goes
                    // from false to true on its first click.
                    editor.putBoolean(getItem(position).packageName+"selector", !prefs.getBoolean
                            (getItem(position).packageName + "selector", false));
                    editor.commit();

                    // Re-reads the just-committed value to choose the image, keeping the button in
                    // step with what was stored.
                    if (prefs.getBoolean(getItem(position).packageName+"selector", false)) {
                        ((ImageButton) v).setImageResource(R.drawable.on);
                    } else {
                        ((ImageButton) v).setImageResource(R.drawable.off);
                    }
                }
            }
        });

        return convertView;
    }

    static class ViewHolder {
        private ImageButton button;
        private TextView text;
        private ImageView image;
    }
}
