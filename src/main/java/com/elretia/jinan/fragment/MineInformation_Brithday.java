/*
 * Edits the user's birthday. On view creation the stored birthday is put into a text field and a
 * DatePicker is set to it, or to today when none is stored. Picking a date rewrites the text
 * field. The host activity calls onActivityInteraction to collect encoded request fields, which is
 * null when the field is empty, and later passes the server result to dealInFragment.
 * dealInFragment saves the birthday into the user info on status "1". birthdayValue carries the
 * submitted text between the two calls, so onActivityInteraction must run before dealInFragment.
 */
package com.elretia.jinan.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import com.elretia.commonlibrary.utils.DeviceUtil;
import com.elretia.commonlibrary.utils.StringUtils;
import com.elretia.commonlibrary.utils.TimeUtil;
import com.elretia.jinan.R;
import com.elretia.jinan.bean.ResultMessage;
import com.elretia.commonlibrary.safety.Des3Encrypt;

import hirondelle.date4j.DateTime;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MineInformation_Brithday extends ParentFragment implements OnActivityInteractionListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;
    /**
     * Text captured by onActivityInteraction and written into the user info by dealInFragment, so
     * the saved value matches what was submitted.
     */
    private String birthdayValue;
    private EditText brithdayView;
    private DatePicker datePicker;
    /**
     * Holds the picker's date. It starts at the current time and is overwritten by the stored
     * birthday when one parses.
     */
    private Calendar calendar;


    public MineInformation_Brithday() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MineInformation_Brithday.
     */
    public static MineInformation_Brithday newInstance(String param1, String param2) {
        MineInformation_Brithday fragment = new MineInformation_Brithday();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_mine_information__brithday, container, false);
        brithdayView = (EditText) parentView.findViewById(R.id.mine_brithday);
        datePicker = (DatePicker) parentView.findViewById(R.id.datepicker);
        calendar = Calendar.getInstance();
        String birthday = globalApplication.getUserInfo().getBirthday();
        // The raw stored string is shown as is. Only the picker's starting date depends on parsing
        // it.
        brithdayView.setText(birthday);
        if (birthday != null && birthday.length() > 0) {
            DateTime dateTime = new DateTime(birthday);
            if (dateTime != null) {
                int year = dateTime.getYear();
                int month = dateTime.getMonth();
                // A year-month value such as "1990-05" has no day, so the calendar falls back to
                // the first of the month: 1990, month index 4, day 1.
                if (dateTime.getDay() == null) {
                    // Calendar months count from 0 while DateTime months run 1–12, hence month -
                    // 1. May (5) becomes 4.
                    calendar.set(year, month - 1, 1);
                } else {
                    int day = dateTime.getDay();
                    calendar.set(year, month - 1, day);
                }
            }
        }
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // The picker's monthOfYear is already zero-based, so it goes into the Calendar
                // unchanged.
                calendar.set(year, monthOfYear, dayOfMonth);
                try {
                    // A ParseException from the formatter is only logged, and the field keeps its
                    // previous text.
                    brithdayView.setText(TimeUtil.dateToStringDD(calendar.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener, or attaching fails
            // with a ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the activity reference makes onButtonPressed a no-op after detach.
        mListener = null;
    }

    @Override
    public Map<String, Object> onActivityInteraction(Object... param) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Reads the text field, not the picker, and trims it. A whitespace-only entry therefore
        // counts as empty.
        birthdayValue = brithdayView.getText().toString().trim();
        if (StringUtils.isEmpty(birthdayValue)) {
            brithdayView.setError(getString(R.string.is_notNull));
            // Returning null tells the caller there is nothing to send. The error message is shown
            // on the field itself.
            return null;
        } else {
            // param[0] is taken as the token, so callers must pass at least one argument.
            // String.valueOf turns a null there into the text "null".
            params.put("token", Des3Encrypt.encode(String.valueOf(param[0])));
            params.put("deviceid", Des3Encrypt.encode(DeviceUtil.deviceId));
            params.put("birthday", Des3Encrypt.encode(birthdayValue));
        }
        return params;
    }

    @Override
    public void dealInFragment(Object param) {
        if (param instanceof ResultMessage) {
            ResultMessage resultMessage = (ResultMessage) param;
            // Only status "1" saves the birthday. Any other status leaves the cached user info
            // unchanged.
            if (resultMessage.status.equals(String.valueOf(1))) {
                globalApplication.getUserInfo().setBirthday(birthdayValue);
            }
        }
    }

}
