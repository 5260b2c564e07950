/*
 * Watches the accelerometer in the background and changes the ringer mode when the phone is shaken
 * once, twice or three times in quick succession. onStartCommand registers for readings only when
 * the saved isShakeAllowed is true, and it stops the service on stop=true or when that flag is
 * false. onSensorChanged applies the 2000 ms window, sensorOperation detects a shake and runs the
 * action for shakeCount, and stateCheck decides whether a further count may follow.
 */
package selnozo.com.disturb.shake;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

public class ShakeService extends Service implements SensorEventListener {
    private static final float SHAKE_THRESHOLD = 30.0f;
    private static final int MIN_TIME_BETWEEN_SHAKES_MILLISECS = 2000;

    SharedPreferences preferences;

    AudioManager audioManager;
    Vibrator vibrator;
    /**
     * The values 0, 1 and 2 select the single, double and triple action; 10 matches none of them
     * and sends the next shake to the reset branch.
     */
    int shakeCount = 0;
    Sensor shakeSensor;
    /**
     * Stays true while readings remain above the threshold, so one physical shake is counted once.
     */
    boolean shaking = false;
    boolean readyForShake = true;
    private SensorManager mSensorManager;
    private long mLastShakeTime;

    public ShakeService() {
    }

    public void changeSound(int i) {
        if (i == 0) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        } else if (i == 1) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        } else {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        pause();
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long now = System.currentTimeMillis();
            // Once the window from the last counted shake has expired, the next reading is not
            // measured but sets shakeCount to 10. Example with double enabled: a shake at 0 ms
            // leaves the count at 1, and a reading at 2500 ms sets it to 10. A shake at 3000 ms
            // then restores the normal ringer and resets the count to 0, and only a shake after
            // that runs the single action again.
            if (readyForShake || now - mLastShakeTime <= MIN_TIME_BETWEEN_SHAKES_MILLISECS) {
                sensorOperation(event, now);
            } else {
                shakeCount = 10;
                readyForShake = true;
            }
        }
    }

    /**
     * A null intent, as after a restart, or an intent without the stop extra counts as a start
     * request.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !intent.getBooleanExtra("stop", false)) {
            preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

            shakeSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

            if (preferences.getBoolean("isShakeAllowed", false)) {
                // With no accelerometer, the service still returns here and stays started without
                // listening.
                if (shakeSensor != null) {
                    mSensorManager.registerListener(this, shakeSensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
                return START_NOT_STICKY;
            } else {
                if (shakeSensor != null) {
                    mSensorManager.unregisterListener(this, shakeSensor);
                }
            }
        }

        stopService(intent);
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }

    /**
     * A second call does nothing, since the manager is already null by then.
     */
    public void pause() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this, shakeSensor);
            mSensorManager = null;
        }
    }

    public void resume() {
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (mSensorManager == null) {
            throw new UnsupportedOperationException("Sensors not supported");
        }
        boolean supported = mSensorManager.registerListener(this, shakeSensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (!supported) {
            mSensorManager.unregisterListener(this, shakeSensor);
            throw new UnsupportedOperationException("Accelerometer not supported");
        }
    }

    public void sensorOperation(SensorEvent event, long now) {
        float x, y, z;
        x = event.values[0];
        y = event.values[1];
        z = event.values[2];

        // Magnitude minus gravity. A reading of (30, 30, 30) gives about 51.96 - 9.81 = 42.15,
        // which passes at a saved level of 10 (threshold 36) but not at the default of 20
        // (threshold 46).
        double acceleration = Math.sqrt(Math.pow(x, 2) +
                Math.pow(y, 2) +
                Math.pow(z, 2)) - SensorManager.GRAVITY_EARTH;

        if (acceleration > preferences.getFloat("shakeSeekBarLevel", 20) + 26) {
            if (!shaking) {
                if (shakeCount == 0) {
                    if (preferences.getBoolean("isSingleShakeAllowed", false)) {
                        if (preferences.getString("SingleShakeMode", "Sound").equals("Sound")) {
                            changeSound(0);
                        } else if (preferences.getString("SingleShakeMode", "Sound").equals("Vibrate")) {
                            changeSound(1);
                        } else {
                            changeSound(2);
                        }
                        vibrator.vibrate(200);
                    }
                    // Runs even when single shake is disabled, so with double on, the first shake
                    // does nothing yet still lets the second shake run the double action.
                    stateCheck(0);
                } else if (shakeCount == 1) {
                    if (preferences.getBoolean("isDoubleShakeAllowed", false)) {
                        if (preferences.getString("DoubleShakeMode", "Vibrate").equals("Sound")) {
                            changeSound(0);
                        } else if (preferences.getString("DoubleShakeMode", "Vibrate").equals("Vibrate")) {
                            changeSound(1);
                        } else {
                            changeSound(2);
                        }
                        vibrator.vibrate(200);
                    }
                    stateCheck(1);
                } else if (shakeCount == 2) {
                    if (preferences.getBoolean("isTripleShakeAllowed", false)) {
                        if (preferences.getString("TripleShakeMode", "Silent").equals("Sound")) {
                            changeSound(0);
                        } else if (preferences.getString("TripleShakeMode", "Silent").equals("Vibrate")) {
                            changeSound(1);
                        } else {
                            changeSound(2);
                        }
                        vibrator.vibrate(200);
                        // The count resets only when triple is on; a fourth shake inside the
                        // window then starts again at the single action.
                        shakeCount = 0;
                    }
                } else {
                    // Any other count, such as 10, puts the ringer back to normal and restarts
                    // counting.
                    changeSound(0);
                    shakeCount = 0;
                }
                // Each counted shake opens a new 2000 ms window. Its further readings above the
                // threshold are the same shake until a reading falls below it.
                mLastShakeTime = now;
                readyForShake = false;
                shaking = true;
            }
        } else {
            shaking = false;
        }
    }

    /**
     * Advances the count only when a later action is enabled; otherwise it sets 10. With single
     * and triple on but double off, the first shake gives 1, the second runs nothing but gives 2,
     * and the third runs the triple action.
     */
    public void stateCheck(int i) {
        if (i == 0) {
            if ((preferences.getBoolean("isDoubleShakeAllowed", false) ||
                    preferences.getBoolean("isTripleShakeAllowed", false))) {
                shakeCount++;
            } else {
                shakeCount = 10;
            }
        } else if (i == 1) {
            if (preferences.getBoolean("isTripleShakeAllowed", false)) {
                shakeCount++;
            } else {
                shakeCount = 10;
            }
        }
    }
}
