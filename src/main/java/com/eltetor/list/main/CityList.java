/*
 * Lets the user pick a city from a searchable list. onCreate first has DBManager put the database
 * file in place, then fills the list from CityDao and refreshes it on every change to the search
 * text. Each refresh swaps in a new list from the DAO and notifies the adapter. The adapter and
 * the click handler both read the activity's cities field, so they index the same rows. Tapping a
 * row returns it to the caller and finishes the activity.
 */
package com.eltetor.list.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elretia.jinan.R;
import com.eltetor.list.db.CityDao;
import com.eltetor.list.db.DBManager;

import java.util.ArrayList;

/**
 * 城市选择：按拼音首字母列出 china_city_name.db 中的城市，可按城市名、省份或拼音首字母查找。
 * 选中后以结果码 1001 返回，带 "city"（城市名）和 "cityBean"（CityModel）。
 */
public class CityList extends Activity {

    public static final int RESULT_CITY = 1001;

    private CityDao cityDao;
    private ArrayList<CityModel> cities = new ArrayList<CityModel>();
    private CityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);

        // 保证城市库已拷贝到 DBManager.DB_PATH
        DBManager dbManager = new DBManager(this);
        // Opening triggers the one-time copy and sets DB_PATH. The handle is closed right away
        // because only the file is needed here.
        dbManager.openDateBase();
        dbManager.closeDatabase();
        cityDao = CityDao.getInstance();

        ListView listView = (ListView) findViewById(R.id.city_list_view);
        adapter = new CityAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list shown at tap time, the same one the adapter draws.
                CityModel model = cities.get(position);
                Intent data = new Intent();
                data.putExtra("city", model.city);
                data.putExtra("cityBean", model);
                // This is a custom result code, not RESULT_OK, so callers must check for
                // RESULT_CITY.
                setResult(RESULT_CITY, data);
                finish();
            }
        });

        EditText search = (EditText) findViewById(R.id.city_list_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so input of only spaces lists every city again.
                showCities(s.toString().trim());
            }
        });
        // The first fill uses an empty keyword and so shows all cities.
        showCities("");
    }

    /**
     * 关键字为空时列出全部城市，否则按省份、拼音首字母或城市名查找
     */
    private void showCities(String keyWord) {
        // The field is replaced, not edited in place, so the adapter must be notified afterwards.
        cities = keyWord.length() == 0 ? cityDao.getCityNames() : cityDao.getQuerybyConditions(keyWord);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the activity's cities field directly, so it always draws the latest search result.
     */
    class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // Rows are recycled, so both branches below set the letter's visibility
                // explicitly.
                view = LayoutInflater.from(CityList.this).inflate(R.layout.city_list_item, parent, false);
            }
            TextView letter = (TextView) view.findViewById(R.id.city_list_item_letter);
            TextView name = (TextView) view.findViewById(R.id.city_list_item_name);
            TextView province = (TextView) view.findViewById(R.id.city_list_item_province);
            CityModel model = cities.get(position);
            // 每组首字母相同的城市只在第一行显示字母标题
            String first = model.nameSort.substring(0, 1);
            if (position == 0 || !cities.get(position - 1).nameSort.startsWith(first)) {
                letter.setText(first);
                letter.setVisibility(View.VISIBLE);
            } else {
                letter.setVisibility(View.GONE);
            }
            name.setText(model.city);
            province.setText(model.province);
            return view;
        }
    }
}
