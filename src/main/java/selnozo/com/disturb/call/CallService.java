/*
 * Switches the phone to vibrate while an incoming call rings, then runs a vibration chosen from
 * Firebase Realtime Database entries stored for the signed-in user and the caller's number.
 * onStartCommand sets up Firebase, preferences, audio and the vibrator on every start. For the
 * start action it either saves the ringer mode and reads Priority_Settings, or, when the phone is
 * already on vibrate, reads Contacts_Settings. Any other start restores the saved ringer mode and
 * stops the service. The database reads finish asynchronously, and their listeners either vibrate
 * or stop the service. The "current_ringer_mode" preference links the start and stop paths.
 */
package selnozo.com.disturb.call;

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
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import selnozo.com.disturb.R;
import selnozo.com.disturb.foregroundclasses.Constants;
import selnozo.com.disturb.gettersetter.Contacts_Settings;
import selnozo.com.disturb.otherclasses.FirebaseInitializingClass;
import selnozo.com.disturb.otherclasses.SplashScreen;

public class CallService extends Service {

    FirebaseAuth auth;
    DatabaseReference database;
    SharedPreferences preferences;
    /**
     * Intent of the latest start; the stop calls and Notification read it.
     */
    Intent serviceIntent;

    /**
     * Caller number from the start intent, used as the last key of both database paths.
     */
    String phoneNumber = "";
    NotificationManager notificationManager;
    Vibrator vibrator;
    AudioManager audioManager;

