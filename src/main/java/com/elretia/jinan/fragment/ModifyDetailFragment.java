/*
 * Shows one JourneyBean in an editable form that serves both editing and, when the isNew argument
 * is true, creating a journey. onCreateView binds the views, fills them from the bean through
 * initData and then wires the listeners, so the bean must be known before the view is built.
 * Contact and ticket rows are inflated on demand into two containers and tracked in
 * insertion-ordered maps; the fragment keeps one set of row field references, which is rebound to
 * whichever row it works on. The options-menu save checks the form, copies it into the bean,
 * encodes every value with Des3Encrypt and runs EditJourneyTask. That task posts to the add or
 * edit URL, then stores the bean locally with its sync flag, sends a broadcast and finishes the
 * activity.
 */
package com.elretia.jinan.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.eltetor.list.db.CityDao;
import com.eltetor.list.main.CityList;
import com.eltetor.list.main.CityModel;
import com.elretia.commonlibrary.utils.DeviceUtil;
import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.commonlibrary.utils.HelperPicture;
import com.elretia.commonlibrary.utils.NetUtils;
import com.elretia.commonlibrary.utils.StringUtils;
import com.elretia.commonlibrary.utils.TimeUtil;
import com.elretia.commonlibrary.utils.ToastTools;
import com.elretia.commonlibrary.utils.net.HttpClientUtils;
import com.elretia.jinan.R;
import com.elretia.jinan.adapter.Connect_switchAdapter;
import com.elretia.jinan.adapter.TrafficTypeAdapter;
import com.elretia.jinan.bean.JourneyBean;
import com.elretia.jinan.bean.ResultMessage;
import com.elretia.jinan.dao.JourneyBeanDao;
import com.elretia.jinan.net.UrlAction;
import com.elretia.jinan.service.IServiceTask;
import com.elretia.jinan.service.ServiceTask;
import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.jinan.util.L_TimeUtil;
import com.elretia.jinan.util.LocalConstant;
import com.elretia.commonlibrary.safety.NativeSet;
import com.elretia.jinan.view.AddJourneyTypePopup;
import com.elretia.jinan.view.DatePopupWindow;
import com.inspur.commmonlibrary.widget.DateTimeDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ModifyDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ModifyDetailFragment extends ParentFragment implements AddJourneyTypePopup.AddJourneyTypeChoose, View.OnClickListener, View.OnTouchListener, OnActivityInteractionListener {

    private static final String TAG = "MODIFYDETAIL:";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The bean being edited. Pickers, type buttons, the icon popup and spinner selections write
     * into it as the user acts, save copies the rest of the form into it, and EditJourneyTask
     * stores it locally.
     */
    private JourneyBean journeyMode;
    /**
     * Ticket rows keyed by the value of currentTicketSize when each row was added; iteration order
     * gives both the display numbering and the travel1/travel2 slots. It stays null until the
     * first row is added, which makes saveTraffic return null.
     */
    private LinkedHashMap<Integer, View> tickListView;
    /**
     * Contact rows, kept the same way as tickListView; null means no contact row was ever added,
     * and saveConnect then returns null.
     */
    private LinkedHashMap<Integer, View> connectListView;

    private OnFragmentInteractionListener onFragmentInteractionListener;
    private ImageView add_img_JourneyType, add_connectBtn, add_ticketBtn;
    /**
     * addjourney_add_city_spin is an EditText used as a city picker: its tag holds the chosen
     * CityModel, and save reads the tag, not the text.
     */
    private EditText addjourney_title_edit, addjourney_start_time, addjourney_end_time, addjourney_add_city_spin;
    private TextView add_journeyType_textV_ok, add_journeyType_textV_only;
    private RelativeLayout relative_parent_connect, relative_parent_ticket;
    private LinearLayout stub_connect, stub_tick;
    private EditText time_tip_edit;//提醒编辑框
    private EditText relative_mark;//备注编辑框
    /**
     * These row fields point at one contact row at a time; updateConnectView rebinds them, so
     * right after stub_connect they refer to the newest row.
     */
    private EditText add_journey_connect_people1, add_journey_connect_cop1, add_journey_connect_tel1;
    private EditText add_journey_ticket_detail1;
    private Spinner add_journey_ticket_spinner1;
    private ImageView relative_connect_image_del;
    private RelativeLayout relative_connect1;
    private TableLayout relative_connect1_table;
    private Spinner add_journey_connect_switch1;
    private ImageView relative_ticket1_image_del;
    private RelativeLayout relative_ticket1;
    private TableLayout relative_ticket1_table;
    private CityDao cityDao = CityDao.getInstance();
    /**
     * Next map key for a contact row; it only ever increases, so keys are not reused after a
     * delete. Example: rows get keys 0 and 1, key 0 is deleted, and the next row gets key 2,
     * leaving keys {1, 2}.
     */
    private int currentConnectSize = 0;
    private int currentTicketSize = 0;
    private TextView connectTitle;
    private TextView ticketTitle;
    private String uuidString;
    /**
     * Also selects the screen title in onCreateView and the addagenda or editagenda URL in doTask.
     */
    private boolean isNew;//新建行程(AddJourneyActivity)

    /**
     * Stores the bean as a Parcelable under ARG_PARAM1. Without ARG_PARAM2, getBoolean in onCreate
     * yields false, so this form edits an existing journey.
     */
    public static ModifyDetailFragment newInstance(JourneyBean data) {
        ModifyDetailFragment fragment = new ModifyDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 新建行程：同一表单，保存时提交 addagenda
     */
    public static ModifyDetailFragment newInstance(JourneyBean data, boolean isNew) {
        // Reuses the one-argument factory and puts the flag into the same Bundle that onCreate
        // reads back.
        ModifyDetailFragment fragment = newInstance(data);
        fragment.getArguments().putBoolean(ARG_PARAM2, isNew);
        return fragment;
    }

    public ModifyDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are read from arguments here so they are set before onCreateView calls
        // initData, which reads journeyMode throughout.
        if (getArguments() != null) {
            journeyMode = getArguments().getParcelable(ARG_PARAM1);
            isNew = getArguments().getBoolean(ARG_PARAM2);
        }
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called, and the save
        // action lives there.
        setHasOptionsMenu(true);
    }


    /**
     * Looks up only the fixed form views in parentView, which onCreateView assigns first;
     * row-level fields are bound later, when rows are inflated.
     */
    private void initView() {
        add_img_JourneyType = (ImageView) parentView.findViewById(R.id.add);
        add_connectBtn = (ImageView) parentView.findViewById(R.id.add_connect);
        add_ticketBtn = (ImageView) parentView.findViewById(R.id.add_ticket);
        addjourney_title_edit = (EditText) parentView.findViewById(R.id.addjourney_title);
        addjourney_start_time = (EditText) parentView.findViewById(R.id.addjourney_start_time);
        addjourney_end_time = (EditText) parentView.findViewById(R.id.addjourney_end_time);
        addjourney_add_city_spin = (EditText) parentView.findViewById(R.id.addjourney_add_city);
        add_journeyType_textV_ok = (TextView) parentView.findViewById(R.id.add_journeyType_textV_ok);
        add_journeyType_textV_only = (TextView) parentView.findViewById(R.id.add_journeyType_textV_only);

        relative_parent_connect = (RelativeLayout) parentView.findViewById(R.id.relative_parent_connect);
        stub_connect = (LinearLayout) parentView.findViewById(R.id.activity_add_journet_connect);

        relative_parent_ticket = (RelativeLayout) parentView.findViewById(R.id.relative_parent_ticket);
        stub_tick = (LinearLayout) parentView.findViewById(R.id.activity_add_journet_ticket);

        time_tip_edit = (EditText) parentView.findViewById(R.id.time_tip_edit);
        relative_mark = (EditText) parentView.findViewById(R.id.relative_mark);
    }

    /**
     * 初始化首次传递的内容
     */
    private void initData() {
        // Start and end are stored as second-count strings and converted to Date for display as a
        // day only; the clock reminder is optional and shown with minutes.
        addjourney_start_time.setText(TimeUtil.dateToString(L_TimeUtil.getSecondToDate(journeyMode.getStart_time()), "yyyy-MM-dd"));
        addjourney_end_time.setText(TimeUtil.dateToString(L_TimeUtil.getSecondToDate(journeyMode.getEnd_time()), "yyyy-MM-dd"));
        if (journeyMode.getClock() != null && journeyMode.getClock().length() > 0) {
            time_tip_edit.setText(TimeUtil.dateToString(L_TimeUtil.getSecondToDate(journeyMode.getClock()), "yyyy/MM/dd HH:mm"));//添加提醒时间选择
        }
        setTypeTextValue(journeyMode.getType());
        addjourney_title_edit.setText(journeyMode.getTitle());
        // Resolves the stored city id to a CityModel and keeps it as the tag, so saving works even
        // if the user never opens the city list again.
        if (journeyMode.getCity() != null) {
            CityModel cityModel = cityDao.getCityName(journeyMode.getCity());
            addjourney_add_city_spin.setTag(cityModel);
            addjourney_add_city_spin.setText(cityModel.city);
        }
        relative_mark.setText(journeyMode.getRemarks());
        //添加图像图标,标记是0,表示原图标
        if (journeyMode.getCat() != null) {
            // cat is an index into LocalConstant.images: 0 keeps the default icon, and any other
            // value N loads the asset "types/" + images[N] + ".png". A non-numeric cat throws
            // NumberFormatException here.
            int catPosition = Integer.parseInt(journeyMode.getCat());
            if (catPosition == 0) {
                add_img_JourneyType.setImageResource(R.drawable.c_addicon_circle);
            } else {
                add_img_JourneyType.setImageBitmap(HelperPicture.getAssertImage(mContext, "types/" + LocalConstant.images[catPosition] + ".png"));
            }
        }

        // A contact row is created when any of name, company or phone has a value as hasValue
        // defines it; stub_connect rebinds the shared fields to that new row, so the setText calls
        // below fill that row.
        if (hasValue(journeyMode.getContact1_name()) || hasValue(journeyMode.getContact1_company())||hasValue(journeyMode.getContact1_tel())) {
            stub_connect();
            if (hasValue(journeyMode.getContact1_name())) {
                add_journey_connect_people1.setText(journeyMode.getContact1_name());
            }
            if (hasValue(journeyMode.getContact1_company())) {
                add_journey_connect_cop1.setText(journeyMode.getContact1_company());
            }
            if (hasValue(journeyMode.getContact1_tel())) {
                add_journey_connect_tel1.setText(journeyMode.getContact1_tel());
            }
            if (journeyMode.getContact1_type() != null) { // none stored: the first type stays selected
                add_journey_connect_switch1.setSelection(Integer.parseInt(journeyMode.getContact1_type()));
            }
        }

        // Calling stub_connect again rebinds the same field names to a second row, so these calls
        // write into the second row, not the first.
        if (hasValue(journeyMode.getContact2_name())||hasValue(journeyMode.getContact2_company())||hasValue(journeyMode.getContact2_tel())) {
            stub_connect();
            if (hasValue(journeyMode.getContact2_name())) {
                add_journey_connect_people1.setText(journeyMode.getContact2_name());
            }
            if (hasValue(journeyMode.getContact2_company())) {
                add_journey_connect_cop1.setText(journeyMode.getContact2_company());
            }
            if (hasValue(journeyMode.getContact2_tel())) {
                add_journey_connect_tel1.setText(journeyMode.getContact2_tel());
            }
            if (journeyMode.getContact2_type() != null) {
                add_journey_connect_switch1.setSelection(Integer.parseInt(journeyMode.getContact2_type()));
            }
        }
        // The ticket row appears only for detail text that is non-null, non-empty and not "0", the
        // same test as hasValue; the type is then converted to a spinner index.
        if(journeyMode.getTravel1() != null  && journeyMode.getTravel1().length() > 0 && !journeyMode.getTravel1().equals("0")){
            stub_tick();
            // Converts the 1-based stored type to a spinner index; type "3" selects index 2. A
            // type of 0 or less, or none stored, selects the first item.
            int typePosition = journeyMode.getTravel1_type() == null ? 0 : Integer.parseInt(journeyMode.getTravel1_type()) - 1;
            if (typePosition < 0) {
                typePosition = 0;
            }
            add_journey_ticket_spinner1.setSelection(typePosition);
            if (hasValue(journeyMode.getTravel1())) {
                add_journey_ticket_detail1.setText(journeyMode.getTravel1());
            }
        }

        // A second stub_tick call rebinds the ticket fields to a new row, so the selection and
        // text below land in that second row.
        if(journeyMode.getTravel2() != null && journeyMode.getTravel2().length() > 0 && !journeyMode.getTravel2().equals("0")){
            stub_tick();
            int typePosition = journeyMode.getTravel2_type() == null ? 0 : Integer.parseInt(journeyMode.getTravel2_type()) - 1;
            if (typePosition < 0) {
                typePosition = 0;
            }
            add_journey_ticket_spinner1.setSelection(typePosition);

            if (hasValue(journeyMode.getTravel2())) {
                add_journey_ticket_detail1.setText(journeyMode.getTravel2());
            }
        }
    }


    /**
     * Treats null, "" and "0" as no value. Example: a stored phone of "0" with empty name and
     * company creates no contact row.
     */
    private boolean hasValue(String content) {
        return content != null && content.length() > 0 && !content.equals("0");
    }

    /**
     * Clears the input type of the date and city fields so they open no soft keyboard; their
     * values come only from the pickers started in onTouch.
     */
    private void viewOnClick() {
        //通过输入法输入的编辑框转换为不可输入
        addjourney_start_time.setInputType(InputType.TYPE_NULL);
        addjourney_end_time.setInputType(InputType.TYPE_NULL);
        addjourney_add_city_spin.setInputType(InputType.TYPE_NULL);
        // These clicks all go to onClick, which dispatches on the view id.
        add_img_JourneyType.setOnClickListener(this);
        add_ticketBtn.setOnClickListener(this);
        add_connectBtn.setOnClickListener(this);
        add_journeyType_textV_only.setOnClickListener(this);
        add_journeyType_textV_ok.setOnClickListener(this);

        // The touch listener serves as the tap handler for the picker-style fields.
        addjourney_start_time.setOnTouchListener(this);
        addjourney_end_time.setOnTouchListener(this);
        time_tip_edit.setOnTouchListener(this);
        addjourney_add_city_spin.setOnTouchListener(this);

    }

    /**
     * Hides the soft keyboard on every touch event, then opens a picker for the touched field on
     * ACTION_UP only, so one tap opens one picker instead of one each for down and move.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imms = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imms.hideSoftInputFromWindow(v.getWindowToken(), 0);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
                case R.id.addjourney_start_time:
                    //开始时间
                    DatePopupWindow dateTimeDialog_start = new DatePopupWindow(mContext,v, new DateTimeDialog.DateTimeChange() {
                        @Override
                        public void onDateTimeChange(String str, Date date) {
                            // The picker writes the second-count string into the bean at once;
                            // save sends journeyMode.getStart_time(), not the field's text.
                            if (journeyMode != null) {
                                journeyMode.setStart_time(L_TimeUtil.getSecond_string(date));
                            }
                            addjourney_start_time.setText(str);
                        }
                    });
                    // Preselects the date currently stored in the bean, so the picker opens on the
                    // saved start day.
                    dateTimeDialog_start.setCurrentDay(L_TimeUtil.getSecondToDate(journeyMode.getStart_time()));
                    dateTimeDialog_start.showPopup();
                    break;
                case R.id.addjourney_end_time:
                    //结束时间
                    DatePopupWindow dateTimeDialog_end = new DatePopupWindow(mContext,v, new DateTimeDialog.DateTimeChange() {
                        @Override
                        public void onDateTimeChange(String str, Date date) {
                            if (journeyMode != null) {
                                journeyMode.setEnd_time(L_TimeUtil.getSecond_string(date));
                            }
                            addjourney_end_time.setText(str);
                        }
                    });
                    // Same as the start-time case, but for the end time that save compares against
                    // the start.
                    dateTimeDialog_end.setCurrentDay(L_TimeUtil.getSecondToDate(journeyMode.getEnd_time()));
                    dateTimeDialog_end.showPopup();
                    break;
                case R.id.addjourney_add_city:
                    // Opens the city list with request code 1001; dealInFragment below takes a
                    // CityModel and stores it the same way initData does.
                    Intent intent = new Intent(mContext, CityList.class);
                    startActivityForResult(intent, 1001);
                    ((Activity) mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case R.id.time_tip_edit:
                    //创建一个dialog
                    DateTimeDialog dateTimeDialog_time_tip_edit = new DateTimeDialog(mContext, "yyyy/MM/dd HH:mm");

                    // The reminder dialog is given time_tip_edit, while the callback below only
                    // updates the bean's clock, which save sends as "clock".
                    dateTimeDialog_time_tip_edit.init(null, time_tip_edit, v);

                    dateTimeDialog_time_tip_edit.setOnDateTimeChanged(new DateTimeDialog.DateTimeChange() {
                        @Override
                        public void onDateTimeChange(String str, Date date) {
                            if (journeyMode != null) {
                                journeyMode.setClock(L_TimeUtil.getSecond_string(date));
                            }
                        }
                    });
                    break;
            }
        }
        // Returning true consumes every touch event on these fields, so the EditText never handles
        // the touch itself.
        return true;
    }

    /**
     * 扩展添加联系人
     */
    private View stub_connect() {
        // Inflates with no parent, then adds the row to the container. Binding happens before the
        // map insert, and renumbering after it so that the new row is counted.
        View stub_connectView = LayoutInflater.from(mContext).inflate(R.layout.activity_add_journet_connect, null);
        if (connectListView == null) {
            connectListView = new LinkedHashMap<Integer, View>();
        }
        updateConnectView(stub_connectView, currentConnectSize);
        stub_connect.addView(stub_connectView);
        connectListView.put(currentConnectSize, stub_connectView);
        updateConnectTitleNumber();
        // Incremented only after the key was used, so the first row is key 0 and the second key 1,
        // which ties them to contact1 and contact2 in updateConnectView.
        currentConnectSize++;
        return stub_connectView;
    }


    /**
     * Rebinds the shared contact field references to this row and tags the delete button with the
     * row's map key. The spinner tag holds the contact type as the spinner index itself. For keys
     * 0 and 1 it is taken from the bean, otherwise it is the spinner's selection. Selecting an item
     * writes that index back to both the bean and the tag.
     */
    private void updateConnectView(final View stub_connectView, final int position) {
        relative_connect_image_del = (ImageView) stub_connectView.findViewById(R.id.relative_connect_delete);
        connectTitle = (TextView) stub_connectView.findViewById(R.id.relative_connect_titlenumber);
        relative_connect1 = (RelativeLayout) stub_connectView.findViewById(R.id.relative_connect1);
        relative_connect1_table = (TableLayout) stub_connectView.findViewById(R.id.relative_connect1_table);
        add_journey_connect_switch1 = (Spinner) stub_connectView.findViewById(R.id.add_journey_connect_switch1);
        // Rows are rebound again at save time, so the adapter is only set on the first bind.
        if (add_journey_connect_switch1.getAdapter() == null) {
            add_journey_connect_switch1.setAdapter(new Connect_switchAdapter(mContext));
        }
        add_journey_connect_people1 = (EditText) stub_connectView.findViewById(R.id.add_journey_connect_people1);
        add_journey_connect_cop1 = (EditText) stub_connectView.findViewById(R.id.add_journey_connect_cop1);
        add_journey_connect_tel1 = (EditText) stub_connectView.findViewById(R.id.add_journey_connect_tel1);
        relative_connect1.setOnClickListener(this);
        if (position >= 0)
            relative_connect_image_del.setTag(position);
        relative_connect_image_del.setOnClickListener(this);
        // The default tag is the current spinner index; keys 0 and 1 instead take their contact
        // type from the bean slot of the same number, and a non-numeric stored type throws
        // NumberFormatException here.
        int spinnertag = add_journey_connect_switch1.getSelectedItemPosition();
        if (position == 0) {
            if (journeyMode.getContact1_type() == null) {
                spinnertag = 0;
            } else {
                spinnertag = Integer.parseInt(journeyMode.getContact1_type());
            }
        }
        if (position == 1) {
            if (journeyMode.getContact2_type() == null) {
                spinnertag = 0;
            } else {
                spinnertag = Integer.parseInt(journeyMode.getContact2_type());
            }
        }
        add_journey_connect_switch1.setTag(spinnertag);
        // Each rebind replaces the listener; the captured position decides which bean slot a
        // selection updates, so keys other than 0 and 1 only change the tag.
        add_journey_connect_switch1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position1, long id) {
                if (position == 0) {
                    journeyMode.setContact1_type(String.valueOf(position1));
                }
                if (position == 1) {
                    journeyMode.setContact2_type(String.valueOf(position1));
                }
                add_journey_connect_switch1.setTag(position1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Copies the contact rows into journeyMode and returns their encoded request values. Returns
     * null when no contact row was ever added, and an empty map when every row is blank. The first
     * two rows still on the form are read, as contact1 and contact2; the bean's contacts are
     * cleared first, so a deleted row is not kept.
     */
    private HashMap<String, String> saveConnect() {
        // params stays null when connectListView was never created, which the caller uses to skip
        // merging.
        HashMap<String, String> params = null;
        if (connectListView != null) {
            params = new HashMap<>();
            journeyMode.setContact1_name(null);
            journeyMode.setContact1_company(null);
            journeyMode.setContact1_tel(null);
            journeyMode.setContact1_type(null);
            journeyMode.setContact2_name(null);
            journeyMode.setContact2_company(null);
            journeyMode.setContact2_tel(null);
            journeyMode.setContact2_type(null);
            Set<Integer> keyset = connectListView.keySet();
            // row counts iteration order, apart from the key: with keys {1, 2} left after a
            // delete, key 1 is saved as contact1 and key 2 as contact2.
            int row = 0;
            for (Integer key : keyset) {
                View rowView = connectListView.get(key);
                // Rebinding is how each row's fields are read, since the shared references point
                // at one row at a time; it also sets the spinner tag the type is taken from below.
                updateConnectView(rowView, key);
                if (row == 0) {
                    // A row is saved when any of name, company or phone is filled; an all-blank
                    // row leaves the bean's contact empty.
                    if (!(StringUtils.isEmpty(add_journey_connect_people1.getText().toString().trim()) &&
                            StringUtils.isEmpty(add_journey_connect_cop1.getText().toString().trim()) &&
                            StringUtils.isEmpty(add_journey_connect_tel1.getText().toString().trim()))) {
                        journeyMode.setContact1_name(add_journey_connect_people1.getText().toString().trim());
                        journeyMode.setContact1_company(add_journey_connect_cop1.getText().toString().trim());
                        journeyMode.setContact1_tel(add_journey_connect_tel1.getText().toString().trim());
                        // The type saved is the spinner tag, not getSelectedItemPosition.
                        String tag = String.valueOf(add_journey_connect_switch1.getTag());
                        journeyMode.setContact1_type(tag);
                        params.put("contact1_type", Des3Encrypt.encode(String.valueOf(journeyMode.getContact1_type())));
                        params.put("contact1_name", Des3Encrypt.encode(String.valueOf(journeyMode.getContact1_name())));
                        params.put("contact1_company", Des3Encrypt.encode(String.valueOf(journeyMode.getContact1_company())));
                        params.put("contact1_tel", Des3Encrypt.encode(String.valueOf(journeyMode.getContact1_tel())));
                    }
                } else if (row == 1) {
                    if (!(StringUtils.isEmpty(add_journey_connect_people1.getText().toString().trim()) &&
                            StringUtils.isEmpty(add_journey_connect_cop1.getText().toString().trim()) &&
                            StringUtils.isEmpty(add_journey_connect_tel1.getText().toString().trim()))) {
                        journeyMode.setContact2_name(add_journey_connect_people1.getText().toString().trim());
                        journeyMode.setContact2_company(add_journey_connect_cop1.getText().toString().trim());
                        journeyMode.setContact2_tel(add_journey_connect_tel1.getText().toString().trim());
                        journeyMode.setContact2_type(String.valueOf(add_journey_connect_switch1.getTag()));
                        params.put("contact2_type", Des3Encrypt.encode(String.valueOf(journeyMode.getContact2_type())));
                        params.put("contact2_name", Des3Encrypt.encode(String.valueOf(journeyMode.getContact2_name())));
                        params.put("contact2_company", Des3Encrypt.encode(String.valueOf(journeyMode.getContact2_company())));
                        params.put("contact2_tel", Des3Encrypt.encode(String.valueOf(journeyMode.getContact2_tel())));
                    }
                }
                row++;
            }
        }
        return params;
    }

    /**
     * 扩展添加交通信息
     */
    private View stub_tick() {
        // Unlike stub_connect, the map is created before inflating; otherwise the steps and the
        // key counter work the same way.
        if (tickListView == null) {
            tickListView = new LinkedHashMap<Integer, View>();
        }
        View stub_tickView = LayoutInflater.from(mContext).inflate(R.layout.activity_add_journet_ticket, null);
        updateTicketView(stub_tickView, currentTicketSize);
        tickListView.put(currentTicketSize, stub_tickView);
        stub_tick.addView(stub_tickView);
        updateTicketTitleNumber();
        currentTicketSize++;
        return stub_tickView;
    }

    /**
     * Does the same rebinding for a ticket row. Travel types are 1-based while spinner indexes are
     * 0-based, so index 2 is stored as type 3. The tag starts at 1 when the bean has no type for
     * keys 0 and 1, and at the spinner's selection plus one for other keys.
     */
    private void updateTicketView(final View stub_tickView, final int position) {
        relative_ticket1_image_del = (ImageView) stub_tickView.findViewById(R.id.relative_ticket1_image_del);
        relative_ticket1 = (RelativeLayout) stub_tickView.findViewById(R.id.relative_ticket1);
        relative_ticket1_table = (TableLayout) stub_tickView.findViewById(R.id.relative_ticket1_table);
        add_journey_ticket_spinner1 = (Spinner) stub_tickView.findViewById(R.id.add_journey_ticket_spinner1);
        add_journey_ticket_detail1 = (EditText) stub_tickView.findViewById(R.id.add_journey_ticket_detail1);
        relative_ticket1_image_del.setOnClickListener(this);

        if (position >= 0)
            relative_ticket1_image_del.setTag(position);


        if (add_journey_ticket_spinner1.getAdapter() == null) {
            add_journey_ticket_spinner1.setAdapter(new TrafficTypeAdapter(mContext));
        }
        // Adds one to turn the 0-based spinner index into a 1-based travel type; the bean value
        // for keys 0 and 1 is stored type itself, with no conversion.
        int spinnertag = add_journey_ticket_spinner1.getSelectedItemPosition() + 1;
        if (position == 0) {
            if (journeyMode.getTravel1_type() == null) {
                spinnertag = 1;
            } else {
                spinnertag = Integer.parseInt(journeyMode.getTravel1_type());
            }
        }
        if (position == 1) {
            if (journeyMode.getTravel2_type() == null) {
                spinnertag = 1;
            } else {
                spinnertag = Integer.parseInt(journeyMode.getTravel2_type());
            }
        }
        add_journey_ticket_spinner1.setTag(spinnertag);
        // As for contacts, each rebind replaces the listener; a selection sets the tag to index
        // plus one and, for keys 0 and 1, writes it to the matching travel type.
        add_journey_ticket_spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                int type = index + 1;
                add_journey_ticket_spinner1.setTag(type);
                if (position == 0) {
                    journeyMode.setTravel1_type(String.valueOf(type));
                }
                if (position == 1) {
                    journeyMode.setTravel2_type(String.valueOf(type));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Copies the ticket rows into travel1 and travel2 by iteration order and returns their encoded
     * request values. It returns null when no ticket row was ever added, and an empty map when
     * every row's detail is blank.
     */
    private HashMap<String, String> saveTraffic() {
        HashMap<String, String> params = null;
        if (tickListView != null) {
            Set<Integer> keyset = tickListView.keySet();
            params = new HashMap<>();
            // As for contacts: cleared first, so a deleted ticket row is not kept.
            journeyMode.setTravel1(null);
            journeyMode.setTravel1_type(null);
            journeyMode.setTravel2(null);
            journeyMode.setTravel2_type(null);
            int row = 0;
            for (Integer key : keyset) {
                View rowView = tickListView.get(key);
                // Rebinds the shared ticket fields to this row before reading its spinner tag and
                // detail text.
                updateTicketView(rowView, key);
                // Stays 0 when the spinner field is null or its tag cannot be parsed, and a
                // missing tag counts as type 1.
                int travelType = 0;
                try {
                    if (add_journey_ticket_spinner1 != null) {
                        Object tag = add_journey_ticket_spinner1.getTag();
                        if (tag == null) {
                            tag = "1";
                        }
                        travelType = Integer.parseInt(String.valueOf(tag));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (row == 0) {
                    // A row with empty details is skipped. The bean's travel values stay
                    // empty, and nothing is sent for that slot.
                    if (!StringUtils.isEmpty(add_journey_ticket_detail1.getText().toString().trim())) {
                        journeyMode.setTravel1_type(String.valueOf(travelType));
                        journeyMode.setTravel1(add_journey_ticket_detail1.getText().toString().trim());
                        params.put("travel1_type", Des3Encrypt.encode(String.valueOf(journeyMode.getTravel1_type())));
                        params.put("travel1", Des3Encrypt.encode(String.valueOf(journeyMode.getTravel1())));
                    }
                } else if (row == 1) {
                    if (!StringUtils.isEmpty(add_journey_ticket_detail1.getText().toString().trim())) {
                        journeyMode.setTravel2_type(String.valueOf(travelType));
                        journeyMode.setTravel2(add_journey_ticket_detail1.getText().toString().trim());
                        params.put("travel2_type", Des3Encrypt.encode(String.valueOf(journeyMode.getTravel2_type())));
                        params.put("travel2", Des3Encrypt.encode(String.valueOf(journeyMode.getTravel2())));
                    }
                }
                row++;
            }
        }
        return params;
    }

    /**
     * Renumbers the visible rows 1..n in map order, so titles stay consecutive after a delete:
     * keys {1, 2} are shown as 1 and 2. It leaves connectTitle pointing at the last row.
     */
    private void updateConnectTitleNumber() {
        int i = 0;
        Set<Integer> keyset = connectListView.keySet();
        for (Integer key : keyset) {
            i++;
            connectTitle = (TextView) connectListView.get(key).findViewById(R.id.relative_connect_titlenumber);
            connectTitle.setText(getString(R.string.add_journey_connect_s, i));
        }
    }

    /**
     * Same renumbering for ticket rows, using the title view inside the ticket layout.
     */
    private void updateTicketTitleNumber() {
        int i = 0;
        Set<Integer> keyset = tickListView.keySet();
        for (Integer key : keyset) {
            i++;
            ticketTitle = (TextView) tickListView.get(key).findViewById(R.id.relative_connect1_title);
            ticketTitle.setText(getString(R.string.add_journey_ticket_s, i));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_connect_delete:
                // 此处需要重新计算编号
                int positionKey = (int) v.getTag();
                // The containsKey check makes a second click on an already removed row do nothing.
                if (connectListView != null && connectListView.containsKey(positionKey)) {
                    View connectView = connectListView.get(positionKey);
                    // Removing the row from both the container and the map means save no longer
                    // sees it; the key counter is not decreased.
                    stub_connect.removeView(connectView);
                    connectListView.remove(positionKey);
                    updateConnectTitleNumber();
                }
                break;
            case R.id.relative_ticket1_image_del:
                int positionTickKey = (int) v.getTag();
                if (tickListView != null && tickListView.containsKey(positionTickKey)) {
                    View ticketView = tickListView.get(positionTickKey);
                    stub_tick.removeView(ticketView);
                    tickListView.remove(positionTickKey);
                    updateTicketTitleNumber();
                }
                break;
            //添加图像
            case R.id.add:
                // The popup reports the chosen icon back through chooseItemType, since this
                // fragment is passed as its listener.
                AddJourneyTypePopup addJourneyTypePopup = new AddJourneyTypePopup(v, this, mContext);
                addJourneyTypePopup.showPopupWindow();
                break;
            //确定
            case R.id.add_journeyType_textV_ok:
                onlyType_TextValue(v.getId());
                break;
            //只想自己
            case R.id.add_journeyType_textV_only:
                onlyType_TextValue(v.getId());
                break;
            case R.id.add_connect:
                // size != 2 caps the rows at two, matching the contact1 and contact2 slots that
                // save fills; a third tap only shows a toast.
                if (connectListView == null || connectListView.size() != 2) {
                    stub_connect();
                } else {
                    ToastTools.showToast(mContext, "最多添加两个");
                }
                break;
            case R.id.add_ticket:
                // Same two-row cap for tickets, matching travel1 and travel2.
                if (tickListView == null || tickListView.size() != 2) {
                    stub_tick();
                } else {
                    ToastTools.showToast(mContext, "最多添加两个");
                }
                break;
        }
    }

    /**
     * 设置只想自己的背景
     *
     * @param value
     */
    private void setTypeTextValue(int value) {
        // Type 11 highlights the "only" button and type 10 the other, the same codes
        // onlyType_TextValue writes; any other type leaves both buttons in their layout styling.
        if (value == 11) {
            add_journeyType_textV_only.setBackgroundResource(R.drawable.c_sure_bg);
            add_journeyType_textV_only.setTextColor(mContext.getResources().getColor(R.color.headbg));
            add_journeyType_textV_ok.setBackgroundResource(R.drawable.c_only_zixun);
            add_journeyType_textV_ok.setTextColor(mContext.getResources().getColor(R.color.only_zixun));
        } else if (value == 10) {
            add_journeyType_textV_ok.setBackgroundResource(R.drawable.c_sure_bg);
            add_journeyType_textV_ok.setTextColor(mContext.getResources().getColor(R.color.headbg));
            add_journeyType_textV_only.setBackgroundResource(R.drawable.c_only_zixun);
            add_journeyType_textV_only.setTextColor(mContext.getResources().getColor(R.color.only_zixun));
        }
    }

    /**
     * 比较导游和只想自己按钮
     *
     * @param viewId
     */
    private void onlyType_TextValue(int viewId) {
        // Unlike setTypeTextValue, which only restyles, this also writes the chosen code, 10 or
        // 11, into the bean, and save sends it as "type".
        if (viewId == R.id.add_journeyType_textV_ok) {
            add_journeyType_textV_ok.setBackgroundResource(R.drawable.c_sure_bg);
            add_journeyType_textV_ok.setTextColor(mContext.getResources().getColor(R.color.headbg));
            add_journeyType_textV_only.setBackgroundResource(R.drawable.c_only_zixun);
            add_journeyType_textV_only.setTextColor(mContext.getResources().getColor(R.color.only_zixun));
            journeyMode.setType(10);
        } else if (viewId == R.id.add_journeyType_textV_only) {
            add_journeyType_textV_only.setBackgroundResource(R.drawable.c_sure_bg);
            add_journeyType_textV_only.setTextColor(mContext.getResources().getColor(R.color.headbg));
            add_journeyType_textV_ok.setBackgroundResource(R.drawable.c_only_zixun);
            add_journeyType_textV_ok.setTextColor(mContext.getResources().getColor(R.color.only_zixun));
            journeyMode.setType(11);
        }
    }

    /**
     * 添加一个类型图像图标
     * 在Popwindow点击的位置传递回来
     */
    @Override
    public void chooseItemType(int position, Bitmap bitmap) {
        // Position 0 restores the default icon, like initData does for cat 0. The index is stored
        // as a string so initData can parse it back when the form is shown again.
        if (position == 0) {
            add_img_JourneyType.setImageResource(R.drawable.c_addicon_circle);
        } else {
            add_img_JourneyType.setImageBitmap(bitmap);
        }
        journeyMode.setCat(String.valueOf(position));
    }

    /**
     * parentView must be assigned before initView, since every lookup goes through it. initData
     * needs the bound views, and viewOnClick runs last to add input types and listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.activity_add_journey, container, false);
        // The listener is null when the activity does not implement the interface (see onAttach),
        // and then no title is set.
        if (onFragmentInteractionListener != null) {
            onFragmentInteractionListener.onFragmentInteraction(isNew ? R.string.title_activity_add_journey : R.string.title_activity_journer_modify);
        }
        initView();
        initData();
        viewOnClick();
        return parentView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_add_journey, menu);
    }


    /**
     * Only action_settings saves. A failed check marks the field with a red hint and returns false
     * without sending anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            String addjourney_title_Value = addjourney_title_edit.getText().toString().trim();
            if (StringUtils.isEmpty(addjourney_title_Value)) {
                addjourney_title_edit.setHint(R.string.is_notNull);
                addjourney_title_edit.setHintTextColor(Color.RED);
                return false;
            }
            journeyMode.setTitle(addjourney_title_Value);
            CityModel cityModel = (CityModel) addjourney_add_city_spin.getTag();
            if (cityModel == null) {
                addjourney_add_city_spin.setHint(R.string.is_notNull);
                addjourney_add_city_spin.setHintTextColor(Color.RED);
                return false;
            }
            journeyMode.setCity(cityModel.cid);
            journeyMode.setRemarks(relative_mark.getText().toString().trim());
            Date endTime = L_TimeUtil.getSecondToDate(journeyMode.getEnd_time());
            // Rejects a start strictly after the end, so equal times pass. Example: start "1000"
            // and end "500" clears the end field and shows the early-end hint.
            if (L_TimeUtil.getSecondToDate(journeyMode.getStart_time()).after(endTime)) {
                addjourney_end_time.setText("");
                addjourney_end_time.setHint(R.string.end_time_early);
                addjourney_end_time.setHintTextColor(Color.RED);
                return false;
            }
            // Every value is encoded with Des3Encrypt. String.valueOf turns a null String into the
            // text "null", so a bean with no clock sends the encoded "null".
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", Des3Encrypt.encode(globalApplication.getUserInfo().getToken()));
            params.put("deviceid", Des3Encrypt.encode(DeviceUtil.deviceId));
            params.put("title", Des3Encrypt.encode(addjourney_title_Value));
            params.put("id", Des3Encrypt.encode(String.valueOf(journeyMode.getId())));
            params.put("cat", Des3Encrypt.encode(String.valueOf(journeyMode.getCat())));
            params.put("start_time", Des3Encrypt.encode(String.valueOf(journeyMode.getStart_time())));
            params.put("end_time", Des3Encrypt.encode(String.valueOf(journeyMode.getEnd_time())));
            params.put("type", Des3Encrypt.encode(String.valueOf(journeyMode.getType())));

            params.put("city", Des3Encrypt.encode(String.valueOf(cityModel.cid)));
            params.put("clock", Des3Encrypt.encode(String.valueOf(journeyMode.getClock())));
            params.put("remarks", Des3Encrypt.encode(relative_mark.getText().toString().trim()));

            // Both helpers write their rows into the bean as well as returning params, so the bean
            // stored after the request matches what was sent.
            HashMap<String, String> connectparams = saveConnect();
            if (connectparams != null) {
                params.putAll(connectparams);
            }
            HashMap<String, String> trafficparams = saveTraffic();
            if (trafficparams != null) {
                params.putAll(trafficparams);
            }
            // The progress dialog shown here is dismissed in EditJourneyTask.updateUI.
            showProgressDialog(null,true);
            // EditJourneyTask carries the params; the value its doTask returns is read back in
            // updateUI through ServiceTask.getResult.
            new ServiceTask(new EditJourneyTask(params));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast is only logged, which leaves onFragmentInteractionListener null.
        try {
            onFragmentInteractionListener = (OnFragmentInteractionListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns null; this fragment gives the activity no values back.
     */
    @Override
    public Map<String, Object> onActivityInteraction(Object... args) {
        return null;
    }

    @Override
    public void dealInFragment(Object obj) {
        // Takes a CityModel and sets both the shown name and the tag that save reads; any other
        // object type makes the cast throw ClassCastException.
        CityModel cityModel = (CityModel) obj;
        addjourney_add_city_spin.setText(cityModel.city);
        addjourney_add_city_spin.setTag(cityModel);
    }


    /**
     * Runs the add or edit request and then stores the bean locally whatever the outcome, marking
     * it synced only on success.
     */
    class EditJourneyTask implements IServiceTask {

        Map<String, String> params;

        public EditJourneyTask(Map<String, String> params) {
            this.params = params;
        }

        @Override
        public void updateUI(ServiceTask object) {
            dismissProgressDialog();
            ResultMessage message = (ResultMessage) object.getResult();
            // Status "1" counts as success; any other status, or a null message from doTask, marks
            // the bean unsynced.
            if (message != null && message.status.equals(String.valueOf(1))) {
                if (journeyMode != null) {
                    journeyMode.setIssync(1);
                }
                ToastTools.showToast(mContext, Des3Encrypt.decode(message.info));
            } else {
                if (journeyMode != null) {
                    journeyMode.setIssync(0);
                }
                // 无网络或请求失败时 message 为空
                String info = message != null ? Des3Encrypt.decode(message.info) : "";
                ToastTools.showToast(mContext, info+"已经保存到本地");
            }
            // The bean is stored in both branches, so edits are kept locally even when the upload
            // fails.
            JourneyBeanDao dao = JourneyBeanDao.getInstance(mContext);
            dao.add(journeyMode);

            // Sends the broadcast before finishing the activity; getActivity() must still be
            // attached when this runs.
            Intent nextClockBroad = new Intent("com.elretia.nextclock.broadcast");
            getActivity().sendBroadcast(nextClockBroad);
            getActivity().finish();

        }

        @Override
        public Object doTask() {
            ResultMessage message = null;
            // Posts only when NetUtils reports a connection; otherwise, or when the response is
            // null, message stays null and updateUI takes the unsynced branch.
            if (NetUtils.isWireStateNoTip(mContext)) {
                String url = NativeSet.getHost() + (isNew ? UrlAction.addagenda_url : UrlAction.editagenda_url);
                String result = HttpClientUtils.setAndroidHttpPost(url, params);
                if (result != null) {
                    message = GsonTools.getPerson(result, ResultMessage.class);
                }
            }
            return message;
        }
    }
}
