/*
 * The same spinner as Connect_switchAdapter, filled from the traffic-types array instead of the
 * contact types.
 */
package com.elretia.jinan.adapter;

import android.content.Context;

import com.elretia.jinan.R;

/**
 * 交通方式下拉框，位置 + 1 即保存的交通类型（R.array.trafficTypes）
 */
public class TrafficTypeAdapter extends Connect_switchAdapter {

    public TrafficTypeAdapter(Context context) {
        super(context, R.array.trafficTypes);
    }
}