    private int getNotificationIcon() {
        boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // From Lollipop a different drawable is used as the small icon.
        return whiteIcon ? R.drawable.ic_panorama_fisheye_black_48dp : R.mipmap.notification;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {

        // Cancels any waveform still repeating from perform or performPriority.
        vibrator.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // These are fetched again on every start command, so the listeners and the stop path use
        // the objects of the latest start.
        auth = FirebaseAuth.getInstance();
        database = FirebaseInitializingClass.getDatabase().getReference();
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        serviceIntent = intent;
        audioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
        // With nobody signed in, no action is handled and the service just stops, leaving the
        // ringer untouched.
        if (auth.getCurrentUser() != null) {
            if (serviceIntent != null) {
                if (serviceIntent.getAction() == null) {
                    // A null action returns without stopping the service.
                    return START_NOT_STICKY;
                }
                if (serviceIntent.getAction().equals(Constants.ACTION.START_CALL_SERVICE)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Needed soon after startForegroundService in CallReceiver; Notification
                        // builds a real notification here because the action is non-null.
                        startForeground(Constants.NOTIFICATION_ID.CALL_SERVICE, Notification());
                    }
                    phoneNumber = serviceIntent.getStringExtra("number");
                    // If the phone is already on vibrate, nothing is saved, and the later restore
                    // leaves the ringer as it is.
                    if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                        checkPatternDb();
                    } else {
                        preferences.edit().putInt("current_ringer_mode", audioManager.getRingerMode()).apply();
                        checkPriorityDb();
                    }
                    // Returns while the database read is still pending; its listener later
                    // vibrates or stops the service.
                    return START_NOT_STICKY;
                }
            }
            // A null intent or any action other than start takes this restore path. If no mode was
            // saved, the current mode is reapplied. The key is then removed, so a later stop
            // cannot apply it again.
            vibrator.cancel();
            audioManager.setRingerMode(preferences.getInt("current_ringer_mode", audioManager.getRingerMode()));
            preferences.edit().remove("current_ringer_mode").apply();
        }
        // Reached after the restore, and also straight away when nobody is signed in.
        stopForeground(true);
        stopService(serviceIntent);
        stopSelf();
        return START_NOT_STICKY;
    }

    /**
     * Maps the stored strength name to a waveform that alternates off and on times in
     * milliseconds, starting with an off delay. For example, weak waits 0 ms, vibrates 600, pauses
     * 500, vibrates 600 and pauses 500. "default" stops the service with no vibration, and an
     * unknown name leads to a null pattern.
     */
    public void strengthCheck(String strangth) {
        long[] patten;
        if (strangth.equals("default")) {
            stopService(serviceIntent);
            stopSelf();
            return;
        } else if (strangth.equals("weakest")) {
            patten = new long[]{0, 200, 1000, 200, 1000};
        } else if (strangth.equals("weak")) {
            patten = new long[]{0, 600, 500, 600, 500};
        } else if (strangth.equals("strong")) {
            patten = new long[]{0, 1500, 600, 1500, 600};
        } else if (strangth.equals("strongest")) {
            patten = new long[]{0, 2000, 100, 2000, 100};
        } else {
            patten = null;
        }
        perform(patten);
    }

    private void perform(long[] pattern) {
        // The ringer switches to vibrate before the null check, so an unknown strength still
        // silences the ring, just with no pattern.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        if (pattern == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Repeat index 0 loops the whole pattern until the vibrator is cancelled.
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0));
        } else {
            vibrator.vibrate(pattern, 0);
        }
    }

    private void performPriority() {
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // Four 1000 ms pulses with 700 ms gaps; the amplitudes are 0 for the off slots and the
        // maximum, 255, for the on slots.
        long[] pattern = new long[]{0, 1000, 700, 1000, 700, 1000, 700, 1000};
        int[] amplitudes = {0, 255, 0, 255, 0, 255, 0, 255};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect effect = VibrationEffect.createWaveform(pattern, amplitudes, 0);
            vibrator.vibrate(effect);
        } else {
            // Before O amplitudes are not supported, so only the timing is used.
            vibrator.vibrate(pattern, 0);
        }
    }

    public Notification Notification() {
        // Returns null when there is no intent or no action.
        if (serviceIntent != null && serviceIntent.getAction() != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel has to exist before the builder refers to its id.
                notificationChannelBuild();
            }
            Intent intent = new Intent(this, SplashScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent activityPendingIntent =
                    PendingIntent.getActivity(this, 0, intent, 0);
            PendingIntent servicePendingIntent =
                    PendingIntent.getService(this, 0,
                            new Intent(this, SplashScreen.class), 0);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

            return notificationBuild(activityPendingIntent, servicePendingIntent, icon).build();
        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void notificationChannelBuild() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Called on each foreground start; creating the same id again does not add a second
        // channel.
        NotificationChannel priorityNotificationChannel = new NotificationChannel("waver_ch_1",
                getString(R.string.priority_custom_channel_title),
                NotificationManager.IMPORTANCE_DEFAULT);
        priorityNotificationChannel.setLightColor(Color.BLUE);
        priorityNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        // Importance is raised to high after construction, before the channel is registered.
        priorityNotificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(priorityNotificationChannel);

    }

    public Notification.Builder notificationBuild(PendingIntent activityPendingIntent, PendingIntent servicePendingIntent, Bitmap icon) {
        Notification.Builder notification = new Notification.Builder(this)
                .setContentTitle("Waver Started")
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(icon)
                .setContentIntent(activityPendingIntent)
                .setPriority(Notification.PRIORITY_HIGH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Same id as the channel created in notificationChannelBuild.
            notification.setChannelId("waver_ch_1");
        }
        return notification;
    }

    public void checkPatternDb() {
        // Reads Contacts_Settings/<uid>/<number> once. If an entry exists, its vibration_strength
        // picks the waveform through strengthCheck. If not, the service stops, and the ringer
        // stays on the vibrate mode it was already in.
        database.child("Contacts_Settings")
                .child(auth.getCurrentUser().getUid()).child(phoneNumber)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            Contacts_Settings settings = dataSnapshot.getValue(Contacts_Settings.class);
                            strengthCheck(settings.getVibration_strength());
                        } else {
                            stopForeground(true);
                            stopService(serviceIntent);
                            stopSelf();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    public void checkPriorityDb() {
        // Reads Priority_Settings/<uid>/<number> once; only whether an entry exists matters, not
        // its content.
        database.child("Priority_Settings")
                .child(auth.getCurrentUser().getUid()).child(phoneNumber).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    performPriority();
                } else {
                    // With no entry the service stops without restoring the ringer here; the saved
                    // mode is put back when the stop action from CallReceiver starts the service
                    // again.
                    stopForeground(true);
                    stopService(serviceIntent);
                    stopSelf();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


}
