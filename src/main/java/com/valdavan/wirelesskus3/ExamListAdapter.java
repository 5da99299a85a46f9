/*
 * Adapts a list of string-resource names into exam rows, each showing the text that its name
 * resolves to in the app's string resources.
 */
package com.valdavan.wirelesskus3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ExamListAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;


    public ExamListAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public Object getItem(int position) {
        return items.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder hv;
        // A new row is inflated only when there is no recycled view. Reused rows carry their
        // ViewHolder in the view tag.
        if (view == null) {
            hv = new ViewHolder();
            view = View.inflate(context, R.layout.examination_view, null);
            hv.nameView = view.findViewById(R.id.examination_name);
            view.setTag(hv);
        } else {
            hv = (ViewHolder) view.getTag();
        }

        String str = items.get(position);

        // A name with no matching string resource gives id 0, and getString then throws
        // Resources.NotFoundException.
        int resId = context.getResources().getIdentifier(str, "string", context.getPackageName());
        hv.nameView.setText(context.getResources().getString(resId));

        return view;
    }


    public class ViewHolder {
        TextView nameView;
    }
}
