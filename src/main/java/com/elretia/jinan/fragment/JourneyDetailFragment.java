/*
 * Shows one stored journey in read-only form and lets the user edit or delete it. `onCreateView`
 * inflates the layout, shows a progress dialog and starts a `ServiceTask` with `GetData`.
 * `GetData.doTask` posts the journey id to the server and saves any returned journey to the local
 * DAO. It then reads the journey back from the DAO by that id, so a locally stored copy is shown
 * even when the request fails. `updateUI` keeps the bean in `journeyBean`, which the edit menu
 * item needs. It also fills the header fields and appends up to two contact cards and two ticket
 * cards to `parentLinear`.
 */
package com.elretia.jinan.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetor.list.db.CityDao;
import com.elretia.commonlibrary.utils.DeviceUtil;
import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.commonlibrary.utils.TimeUtil;
import com.elretia.commonlibrary.utils.net.HttpClientUtils;
import com.elretia.jinan.R;
import com.elretia.jinan.bean.JourneyBean;
import com.elretia.jinan.bean.ResultMessage;
import com.elretia.jinan.dao.JourneyBeanDao;
import com.elretia.jinan.service.IServiceTask;
import com.elretia.jinan.service.ServiceTask;
import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.jinan.util.L_TimeUtil;
import com.elretia.commonlibrary.safety.NativeSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JourneyDetailFragment extends ParentFragment implements OnActivityInteractionListener {
    /**
     * Bundle key for the journey id. The id is read in `onCreate` and used both to fetch and to
     * delete the journey.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Labels for ticket traffic types, loaded in `onCreate`. `initTicketView` indexes them with a
     * 1-based stored type.
     */
    private String[] trafficType = null;
    private TextView journey_content;
    private EditText journey_time,journey_city,journey_type;
    private EditText detail_ticket_time = null;
    private TextView detail_ticket_mark = null;
    private String uuidString;
    private LinearLayout parentLinear;
    /**
     * Every contact and ticket card inflated at run time is added here as well as to
     * `parentLinear`.
     */
    private List<View> conectAndTickViews = new ArrayList<>();

    /**
     * The `detail_connect_*` and `telImage` fields point at the widgets of whichever contact card
     * was inflated last. Each card block rebinds them before filling them in.
     */
    private EditText detail_connect_type;
    private EditText detail_connect_tel = null;
    private TextView detail_connect_title = null;
    private TextView detail_connect_cop = null;
    private TextView detail_connect_people = null;
    private ImageView telImage = null;

    private EditText detail_ticket_type = null;
    private TextView detail_ticket_title = null;
    private TextView detail_ticket_detail = null;
    /**
     * Stays null until `GetData.updateUI` receives a non-null bean. While it is null, the edit
     * menu item returns false.
     */
    private JourneyBean journeyBean = null;

    private OnFragmentInteractionListener onFragmentInteractionListener;

    /**
     * The argument is the journey id, passed unchanged as the fetch and delete key.
     */
    public static JourneyDetailFragment newInstance(String param1) {
        JourneyDetailFragment fragment = new JourneyDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }
    public JourneyDetailFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The traffic type labels are loaded here so they are ready before `initTicketView`
        // indexes them.
        trafficType = getResources().getStringArray(R.array.trafficTypes);

        if (getArguments() != null) {
        	uuidString = getArguments().getString(ARG_PARAM1);
        }
        // Without this call, `onCreateOptionsMenu` and `onOptionsItemSelected` would not be
        // invoked for this fragment.
        setHasOptionsMenu(true);//设置有菜单
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.activity_journer_detail, container, false);
        // The listener is null when the host activity failed the cast in `onAttach`. In that case
        // no title is set.
        if (onFragmentInteractionListener != null) {
        	onFragmentInteractionListener.onFragmentInteraction(R.string.title_activity_journer_detail);
        }
        initView();
        showProgressDialog(null,true);
        // `GetData` supplies both `doTask` and `updateUI`. `updateUI` reads the bean back through
        // the task's `getResult` and dismisses the dialog shown on the line above.
        new ServiceTask(new GetData());
        return parentView;
    }
    /**
     * Fills the header widgets from the loaded journey. Times are stored as strings and converted
     * with `L_TimeUtil.getSecondToDate`.
     */
    private void initData(JourneyBean journeyBean) {
        if (journeyBean != null) {
        	String title = journeyBean.getTitle();
        	journey_content.setText(title);
        	// An end time counts only if it is non-null, not "0" and longer than one character.
        	// For example, "0" or "5" shows just the start date, while a full value shows
        	// "start至end" with both dates as yyyy-MM-dd.
        	if ((journeyBean.getEnd_time() != null) &&(!journeyBean.getEnd_time().equals("0")) && (journeyBean.getEnd_time().length() > 1)) {
                String startDate = TimeUtil.dateToString(L_TimeUtil.getSecondToDate(journeyBean.getStart_time()), "yyyy-MM-dd");
                String endDate = TimeUtil.dateToString(L_TimeUtil.getSecondToDate(journeyBean.getEnd_time()), "yyyy-MM-dd");
                journey_time.setText(startDate + "至" + endDate);
        	} else {
                String startDate = TimeUtil.dateToString(L_TimeUtil.getSecondToDate(journeyBean.getStart_time()), "yyyy-MM-dd");
                journey_time.setText(startDate);
        	}
        	CityDao cityDao = CityDao.getInstance();
        	// The stored city value is looked up through `CityDao`, and the `city` field of the
        	// result is displayed.
        	journey_city.setText(cityDao.getCityName(journeyBean.getCity()).city);

        	// The clock time is shown with minutes, as yyyy/MM/dd HH:mm, and only when the string
        	// is non-empty. Otherwise the field keeps its layout default.
        	if (journeyBean.getClock() != null && journeyBean.getClock().length() > 0) {
            	String ticketTime = TimeUtil.dateToString(L_TimeUtil.getSecondToDate(journeyBean.getClock()), "yyyy/MM/dd HH:mm");
            	detail_ticket_time.setText(ticketTime);
        	}
        	detail_ticket_mark.setText(journeyBean.getRemarks());
        	// A stored type of exactly 10 selects the first label; any other value selects the
        	// second.
        	journey_type.setText((journeyBean.getType() == 10) ? "已确定" : "仅咨询");
        }

    }
    /**
     * Binds the header widgets from `parentView`. It must run before `initData`, which writes into
     * them.
     */
    void initView(){
    	parentLinear = (LinearLayout) parentView.findViewById(R.id.parent_linear);
    	journey_content = (TextView) parentView.findViewById(R.id.journey_content);
    	journey_time = (EditText) parentView.findViewById(R.id.journey_time);
        journey_city= (EditText)parentView.findViewById(R.id.journey_city);
        journey_type = (EditText) parentView.findViewById(R.id.journey_type);

        detail_ticket_time = (EditText)parentView.findViewById(R.id.add_journey_time_tip);
        detail_ticket_mark=(TextView)parentView.findViewById(R.id.title_activity_journer_detail_mark);
    }
    /**
     * Appends a contact card for each of the two contact slots that has a name, company or phone,
     * as judged by `hasValue`. Slot 1 is always titled 1. Slot 2 increments the counter first, so
     * it is titled 2 even when slot 1 produced no card.
     */
    void initConnectView(JourneyBean journeyBean) {
    	int connectNum = 1;
    	View view = null;
    	if (hasValue(journeyBean.getContact1_name()) || hasValue(journeyBean.getContact1_company())
    			|| hasValue(journeyBean.getContact1_tel())) {
    		// The card is inflated without a parent and attached to `parentLinear` at the end of
    		// this block.
    		view = LayoutInflater.from(mContext).inflate(R.layout.activity_journey_detail_connect, null);
    		detail_connect_title = (TextView) view.findViewById(R.id.detail_connect_title);
    		detail_connect_type = (EditText) view.findViewById(R.id.add_journey_connect_type);
    		detail_connect_people = (TextView) view.findViewById(R.id.add_journey_connect_people);
			detail_connect_cop = (TextView) view.findViewById(R.id.add_journey_connect_cop1);
			detail_connect_tel = (EditText) view.findViewById(R.id.add_journey_connect_tel);
			telImage = (ImageView) view.findViewById(R.id.tel_phone);
    		detail_connect_title.setText(getString(R.string.add_journey_connect_s, connectNum));
    		String [] connectType = getResources().getStringArray(R.array.connectType);
    		// Unlike the ticket type, the contact type is used as a 0-based index with no offset.
    		// None stored shows the first type; a non-numeric value throws NumberFormatException.
    		int position = journeyBean.getContact1_type() == null ? 0 : Integer.parseInt(journeyBean.getContact1_type());
    		detail_connect_type.setText(connectType[position]);

    		if (hasValue(journeyBean.getContact1_name())) {
            	detail_connect_people.setText(journeyBean.getContact1_name());
    		}
    		if (hasValue(journeyBean.getContact1_company())) {
        		detail_connect_cop.setText(journeyBean.getContact1_company());
    		}
    		if (hasValue(journeyBean.getContact1_tel())) {
        		detail_connect_tel.setText(journeyBean.getContact1_tel());
    		}
    		// `TYPE_NULL` stops the soft keyboard from opening, keeping the phone field
    		// display-only.
    		detail_connect_tel.setInputType(InputType.TYPE_NULL);
    		if (!hasValue(journeyBean.getContact1_tel())) {
    			// With no phone stored, the dial icon is removed from the layout.
    			telImage.setVisibility(View.GONE);
    		}
    		// The number travels on the view's tag, so the shared click listener dials whichever
    		// card's icon was tapped.
    		telImage.setTag(journeyBean.getContact1_tel());
    		telImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// An `ACTION_VIEW` intent with a `tel:` URI opens the dialer with the number
					// filled in, without placing the call.
					Uri data = Uri.parse("tel:"+v.getTag().toString());
					intent.setData(data);
					startActivity(intent);
				}
			});
        	conectAndTickViews.add(view);
        	parentLinear.addView(view);
    	}
    	if (hasValue(journeyBean.getContact2_name()) || hasValue(journeyBean.getContact2_company())
    			|| hasValue(journeyBean.getContact2_tel())) {
    		// Runs before inflating, so this card's title uses 2 whether or not the first card
    		// exists.
    		connectNum ++;
    		view = LayoutInflater.from(mContext).inflate(R.layout.activity_journey_detail_connect, null);
    		detail_connect_title = (TextView) view.findViewById(R.id.detail_connect_title);
    		detail_connect_type = (EditText) view.findViewById(R.id.add_journey_connect_type);
    		detail_connect_people = (TextView) view.findViewById(R.id.add_journey_connect_people);
			detail_connect_cop = (TextView) view.findViewById(R.id.add_journey_connect_cop1);
			detail_connect_tel = (EditText) view.findViewById(R.id.add_journey_connect_tel);
			telImage = (ImageView) view.findViewById(R.id.tel_phone);
    		detail_connect_title.setText(getString(R.string.add_journey_connect_s, connectNum));
    		String [] connectType = getResources().getStringArray(R.array.connectType);
    		// Same 0-based lookup as contact 1. A null type shows the first label; a non-numeric
    		// string throws `NumberFormatException`.
    		int position = journeyBean.getContact2_type() == null ? 0 : Integer.parseInt(journeyBean.getContact2_type());
    		detail_connect_type.setText(connectType[position]);

    		if (hasValue(journeyBean.getContact2_name())) {
            	detail_connect_people.setText(journeyBean.getContact2_name());
    		}
    		detail_connect_tel.setInputType(InputType.TYPE_NULL);
    		if (hasValue(journeyBean.getContact2_company())) {
        		detail_connect_cop.setText(journeyBean.getContact2_company());
    		}
    		if (hasValue(journeyBean.getContact2_tel())) {
    			detail_connect_tel.setText(journeyBean.getContact2_tel());
    		}
    		if (!hasValue(journeyBean.getContact2_tel())) {
    			telImage.setVisibility(View.GONE);
    		}
    		telImage.setTag(journeyBean.getContact2_tel());
    		telImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri data = Uri.parse("tel:"+v.getTag().toString());
					intent.setData(data);
					startActivity(intent);
				}
			});
        	conectAndTickViews.add(view);
        	parentLinear.addView(view);
    	}
    }
    /**
     * Treats null, the empty string and "0" as absent. For example, "0" returns false and "13800"
     * returns true. The server evidently uses "0" for unset fields.
     */
    private boolean hasValue(String info){
    	if ((info != null) && (info.length() > 0) && (!info.equals("0"))) {
    		return true;
    	} else {
    		return false;
    	}
    }
    /**
     * Appends a card for each non-empty travel slot. `ticketNum` advances only after slot 1 is
     * shown, so a lone slot 2 is titled 1.
     */
    void initTicketView(JourneyBean journeyBean) {
    	int ticketNum = 1;
    	View view = null;
    	if ((journeyBean.getTravel1() != null) && (journeyBean.getTravel1().length() > 0) && (!journeyBean.getTravel1().equals("0"))) {
    		view = LayoutInflater.from(mContext).inflate(R.layout.activity_journey_detail_ticket, null);
    		detail_ticket_title = (TextView) view.findViewById(R.id.detail_ticket_title);
    		detail_ticket_type = (EditText) view.findViewById(R.id.add_journey_ticket_type);
    		detail_ticket_detail = (TextView) view.findViewById(R.id.add_journey_ticket_detail);
    		detail_ticket_title.setText(getActivity().getString(R.string.add_journey_ticket_s, ticketNum));
    		// Stored types are 1-based: a null type defaults to 1, and after subtracting 1, "3"
    		// maps to index 2. Zero or negative values are clamped to index 0, the first traffic
    		// label.
    		int type = journeyBean.getTravel1_type() == null ? 1 : Integer.parseInt(journeyBean.getTravel1_type());
    		type = type - 1;
    		if (type < 0) {
    			type = 0;
    		}
    		String ticketTypeStr = trafficType[type];
    		detail_ticket_type.setText(ticketTypeStr);
    		// This repeats the guard of the enclosing `if`, so the detail text is always set here.
    		if (hasValue(journeyBean.getTravel1())) {
        		detail_ticket_detail.setText(journeyBean.getTravel1());
    		}
    		ticketNum ++;
    		conectAndTickViews.add(view);
    		parentLinear.addView(view);
    	}
    	// Same check as slot 1, without `hasValue`: null, empty or "0" skips the card.
    	if ((journeyBean.getTravel2() != null) && (journeyBean.getTravel2().length() > 0) && (!journeyBean.getTravel2().equals("0"))) {
    		view = LayoutInflater.from(mContext).inflate(R.layout.activity_journey_detail_ticket, null);
    		detail_ticket_title = (TextView) view.findViewById(R.id.detail_ticket_title);
    		detail_ticket_type = (EditText) view.findViewById(R.id.add_journey_ticket_type);
    		detail_ticket_detail = (TextView) view.findViewById(R.id.add_journey_ticket_detail);
    		detail_ticket_title.setText(getString(R.string.add_journey_ticket_s, ticketNum));
    		// Same 1-based mapping as slot 1: null or "1" gives index 0, and non-numeric text
    		// throws.
    		int type = journeyBean.getTravel2_type() == null ? 1 : Integer.parseInt(journeyBean.getTravel2_type());
    		type = type - 1;
    		if (type < 0) {
    			type = 0;
    		}
    		String ticketTypeStr = trafficType[type];
    		detail_ticket_type.setText(ticketTypeStr);
    		if (hasValue(journeyBean.getTravel2())) {
        		detail_ticket_detail.setText(journeyBean.getTravel2());
    		}
    		conectAndTickViews.add(view);
    		parentLinear.addView(view);
    	}
    }
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Inflates the menu that holds the edit (`action_settings`) and delete (`action_delete`)
		// items.
		inflater.inflate(R.menu.menu_journer_detail, menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the edit branch keeps this value. Every other item returns whatever
		// `super.onOptionsItemSelected` gives.
		boolean handled = true;
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// Editing needs the loaded bean. Before `updateUI` sets it, the click is reported as
			// not handled.
			if (journeyBean == null) {
				handled = false;
			} else {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// The editor replaces whatever is in the activity's `parent_modify` container and
				// receives the loaded bean.
				ft.replace(R.id.parent_modify, ModifyDetailFragment.newInstance(journeyBean));
				// `commitAllowingStateLoss` lets the transaction go through even after the
				// activity has saved its state; the transaction is then not kept in that saved
				// state.
				ft.commitAllowingStateLoss();
			}
		} else {
		 if(id == R.id.action_delete){
		    // Delete asks for confirmation first; nothing is removed until the positive button is
		    // pressed.
		    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	        builder.setTitle(R.string.tip);
	        builder.setCancelable(true);
	        builder.setMessage(R.string.is_detele);
	        builder.setPositiveButton(R.string.umeng_common_action_ok, new android.content.DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int which) {
	        	JourneyBeanDao dao=JourneyBeanDao.getInstance(mContext);
	            // Deletes the local record by the id from the arguments, not by the loaded bean,
	            // so it works even if the fetch returned nothing.
	            boolean deleted = dao.deleteJourney(uuidString);
	            // Only a successful delete closes the host activity. On failure the dialog just
	            // closes as a normal button click would.
	            if(deleted == true){
					getActivity().finish();
	            	dialog.dismiss();
	            }
	        }
       });
	        builder.setNegativeButton(R.string.umeng_common_action_cancel, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
       builder.create();
       builder.show();
		 }
       handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
    @Override
    public void dealInFragment(Object obj) {
    }
    @Override
    public Map<String, Object> onActivityInteraction(Object... params) {
        return null;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener here lets `updateUI` detect a detached fragment and skip building
        // views.
        onFragmentInteractionListener = null;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener leaves the field null. Then the title is
            // never set and `updateUI` never fills the views.
            onFragmentInteractionListener = (OnFragmentInteractionListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the fetch in `doTask` and applies the result in `updateUI`. It uses the outer
     * fragment's fields directly.
     */
    class GetData implements IServiceTask{
        /**
         * Initialized when `GetData` is constructed, in `onCreateView`, so `mContext` must already
         * be set by then.
         */
        JourneyBeanDao journeyDao = JourneyBeanDao.getInstance(mContext);
        @Override
        public void updateUI(ServiceTask object) {
            try {
                // The dialog is dismissed before the cast, so it closes even if anything below
                // throws.
                dismissProgressDialog();
                JourneyBean journey=(JourneyBean)(object.getResult());
                if(journey!=null){
	                journeyBean = journey;
                    // Views are built only while attached, because `onDetach` nulls the listener.
                    // `journeyBean` is still stored either way.
                    if (onFragmentInteractionListener != null) {
                    	initData(journeyBean);
                    	initConnectView(journeyBean);
                    	initTicketView(journeyBean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Object doTask() {
            JourneyBean journeyMode=null;
            // The endpoint is the native host followed by "agendadetail".
            String urlString= NativeSet.getHost()+"agendadetail";
            // Without an id no request or DAO lookup is made, and `updateUI` receives null and
            // shows nothing.
            if((null==uuidString || uuidString.length()==0)){
                return journeyMode;
            }
            Map<String,String> nameValuePair = new HashMap<String, String>();
            // Each parameter — the user token, the device id and the journey id — is Des3-encoded
            // before posting. `getUserInfo` must not be null here.
            nameValuePair.put("token", Des3Encrypt.encode(globalApplication.getUserInfo().getToken()));
            nameValuePair.put("deviceid",Des3Encrypt.encode(DeviceUtil.deviceId));
            nameValuePair.put("id", Des3Encrypt.encode(uuidString));
            String result=HttpClientUtils.setAndroidHttpPost(urlString, nameValuePair);
            if(result!=null){
                ResultMessage resultStatus= GsonTools.getPerson(result, ResultMessage.class);
                // Status "1" marks success. Only then is the `data` field Des3-decoded, parsed as
                // a `JourneyBean` and saved through the DAO.
                if(resultStatus.status.equals(Integer.toString(1))){
                    result=Des3Encrypt.decode(resultStatus.data.toString());
                    journeyMode=GsonTools.getPerson(result, JourneyBean.class);
                    journeyDao.add(journeyMode);
                    resultStatus.data = journeyMode;
                }
            }
            // The return value always comes from the local store. A journey saved earlier is shown
            // even when the request fails or returns another status.
            return journeyDao.getJourneyByUUID(uuidString);
        }
    }
}
