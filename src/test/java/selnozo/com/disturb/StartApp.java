/*
 * Drives the app the way a user would and prints what each screen shows. start() opens the
 * launcher screen, then for each step act() performs it and follow() catches up: it runs pending
 * work, starts requested services, opens or unwinds screens and finally calls show(). Screens form
 * a stack whose top is the one acted on; screens opened for a result remember their starting
 * intent, so their result goes back to the screen below when they finish. Services live in a map
 * by class name, so repeated starts reach the same instance until it stops.
 */
package selnozo.com.disturb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the app in its host, Robolectric: the launcher activity of the manifest, then the screens
 * it opens, printing each screen's visible texts and writing its picture to target/screens/.
 * Run by name; -Dsteps="..." plays a user's actions and the host's answers, separated by ';'
 * (the README lists the step kinds).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi", instrumentedPackages = "selnozo.com.disturb.shake")
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The bottom is the launcher screen; follow() pops finished screens but always keeps the last
     * one.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Picture counter, increased before use, so the first picture is numbered 01.
     */
    private int shot;
    /**
     * The view of the latest click step; a set step writes text into it when no picker dialog
     * shows, so it must be a TextView.
     */
    private View clicked;
    /**
     * Remembered so each toast is printed only once.
     */
    private android.widget.Toast lastToast;
    /** The app's own screens started for a result, with the intent that started them. */
    private final Map<Activity, Intent> forResult = new HashMap<>();
    /**
     * Keyed by the full class name, which stop() and the stopped-service queue also use.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Test
    public void start() throws Exception {
        TestHost.startProcess();
        HostContacts.install();
        // The launcher screen is not opened for a result, so no result is delivered when it
        // finishes.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), false);
        follow();
        // With no property the text is empty, splits into one blank step and is skipped.
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            // Blank pieces, as from a trailing ';', are skipped.
            if (!step.isBlank()) {
                System.out.println("\n>> " + step.trim());
                act(step.trim());
                follow();
            }
        }
    }

    private void act(String step) throws Exception {
        // Every step acts on the top screen.
        Activity activity = screens.peek().get();
        if (step.equals("back")) {
            activity.onBackPressed();
        } else if (step.equals("dismiss")) {
            // cancel() rather than dismiss(), so the dialog's cancel listener runs as it would for
            // a tap outside.
            ShadowDialog.getLatestDialog().cancel();
        } else if (step.startsWith("launch")) {
            // The launcher icon, or a push notification's action and extra, opens the app again.
            String[] push = step.split("[:=]", 4);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            open(push.length == 4 ? launch.setAction(push[1]).putExtra(push[2], push[3]) : launch, false);
        } else if (step.startsWith("network:")) {
            // "network:on" reports a connected Wi-Fi network; any other value leaves no active
            // network.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(step.equals("network:on")
                    ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        } else if (step.equals("boot")) {
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        } else if (step.startsWith("wait:")) {
            // Moves the main looper's clock forward by that many seconds and runs everything due
            // on the way.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(Long.parseLong(step.substring(5))));
        } else if (step.startsWith("click:")) {
            // The target is "@name" for a view id or the exact text on screen, looked up in a
            // showing dialog first.
            View view = find(root(), step.substring(6));
            if (view == null) {
                throw new AssertionError("nothing to click: " + step);
            }
            // A list row that does not handle clicks itself goes through performItemClick, so the
            // list's item listener gets its position and id.
            if (view.getParent() instanceof AdapterView && !view.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                clicked = view;
                view.performClick();
            }
        } else if (step.startsWith("set:")) {
            String value = step.substring(4);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Splits on ':' or '-', so "set:7:30" gives hour 7 and minute 30; a date is written
            // year-month-day with month counted from 1 and turned 0-based here.
            String[] parts = value.split("[:-]");
            if (dialog instanceof TimePickerDialog && dialog.isShowing()) {
                ((TimePickerDialog) dialog).updateTime(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
            } else if (dialog instanceof DatePickerDialog && dialog.isShowing()) {
                ((DatePickerDialog) dialog).updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
            } else {
                ((TextView) clicked).setText(value);
            }
        } else if (step.equals("answer:allow")) {
            // This exact step is tested before the general "answer:" prefix below, which would
            // otherwise take it.
            org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            // A new int array is all zeros, which is PERMISSION_GRANTED for every permission
            // asked.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        } else if (step.startsWith("drag:")) {
            View view = find(root(), step.split(":")[1]);
            // "drag:@id:dx" presses at the view's centre and lifts dx pixels to the side;
            // "drag:@swipe_btn:300" ends 300 pixels right of the centre.
            float x = view.getWidth() / 2f, y = view.getHeight() / 2f, dx = Float.parseFloat(step.split(":")[2]);
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                        action == MotionEvent.ACTION_DOWN ? x : x + dx, y, 0);
                view.dispatchTouchEvent(event);
                event.recycle();
            }
        } else if (step.startsWith("sensor:")) {
            String[] parts = step.split(":");
            SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
            // The sensor name maps by reflection onto a Sensor constant:
            // "sensor:accelerometer:..." reads TYPE_ACCELEROMETER.
            Sensor sensor = sensors.getDefaultSensor(Sensor.class.getField("TYPE_" + parts[1].toUpperCase()).getInt(null));
            // Readings separated by "/" come 100 ms apart, as a sensor reports a movement.
            for (String reading : parts[2].split("/")) {
                // Values inside one reading are separated by commas, e.g. "0,0,9.8".
                String[] texts = reading.split(",");
                float[] values = new float[texts.length];
                for (int i = 0; i < texts.length; i++) {
                    values[i] = Float.parseFloat(texts[i]);
                }
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                        .setTimestamp(SystemClock.elapsedRealtimeNanos()).setValues(values).build(), sensor);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            }
        } else if (step.equals("alarm")) {
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
            // Prints when the next alarm was due and what it carries, then fires it at once,
            // whatever its time.
            System.out.println("   alarm set for " + new java.util.Date(alarm.triggerAtTime) + " goes off: " + shadowOf(alarm.operation).getSavedIntent());
            alarm.operation.send();
        } else if (step.startsWith("location:")) {
            String[] at = step.substring(9).split(",");
            // A GPS fix stamped with the current time, sent to the app's location listeners.
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(at[0]));
            fix.setLongitude(Double.parseDouble(at[1]));
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        } else if (step.startsWith("notification:")) {
            // Reports the top screen as the top of the running task before the action is sent.
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = activity.getComponentName();
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
            for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
                    // The first action whose title equals the text after "notification:", across
                    // all posted notifications, wins.
                    if (step.substring(13).contentEquals(action.title)) {
                        action.actionIntent.send();
                        return;
                    }
                }
            }
            throw new AssertionError("no such notification action: " + step);
        } else if (step.startsWith("slide:")) {
            String[] slide = step.split(":");
            ((ProgressBar) find(root(), slide[1])).setProgress(Integer.parseInt(slide[2]));
        } else if (step.startsWith("ringer:") || step.startsWith("call:")) {
            // Split into at most three parts so a phone number may contain ':'.
            phone(step.split(":", 3));
        } else if (step.startsWith("answer:") || step.equals("cancel")) {
            // The oldest screen the top screen started for a result and follow() left open,
            // usually another app's.
            org.robolectric.shadows.ShadowActivity.IntentForResult pending = shadowOf(activity).peekNextStartedActivityForResult();
            if (pending == null) {
                throw new AssertionError("no other app's screen is open");
            }
            // Taken off both the for-result and the started queues, so follow() does not handle it
            // again.
            shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).getNextStartedActivity();
            System.out.println("   host answers " + pending.intent);
            if (step.equals("answer:dnd")) {
                // "answer:dnd" grants notification policy access, then reports a cancel, as when a
                // user leaves that settings screen with the back key.
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
            }
            if (step.equals("cancel") || step.equals("answer:dnd")) {
                shadowOf(activity).receiveResult(pending.intent, Activity.RESULT_CANCELED, TestHost.cancelAnswer(pending.intent));
            } else if (step.equals("answer:google")) {
                shadowOf(activity).receiveResult(pending.intent, Activity.RESULT_OK, TestHost.googleAnswer());
            } else if (step.equals("answer:place")) {
                shadowOf(activity).receiveResult(pending.intent, Activity.RESULT_OK, TestHost.placeAnswer());
            } else if (step.equals("answer:facebook")) {
                shadowOf(activity).receiveResult(pending.intent, Activity.RESULT_OK, TestHost.facebookAnswer(pending.intent));
            } else {
                shadowOf(activity).receiveResult(pending.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(step.substring(7))));
            }
        } else {
            throw new AssertionError("unknown step: " + step);
        }
    }

    /** The phone's part: its ringer switch, or a call state broadcast; prints the ringer and the vibrator. */
    private void phone(String[] step) throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        if (step[0].equals("ringer")) {
            // The list index is the ringer mode: silent 0, vibrate 1, normal 2, as AudioManager
            // numbers them.
            audio.setRingerMode(Arrays.asList("silent", "vibrate", "normal").indexOf(step[1]));
        } else {
            // "call:RINGING:+1 555-201-3344" broadcasts the state with the caller's number;
            // without a third part no number is sent.
            Intent state = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, step[1]);
            app.sendBroadcast(step.length > 2 ? state.putExtra("incoming_number", step[2]) : state);
            // Idling, starting services, then idling again lets the receiver's work and the work
            // of the services it started finish before printing.
            TestHost.idle();
            startServices();
            TestHost.idle();
        }
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        System.out.println("   phone: ringer " + new String[]{"silent", "vibrate", "normal"}[audio.getRingerMode()]
                + (vibrator.isVibrating() ? ", vibrating " + Arrays.toString(vibrator.getPattern()) : ", not vibrating"));
    }

    private void open(Intent intent, boolean withResult) throws Exception {
        // Needs an explicit component; the class is loaded by name and setup() brings it through
        // its lifecycle to resumed.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.push(Robolectric.buildActivity(type, intent).setup());
        if (withResult) {
            // Only screens opened for a result are recorded, so only they deliver a result back.
            forResult.put(screens.peek().get(), intent);
        }
    }

    /** Runs what is due, starts the services and screens the app asked for, then shows the screen. */
    private void follow() throws Exception {
        TestHost.idle();
        startServices();
        Activity top = screens.peek().get();
        // Started screens are taken oldest first.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(top).peekNextStartedActivityForResult();
        // Another app's screen opened without asking for a result: shown here as what opens.
        while (started != null && started.requestCode < 0 && (started.intent.getComponent() == null
                || !started.intent.getComponent().getPackageName().equals(app.getPackageName()))) {
            shadowOf(top).getNextStartedActivityForResult();
            shadowOf(top).getNextStartedActivity();
            Intent shared = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("   another app opens: " + started.intent.toUri(0) + (shared == null ? "" : " with " + shared.toUri(0)));
            started = shadowOf(top).peekNextStartedActivityForResult();
        }
        Intent next = started == null ? null : started.intent;
        // The app's own screen opens when started plainly, or when started for a result from a
        // class in the app's package; a for-result screen of another class, such as a library's
        // sign-in screen, stays queued for an answer step.
        if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())
                && (started.requestCode < 0 || next.getComponent().getClassName().startsWith(app.getPackageName() + "."))) {
            shadowOf(top).getNextStartedActivityForResult();
            shadowOf(top).getNextStartedActivity();
            // A screen that finished while starting the next one, such as a splash screen, is
            // dropped so the stack does not return to it.
            if (top.isFinishing()) {
                screens.pop();
            }
            open(next, started.requestCode >= 0);
            // Recurses so whatever the new screen starts while opening is followed too.
            follow();
            return;
        }
        // Unwinds every finished screen but the last, delivering each recorded result to the
        // screen below.
        while (screens.size() > 1 && screens.peek().get().isFinishing()) {
            Activity done = screens.pop().get();
            if (forResult.containsKey(done)) {
                shadowOf(screens.peek().get()).receiveResult(forResult.remove(done), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            // The screen now on top is resumed, then its pending work runs before the next check.
            screens.peek().resume();
            TestHost.idle();
        }
        show();
    }

    private void startServices() throws Exception {
        Intent service;
        // Only the app's own services are run; others are left alone.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent() != null && service.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("   service started: " + service.getComponent().getShortClassName() + " " + service.getAction());
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> running = services.get(type.getName());
                if (running == null) {
                    // The first start creates the service, then delivers the intent with flags 0
                    // and start id 1.
                    services.put(type.getName(), Robolectric.buildService(type, service).create().startCommand(0, 1));
                } else {
                    // A later start reuses the running instance with the new intent, without a
                    // second create.
                    running.withIntent(service).startCommand(0, 1);
                }
            }
        }
        while ((service = shadowOf(app).getNextStoppedService()) != null) {
            // A stop without a component gives an empty name, which matches no running service.
            stop(service.getComponent() == null ? "" : service.getComponent().getClassName());
        }
        // Iterates over a copy because stop() removes entries from the map.
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                stop(name);
            }
        }
    }

    /** A stopped service is destroyed, as Android does; its foreground notification goes with it. */
    private void stop(String name) {
        // Stopping a name that is not running does nothing.
        ServiceController<? extends Service> running = services.remove(name);
        if (running != null) {
            System.out.println("   service stopped: " + name.substring(name.lastIndexOf('.') + 1));
            running.destroy();
        }
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog sits above the screen, so lookups search it instead of the screen.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screens.peek().get().getWindow().getDecorView();
    }

    private void show() throws Exception {
        Activity activity = screens.peek().get();
        System.out.println("== screen: " + activity.getClass().getSimpleName());
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("   texts: " + texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder dialogTexts = new StringBuilder();
            collect(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("   dialog: " + dialogTexts);
        }
        // Ringer mode and the titles of all posted notifications, joined by " | ".
        StringBuilder bar = new StringBuilder("   status bar: ringer ");
        bar.append(new String[] {"silent", "vibrate", "normal"}[((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode()]);
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            bar.append(" | ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        }
        System.out.println(bar);
        // A toast is printed only when it differs from the last one printed.
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        View decor = activity.getWindow().getDecorView();
        // The picture has the size of the screen's root view on a white background.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // A translucent dark layer over the screen, then the dialog centred: a 822-pixel-wide
            // screen with a 600-pixel dialog shifts it 111 pixels right.
            canvas.drawColor(0x66000000);
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // The number keeps pictures in order: the third one taken on WaverActivity is
        // 03-WaverActivity.png.
        File file = new File("target/screens", String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view hides its whole subtree, so nothing below it is collected.
        if (!view.isShown()) {
            return;
        }
        // Depth-first order, so texts print roughly as laid out, each non-empty one in brackets.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private View find(View view, String target) {
        if (!view.isShown()) {
            return null;
        }
        // "@name" is resolved as an id resource in the app's package and compared with the view's
        // id.
        if (target.startsWith("@") && view.getId() == view.getResources().getIdentifier(target.substring(1), "id", app.getPackageName())) {
            return view;
        }
        // The text must match exactly; the first match in depth-first order wins.
        if (view instanceof TextView && target.contentEquals(((TextView) view).getText())) {
            // A touch on a text lands on the clickable view or the list item holding it.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                // Climbs from the text to the first clickable ancestor or list row; if none is
                // found, the search goes on below this view.
                if (v.isClickable() || v.getParent() instanceof AdapterView) {
                    return v;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
