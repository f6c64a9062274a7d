package it.mm.android.rainyday;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start, not a test (surefire leaves it out): starts the app under Robolectric as Android
 * would, runs the main looper a few seconds, prints the title and number that the pager shows and
 * saves a screenshot of the window to target/start.png. Run it with
 * mvn -B test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        MainActivity activity = AppHost.start().get();
        AppHost.idle(3);

        TextView title = AppHost.currentPage(activity).findViewById(R.id.tvTitleSound);
        System.out.println(title.getText() + " " + AppHost.number(activity));

        View window = activity.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
