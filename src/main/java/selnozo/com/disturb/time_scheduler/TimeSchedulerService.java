/*
 * Runs a queue of timed ringer-mode alarms stored per user in the Firebase Realtime Database as a
 * foreground service, and while an alarm is active it switches the ringer by proximity sensor.
 * Each start reads the queue header (FirstRun), loads the head alarm's times and modes (TopData),
 * and timeCal then runs the alarm, ends it, or sets an AlarmManager wake-up that restarts the
 * service with a Start or End action. Ending an alarm applies its after mode, and remove_move then
 * deletes the alarm and promotes the next key, or clears the queue when it was the last one.
 * Notification() both posts the foreground notification and dispatches the work for actionIntent,
 * so the notification buttons reach it through onStartCommand. The fields are state shared between
 * these asynchronous database callbacks, and the Start/End/Stop flags set in onStartCommand are
 * read later by TopData's callback.
 */
package selnozo.com.disturb.time_scheduler;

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
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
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
import selnozo.com.disturb.gettersetter.Users_Preferences;
import selnozo.com.disturb.gettersetter.Users_Profile;
import selnozo.com.disturb.gettersetter.Users_Scheduler_Service;
import selnozo.com.disturb.gettersetter.Users_Scheduler_Specifics;
import selnozo.com.disturb.otherclasses.FirebaseInitializingClass;
import selnozo.com.disturb.otherclasses.SplashScreen;

