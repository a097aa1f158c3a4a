/*
 * Runs the real MainActivity under Robolectric with native graphics and writes the rendered screen
 * to a file, so the app can be seen without a device. It starts and binds WeatherService through
 * WeatherAppTest's helpers. It then adds the place from the "place" system property, if one is
 * given, and waits until weather text appears. Last, it prints every visible TextView and draws
 * the screen over the window background into a PNG.
 */
package com.ixrefen.wea.widget.channel.weather;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrefen.wea.widget.channel.weather.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app with Robolectric as its host and, given -Dplace=Name,latitude,longitude, adds that
 * place through the form; then prints the screen's text and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        MainActivity activity = WeatherAppTest.open(MainActivity.class, null, WeatherAppTest.startService());
        TextView weather = activity.findViewById(R.id.tv_weather);
        String place = System.getProperty("place", "");
        if (!place.isEmpty()) {
            String[] fields = place.split(",");
            // Split on commas, so "London,51.5,-0.1" gives the name, latitude and longitude; fewer
            // than three fields throws ArrayIndexOutOfBoundsException.
            WeatherAppTest.add(activity, fields[0], fields[1], fields[2]);
            WeatherAppTest.waitFor(() -> weather.length() > 0);
        }
        // The parent of tv_weather is taken as the screen to capture.
        View screen = (View) weather.getParent();
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The window background is drawn first, so transparent views are captured over it.
        Drawable background = activity.getWindow().getDecorView().getBackground();
        background.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        background.draw(canvas);
        screen.draw(canvas);
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 is ignored; the target directory must
            // already exist.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static void print(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        }
    }
}
