/*
 * A Robolectric test of the app's start, with native graphics so that drawing produces real
 * pixels. It builds the splash screen and moves the main looper three seconds forward in fake time
 * so the splash's delayed hand-over can run. It then checks the started intent and that the splash
 * is finishing. Next it builds the login screen from that same intent and checks its button text
 * and fields. Finally it draws the whole window into a bitmap and writes it out as a PNG.
 */
package com.fennovan.wuliuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The start: the launcher opens the splash, which hands over to the login screen; its picture goes to target/login.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void splashHandsOverToLoginWhichShowsItsFields() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The test depends on the hand-over being posted with a delay of no more than three
        // seconds; otherwise there is no started intent to read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building from the captured intent passes on whatever extras the splash put into it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("登录", ((Button) login.findViewById(R.id.btnLogin)).getText().toString());
        assertNotNull((EditText) login.findViewById(R.id.edtUserLoginName));
        assertNotNull((EditText) login.findViewById(R.id.edtPassword));
        assertNotNull(login.findViewById(R.id.spinnerServerInfo));

        View root = login.getWindow().getDecorView();
        // An explicit measure and layout fixes the window at 480 by 800, so the picture has a
        // known size matching the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run.
        File png = new File("target/login.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A non-empty file shows that the PNG encoding wrote something.
        assertTrue(png.length() > 0);
    }
}
