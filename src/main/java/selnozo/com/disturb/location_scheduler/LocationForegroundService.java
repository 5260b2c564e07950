/*
 * Runs as a foreground service that switches the ringer mode when the device comes within 15
 * metres of a place the signed-in user saved in the Firebase database. onStartCommand checks
 * sign-in and location permissions, registers one listener on the first enabled provider, and
 * calls readLocationDb, which keeps six parallel lists filled from the user's places node. Each
 * fix goes through checkLocation, which applies the first matching place through performOp and
 * arms a 30-second alarm whose broadcast starts the service again. Entry i of every list describes
 * the same place.
 */
package selnozo.com.disturb.location_scheduler;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;

import selnozo.com.disturb.R;
import selnozo.com.disturb.gettersetter.Users_Location_Scheduler;
import selnozo.com.disturb.otherclasses.FirebaseInitializingClass;

public class LocationForegroundService extends Service {
    LocationManager locationManager;
    FirebaseAuth firebaseAuth;
    DatabaseReference databaseReference;
    AudioManager audioManager;
    SharedPreferences preferences;
    /**
     * Intent of the latest successful start; the database listener passes it to stopService when
     * the user's places node is missing.
     */
    Intent lastIntent;
    int lastStartId;
    /**
     * Kept together so the value listener can be detached on a later start or in onDestroy.
     */
    DatabaseReference placesRef;
    ValueEventListener placesListener;
    /**
     * Indexes 0, 1 and 2 match the network, GPS and passive order that onStartCommand picks from;
     * only one is registered per start, but onDestroy removes all three.
     */
    LocationListener[] locationListeners = new LocationListener[]{
            new LocationListener(LocationManager.NETWORK_PROVIDER),
            new LocationListener(LocationManager.GPS_PROVIDER),
            new LocationListener(LocationManager.PASSIVE_PROVIDER)
    };
    /**
     * Minimum distance in metres passed to requestLocationUpdates; with a 0 ms interval this lets
     * nearly every fix through.
     */
    private float LOCATION_DISTANCE = 0.1f;
    /**
     * Parallel lists filled in the same loop, so one index selects one place across all six;
     * checkLocation and performOp rely on that alignment.
     */
    ArrayList<Double> latitudes = new ArrayList<>();
    ArrayList<Double> longitudes = new ArrayList<>();
    ArrayList<String> locationNames = new ArrayList<>();
    ArrayList<String> modes = new ArrayList<>();
    ArrayList<Boolean> onceFlags = new ArrayList<>();
    ArrayList<String> keys = new ArrayList<>();

