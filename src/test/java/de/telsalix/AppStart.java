package de.telsalix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start here (README): MainActivity as its users open it, a screenshot of the first screen in
 * target/app-start.png and the texts it shows. Not part of the test run (run with -Dtest=AppStart).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {
    @Test
    public void start() throws Exception {
        startApp();
        RecyclerView news = activity.findViewById(R.id.recycler);
        waitFor(() -> news.getAdapter() != null && news.getAdapter().getItemCount() > 0);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (String text : texts(screen)) {
            System.out.println(text);
        }
    }
}
