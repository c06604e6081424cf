/*
 * Shows the app's about text. onCreateView inflates the layout and creates a ServiceTask with an
 * About callback. doTask posts to the host's "about" endpoint and parses the JSON into a
 * ResultMessage; updateUI shows the decoded data when the status is "1" and the bundled
 * about_introduces string otherwise.
 */
package com.elretia.jinan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.commonlibrary.utils.net.HttpClientUtils;
import com.elretia.jinan.R;
import com.elretia.jinan.bean.ResultMessage;
import com.elretia.jinan.service.IServiceTask;
import com.elretia.jinan.service.ServiceTask;
import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.commonlibrary.safety.NativeSet;

public class AboutAppFragment extends ParentFragment {

	private TextView textView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = LayoutInflater.from(mContext).inflate(
				R.layout.activity_about, null);
		textView = (TextView) parentView.findViewById(R.id.textAbout);

		// No reference to the task is kept; its result reaches the view only through
		// About.updateUI.
		new ServiceTask(new About());

		return parentView;
	}

	class About implements IServiceTask {

		@Override
		public void updateUI(ServiceTask object) {
			ResultMessage resultMessage = (ResultMessage) object.getResult();
			// A null result covers a failed request; status must equal the string "1", and any
			// other value falls back to the built-in text.
			if (resultMessage == null
					|| !resultMessage.status.equals(String.valueOf(1))) {
				textView.setText(R.string.about_introduces);
			} else {
				textView.setText(Des3Encrypt.decode(resultMessage.data
						.toString()));
			}
		}

		@Override
		public Object doTask() {
			String result = HttpClientUtils.setHttpClientPost(
					NativeSet.getHost() + "about", null);
			ResultMessage resultMessage = null;
			// A null response leaves resultMessage null, which updateUI treats as failure.
			if (result != null) {
				resultMessage = GsonTools.getPerson(result,
						ResultMessage.class);
			}
			return resultMessage;
		}

	}
}
