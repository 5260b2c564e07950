package selnozo.com.disturb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the app in its host, Robolectric: the launcher activity of the manifest, then the screens
 * it opens, printing each screen's visible texts and writing its picture to target/screens/.
 * Run by name (see README); -Dsteps="..." plays a user's actions, separated by ';':
 * click:TEXT or click:@id_name, back, dismiss (closes the dialog on top), answer:google (Google's sign-in screen picks an account),
 * cancel (the screen of another app, e.g. a sign-in or store screen, is closed), answer:dnd (on the
 * settings screen the user grants Do Not Disturb access, then comes back), drag:@id_name:DX (a finger
 * presses the view, moves DX px and lifts), sensor:TYPE:V1,V2.. (a reading of the phone's sensor
 * Sensor.TYPE_TYPE, e.g. sensor:proximity:0; its range is 5), notification:TEXT (taps the action TEXT
 * of a posted notification while the app's screen is in front). The ringer and the notifications
 * are printed as the status bar shows them. A started service keeps its instance until it is stopped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int shot;

    @Test
    public void start() throws Exception {
        TestHost.startProcess();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (!step.isBlank()) {
                System.out.println("\n>> " + step.trim());
                act(step.trim());
                follow();
            }
        }
    }

    private void act(String step) throws Exception {
        Activity activity = screens.peek().get();
        if (step.equals("back")) {
            activity.onBackPressed();
        } else if (step.equals("dismiss")) {
            ShadowDialog.getLatestDialog().cancel();
        } else if (step.startsWith("click:")) {
            View view = find(root(), step.substring(6));
            if (view == null) {
                throw new AssertionError("nothing to click: " + step);
            }
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent(); // a tap on a plain text reaches its clickable card
            }
            view.performClick();
        } else if (step.startsWith("drag:")) {
            View view = find(root(), step.split(":")[1]);
            float x = view.getWidth() / 2f, y = view.getHeight() / 2f, dx = Float.parseFloat(step.split(":")[2]);
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                        action == MotionEvent.ACTION_DOWN ? x : x + dx, y, 0);
                view.dispatchTouchEvent(event);
                event.recycle();
            }
        } else if (step.startsWith("sensor:")) {
            String[] parts = step.split(":");
            Sensor sensor = ShadowSensor.newInstance(Sensor.class.getField("TYPE_" + parts[1].toUpperCase()).getInt(null));
            shadowOf(sensor).setMaximumRange(5f);
            String[] texts = parts[2].split(",");
            float[] values = new float[texts.length];
            for (int i = 0; i < texts.length; i++) {
                values[i] = Float.parseFloat(texts[i]);
            }
            shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                    .sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
        } else if (step.startsWith("notification:")) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = activity.getComponentName();
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
            for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
                    if (step.substring(13).contentEquals(action.title)) {
                        action.actionIntent.send();
                        return;
                    }
                }
            }
            throw new AssertionError("no such notification action: " + step);
        } else if (step.equals("answer:google") || step.equals("answer:dnd") || step.equals("cancel")) {
            org.robolectric.shadows.ShadowActivity.IntentForResult pending = shadowOf(activity).peekNextStartedActivityForResult();
            if (pending == null) {
                throw new AssertionError("no other app's screen is open");
            }
            shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).getNextStartedActivity();
            System.out.println("   host answers " + pending.intent);
            if (step.equals("answer:dnd")) {
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
            }
            if (!step.equals("answer:google")) {
                shadowOf(activity).receiveResult(pending.intent, Activity.RESULT_CANCELED, null);
            } else {
                shadowOf(activity).receiveResult(pending.intent, Activity.RESULT_OK, TestHost.googleAnswer());
            }
        } else {
            throw new AssertionError("unknown step: " + step);
        }
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.push(Robolectric.buildActivity(type, intent).setup());
        follow();
    }

    /** Runs what is due, starts the services and screens the app asked for, then shows the screen. */
    private void follow() throws Exception {
        TestHost.idle();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent() != null && service.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("   service started: " + service.getComponent().getShortClassName() + " " + service.getAction());
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> running = services.get(type.getName());
                if (running == null) {
                    services.put(type.getName(), Robolectric.buildService(type, service).create().startCommand(0, 1));
                } else {
                    running.withIntent(service).startCommand(0, 1);
                }
            }
        }
        while ((service = shadowOf(app).getNextStoppedService()) != null) {
            stop(service.getComponent() == null ? "" : service.getComponent().getClassName());
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                stop(name);
            }
        }
        Activity top = screens.peek().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(top).peekNextStartedActivityForResult();
        Intent next = started == null ? null : started.intent;
        if (next != null && started.requestCode < 0 && next.getComponent() != null
                && next.getComponent().getPackageName().equals(app.getPackageName())) {
            shadowOf(top).getNextStartedActivityForResult();
            shadowOf(top).getNextStartedActivity();
            if (top.isFinishing()) {
                screens.pop();
            }
            open(next);
            return;
        }
        while (screens.size() > 1 && screens.peek().get().isFinishing()) {
            screens.pop();
            screens.peek().resume();
            TestHost.idle();
        }
        show();
    }

    /** A stopped service is destroyed, as Android does; its foreground notification goes with it. */
    private void stop(String name) {
        ServiceController<? extends Service> running = services.remove(name);
        if (running != null) {
            System.out.println("   service stopped: " + name.substring(name.lastIndexOf('.') + 1));
            running.destroy();
        }
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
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
        StringBuilder bar = new StringBuilder("   status bar: ringer ");
        bar.append(new String[] {"silent", "vibrate", "normal"}[((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode()]);
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            bar.append(" | ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        }
        System.out.println(bar);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.drawColor(0x66000000);
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File file = new File("target/screens", String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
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
        if (target.startsWith("@")) {
            int id = view.getResources().getIdentifier(target.substring(1), "id", app.getPackageName());
            return view.findViewById(id);
        }
        if (view instanceof TextView && target.contentEquals(((TextView) view).getText())) {
            return view;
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
