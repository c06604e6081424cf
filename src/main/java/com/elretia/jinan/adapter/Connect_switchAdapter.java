/*
 * Supplies spinner rows from a string-array resource. The constructor loads the array once;
 * getCount, getItem and getView then read it by position, and getItemId returns the position
 * itself, so the selected position is the value callers store.
 */
package com.elretia.jinan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elretia.jinan.R;

/**
 * 联系人类型下拉框，位置即保存的联系人类型（R.array.connectType）
 */
public class Connect_switchAdapter extends BaseAdapter {
    private Context context;
    private String[] connectTypes;

    public Connect_switchAdapter(Context context) {
        this(context, R.array.connectType);
    }

    /** 同样的下拉框，换一组选项 */
    protected Connect_switchAdapter(Context context, int arrayId) {
        this.context = context;
        // Subclasses pass another array id here, and every position indexes into the array loaded
        // at this point.
        connectTypes = context.getResources().getStringArray(arrayId);
    }

    @Override
    public int getCount() {
        return connectTypes.length;
    }

    @Override
    public Object getItem(int position) {
        return connectTypes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused and only its text is reset; BaseAdapter's default
        // drop-down view also comes from this method, so list rows and the selected row look
        // alike.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.spinner_item_text);
        textView.setText(connectTypes[position]);
        return convertView;
    }
}
