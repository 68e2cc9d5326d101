/*
 * Feeds accelerometer readings to the renderer as a force, remapping device axes into screen axes
 * by the display rotation. The rotation is read at construction and again in start, so a stop and
 * start picks up a new orientation. Start registers at game rate and stop unregisters. Each event
 * updates the gravity array, whose components persist between events.
 */
package telraria.fleya.input;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import telraria.fleya.graphics.GL2DRenderer;

/**
 * Captures updates from the accelerometer
 */

public class GravitySensorListener implements SensorEventListener {

    /**
     * May be null when the sensor service is unavailable, so start and stop both check it.
     */
    private final SensorManager sensorManager;
    private final GL2DRenderer mRenderer;
    private Context context;
    /**
     * Kept between events, so components missing from a short event keep their last value,
     * starting at zero.
     */
    private float[] gravity = new float[3];
    private int rotation = 0;

    public GravitySensorListener(Context context, GL2DRenderer renderer) {
        this.mRenderer = renderer;
        // Get configuration data
        WindowManager winManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        this.rotation = winManager.getDefaultDisplay().getRotation();
        this.sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        this.context = context;
    }

    public void stop() {
        if(sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    public void start() {
        WindowManager winManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Re-read because the display may have rotated while the listener was stopped.
        this.rotation = winManager.getDefaultDisplay().getRotation();
        if(sensorManager != null) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // With no renderer, readings are dropped and the gravity array is not updated.
        if(mRenderer != null) {
            if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                switch(event.values.length) {
                    case 1:
                        gravity[0] = event.values[0];
                        break;
                    case 2:
                        gravity[0] = event.values[0];
                        gravity[1] = event.values[1];
                        break;
                    default:
                        gravity[0] = event.values[0];
                        gravity[1] = event.values[1];
                        gravity[2] = event.values[2];
                        break;
                }

                // For example, under ROTATION_90 a reading of (0, 9.8, 0) becomes the force (-9.8,
                // 0, 0), and z is never remapped.
                switch(rotation) {
                    case Surface.ROTATION_0:
                        mRenderer.setForce(gravity[0], gravity[1], gravity[2]);
                        break;

                    case Surface.ROTATION_90:
                        mRenderer.setForce(-gravity[1], gravity[0], gravity[2]);
                        break;

                    case Surface.ROTATION_180:
                        mRenderer.setForce(-gravity[0], -gravity[1], gravity[2]);
                        break;

                    case Surface.ROTATION_270:
                        mRenderer.setForce(gravity[1], -gravity[0], gravity[2]);
                        break;
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
