package com.elretia.jinan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elretia.jinan.R;

/**
 * 交通方式下拉框，位置 + 1 即保存的交通类型（R.array.trafficTypes）
 */
public class TrafficTypeAdapter extends BaseAdapter {
    private Context context;
    private String[] trafficTypes;

    public TrafficTypeAdapter(Context context) {
        this.context = context;
        trafficTypes = context.getResources().getStringArray(R.array.trafficTypes);
    }

    @Override
    public int getCount() {
        return trafficTypes.length;
    }

    @Override
    public Object getItem(int position) {
        return trafficTypes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.spinner_item_text);
        textView.setText(trafficTypes[position]);
        return convertView;
    }
}
