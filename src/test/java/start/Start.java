package start;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.renvivel.beautycircle.R;
import com.torletro.youcammakeup.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import replacement.AppServer;

/**
 * The start, not a test: brings up the server replacement, runs the launcher under Robolectric,
 * prints the texts that it shows and writes target/start.png of it.
 * Run with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void launcher() throws Exception {
        AppServer server = new AppServer(0);
        server.start();
        System.setProperty("beautycircle.server", "http://127.0.0.1:" + server.getPort());
        try {
            LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
            ViewGroup strip = launcher.findViewById(R.id.live_brand_banner_list);
            View card = launcher.findViewById(R.id.live_schedule_card);
            // The launcher's parts fill in as the server's answers arrive.
            for (int i = 0; i < 500 && (card.getVisibility() != View.VISIBLE || strip.getChildCount() == 0); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            View root = launcher.getWindow().getDecorView();
            System.out.println("The launcher shows: " + Screen.texts(root) + ", a schedule card "
                    + (card.getVisibility() == View.VISIBLE ? "shown" : "hidden") + ", "
                    + strip.getChildCount() + " brand banner card(s)");
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to target/start.png");
        } finally {
            server.stop();
        }
    }
}
