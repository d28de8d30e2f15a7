/*
 * Checks that the login screen builds under Robolectric with native graphics and can be drawn. It
 * builds the activity and checks that the login button is visible. It then draws the decor view
 * into an ARGB bitmap of the same size and writes that bitmap as a PNG, passing only if bytes were
 * written.
 */
package com.valnovio.gsharpaudition;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valnovio.gsharpaudition.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the service stand-in runs, the launcher opens, and its first screen is written to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends ServiceTestBase {

    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonLogin).getVisibility());

        // Uses the decor's laid-out size; native graphics mode makes draw produce real pixels.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }
}
