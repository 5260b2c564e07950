/*
 * Runs as a started foreground service that switches the phone's ringer mode as the proximity
 * sensor reports near or far, but only while a user is signed in to Firebase Auth and the saved
 * toggle is on. Each onStartCommand reloads preferences, attaches a database listener that keeps
 * proTokens current, and lets OnOff register or drop the sensor listener; Notification then acts
 * on the intent's action. A STARTFOREGROUND_ACTION intent posts a notification whose "Stop Me"
 * button sends NEXT_ACTION back to this service, and that path turns the toggle off and ends in
 * onEndMethod. The callbacks share fields, and lastIntent decides what each later Notification
 * call does.
 */
package selnozo.com.disturb.foregroundclasses;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

import selnozo.com.disturb.R;
import selnozo.com.disturb.gettersetter.Users_Profile;
import selnozo.com.disturb.otherclasses.FirebaseInitializingClass;
import selnozo.com.disturb.otherclasses.SplashScreen;

public class SensorService extends Service implements SensorEventListener {

    SensorManager sensorManager;
    Sensor proximitySensor;
    /**
     * Copy of the "ToggleButtonState" preference, read again in onStartCommand and in OnOff; true
     * means the sensor should be watched.
     */
    boolean toggleState;
    SharedPreferences preferences;
    FirebaseAnalytics analytics;
    NotificationManager notificationManager;
    FirebaseAuth auth;
    LocalBroadcastManager broadcastManager;
    /**
     * Gates onSensorChanged. OnOff sets it at the same time as it registers or unregisters the
     * sensor listener.
     */
    boolean sensorEnabled = false;
    /**
     * Value of the "workmode" preference. A two-part value is a "far/near" pair, and a single
     * value is one fixed ringer mode (see onSensorChanged).
     */
    String workMode = "Sound/Vibrate";
    /**
     * Shown in the notification title. Only two-part modes change it, so with a single mode it
     * keeps its last value, or this starting value.
     */
    String modeLabel = "Sound/Vibrate/Silent";
    /**
     * Action of the local broadcast that onEndMethod sends when this app's task is on top.
     */
    public static final String RECIEVER_RESULT = "selnozo.com.disturb.REQUEST_PROCESSED";
    /**
     * The intent the next Notification call acts on. It is set from each non-null start intent,
     * and onEndMethod replaces it with a STOPFOREGROUND_ACTION intent that no branch of
     * Notification handles.
     */
    Intent lastIntent;
    DatabaseReference dbReference;
    /**
     * Token count from the user's profile, kept current by the listener in ProValues; it stays 0
     * until the first snapshot arrives.
     */
    long proTokens = 0;
    DatabaseReference profileRef;
    ValueEventListener profileListener;


    @Override
    public void onDestroy() {
        // Detach the profile listener so database updates stop reaching this instance once it is
        // destroyed; profileRef is always set whenever profileListener is.
        if (profileListener != null)
            profileRef.removeEventListener(profileListener);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; it offers no binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start reloads the auth, preference and database handles, so a changed toggle or
        // work mode takes effect on the next start.
        auth = FirebaseAuth.getInstance();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        toggleState = preferences.getBoolean("ToggleButtonState", false);
        workMode = preferences.getString("workmode", "Sound/Vibrate");
        dbReference = FirebaseInitializingClass.getDatabase().getReference();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Signed-in users only. The order matters for NEXT_ACTION: OnOff runs here while the
        // toggle is still on, and Notification turns the toggle off afterwards before OnOff runs
        // again.
        if (auth.getCurrentUser() != null) {
            ProValues();
            OnOff();
            // A START_STICKY restart can pass a null intent; lastIntent then keeps any earlier
            // value and no notification step runs.
            if (intent != null) {
                lastIntent = intent;
                Notification();
            }
        } else {
            // With no signed-in user, the service stops itself and removes any foreground
            // notification.
            if (intent != null)
                stopService(intent);
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }

    /**
     * The listener stays attached, so proTokens follows every later change to the profile. A user
     * with no profile record is given 10 tokens, both locally and in the database. The listener of
     * an earlier start is removed first, and the last one at onDestroy.
     */
    public void ProValues() {
        if (profileListener != null)
            profileRef.removeEventListener(profileListener);
        profileRef = dbReference.child("Users_Profile").child(auth.getCurrentUser().getUid());
        profileListener = profileRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Users_Profile is filled from the snapshot through its empty constructor and
                    // accessors; only pro_tokens is read here.
                    Users_Profile profile = dataSnapshot.getValue(Users_Profile.class);
                    proTokens = profile.getPro_tokens();
                } else {
                    proTokens = 10;
                    // Writes only the pro_tokens child, so the record then exists and the
                    // listener's next snapshot reads 10 back from it.
                    dbReference.child("Users_Profile").child(auth.getCurrentUser().getUid()).child("pro_tokens").setValue(10);
                }
            }

