/*
 * Adapts a string array for a spinner-style dropdown in which the first entry is hidden from the
 * popup and the closed control shows no text.
 */
package com.home.qori.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class DropdownMenuAdapter extends ArrayAdapter<String> {

    private Context context;

    public DropdownMenuAdapter(Context context, int resource, String[] items) {
        super(context, resource, items);
        this.context = context;
    }

     @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view ;
        // Position 0 becomes a zero-height, gone view. Other rows are built with a null
        // convertView, so that hidden view is never reused.
        if(position==0){
            TextView tv = new TextView(getContext());
            tv.setHeight(0);
            tv.setVisibility(View.GONE);
            view = tv;
        } else {
            view = super.getDropDownView(position, null, parent);
        }
        parent.setVerticalScrollBarEnabled(false);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        // Clears the selected text so the closed view stays blank.
        textView.setText("");

        return view;
    }
}
