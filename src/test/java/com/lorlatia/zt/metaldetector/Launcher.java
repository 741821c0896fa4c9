/*
 * Runs as one Robolectric test, and the order of its steps matters. The server and the shadow
 * magnetometer are in place before the activity is built. Readings are sent only after setup, so
 * listeners exist. Each reading is one sensor event followed by a main-looper idle, and only after
 * the last one is the decor view drawn into a bitmap and saved as a PNG.
 */
package com.lorlatia.zt.metaldetector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.StandInServer;

/**
 * The start: plays the host's part. It starts the server stand-in, gives the device a
 * magnetometer, launches the manifest's launcher activity, delivers the "x y z" readings of the
 * file named by -Dreadings (default src/test/resources/readings.txt), and saves the screen as
 * target/screenshot.png. Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandInServer.start(context.getString(R.string.ad_domain));
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager).addSensor(magnetometer);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // If the manifest has no launcher activity, launch is null and this line throws.
        // asSubclass also throws if the named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        for (String line : Files.readAllLines(Paths.get(System.getProperty("readings", "src/test/resources/readings.txt")))) {
            // For example, "  1.5 -2 30" trims and splits into three fields. A blank line gives
            // one empty field and is skipped. Extra fields are ignored, and a field that is not a
            // number makes parseFloat throw, which fails the run.
            String[] xyz = line.trim().split("\\s+");
            if (xyz.length < 3) {
                continue;
            }
            // This sleep is real time, so successive nanoTime stamps are at least 20 ms apart.
            Thread.sleep(20);
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer).setTimestamp(System.nanoTime())
                    .setValues(new float[]{Float.parseFloat(xyz[0]), Float.parseFloat(xyz[1]), Float.parseFloat(xyz[2])}).build());
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // The size follows the qualifiers: 360 by 640 dp at xhdpi, which is twice density, gives
        // up to 720 by 1280 pixels at four bytes each.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality of 100 is ignored. The target folder must already
            // exist, or the stream above throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the started app: target/screenshot.png");
    }
}
