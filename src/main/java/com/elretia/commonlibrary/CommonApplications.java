/*
 * Application that, at startup, creates the screen and database singletons with the application
 * context. It can also start or stop this app's own service for a fixed action. The action is
 * resolved to an explicit component inside this package, and when nothing resolves, start and stop
 * do nothing.
 */
package com.elretia.commonlibrary;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.elretia.commonlibrary.db.DBHelperImpl;
import com.elretia.commonlibrary.utils.ScreenUtils;

import java.util.List;

public class CommonApplications extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ScreenUtils.getInstance(getApplicationContext());
		DBHelperImpl.getInstance(getApplicationContext());
	}
	/**
	 * 启动本应用中响应该动作的后台服务.
	 */
	public void startBackThread() {
		Intent intent = getExplicitIapIntent("com.elretia.common.service");
		if (intent != null) {
			startService(intent);
		}
	}
	
	public void stopBackThread() {
		Intent intent = getExplicitIapIntent("com.elretia.common.service");
		if (intent != null) {
			stopService(intent);
		}
	}
	
	private Intent getExplicitIapIntent(String actionString) {
		Intent explicitIntent = null;
		PackageManager pm = getPackageManager();
		Intent implicitIntent = new Intent(actionString);
		// Only a service whose package equals this app's is chosen, taking the first in query
		// order. Other apps answering the same action are skipped, and null comes back when none
		// matches.
		List<ResolveInfo> resolveInfos = pm.queryIntentServices(implicitIntent, 0);
		if (resolveInfos == null || resolveInfos.size() == 0) 
			return explicitIntent;   

		for (ResolveInfo serviceInfo : resolveInfos) {
			String packageName = serviceInfo.serviceInfo.packageName;
			if (packageName.equals(getApplicationInfo().packageName)) {
				String className = serviceInfo.serviceInfo.name;
				ComponentName component = new ComponentName(packageName, className);
				explicitIntent = new Intent();
				explicitIntent.setComponent(component);

				break;
			}
		}
		return explicitIntent;
	}
}
