package com.zenvatia.printicularandroid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galvaren.printicularsdk.SdkTestSupport;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the README says: the stand-in print API server, then the application and the
 * launcher activity from the manifest, and writes a screenshot of the first screen to
 * target/start-screen.png (or -Dstart.screenshot=FILE).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startServer() {
        SdkTestSupport.server();
    }

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(AddPhotosActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("start.screenshot", "target/start-screen.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of " + activity.getClass().getSimpleName() + ": " + file.getAbsolutePath());
    }
}
