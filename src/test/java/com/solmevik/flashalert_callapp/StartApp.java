/*
 * Starts the app the way a phone's launcher does, then saves a picture of its first screen. It
 * asks the package manager for the activity that answers a main, launcher intent within this
 * package, and loads that class. Robolectric then builds the activity through resume with that
 * same intent. The laid-out window is drawn into a bitmap and written out as a PNG named after the
 * activity class.
 */
package com.solmevik.flashalert_callapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the app as a phone's launcher does and saves its first screen as a PNG
 * under target/. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Returns null if the package declares no launcher activity, and then the next line
        // throws.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> activityClass = Class.forName(launcher.activityInfo.name)
                .asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, so the decor view has a size
        // before it is drawn.
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();

        View window = activity.getWindow().getDecorView();
        // Sized to the laid-out window, which the qualifiers fix at 360 by 800 dp at xhdpi.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Relative to the working directory; the file cannot be opened if that directory lacks
        // target.
        File png = new File("target", launcher.activityInfo.name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 changes nothing.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png);
    }
}