            // Errors are ignored, and proTokens keeps its previous value.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Applies the saved toggle. When it is on, this service is registered for proximity events at
     * UI rate and the work mode is recorded as an analytics user property. When it is off, the
     * sensor listener is unregistered, the ringer goes back to normal, and the service stops and
     * removes its foreground notification.
     */
    public void OnOff() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        toggleState = preferences.getBoolean("ToggleButtonState", false);
        analytics = FirebaseAnalytics.getInstance(getBaseContext());

        if (toggleState == true) {
            sensorEnabled = true;
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_UI);
            analytics.setUserProperty("waver_mode", preferences.getString("workmode", "Sound/Vibrate"));
        } else {
            sensorEnabled = false;
            sensorManager.unregisterListener(this, proximitySensor);
            // stopService matches the service by component, so the action set on this intent does
            // not change what gets stopped.
            Intent stopservice = new Intent(this, SensorService.class);
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            stopservice.setAction(Constants.ACTION.STOPFOREGROUND_ACTION);
            stopService(stopservice);
            stopForeground(true);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // An event can still arrive after OnOff turned the sensor off; unregistering every sensor
        // then stops further calls.
        if (sensorEnabled == false) {
            sensorEnabled = false;
            sensorManager.unregisterListener(this);
        } else {
            // Read on each event, so a work mode changed in preferences applies without a restart.
            workMode = preferences.getString("workmode", "Sound/Vibrate");
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            // Near when the reading is below the sensor's maximum range. For example, with a range
            // of 5, a reading of 0 is near and a reading of 5 is far.
            if (sensorEvent.values[0] < sensorEvent.sensor.getMaximumRange()) {
                // Near readings use the part after the slash, so "Sound/Silent" goes silent. A
                // work mode not listed here leaves the ringer as it is.
                switch (workMode) {
                    case "Sound/Vibrate":
                        modeLabel = "Sound/Vibrate";
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        break;
                    case "Sound/Silent":
                        modeLabel = "Sound/Silent";
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        break;
                    case "Vibrate/Sound":
                        modeLabel = "Vibrate/Sound";
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        break;
                    case "Vibrate/Silent":
                        modeLabel = "Vibrate/Silent";
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        break;
                    case "Silent/Vibrate":
                        modeLabel = "Silent/Vibrate";
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        break;
                    case "Silent/Sound":
                        modeLabel = "Silent/Sound";
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        break;
                    case "Sound":
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        break;
                    case "Vibrate":
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        break;
                    case "Silent":
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        break;
                }

            } else {
                // Far readings use the part before the slash, so "Sound/Silent" goes back to
                // normal. Single modes set the same ringer mode whether near or far.
                switch (workMode) {
                    case "Sound/Vibrate":
                        modeLabel = "Sound/Vibrate";
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        break;
                    case "Silent/Sound":
                        modeLabel = "Silent/Sound";
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        break;
                    case "Vibrate/Sound":
                        modeLabel = "Vibrate/Sound";
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        break;
                    case "Vibrate/Silent":
                        modeLabel = "Vibrate/Silent";
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        break;
                    case "Silent/Vibrate":
                        modeLabel = "Silent/Vibrate";
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        break;
                    case "Sound/Silent":
                        modeLabel = "Sound/Silent";
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        break;
                    case "Sound":
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        break;
                    case "Vibrate":
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        break;
                    case "Silent":
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        break;
                }
            }
            // Reposts the foreground notification so its title shows the current modeLabel; this
            // happens only while lastIntent holds STARTFOREGROUND_ACTION.
            Notification();
        }
    }

    /**
     * Accuracy changes are not used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Lollipop and later use the drawable icon, and older versions use the mipmap one.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_panorama_fisheye_black_48dp : R.mipmap.notification;
    }

    /**
     * Acts on the action of lastIntent. STARTFOREGROUND_ACTION builds and posts the foreground
     * notification under FOREGROUND_SERVICE. NEXT_ACTION runs the stop path. A missing action
     * resets the ringer and the toggle without stopping anything. Any other action does nothing.
     */
    public void Notification() {
        if (lastIntent != null) {
            if (lastIntent.getAction() != null) {
                if (lastIntent.getAction().equals(Constants.ACTION.STARTFOREGROUND_ACTION)) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationChannelBuild();
                    }

                    // Tapping the notification opens SplashScreen in a new task and clears any
                    // existing one.
                    Intent notificationIntent = new Intent(this, SplashScreen.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                            notificationIntent, 0);

                    // The "Stop Me" button delivers NEXT_ACTION to this service's onStartCommand,
                    // which leads to the NEXT_ACTION branch below.
                    Intent stopIntent = new Intent(this, SensorService.class);
                    stopIntent.setAction(Constants.ACTION.NEXT_ACTION);
                    PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, 0);

                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher);

                    Notification notification = notificationBuild(pendingIntent, stopPendingIntent, icon).build();

                    // Calling startForeground again with the same id replaces the notification
                    // already shown.
                    startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE,
                            notification);
                } else if (lastIntent.getAction().equals(Constants.ACTION.NEXT_ACTION)) {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    // The toggle must be saved as off before onEndMethod runs, because its OnOff
                    // call reads the toggle to unregister the sensor and stop the service.
                    preferences.edit().putBoolean("ToggleButtonState", false).apply();
                    onEndMethod();
                }
            } else {
                // For an intent with no action, the ringer goes back to normal and the toggle is
                // saved as off. The sensor listener and the service keep running until OnOff next
                // runs.
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                preferences.edit().putBoolean("ToggleButtonState", false).apply();
            }
        }
    }

    /**
     * The title shows modeLabel, so a rebuilt notification reflects the latest switch. On O and
     * later, the channel id must match the one notificationChannelBuild creates.
     */
    public Notification.Builder notificationBuild(PendingIntent pendingIntent, PendingIntent stopPendingIntent, Bitmap icon) {
        Notification.Builder notificationBuilder = new Notification.Builder(this)
                .setContentTitle("Waver - " + modeLabel)
                .setTicker("Waver - Sound/Vibrate/Silent")
                .setContentText("Auto Mode On")
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(
                        icon)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .addAction(android.R.drawable.ic_lock_power_off, "Stop Me",
                        stopPendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId("waver_ch_1");
        }
        return notificationBuilder;
    }

    /**
     * Creates the "waver_ch_1" channel at default importance, or updates it if it already exists;
     * on O and later it is called before each post, because a notification there needs a channel.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void notificationChannelBuild() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("waver_ch_1",
                getString(R.string.waver_channel_title),
                NotificationManager.IMPORTANCE_DEFAULT);
        // Configure the notification channel.
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Stop path after NEXT_ACTION, with the toggle already saved as off. OnOff unregisters the
     * sensor and resets the ringer, lastIntent is replaced so that later Notification calls do
     * nothing, and the service is stopped. If this app is on top, a local RECIEVER_RESULT
     * broadcast is sent and no token is written.
     */
    public void onEndMethod() {
        OnOff();
        Intent intent = new Intent(getBaseContext(), SensorService.class);
        intent.setAction(Constants.ACTION.STOPFOREGROUND_ACTION);
        lastIntent = intent;
        stopService(intent);
        stopSelf();

        if (!isRunning()) {
            // One token is spent only when the app is not on top and the mode is one of these
            // three; for example, proTokens 3 writes 2, and proTokens 0 writes nothing.
            if ((workMode.equals("Vibrate/Sound") || workMode.equals("Vibrate/Silent") || workMode.equals("Silent/Sound")) && proTokens > 0) {
                DatabaseReference databaseReference = FirebaseInitializingClass.getDatabase().getReference();
                databaseReference.child("Users_Profile").child(auth.getCurrentUser().getUid()).child("pro_tokens").setValue(proTokens - 1);
            }
        } else {
            Intent localIntent = new Intent(RECIEVER_RESULT);
            broadcastManager.sendBroadcast(localIntent);
        }
    }

    /**
     * True when the top running task belongs to this app's package; false when no task is listed.
     */
    public boolean isRunning() {
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (!taskInfo.isEmpty() && taskInfo.get(0).topActivity.getPackageName().equals("selnozo.com.disturb"))
        //the activity is in foreground

        {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // On KitKat only, schedules this service to start again with STARTFOREGROUND_ACTION 5000
        // ms after its task is removed.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {

            Intent restartServiceIntent = new Intent(getApplicationContext(),
                    SensorService.class);
            restartServiceIntent.setPackage(getPackageName());
            restartServiceIntent.setAction(Constants.ACTION.STARTFOREGROUND_ACTION);

            // Request code 1 with FLAG_ONE_SHOT, so this pending intent can be used only once.
            PendingIntent restartServicePendingIntent = PendingIntent.getService(
                    getApplicationContext(), 1, restartServiceIntent,
                    PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);

            // ELAPSED_REALTIME counts from boot and does not wake the device, so a sleeping device
            // runs the restart only once it wakes.
            alarmService.set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 5000, restartServicePendingIntent);
        }
        super.onTaskRemoved(rootIntent);
    }
}
