/*
 * Gives the app under Robolectric the parts of a host that a device would handle. runServices
 * takes the queued service starts and stops, creates each service class once and sends later
 * starts to the same controller, then publishes the live services as ActivityManager's running
 * list. until alternates that step with single main-looper tasks until a condition holds, and
 * untilTasksDone uses until to poll BackgroundService's static task list and thread pool through
 * reflection. A new Device first destroys the services every earlier Device made and nulls the
 * app's static singletons, so it must be built before a test creates activities or starts
 * services. The static made list is shared by all instances, and each use of it is synchronized on
 * that list.
 */
package com.elretia.jinan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves undone, as a device would do it: it creates the services
 * the app starts (once each; later starts go to the same instance), lists them as running, stops
 * them, opens the activities the app starts, and lets the main looper and the clock run.
 */
public class Device {

    /** SystemClock.sleep really sleeps (the service's poll loop would spin otherwise); the clock moves only when a test moves it. */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class RealSleepClock extends ShadowPausedSystemClock {
        /**
         * Overrides the paused shadow's sleep so the calling thread really blocks for ms
         * milliseconds of wall time.
         */
        @Implementation
        protected static void sleep(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                // The interrupt flag is restored rather than thrown, so code higher on the stack
                // can still see the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Every service any Device made; the next test's Device stops those still running (their threads outlive a test). */
    private static final List<ServiceController<? extends Service>> made = new ArrayList<>();

    /** App singletons that hold the last test's Context or database. */
    private static final String[][] SINGLETONS = {
            {"com.elretia.jinan.dao.OrmliteHelper", "instance"},
            {"com.elretia.jinan.dao.JourneyBeanDao", "userInfoDao"},
            {"com.elretia.jinan.dao.UserInfoIDao", "userInfoIDao"},
            {"com.elretia.jinan.dao.LoginUserPsdDao", "loginUserPsdDao"},
            {"com.elretia.commonlibrary.db.DBHelperImpl", "dbHelperImpl"},
            {"com.elretia.commonlibrary.db.SqliteHandler", "sqliteHandler"},
            {"com.elretia.commonlibrary.db.dbhandler.LoadingAdsHandler", "sqliteHandler"},
            {"com.eltetor.list.db.CityDao", "cityDao"},
            {"com.elretia.commonlibrary.utils.ScreenUtils", "instance"},
            {"com.umeng.message.PushAgent", "instance"},
    };

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of the services this Device has running, keyed by class name; insertion order
     * sets the order of the running list that runServices publishes.
     */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * The value passed to each onStartCommand is incremented before use, so the first start gets 1
     * and each start on this Device gets a distinct id.
     */
    private int startId;

    /**
     * The steps run in a fixed order: old services are destroyed and BackgroundService's pool is
     * awaited, then the singletons are nulled, then the task list is emptied, so nothing from an
     * earlier test is still working while its state is reset.
     */
    public Device() {
        try {
            synchronized (made) {
                // The pool field is looked up once; its declaring class is used below to pick the
                // BackgroundService controllers out of all those made.
                java.lang.reflect.Field pool = Class.forName("com.elretia.jinan.service.BackgroundService").getDeclaredField("pool");
                pool.setAccessible(true);
                for (ServiceController<? extends Service> controller : made) {
                    // Controllers stopped through runServices have already left made, so each
                    // service is destroyed at most once here.
                    controller.destroy();
                    if (pool.getDeclaringClass().isInstance(controller.get())) {
                        // Its tasks still running would use the singletons reset below.
                        ((java.util.concurrent.ExecutorService) pool.get(controller.get())).awaitTermination(30, java.util.concurrent.TimeUnit.SECONDS);
                    }
                }
                // The list is cleared only after every old service has been destroyed and awaited;
                // each wait is capped at 30 seconds.
                made.clear();
            }
            // Each entry is a class name and a static field name, and the field is set to null; a
            // missing class or field fails the whole constructor.
            for (String[] singleton : SINGLETONS) {
                java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
            // serviceTasks is static, so it is read with a null receiver and emptied in place.
            java.lang.reflect.Field tasks = Class.forName("com.elretia.jinan.service.BackgroundService").getDeclaredField("serviceTasks");
            tasks.setAccessible(true);
            ((List<?>) tasks.get(null)).clear();
        } catch (ReflectiveOperationException | InterruptedException e) {
            // A reflective failure or an interrupted wait becomes an unchecked exception, so the
            // test fails at construction.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts are handled before stops, so a service started and stopped between two calls is
     * created, gets onStartCommand and is then destroyed. Example: two starts of the same class
     * give one create and two startCommand calls, with ids n+1 and n+2.
     */
    @SuppressWarnings("unchecked")
    public void runServices() {
        Intent intent;
        // getNextStartedService removes each intent it returns, so every start is handled once and
        // the loop ends when the queue is empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    // The class named by the intent's component is built with that intent, and
                    // create() runs onCreate once for the life of this controller.
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, controller);
                synchronized (made) {
                    made.add(controller);
                }
            }
            // withIntent hands the newest intent to the existing controller before onStartCommand,
            // which is called with flags 0.
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            // A stop for a class with no controller here, whether never started or already
            // stopped, is ignored.
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
                synchronized (made) {
                    made.remove(controller);
                }
            }
        }
        // The list is rebuilt from the map on every call and replaces the previous one, so
        // getRunningServices reports exactly the services still held, all under the app's package.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app.getPackageName(), name);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls.getName());
        // Returns null when no service of that class is running on this Device.
        return controller == null ? null : cls.cast(controller.get());
    }

    /** Runs the main looper, the services and the clock until the condition holds (or fails after seconds). */
    public void until(BooleanSupplier condition, int seconds) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The deadline is measured in wall time, because the paused SystemClock does not advance
        // by itself.
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        // The condition is checked before the deadline, so a condition that already holds returns
        // at once, even with seconds of 0.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out after " + seconds + " s");
            }
            // Service changes are handled on every pass, so a start posted by the last main task
            // is carried out before the condition is checked again.
            runServices();
            // When the main queue is empty the thread sleeps 10 ms of real time so background
            // threads can progress; otherwise exactly one task runs, so the condition is checked
            // between tasks.
            if (main.isIdle()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                main.runOneTask();
            }
        }
        // Once the condition holds, pending service changes and the main looper are handled once
        // more, so the test goes on from a settled state.
        runServices();
        main.idle();
    }

    /** Opens the activity that the app started last from the given one, as the system would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Activity from) {
        // The sending activity's queue is tried first, then the application's, because
        // startActivity may have been called on either context; each call removes the intent it
        // returns.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (intent == null) {
            // Null means neither context had started an activity.
            return null;
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the new activity through create, start, postCreate, resume and
            // visible, as a launch would.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's picture gallery (MediaStore images, newest first) holds these files, and the user allows the app to read it. */
    public void galleryImages(final String... paths) {
        // Every query on the media authority returns one row per given path, in the order given.
        // Each row holds one value, so the caller must ask for exactly one column, because
        // MatrixCursor rejects a row whose length differs from its column count.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new android.content.ContentProvider() {
            public boolean onCreate() { return true; }
            public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) {
                android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
                for (String path : paths) cursor.addRow(new Object[]{path});
                return cursor;
            }
            // Insert, delete, update and getType do nothing and report null or zero rows.
            public String getType(android.net.Uri uri) { return null; }
            public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
            public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
            public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
        });
        // Both the newer image permission and the older storage permission are granted, so the
        // check passes whichever one the app asks for.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until no app task is queued or running in the services (so none outlives the test). */
    public void untilTasksDone(int seconds) {
        // until evaluates this on every pass. It is false while the static task list holds
        // anything, the main looper has work, or any BackgroundService pool has a running or
        // waiting task.
        until(() -> {
            try {
                Class<?> cls = Class.forName("com.elretia.jinan.service.BackgroundService");
                java.lang.reflect.Field tasks = cls.getDeclaredField("serviceTasks");
                java.lang.reflect.Field pool = cls.getDeclaredField("pool");
                tasks.setAccessible(true);
                pool.setAccessible(true);
                if (!((List<?>) tasks.get(null)).isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle()) {
                    return false;
                }
                for (ServiceController<? extends Service> controller : services.values()) {
                    if (cls.isInstance(controller.get())) {
                        java.util.concurrent.ThreadPoolExecutor executor = (java.util.concurrent.ThreadPoolExecutor) pool.get(controller.get());
                        // Active count and queue are both checked, so a task handed to the pool
                        // but not yet started still counts as pending.
                        if (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) {
                            return false;
                        }
                    }
                }
                return true;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }, seconds);
    }

    /** The app as sign-in leaves it: the user signed in and BackgroundService running. */
    public void signedIn(com.elretia.jinan.bean.UserInfo user) {
        ((GlobalApplication) app).setUserInfo(user);
        ((GlobalApplication) app).startBackThread();
        // Handling services here creates and starts whatever startBackThread asked for, so it is
        // running when signedIn returns.
        runServices();
    }
}
