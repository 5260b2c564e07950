package selnozo.com.disturb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the app in its host, Robolectric: the launcher activity of the manifest, then the screens
 * it opens, printing each screen's visible texts and writing its picture to target/screens/.
 * Run by name (see README); -Dsteps="..." plays a user's actions, separated by ';':
 * click:TEXT or click:@id_name, back, dismiss (closes the dialog on top), answer:google (Google's sign-in screen picks an account),
 * answer:place (the place picker hands back a place), answer:allow (the permission prompt is allowed),
 * cancel (the screen of another app, e.g. a sign-in or store screen, is closed), set:VALUE (enters VALUE: the time HH:MM or
 * date YYYY-MM-DD of the picker dialog shown, else the text of the field last clicked).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private int shot;
    private View clicked;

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

    private void act(String step) {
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
            for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
                if (row.getParent() instanceof AdapterView) { // a tap on a list's row
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    return;
                }
            }
            View tapped = view; // a tap on a plain text reaches its nearest clickable parent
            while (!tapped.isClickable() && tapped.getParent() instanceof View) tapped = (View) tapped.getParent();
            tapped = tapped.isClickable() ? tapped : view;
            clicked = tapped;
            tapped.performClick();
        } else if (step.startsWith("set:")) {
            String value = step.substring(4);
            Dialog dialog = ShadowDialog.getLatestDialog();
            String[] parts = value.split("[:-]");
            if (dialog instanceof TimePickerDialog && dialog.isShowing()) {
                ((TimePickerDialog) dialog).updateTime(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
            } else if (dialog instanceof DatePickerDialog && dialog.isShowing()) {
                ((DatePickerDialog) dialog).updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
            } else {
                ((TextView) clicked).setText(value);
            }
        } else if (step.equals("answer:allow")) {
            org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        } else if (step.equals("answer:google") || step.equals("answer:place") || step.equals("cancel")) {
            org.robolectric.shadows.ShadowActivity.IntentForResult pending = shadowOf(activity).peekNextStartedActivityForResult();
            if (pending == null) {
                throw new AssertionError("no other app's screen is open");
            }
            shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).getNextStartedActivity();
            System.out.println("   host answers " + pending.intent);
            if (step.equals("cancel")) {
                shadowOf(activity).receiveResult(pending.intent, Activity.RESULT_CANCELED, null);
            } else {
                shadowOf(activity).receiveResult(pending.intent, Activity.RESULT_OK, step.equals("answer:place") ? TestHost.placeAnswer() : TestHost.googleAnswer());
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
                Robolectric.buildService(type, service).create().startCommand(0, 1);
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