public class TimeSchedulerService
        extends Service
        implements SensorEventListener{

    SensorManager sensorManager;
    Sensor sensor;
    /**
     * Number of queued alarms, read from total_alarms; a value above 1 means a next alarm exists,
     * so remove_move promotes nextAlarm instead of clearing the queue.
     */
    long totalAlarms;
    /**
     * Start and end of the current alarm in epoch milliseconds, compared with
     * System.currentTimeMillis in timeCal.
     */
    long alarmStart;
    long alarmEnd;
    /**
     * Milliseconds until the start and the end, clamped to zero by timeCal.
     */
    long startDelay;
    long endDelay;
    /**
     * Key of the queue head under Users_Scheduler_Specifics; nextAlarm is the key that head points
     * to, and it is written back as the new head when the current alarm finishes.
     */
    String topAlarm;
    String nextAlarm;
    Users_Profile profile;
    /**
     * Gates onSensorChanged: while this is false, the next sensor event unregisters the listener
     * instead of changing the ringer.
     */
    boolean active =  false;
    /**
     * Mode of the running alarm, either one word or a near/far pair such as Sound/Vibrate; it also
     * appears in the notification title.
     */
    String ringerMode = "Sound/Vibrate";
    /**
     * Ringer mode that updateAfterMode applies when an alarm ends; any value other than Sound,
     * Vibrate or Silent leaves the ringer unchanged.
     */
    String afterMode ="Sound";
    /**
     * Mirrors toggle_button_state from the database; when true, runScheduler does not start the
     * proximity sensor and stopScheduler skips its own teardown.
     */
    boolean toggleState = false;
    boolean alarmRunning = false;
    boolean stopRequested = false;
    /**
     * True at construction and set again by runScheduler when it starts the sensor; the non-cancel
     * path of stopScheduler proceeds only while it is true and then clears it, so a repeated End
     * with no run in between returns early.
     */
    boolean idle = true;
    String alarmMode = "Sound/Vibrate";
    /**
     * The action that Notification() dispatches on; onStartCommand replaces it with each incoming
     * intent, and the scheduler methods replace it before they call Notification().
     */
    Intent actionIntent;
    /**
     * Set from the Start and End alarm actions and read by TopData's callback to choose between
     * running, stopping or scheduling.
     */
    boolean startPending = false;
    boolean endPending = false;
    /**
     * Makes stopScheduler take its teardown path whatever idle and toggleState hold; set by both
     * notification buttons and by a Stop request.
     */
    boolean cancelAll = false;

    FirebaseAuth auth;
    DatabaseReference rootRef,serviceRef,specificsRef,preferencesRef,schedulerRef;
    SharedPreferences preferences;
    ValueEventListener toggleListener;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        auth = FirebaseAuth.getInstance();

        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Proximity sensor that drives onSensorChanged; it is registered only while an alarm runs
        // with the toggle off.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // Without a signed-in user there is no database path, so the service stops itself after a
        // short delay.
        if (auth.getCurrentUser() != null) {

            // The toggle listener of an earlier start is removed before its path is replaced.
            if (toggleListener != null)
                preferencesRef.removeEventListener(toggleListener);
            // All four paths are keyed by the user's id and reused by every later database call in
            // this service.
            rootRef = FirebaseInitializingClass.getDatabase().getReference();
            serviceRef = rootRef.child("Users_Scheduler_Service").child(auth.getCurrentUser().getUid());
            specificsRef = rootRef.child("Users_Scheduler_Specifics").child(auth.getCurrentUser().getUid());
            preferencesRef =  rootRef.child("Users_Preferences").child(auth.getCurrentUser().getUid());
            schedulerRef = rootRef.child("Users_Scheduler").child(auth.getCurrentUser().getUid());

            Alarm_Toggle_States();
            // The queue read is asynchronous; its callback continues the chain through kick and
            // TopData.
            FirstRun();

            profile =  new Users_Profile();

        }else {
            onEndMethod();
        }


        // A START_STICKY restart delivers a null intent; in that case only the database chain
        // above runs and no action flag changes.
        if (intent != null){
            actionIntent = intent;
            // Dispatches the incoming action first, so notification buttons and the
            // stop-foreground action take effect here; the flags below are read by TopData's
            // callback, which runs on the main thread only after this method returns.
            Notification();



            // Start and End come from the wake-ups set by schedule; each one leaves exactly one of
            // the two pending flags true.
            if (intent.getAction().equals("Start")) {

                startPending = true;
                endPending = false;

            } else if (intent.getAction().equals("End")) {

                startPending = false;
                endPending = true;

            } else if (intent.getAction().equals("Stop")) {
                stopRequested = true;
            }


        }


        // Asks the system to recreate the service after it is killed; the recreated service
        // receives a null intent.
        return START_STICKY;
    }

    /**
     * Begins the current alarm. With the toggle off it marks the alarm running, posts the
     * per-alarm notification and starts the sensor. With the toggle on it posts the cancel-all
     * notification when more alarms are queued; otherwise it sends the stop-foreground action,
     * which only clears the running flag. In both cases the End wake-up is then set.
     */
    private void runScheduler(){

        if (!toggleState) {

            idle =  true;
            startPending = false;

            //Changing state
            preferencesRef.child("alarm_running_state").setValue(true);

            //Notification build up
            actionIntent = new Intent(getBaseContext(), TimeSchedulerService.class);
            actionIntent.setAction(Constants.ACTION.STARTFOREGROUND_ACTION);
            Notification();

            //Sensor managing and stuff
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            active = true;

        }else{

            if (totalAlarms > 1){
                actionIntent = new Intent(getBaseContext(), TimeSchedulerService.class);
                actionIntent.setAction(Constants.ACTION.NEXT_SCHEDULER);
            }else{
                actionIntent = new Intent(getBaseContext(), TimeSchedulerService.class);
                actionIntent.setAction(Constants.ACTION.STOPFOREGROUND_ACTION);
            }
            Notification();

        }


        // endDelay was just computed by timeCal; it is zero when the end has already passed, so
        // the End wake-up fires at once.
        schedule(endDelay,"End");
    }

    /**
     * Ends the current alarm: restores the after mode, tears down the running state and sensor,
     * then advances or clears the queue through remove_move. The cancel path and the normal path
     * both reach remove_move; only the idle guard returns before it.
     */
    private void stopScheduler(){


        stopRequested = false;
        updateAfterMode();

        // Cancel path, used by both notification buttons and by a Stop request; it ignores idle
        // and toggleState.
        if (cancelAll) {

            cancelAll = false;
            //Changing state
            preferencesRef.child("alarm_running_state").setValue(false);
            //Notification build up
            actionIntent = new Intent(getBaseContext(), TimeSchedulerService.class);
            actionIntent.setAction(Constants.ACTION.NEXT_SCHEDULER);
            Notification();

            //Sensor managing and stuff
            sensorManager.unregisterListener(this,sensor);
            active = false;

            endPending = false;
            startPending = false;
            idle = false;




        }else {
            // Keeps the same alarm from being ended twice; idle is cleared on the next line.
            if (!idle) return;
            idle = false;

            if (!toggleState) {

                endPending = false;

                //Changing state
                preferencesRef.child("alarm_running_state").setValue(false);

                //Notification build up
                actionIntent = new Intent(getBaseContext(), TimeSchedulerService.class);
                actionIntent.setAction(Constants.ACTION.NEXT_SCHEDULER);
                Notification();

                //Sensor managing and stuff
                sensorManager.unregisterListener(this, sensor);
                active = false;

            }
        }
        remove_move();
    }

    public void Alarm_Toggle_States(){

        // A persistent listener, so later toggle changes in the database reach the running
        // service. One is kept: onStartCommand removes the earlier one, onDestroy the last.
        toggleListener = preferencesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node leaves toggleState and alarmRunning unchanged, which means false
                // at first.
                if (dataSnapshot.exists()){

                    Users_Preferences preferences =  dataSnapshot.getValue(Users_Preferences.class);
                    toggleState =  preferences.getToggle_button_state();
                    alarmRunning = preferences.getAlarm_running_state();

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });



    }

    /**
     * One read of the queue header. When the node is missing nothing follows; when it exists, kick
     * runs even if total_alarms is zero, and kick then stops the service.
     */
    public void FirstRun(){

        serviceRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // if a scheduler is present
                if (dataSnapshot.exists()){

                    Users_Scheduler_Service service =  dataSnapshot.getValue(Users_Scheduler_Service.class);
                    topAlarm =  service.getTop_alarm();
                    totalAlarms =  service.getTotal_alarms();
                    kick();

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    public void kick(){
        // Load the top alarm if any are pending, otherwise shut the service down
        if (totalAlarms > 0){
            TopData();
            // Runs before TopData's read returns, so it re-applies whatever action actionIntent
            // holds at that moment, using the fields of the previous alarm.
            Notification();
        }else{
            onEndMethod();
        }
    }

    /**
     * API 21 and later use the drawable as the small icon; earlier versions use the mipmap.
     */
    private int getNotificationIcon() {
        boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return whiteIcon ? R.drawable.ic_panorama_fisheye_black_48dp : R.mipmap.notification;
    }

    /**
     * Posts the foreground notification for the two display actions and does the work of the other
     * three, so it acts as the dispatcher for actionIntent. An action that matches none of the
     * five branches does nothing.
     */
    public void Notification(){


        Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.ic_launcher);

        //Checks needed many times
        if (actionIntent ==  null ||actionIntent.getAction() == null ) return;

        Notification.Builder builder = null;
        if (actionIntent.getAction().equals(Constants.ACTION.STARTFOREGROUND_ACTION)){

            //For android Oreo
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                notificationChannelBuild();
            }

            Intent openNotin = new Intent(this, SplashScreen.class);

            // To launch the app not make 2 instances of launcher activity
            openNotin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 0 with no flags returns the existing matching PendingIntent if there is
            // one.
            PendingIntent open = PendingIntent.getActivity(this,0,openNotin,0);

            //Stop the current scheduler
            Intent stop = new Intent(this,TimeSchedulerService.class);
            // The button sends NEXT_ACTION back through onStartCommand, where it lands in the
            // NEXT_ACTION branch below.
            stop.setAction(Constants.ACTION.NEXT_ACTION);
            PendingIntent cancelScheduler = PendingIntent.getService(this, 0, stop, 0);


            //build notification

            builder = notificationBuild(open, cancelScheduler,icon,0);
            // The same id is used in both branches, so each call replaces the visible
            // notification instead of adding one.
            startForeground(Constants.NOTIFICATION_ID.SCHEDULER_SERVICE,builder.build());

        }else if (actionIntent.getAction().equals(Constants.ACTION.NEXT_SCHEDULER)){

            //For android Oreo
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                notificationChannelBuild();
            }

            Intent openNotin = new Intent(this, SplashScreen.class);

            // To launch the app not make 2 instances of launcher activity
            openNotin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent open = PendingIntent.getActivity(this,0,openNotin,0);

            //Cancel all schedules
            Intent cancel = new Intent(this,TimeSchedulerService.class);
            // The button sends CANCEL_SCHEDULES, which the branch below handles.
            cancel.setAction(Constants.ACTION.CANCEL_SCHEDULES);
            PendingIntent cancelSchedulers = PendingIntent.getService(this, 0, cancel, 0);


            //build notification

            builder = notificationBuild(open, cancelSchedulers,icon,1);
            startForeground(Constants.NOTIFICATION_ID.SCHEDULER_SERVICE,builder.build());

        }else if (actionIntent.getAction().equals(Constants.ACTION.NEXT_ACTION)){
            ((AudioManager) getSystemService(AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);

            cancelAll =  true;
            stopScheduler();

        }else if (actionIntent.getAction().equals(Constants.ACTION.CANCEL_SCHEDULES)){

            // Clears the whole queue in the database, and the local count with it, so that
            // remove_move ends the queue instead of writing the next alarm back.
            totalAlarms = 0;
            specificsRef.removeValue();
            schedulerRef.removeValue();
            serviceRef.child("top_alarm").setValue("");
            serviceRef.child("total_alarms").setValue(0);

            cancelAll =  true;
            stopScheduler();

        }else if (actionIntent.getAction().equals(Constants.ACTION.STOPFOREGROUND_ACTION)){

            try {
                preferencesRef.child("alarm_running_state").setValue(false);
                sensorManager.unregisterListener(this,sensor);
                active = false;

            }catch (Exception e){
                e.printStackTrace();
            }

        }


    }

    /**
     * Status 0 gives the per-alarm notification, whose title shows the current ringerMode and
     * whose button turns off that alarm; any other status gives the cancel-all notification. On O
     * and later the channel id must match the one that notificationChannelBuild creates.
     */
    public Notification.Builder notificationBuild(PendingIntent open, PendingIntent closer, Bitmap icon, int status){

        Notification.Builder builder =  null;
        switch (status) {
            case 0  :
                builder = new Notification.Builder(this)
                        .setContentTitle("Waver - " + ringerMode)
                        .setContentText("TimeScheduler Auto Mode On")
                        .setSmallIcon(getNotificationIcon())
                        .setLargeIcon(icon)
                        .setContentIntent(open)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .addAction(android.R.drawable.ic_lock_power_off, "Turn Off this scheduler", closer);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    builder.setChannelId("waver_ch_1");
                }
                break;
            default :
                builder = new Notification.Builder(this)
                        .setContentTitle("Waver")
                        .setContentText("TimeScheduler running")
                        .setSmallIcon(getNotificationIcon())
                        .setLargeIcon(icon)
                        .setContentIntent(open)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .addAction(android.R.drawable.ic_lock_power_off, "Turn Off all schedules", closer);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    builder.setChannelId("waver_ch_1");
                }
                break;
        }
        return builder;
    }

    /**
     * Creating a channel with an existing id updates that channel instead of adding another, so
     * this can be called before every post.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void notificationChannelBuild(){

        NotificationManager mNotificationManager;
        mNotificationManager = (NotificationManager) getSystemService((Context.NOTIFICATION_SERVICE));
        // The id of the channel.
        String id = "waver_ch_1";
        // The user-visible name of the channel.
        CharSequence name = getString(R.string.scheduler_channel_title);

        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        // Configure the notification channel.
        mChannel.setLightColor(Color.BLUE);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        mNotificationManager.createNotificationChannel(mChannel);

    }

    /**
     * Reads the head alarm's details into the fields, then picks the next step from the pending
     * flags: Start alone runs the alarm, End alone stops it, a Stop request cancels it, and
     * otherwise the Start wake-up is scheduled. A missing record leaves everything unchanged.
     */
    public void TopData(){
        // To retrive next top alarm details
        specificsRef.child(topAlarm).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()){

                    Users_Scheduler_Specifics specifics = dataSnapshot.getValue(Users_Scheduler_Specifics.class);
                    alarmStart = specifics.getAlarm_start_timestamp();
                    alarmEnd = specifics.getAlarm_end_timestamp();
                    alarmMode = specifics.getAlarm_mode();
                    nextAlarm = specifics.getNext_alarm_key();
                    // ringerMode is what onSensorChanged and the notification title read.
                    ringerMode = alarmMode;
                    afterMode = specifics.getAfter_mode();


                    if (startPending && !endPending){

                        timeCal(0);

                    }else if (!startPending && endPending){

                        timeCal(1);

                    }else if (stopRequested){
                        cancelAll = true;
                        stopScheduler();
                    }else {
                        timeCal(2);
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Example: with alarmStart ten minutes ahead and alarmEnd already past, startDelay is 600000
     * and endDelay clamps to 0.
     */
    public void timeCal(int situation){

        long currentTimeInMillis =  System.currentTimeMillis();
        startDelay =  (alarmStart - currentTimeInMillis);
        endDelay = (alarmEnd - currentTimeInMillis);

        startDelay =  startDelay <0 ? 0 : startDelay ;
        endDelay =  endDelay <0? 0: endDelay ;

        // 0 runs the scheduler, 1 stops it, anything else schedules the next start
        if (situation == 0){
            runScheduler();
        }else if (situation == 1){
            stopScheduler();
        }else{
            schedule(startDelay,"Start");
        }

    }

    /**
     * Sets a one-off wake-up that restarts this service with the tag as its action; any tag other
     * than Start or End becomes Nothing. time is a delay, so 0 fires as soon as possible.
     */
    public void schedule(long time, String tag){

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, TimeSchedulerService.class);
        if (tag.equals("Start")){
            intent.setAction("Start");
        }else if (tag.equals("End")){
            intent.setAction("End");
        }else{
            intent.setAction("Nothing");
        }
        // Request code 1 with FLAG_CANCEL_CURRENT replaces an earlier pending intent that has the
        // same action, so a new Start or End overrides the previous one, while one Start and one
        // End can be pending together.
        PendingIntent pendingIntent = PendingIntent.getService(this,1,intent,PendingIntent.FLAG_CANCEL_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // On API 23 and later the exact variant also fires during Doze idle.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time , pendingIntent);
        }else {
            am.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + time, pendingIntent);
        }
    }

    /**
     * Advances the queue after an alarm ends. With one alarm or none it deletes the whole queue,
     * writes an empty header and re-reads it through FirstRun. Otherwise it deletes only the head
     * and writes nextAlarm and the reduced count as the new header; for example, totalAlarms 3
     * becomes a header of nextAlarm with total 2.
     */
    public void remove_move(){

        if (totalAlarms <=1 ){

            // removing stuff from database before turning off the scheduler
            specificsRef.removeValue();
            schedulerRef.removeValue();
            serviceRef.child("top_alarm").setValue("");
            serviceRef.child("total_alarms").setValue(0);
            actionIntent =  new Intent(getBaseContext(), TimeSchedulerService.class);
            actionIntent.setAction(Constants.ACTION.STOPFOREGROUND_ACTION);
            // The stop-foreground action clears the running flag and unregisters the sensor.
            Notification();
            FirstRun();


        }else {
            // removing current alarm and running next alarm
            specificsRef.child(topAlarm).removeValue();
            //remove the top alarm from scheduler
            schedulerRef.child(topAlarm).removeValue();
            //updating the cloud with info of next top alarm and total number of alarm pending
            serviceRef.child("top_alarm").setValue(nextAlarm);
            serviceRef.child("total_alarms").setValue(totalAlarms - 1);
            //start the service with the stop action, then stop it
            actionIntent =  new Intent(getBaseContext(), TimeSchedulerService.class);
            actionIntent.setAction(Constants.ACTION.STOPFOREGROUND_ACTION);
            // startService delivers the stop-foreground action through onStartCommand, and
            // stopService then asks the system to stop this service.
            startService(actionIntent);
            stopService(actionIntent);

        }


    }

    /**
     * After 500 ms on the calling thread's looper, it removes the foreground notification and
     * stops the service.
     */
    public void onEndMethod(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                actionIntent = new Intent(getBaseContext(), TimeSchedulerService.class);
                actionIntent.setAction(Constants.ACTION.STOPFOREGROUND_ACTION);
                stopService(actionIntent);
                stopForeground(true);
                stopSelf();
            }
        }, 500);
    }

    @Override
    public void onDestroy() {
        if (toggleListener != null)
            preferencesRef.removeEventListener(toggleListener);
        super.onDestroy();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
    /**
     * A reading below the sensor's maximum range counts as near and applies the part of ringerMode
     * after the slash; any other reading applies the part before it. For example, Sound/Vibrate
     * gives vibrate when near and normal when far, while a single word such as Silent applies
     * either way.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        SensorManager  sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Once the alarm is no longer active, the first event unregisters this listener from every
        // sensor.
        if (!active){
            active = false;
            sm.unregisterListener(this); //unregister the sensor to save battery power

        }else{

            AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

            if (event.values[0] < event.sensor.getMaximumRange()){
                switch (ringerMode){
                    case "Silent/Sound":
                    case "Vibrate/Sound":
                    case "Sound":
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        break;
                    case "Vibrate/Silent":
                    case "Sound/Silent":
                    case "Silent":
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        break;
                    case "Sound/Vibrate":
                    case "Silent/Vibrate":
                    case "Vibrate":
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        break;
                }
            }else{
                switch (ringerMode){
                    case "Sound/Vibrate":
                    case "Sound/Silent":
                    case "Sound":
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        break;
                    case "Silent/Sound":
                    case "Silent/Vibrate":
                    case "Silent":
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        break;
                    case "Vibrate/Sound":
                    case "Vibrate/Silent":
                    case "Vibrate":
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        break;
                }
            }

            // Dispatches the current actionIntent again on every sensor event.
            Notification();

        }
    }
    public void updateAfterMode(){

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (afterMode) {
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








    /**
     * Only on KitKat, when the app's task is removed, a wake-up five seconds later on the
     * elapsed-time clock restarts this service with the stop-foreground action; ELAPSED_REALTIME
     * does not wake a sleeping device.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){

            Intent restartServiceTask = new Intent(getApplicationContext(),TimeSchedulerService.class);
            restartServiceTask.setPackage(getPackageName());
            restartServiceTask.setAction(Constants.ACTION.STOPFOREGROUND_ACTION);
            PendingIntent restartPendingIntent =PendingIntent.getService(getApplicationContext(),1,restartServiceTask, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager myAlarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            myAlarmService.set(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 5000,
                    restartPendingIntent);

        }
        super.onTaskRemoved(rootIntent);
    }
}