    /**
     * onStartCommand assigns locationManager just before calling this, so the null branch normally
     * does not run.
     */
    private void initializeLocationManager() {
        if (locationManager == null) {
            locationManager = (LocationManager) getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /**
     * Sets a one-shot wake-up alarm 30000 ms from now. Request code 0 with FLAG_UPDATE_CURRENT
     * yields the same PendingIntent each time, so a new call replaces the pending alarm instead of
     * adding one.
     */
    public void AutoLocation() {
        AlarmManager locationAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Calendar locationCalendar = Calendar.getInstance();
        Intent locationIntent = new Intent(LocationForegroundService.this, LocationBroadcastReceiver.class);
        PendingIntent locationPendingIntent = PendingIntent.getBroadcast(LocationForegroundService.this, 0, locationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        locationAlarmManager.set(AlarmManager.RTC_WAKEUP, locationCalendar.getTimeInMillis() + 30000, locationPendingIntent);
    }

    /**
     * Checks saved places in list order and applies only the first one closer than 15 m; for
     * example, places 10 m and 12 m away apply only the earlier one. The alarm is armed whether or
     * not a place matched.
     */
    public void checkLocation(Location location) {
        for (int i = 0; i < locationNames.size(); i++) {
            Location locationA = new Location("locationA");
            locationA.setLatitude(latitudes.get(i));
            locationA.setLongitude(longitudes.get(i));
            // Copies only latitude and longitude, so distanceTo compares the two points alone.
            Location locationB = new Location("locationA");
            locationB.setLatitude(location.getLatitude());
            locationB.setLongitude(location.getLongitude());
            //in meters
            if (locationA.distanceTo(locationB) < 15) {
                performOp(i);
                break;
            }
        }
        AutoLocation();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Detaches the database listener first, so no later snapshot refills the lists or stops the
     * service. If both location permissions are gone, the method returns before removing any
     * listener. A failed removal is swallowed and the loop moves on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (placesListener != null)
            placesRef.removeEventListener(placesListener);
        if (locationManager != null) {
            for (int i = 0; i < locationListeners.length; i++) {
                try {
                    if (ContextCompat.checkSelfPermission(LocationForegroundService.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(LocationForegroundService.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    locationManager.removeUpdates(locationListeners[i]);
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Reinitialises every field on each start, including a restart after START_STICKY. The service
     * stops unless there is a signed-in user and both location permissions are granted.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        //initializing other variables
        preferences = PreferenceManager.getDefaultSharedPreferences(LocationForegroundService.this);
        firebaseAuth = FirebaseAuth.getInstance();
        databaseReference = FirebaseInitializingClass.getDatabase().getReference();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (firebaseAuth.getCurrentUser() == null || ContextCompat.checkSelfPermission(LocationForegroundService.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(LocationForegroundService.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (intent != null)
                stopService(intent);
            // A start by startForegroundService must reach startForeground, even one that stops
            // at once.
            startForegroundTask();
            // Removes the notification that was just posted, then ends the service.
            stopForeground(true);
            stopSelf();
        } else {
            //initializing location utilities
            initializeLocationManager();
            try {
                // Registers on only the first enabled provider, in the order network, GPS,
                // passive. A SecurityException or IllegalArgumentException leaves the service
                // running without location updates.
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, LOCATION_DISTANCE, locationListeners[0]);
                } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, LOCATION_DISTANCE, locationListeners[1]);
                } else {
                    locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, LOCATION_DISTANCE, locationListeners[2]);
                }
            } catch (java.lang.SecurityException ex) {
            } catch (IllegalArgumentException ex) {

            }
            // Recorded for the database listener, which may need to stop the service later.
            lastStartId = startId;
            lastIntent = intent;
            readLocationDb();
            startForegroundTask();
        }

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent. This is why intent and lastIntent are checked
        // for null.
        return Service.START_STICKY;
    }

    /**
     * Only "Sound" and "Vibrate" are matched, and any other mode sets silent. When the place's
     * flag is false, its node is deleted by key; the value listener then drops it from the lists,
     * and if it was the last place the service stops.
     */
    public void performOp(int i) {
        //set phone to specific state(vibrate,sound,silent)
        if (modes.get(i).equals("Sound"))
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        else if (modes.get(i).equals("Vibrate"))
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        else
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        //if flag is not true then remove it from firebase database
        if (!onceFlags.get(i))
            databaseReference.child("Users_Location_Scheduler").child(firebaseAuth.getCurrentUser().getUid()).child(keys.get(i)).removeValue();

    }

    /**
     * The listener stays attached for the life of the service. Each change refills the lists with
     * every saved place, and a missing node stops the service. The listener of an earlier start is
     * removed first, and the last one at onDestroy.
     */
    public void readLocationDb() {
        //get updates from database, stop the service if there are none
        if (placesListener != null)
            placesRef.removeEventListener(placesListener);
        // Reads the node Users_Location_Scheduler/<uid>. The caller must have a signed-in user,
        // which onStartCommand checks first.
        placesRef = databaseReference.child("Users_Location_Scheduler").child(firebaseAuth.getCurrentUser().getUid());
        placesListener = placesRef
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Clears the lists before refilling them, so places deleted from the
                        // database do not linger.
                        latitudes.clear(); longitudes.clear(); locationNames.clear(); modes.clear(); onceFlags.clear(); keys.clear();
                        if(dataSnapshot.exists()) {
                            for (DataSnapshot current : dataSnapshot.getChildren()) {
                                Users_Location_Scheduler locationScheduler = current.getValue(Users_Location_Scheduler.class);
                                //adding to following arraylists
                                latitudes.add(locationScheduler.getLoc_lat());
                                longitudes.add(locationScheduler.getLoc_long());
                                locationNames.add(locationScheduler.getLoc_name());
                                modes.add(locationScheduler.getMode());
                                onceFlags.add(locationScheduler.isOnce());
                                keys.add(locationScheduler.getKey());
                            }
                        }else {
                            // STOP_FOREGROUND_REMOVE exists only from API 24, hence the version
                            // check. stopSelf runs on every version.
                            if (lastIntent != null)
                                stopService(lastIntent);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                stopForeground(STOP_FOREGROUND_REMOVE);
                            stopSelf();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Only from Android 8 (API 26) does the method create channel "waver_ch_1" and call
     * startForeground with id 11221. Creating the channel again with the same id does not add a
     * duplicate.
     */
    public void startForegroundTask() {
        Notification notification = new Notification.Builder(this)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.1 a foreground notification without a channel crashes the app.
            NotificationChannel channel = new NotificationChannel("waver_ch_1", getString(R.string.scheduler_channel_title), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            notification = new Notification.Builder(this, channel.getId()).build();
            startForeground(11221, notification);
        }
    }

    /**
     * Holds a copy of its provider's latest fix in lastLocation, starting from an empty Location
     * named for the provider.
     */
    private class LocationListener implements android.location.LocationListener {

        Location lastLocation;

        public LocationListener(String provider) {
            lastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            // The fix is checked against saved places before it is stored as the last location.
            checkLocation(location);
            lastLocation.set(location);

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }
}
