package com.brarivan.automaticclicker.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarivan.automaticclicker.R;
import com.brarivan.automaticclicker.model.PT_AppInfo;
import com.brarivan.automaticclicker.preference.PT_SharedPreference;

import java.util.List;

/**
 * One row an app, with a toggle that marks it for auto start. A mark is kept in both places that
 * PT_CheckRunningApplicationReceiver reads: the "myprefs" boolean under the package name, and the
 * PT_SharedPreference locked list.
 */
public class PT_ApplicationAdapter extends ArrayAdapter<PT_AppInfo> {
    private final int layout;
    private final SharedPreferences prefs;
    private final PT_SharedPreference sharedPreference = new PT_SharedPreference();

    public PT_ApplicationAdapter(Context context, int layout, List<PT_AppInfo> apps) {
        super(context, layout, apps);
        this.layout = layout;
        prefs = context.getSharedPreferences("myprefs", Context.MODE_PRIVATE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        final PT_AppInfo app = getItem(position);
        ((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(app.getIcon());
        ((TextView) row.findViewById(R.id.app_name)).setText(app.getName());
        final ImageView toggle = (ImageView) row.findViewById(R.id.toggle);
        toggle.setImageResource(prefs.getBoolean(app.getPackageName(), false) ? R.drawable.toggle_on : R.drawable.toggle_off);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean marked = !prefs.getBoolean(app.getPackageName(), false);
                prefs.edit().putBoolean(app.getPackageName(), marked).commit();
                if (marked) {
                    sharedPreference.addLocked(getContext(), app.getPackageName());
                } else {
                    sharedPreference.removeLocked(getContext(), app.getPackageName());
                }
                toggle.setImageResource(marked ? R.drawable.toggle_on : R.drawable.toggle_off);
            }
        });
        return row;
    }
}
