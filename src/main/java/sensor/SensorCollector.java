/*
 * One shared collector fills one record per sensor type. configure supplies the sensor service and
 * the cap, start registers the listener, and onSensorChanged adds each reading. stopCollection
 * only ignores further events, while close also unregisters. getSensorDatas hands out a list of
 * the records, and reset or clearSensorDatas empties them, all under the object's lock.
 */
package sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import locationreport.SensorData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 传感器数据采集: while started, records the device's accelerometer, gyroscope and magnetometer
 * into one SensorData each, keeping at most max readings (rounded to integers) per sensor.
 */
public class SensorCollector implements SensorEventListener {
    private static final int[] SENSOR_TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD};
    // SENSOR_DELAY_NORMAL delivers an event every 200 ms.
    private static final int RATE_US = 200000;
    private static final SensorCollector instance = new SensorCollector();
    /**
     * Keyed by sensor type; the order is that of each sensor's first event.
     */
    private final Map<Integer, SensorData> sensorDatas = new LinkedHashMap<>();
    private SensorManager sensorManager;
    /**
     * 20 until configure sets it.
     */
    private int max = 20;
    private boolean collecting = false;

    private SensorCollector() {
    }

    public static SensorCollector getInstance() {
        return instance;
    }

    public synchronized void configure(Context context, int max) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.max = max;
    }

    public synchronized void reset() {
        sensorDatas.clear();
    }

    /**
     * Registers for each motion sensor the device has and starts recording.
     */
    public synchronized void start() {
        // Without configure there is no manager, and start does nothing.
        if (sensorManager == null) {
            return;
        }
        for (int type : SENSOR_TYPES) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        // Set even when the device has none of the sensors.
        collecting = true;
    }

    public synchronized void stopCollection() {
        collecting = false;
    }

    public synchronized void close() {
        collecting = false;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * A new list, but the records in it are the same objects and keep changing while collecting.
     */
    public synchronized List<SensorData> getSensorDatas() {
        return new ArrayList<>(sensorDatas.values());
    }

    public synchronized void clearSensorDatas() {
        sensorDatas.clear();
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        if (!collecting || event.sensor == null) {
            return;
        }
        SensorData data = sensorDatas.get(event.sensor.getType());
        long now = System.currentTimeMillis();
        if (data == null) {
            data = new SensorData();
            data.name = event.sensor.getName();
            // 1000000 / 200000 gives 5 per second.
            data.frequency = 1000000 / RATE_US;
            data.startTime = now;
            data.values = new ArrayList<>();
            sensorDatas.put(event.sensor.getType(), data);
        }
        data.precision = event.accuracy;
        data.endTime = now;
        // The cap counts values over all events. With max 20 and three values per event, the first
        // 6 events add 18 values and the seventh adds 2. Later events still update precision and
        // endTime.
        for (float value : event.values) {
            if (data.values.size() >= max) {
                break;
            }
            // Rounded to the nearest integer, for example 9.81 gives 10.
            data.values.add(Math.round(value));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
