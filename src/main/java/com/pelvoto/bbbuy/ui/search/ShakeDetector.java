/*
 * Detects a shake from accelerometer readings and reports it to one ShakeListener. start registers
 * for readings at game rate and stop unregisters. onSensorChanged samples at most every 70 ms and
 * scores the change in acceleration per millisecond; a score of 3500 or more vibrates the phone
 * and, after 1.5 s, calls the listener. The triggered flag makes it ignore readings during that
 * wait. The listener must be set before the first shake.
 */
package com.pelvoto.bbbuy.ui.search;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Vibrator;

public class ShakeDetector implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor accelerometer;

    /**
     * Previous reading, starting at zero, so the first sample is compared against zero.
     */
    private float lastX;
    private float lastY;
    private float lastZ;

    private long lastUpdateTime;
    private boolean triggered = false;
    private Context context;
    private ShakeListener listener;
    private Vibrator vibrator;

    public ShakeDetector(Context context) {
        this.context = context;
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
    }

    private void vibrate() {
        // The pattern alternates 100 ms off and 400 ms on; repeat index 2 loops from the third
        // entry until the delayed runnable cancels it.
        vibrator.vibrate(new long[]{100, 400, 100, 400}, 2);
    }


    /**
     * Looks up the default accelerometer on each call and registers nothing if the device has
     * none.
     */
    public void start() {
        if (sensorManager != null) {
            accelerometer = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
         sensorManager.unregisterListener(this);
    }

    public void setListener(ShakeListener listener){
        this.listener=listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!triggered) {
            long currentUpdateTime = System.currentTimeMillis();
            // lastUpdateTime starts at 0, so the first interval is the whole epoch time and gives
            // a tiny score.
            long timeInterval = (currentUpdateTime - lastUpdateTime);
            if (timeInterval < 70)
                return;
            lastUpdateTime = currentUpdateTime;
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float deltaX = x - lastX;
            float deltaY = y - lastY;
            float deltaZ = z - lastZ;
            lastX = x;
            lastY = y;
            lastZ = z;
            // A change of (3, 4, 0) over 70 ms scores 5 / 70 * 10000 ≈ 714, so reaching 3500 in 70
            // ms needs a change of magnitude about 24.5.
            double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY
                    + deltaZ * deltaZ)
                    / timeInterval * 10000;

            if (speed >= 3500) {
                triggered = true;
                vibrate();
                // The Handler binds to the looper of the thread delivering sensor events, which is
                // the main thread when no handler is given at registration.
                Handler handler = new Handler();
                Runnable startAnimation = new Runnable() {
                    public void run() {
                        listener.onShake();
                        // The flag is cleared only after the callback, so shakes within the 1500
                        // ms wait are ignored.
                        triggered = false;
                        vibrator.cancel();
                    }
                };
                handler.postDelayed(startAnimation, 1500);
            }

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface ShakeListener {
        public void onShake();
    }
}
