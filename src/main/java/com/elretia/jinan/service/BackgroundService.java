/*
 * Runs queued network jobs off the main thread, hands their results back to it, and drives a cycle
 * of about one minute that checks for new notices and pushes unsynced journeys. Jobs are
 * ServiceTask objects on a shared static queue. A polling thread takes the head of the queue and
 * gives it to the pool. There ChildThread calls doTask and posts the task to the main-thread
 * handler, which calls updateUI. The cycle starts in onCreate, waits until the app holds a user
 * token, and is re-armed by the notice job's updateUI.
 */
package com.elretia.jinan.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.elretia.commonlibrary.utils.DeviceUtil;
import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.commonlibrary.utils.PreferencesUtils;
import com.elretia.commonlibrary.utils.net.HttpClientUtils;
import com.elretia.jinan.GlobalApplication;
import com.elretia.jinan.R;
import com.elretia.jinan.activity.MainActivity;
import com.elretia.jinan.bean.JourneyBean;
import com.elretia.jinan.bean.NoteItem;
import com.elretia.jinan.bean.NotifyBean;
import com.elretia.jinan.bean.ResultMessage;
import com.elretia.jinan.dao.JourneyBeanDao;
import com.elretia.jinan.net.UrlAction;
import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.commonlibrary.safety.NativeSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundService extends Service implements Runnable {
	/**
	 * Shared by every ServiceTask in the process. Every read and write locks on the class object,
	 * as addTask, the poller and onDestroy all do.
	 */
	private static LinkedList<ServiceTask> serviceTasks = new LinkedList<ServiceTask>();
	/**
	 * Sized to the processor count, and only execute is used. Shutting it down also ends the
	 * poller loop in run.
	 */
	ExecutorService pool = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors());
	private Context context;
	private GlobalApplication globalApplication;
	private final static int _DEAL_TASK = 0;// 由其它线程传递主线程刷新
	private final static int _DEAL_DeloyTASK = 1;// 延时任务

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		globalApplication = (GlobalApplication) getApplication();
		new Thread(this).start();
		Message message = handler.obtainMessage();
		message.what = _DEAL_DeloyTASK;
		handler.sendMessage(message);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Shutdown stops new submissions and lets the poller leave its loop. Tasks not yet
		// submitted are dropped by the clear below.
		pool.shutdown();
		synchronized (BackgroundService.class) {
			serviceTasks.clear();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return intent == null ? super.onStartCommand(intent, flags, startId) : super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Built on the thread that creates the service, the main thread, so updateUI and the cycle
	 * logic run there and may touch notifications and views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case _DEAL_TASK:
				ServiceTask object = (ServiceTask) msg.obj;
				if (object != null)
					object.getiServiceTask().updateUI(object);
				break;
			case _DEAL_DeloyTASK:
				// Drops any pending cycle message, so at most one is waiting after this point.
				handler.removeMessages(_DEAL_DeloyTASK);
				// With a token present, both jobs are queued; creating a ServiceTask with a job
				// enqueues it through setiServiceTask. Without a token the check is retried in 60
				// s. Once the jobs are queued, only GetNewNotifyTask.updateUI re-arms the cycle.
				if (globalApplication != null && globalApplication.getUserInfo() != null&&globalApplication.getUserInfo().getToken()!=null) {
					// 启动最新消息处理线程
					new ServiceTask(new GetNewNotifyTask());
					new ServiceTask(new SyncJourney());
				} else {
					Message message = handler.obtainMessage();
					message.what = _DEAL_DeloyTASK;
					handler.sendMessageDelayed(message, 60 * 1000);
				}
				break;
			}
		}
	};

	/**
	 * Runs one job on a pool thread. It stores the doTask result on the task, then posts the task
	 * to the main handler so updateUI can read it.
	 */
	class ChildThread implements Runnable {
		ServiceTask task;

		ChildThread(ServiceTask task) {
			this.task = task;
		}

		public void run() {
			Message message = handler.obtainMessage();
			task.setResult(task.getiServiceTask().doTask());// 线程任务数据
			message.obj = task;
			message.what = _DEAL_TASK;
			handler.sendMessage(message);
		}
	}

	/**
	 * Poller that looks only at the head of the queue, once every 200 ms. A head task whose job is
	 * still null is not removed and is retried on the next pass, and tasks behind it wait.
	 */
	public void run() {
		// 服务销毁时 pool 已关闭, 轮询线程随之结束
		while (!pool.isShutdown()) {
			ServiceTask task = null;
			synchronized (BackgroundService.class) {
				if (serviceTasks.size() > 0)
					task = serviceTasks.get(0);
			}
			doTaskWork(task);
			SystemClock.sleep(200);
		}
	}

	public static void addTask(ServiceTask task) {
		synchronized (BackgroundService.class) {
			if (!serviceTasks.contains(task))
				serviceTasks.add(task);
		}
	}

	private void doTaskWork(ServiceTask task) {
		if (task != null && task.getiServiceTask() != null) {
			try {
				// The task is removed only after the pool accepts it. If execute throws, the task
				// stays at the head.
				if (!pool.isShutdown()) {
					pool.execute(new ChildThread(task));
					synchronized (BackgroundService.class) {
						serviceTasks.remove(task);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 获取最新通知
	 * 
	 */
	class GetNewNotifyTask implements IServiceTask {

		public Object doTask() {
			String url = NativeSet.getHost()+"notes";
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", Des3Encrypt.encode(globalApplication.getUserInfo().getToken()));
			params.put("deviceid", Des3Encrypt.encode(DeviceUtil.deviceId));
			String result = HttpClientUtils.setAndroidHttpPost(url, params);
			ResultMessage resultMessage = GsonTools.getPerson(result, ResultMessage.class);
			return resultMessage;
		}

		public void updateUI(ServiceTask object) {
			// Re-arms the next cycle first, so the 60 s loop keeps running even when the reply is
			// empty or holds nothing new.
			Message message = handler.obtainMessage();
			message.what = _DEAL_DeloyTASK;
			handler.sendMessageDelayed(message, 60 * 1000);
			ResultMessage resultMessage = (ResultMessage) object.getResult();
			if (resultMessage == null||resultMessage.data==null)
				return;
			String notesJson=Des3Encrypt.decode(resultMessage.data.toString());
			NotifyBean noteBean = GsonTools.getPerson(notesJson, NotifyBean.class);
			if (noteBean==null||noteBean.count<=0)
				return;
			List<NoteItem> notes = noteBean.notes;
			if (notes == null || notes.size() <= 0)
				return;
			String lastId = notes.get(0).id;// 最新通知
			String id = PreferencesUtils.getString(context, "last_noteId", "");
			if (id.equals(lastId))// 最新ID未变化
				return;
			PreferencesUtils.putString(context, "last_noteId", lastId);// 保存当前最新消息ID
			int noReadCount = 0;
			// Counts the notes ahead of the previously newest id. Example: saved id 5 and ids
			// 8,7,6,5,4 give 3. With no saved id, or one no longer in the list, every note counts.
			for (NoteItem noteItem : notes) {
				if (id.length() > 0 && id.equals(noteItem.id)) {
					break;
				}
				noReadCount++;
			}
			if (noReadCount == 0) {
				return;
			}
			// 通知
			PreferencesUtils.putString(context, "last_noteId", lastId);// 保存当前最新消息ID
			Intent alarmAlert = new Intent(context, MainActivity.class);
			alarmAlert.putExtra("currentPosition", 2);
			alarmAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			// On API 11 and above a system notification is shown and the new-message flag is set;
			// below that, only the flag is set.
			if (DeviceUtil.sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
				showNotifyHONEYCOMB(noReadCount, alarmAlert);
				PreferencesUtils.putBoolean(context, "isNewmessage", true);
			} else {
				showNotifyGINGERBREAD(noteBean, alarmAlert);
			}
			Intent intent = new Intent("com.elretia.jinan.newNotifyBroadCast");
			sendBroadcast(intent);
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void showNotifyHONEYCOMB(int noReadCount, Intent alarmAlert) {
			// The fixed notification id 1 makes each new notice replace the previous one. A tap
			// opens MainActivity at position 2.
			Notification n = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher).setContentTitle("消息提醒").setContentText(getString(R.string.notes_noRead, noReadCount)).setWhen(System.currentTimeMillis()).setContentIntent(PendingIntent.getActivity(context, 1, alarmAlert, PendingIntent.FLAG_ONE_SHOT)).build();
			n.flags = n.flags | Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
			n.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
			n.fullScreenIntent = PendingIntent.getActivity(context, 1, alarmAlert, 0);
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(1, n);
		}

		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		private void showNotifyGINGERBREAD(NotifyBean noteBean, Intent alarmAlert) {
			if (noteBean.count > 0) {
				PreferencesUtils.putBoolean(context, "isNewmessage", true);
			} else {
				PreferencesUtils.putBoolean(context, "isNewmessage", false);
			}

		}
	};
	
	/**
	 * 只保存在本地(issync 为 0)的行程提交到服务器，服务器接受的标记为已同步；连不上的留到下一轮
	 */
	class SyncJourney implements IServiceTask {

		@Override
		public Object doTask() {
			List<JourneyBean> synced = new ArrayList<JourneyBean>();
			List<JourneyBean> journeys = JourneyBeanDao.getInstance(context).queryNotSync();
			if (journeys == null)
				return synced;
			for (JourneyBean bean : journeys) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", Des3Encrypt.encode(globalApplication.getUserInfo().getToken()));
				params.put("deviceid", Des3Encrypt.encode(DeviceUtil.deviceId));
				// Key/value pairs read two at a time by the loop below. String.valueOf turns a
				// null field into the text "null" before it is encrypted.
				Object[] fields = {"title", bean.getTitle(), "id", bean.getId(), "cat", bean.getCat(), "start_time", bean.getStart_time(),
						"end_time", bean.getEnd_time(), "type", bean.getType(), "city", bean.getCity(), "clock", bean.getClock(),
						"remarks", bean.getRemarks(), "contact1_type", bean.getContact1_type(), "contact1_name", bean.getContact1_name(),
						"contact1_company", bean.getContact1_company(), "contact1_tel", bean.getContact1_tel(),
						"contact2_type", bean.getContact2_type(), "contact2_name", bean.getContact2_name(),
						"contact2_company", bean.getContact2_company(), "contact2_tel", bean.getContact2_tel(),
						"travel1_type", bean.getTravel1_type(), "travel1", bean.getTravel1(),
						"travel2_type", bean.getTravel2_type(), "travel2", bean.getTravel2()};
				for (int i = 0; i < fields.length; i += 2)
					params.put((String) fields[i], Des3Encrypt.encode(String.valueOf(fields[i + 1])));
				String result = HttpClientUtils.setAndroidHttpPost(NativeSet.getHost() + UrlAction.editagenda_url, params);
				ResultMessage resultMessage = null;
				if (result != null)
					resultMessage = GsonTools.getPerson(result, ResultMessage.class);
				// Only status "1" counts as accepted. A failed or unparsed reply leaves the
				// journey unsynced for the next cycle.
				if (resultMessage != null && resultMessage.status.equals(String.valueOf(1)))
					synced.add(bean);
			}
			return synced;
		}

		@Override
		public void updateUI(ServiceTask object) {
			// Runs on the main thread after doTask. Each accepted journey gets issync 1 in the
			// local store, so it is no longer among the unsynced ones.
			for (JourneyBean bean : (List<JourneyBean>) object.getResult()) {
				bean.setIssync(1);
				JourneyBeanDao.getInstance(context).update(bean);
			}
		}
		
	}
}
