package tzone.lbs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvania.location.AppBase;
import com.obvania.mapapi.MapManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/** Input the tests make: storage, settings, map packages and beacon advertisements. */
final class TestData {
    private TestData() {
    }

    /** Mounted storage, default settings from InitSys, and an empty map folder. */
    static void storage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new AppBase().InitSys();
        File maps = new File(mapFolder());
        if (maps.exists()) {
            try (Stream<java.nio.file.Path> walk = Files.walk(maps.toPath())) {
                walk.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
        maps.mkdirs();
    }

    /** MapManager reads its folder once, when the class loads. */
    static String mapFolder() throws Exception {
        Field path = MapManager.class.getDeclaredField("Path");
        path.setAccessible(true);
        return (String) path.get(null);
    }

    static void write(String path, String text) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(path), Charset.forName("GBK"))) {
            w.write(text);
        }
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), Charset.forName("GBK"));
    }

    static String level(int mapId, int level) throws Exception {
        return mapFolder() + mapId + File.separator + level + File.separator;
    }

    /** A map package: info.txt with the name, and levels 400x300 px at 20 px a metre. */
    static void map(int mapId, String name, String... levels) throws Exception {
        write(mapFolder() + mapId + File.separator + "info.txt", name);
        for (int i = 0; i < levels.length; i++) {
            write(level(mapId, i) + "info.txt", levels[i] + "\r\nbg.png\r\n400\r\n300\r\n20");
            Bitmap bg = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            bg.eraseColor(0xFFEEEEEE);
            try (FileOutputStream out = new FileOutputStream(level(mapId, i) + "bg.png")) {
                bg.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    static BluetoothAdapter bluetooth() {
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /**
     * A scan record: the iBeacon frame with its measured power, and the SN in a service data
     * structure (two letters, then ten digits of one byte each) unless sn is null.
     */
    static byte[] record(String sn, int measuredPower) {
        List<Byte> r = new ArrayList<>();
        int[] head = {2, 0x01, 0x06, 26, 0xFF, 0x4C, 0x00, 0x02, 0x15};
        for (int b : head) r.add((byte) b);
        for (int i = 0; i < 20; i++) r.add((byte) i); // UUID, major, minor
        r.add((byte) measuredPower);
        if (sn != null) {
            int[] sd = {15, 0x16, 0xF0, 0xFF};
            for (int b : sd) r.add((byte) b);
            r.add((byte) sn.charAt(0));
            r.add((byte) sn.charAt(1));
            for (int i = 2; i < 12; i++) r.add((byte) (sn.charAt(i) - '0'));
        }
        byte[] bytes = new byte[r.size()];
        for (int i = 0; i < bytes.length; i++) bytes[i] = r.get(i);
        return bytes;
    }

    /** One advertisement through the scan callback that the app registered, then the main thread runs. */
    static void advertise(BluetoothAdapter adapter, String mac, int rssi, byte[] record) {
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(mac), rssi, record);
        idle();
    }

    /** One sensor reading handed to the listeners the app registered. */
    static void sensor(Sensor sensor, float... values) {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    static Sensor addSensor(int type) {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(manager).addSensor(sensor);
        return sensor;
    }

    /** A finger put down on the view at this point of the view. */
    static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** Measures and lays the view out at 480x800, as a screen of that size draws it. */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** Lays the list out as the screen draws it, and gives the TextView of each row it shows. */
    static List<TextView> rows(ListView list, int textId) {
        layOut(list);
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i).findViewById(textId));
        return rows;
    }

    static List<String> texts(List<TextView> rows) {
        List<String> texts = new ArrayList<>();
        for (TextView row : rows) texts.add(row.getText().toString());
        return texts;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, or fails after the timeout. */
    static void await(long timeoutMs, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }
}
