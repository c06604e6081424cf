/*
 * Shows the signed-in user's jifen records and their total. onCreateView binds the total text and
 * the list, then starts GetJifen. Its doTask posts the encoded token and device id to "ljifen" and
 * decodes the reply's data back into data as a JSON string. Its updateUI parses that string into
 * JiFenBean rows, shows the first row's jifen as the total and binds JiFenAdapter. Any activity
 * interaction routed to this fragment finishes the host activity.
 */
package com.elretia.jinan.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elretia.commonlibrary.utils.DeviceUtil;
import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.commonlibrary.utils.TimeUtil;
import com.elretia.commonlibrary.utils.ToastTools;
import com.elretia.commonlibrary.utils.net.HttpClientUtils;
import com.elretia.jinan.R;
import com.elretia.jinan.bean.JiFenBean;
import com.elretia.jinan.bean.ResultMessage;
import com.elretia.jinan.service.IServiceTask;
import com.elretia.jinan.service.ServiceTask;
import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.commonlibrary.safety.NativeSet;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Jifen_Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Jifen_Fragment extends ParentFragment implements OnActivityInteractionListener {
	/**
	 * Keys that newInstance writes and onCreate reads; the values are stored in mParam1 and
	 * mParam2.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;
	private String nameValue;
	private ListView listView_jifen;
	private TextView jifenTotal;

	private OnFragmentInteractionListener mListener;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment Jifen_Fragment.
	 */
	public static Jifen_Fragment newInstance(String param1, String param2) {
		Jifen_Fragment fragment = new Jifen_Fragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public Jifen_Fragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		// Hides any menu items this fragment might add and opts out of options-menu callbacks.
		setMenuVisibility(false);
		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		parentView = inflater.inflate(R.layout.jifen_fragment, container, false);
		jifenTotal = (TextView) parentView.findViewById(R.id.jifen_total);
		listView_jifen = (ListView) parentView.findViewById(R.id.list_jifen);
		// Starts the fetch only after both views are bound, because updateUI writes into them.
		new ServiceTask(new GetJifen());
		return parentView;
	}

	/**
	 * Does nothing while mListener is null, which is the state onDetach restores.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Whatever arguments arrive, the host activity is finished and null is returned.
	 */
	@Override
	public Map<String, Object> onActivityInteraction(Object... o) {
		getActivity().finish();
		return null;
	}

	@Override
	public void dealInFragment(Object obj) {

	}

	/**
	 * List adapter over the parsed rows; it holds its own Context for inflation and dimensions.
	 */
	class JiFenAdapter extends BaseAdapter {

		private Context context;
		private List<JiFenBean> jifenBeans;

		public JiFenAdapter(List<JiFenBean> beans, Context c) {
			super();
			jifenBeans = beans;
			context = c;
		}

		// 获取Item的数目
		@Override
		public int getCount() {
			// A null list shows as empty instead of throwing.
			return jifenBeans == null ? 0 : jifenBeans.size();
		}

		// 获取一个Item
		@Override
		public Object getItem(int position) {
			return jifenBeans.get(position);
		}

		// 获取ItemId
		@Override
		public long getItemId(int position) {
			return position;
		}

		// 获取一个View
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(R.layout.list_jifen_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.list_jifen_name);
				holder.numb = (TextView) convertView.findViewById(R.id.list_jifen_numb);
				holder.date = (TextView) convertView.findViewById(R.id.list_jifen_date);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			JiFenBean bean = jifenBeans.get(position);
			holder.name.setText(bean.name);
			holder.numb.setText(bean.numb);
			// jdate holds seconds. Multiplying by 1000L keeps the product in long, so jdate
			// 1500000000 gives 1500000000000 ms even if jdate is an int.
			holder.date.setText(TimeUtil.dateToString(new Date(bean.jdate * 1000L), "yyyy-MM-dd"));

			// Every row is given a fixed height from the forty dimension, whatever the inflated
			// layout specified.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.forty));
			convertView.setLayoutParams(params);
			return convertView;
		}

		class Holder {
			TextView name;
			TextView numb;
			TextView date;
		}
	}

	class GetJifen implements IServiceTask {

		@Override
		public void updateUI(ServiceTask task) {
			// A null result shows the is_notNull toast. Status "1" parses the decoded string into
			// rows. Any other status shows the umeng_socialize_text_waitting toast. An empty or
			// unparsable list leaves the screen untouched.
			ResultMessage msg = (ResultMessage) task.getResult();
			if (msg == null) {
				ToastTools.showToast(mContext, R.string.is_notNull);
			} else if (msg.status.equals(String.valueOf(1))) {
				// doTask leaves data null when the reply carries none
				List<JiFenBean> jifenBeans = msg.data == null ? null : GsonTools.getJsonArray(msg.data.toString(), JiFenBean.class);
				if (jifenBeans != null && jifenBeans.size() > 0) {
					// The total comes from the first row only; the remaining rows feed just the
					// list.
					jifenTotal.setText(jifenBeans.get(0).jifen);
					listView_jifen.setAdapter(new JiFenAdapter(jifenBeans, mContext));
				}
			} else {
				ToastTools.showToast(mContext, R.string.umeng_socialize_text_waitting);
			}
		}

		/**
		 * Sends the user's token and the device id, each passed through Des3Encrypt.encode, to
		 * host + "ljifen". globalApplication must already hold user info, or
		 * getUserInfo().getToken() fails before the request.
		 */
		@Override
		public Object doTask() {
			String url = NativeSet.getHost() + "ljifen";
			Map<String, String> parames = new HashMap<String, String>();
			parames.put("token", Des3Encrypt.encode(globalApplication.getUserInfo().getToken()));
			parames.put("deviceid", Des3Encrypt.encode(DeviceUtil.deviceId));
			String json = HttpClientUtils.setAndroidHttpPost(url, parames);
			ResultMessage resultMsg = GsonTools.getPerson(json, ResultMessage.class);
			// data is decoded whenever it is present, whatever the status, so updateUI always
			// receives either null data or the decoded string.
			if (resultMsg != null && resultMsg.data != null) {
				json = Des3Encrypt.decode(resultMsg.data.toString());
				resultMsg.data = json;
			}
			return resultMsg;
		}

	}

}
