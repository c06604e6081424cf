/*
 * Builds one clickable row per JourneyBean: an icon chosen by the bean's category, the city name
 * joined to the title, and a click that opens JournerDetailActivity with the journey id. It is not
 * an Adapter; the caller asks for each row by index through getView, which inflates a new view on
 * every call and keeps none.
 */
package com.elretia.jinan.calendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetor.list.db.CityDao;
import com.eltetor.list.main.CityModel;
import com.elretia.commonlibrary.utils.HelperPicture;
import com.elretia.jinan.R;
import com.elretia.jinan.activity.JournerDetailActivity;
import com.elretia.jinan.bean.JourneyBean;
import com.elretia.jinan.util.LocalConstant;

import java.util.ArrayList;
import java.util.List;

public class CalendarXingChengList {
    private Context context;
    private List<JourneyBean> journeyModes = new ArrayList<JourneyBean>();

    public CalendarXingChengList(Context context, List<JourneyBean> journeyModes) {
        this.context = context;
        // The caller's list is held by reference and replaces the empty list from the field
        // initializer, so later changes to it show up in getView.
        this.journeyModes = journeyModes;
    }

    public View getView(int position) {

        View convertView = LayoutInflater.from(context).inflate(R.layout.journer_list_item, null);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image_style);
        TextView content = (TextView) convertView.findViewById(R.id.content);
        TextView view = (TextView) convertView.findViewById(R.id.detail);
        JourneyBean mode = journeyModes.get(position);
        if (mode.getCat() != null) {
            // cat must be a numeric string that is a valid index into LocalConstant.images; a null
            // cat leaves the icon as the layout defines it.
            int typeImagePosition = Integer.parseInt(mode.getCat());
            // Category 0 means no icon, so the view is hidden and its bitmap cleared.
            if (typeImagePosition == 0) {
                imageView.setVisibility(View.GONE);
                imageView.setImageBitmap(null);
            } else {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(getTypeImage(LocalConstant.images[typeImagePosition]));
            }
        }
        CityModel cityModel = CityDao.getInstance().getCityName(mode.getCity());
        // If the city is unknown the content text stays as inflated; otherwise it reads the city
        // name, a plus sign and the title.
        if (cityModel != null) {
            String text = cityModel.city;
            content.setText(text + "+" + mode.getTitle());
        }

        convertView.setOnClickListener(new MyDetail(mode));
        return convertView;
    }

    private class MyDetail implements View.OnClickListener {
        JourneyBean mode;

        public MyDetail(JourneyBean mode) {
            this.mode = mode;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, JournerDetailActivity.class);
            // The journey id travels under the extra key uuid.
            intent.putExtra("uuid", mode.getId().toString());
            context.startActivity(intent);

        }

    }

    class Holder {

    }

    /**
     * Loads the PNG named after the type from the types folder of the app assets.
     */
    private Bitmap getTypeImage(String type) {
        return HelperPicture.getAssertImage(context, "types/" + type + ".png");
    }

}
