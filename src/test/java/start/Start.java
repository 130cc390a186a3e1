package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.renvivel.beautycircle.R;
import com.torletro.beautycircle.controller.activity.LiveEpgActivity;
import com.torletro.beautycircle.controller.activity.LivePlayerActivity;
import com.torletro.beautycircle.utility.LiveConst;
import com.torletro.beautycircle.utility.LiveHelper;
import com.torletro.youcammakeup.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import replacement.AppServer;

/**
 * The start, not a test: brings up the server replacement, runs the launcher under Robolectric,
 * prints the texts that it shows and writes target/start.png of it; then opens the live room from
 * the video wall, prints its texts and writes target/start_live.png, and the replay of the wall's
 * ended live, target/start_replay.png.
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
            write(root, "target/start.png");
            liveRoom();
        } finally {
            server.stop();
        }
    }

    /** The video wall of the live schedule, then the live room of its live's tile. */
    private static void liveRoom() throws Exception {
        Activity wall = Robolectric.buildActivity(LiveEpgActivity.class, new Intent(RuntimeEnvironment.getApplication(), LiveEpgActivity.class)
                .putExtra("LiveIntentKey_epg_mode", LiveConst.LiveEpgMode.VideoWall)).setup().get();
        for (int i = 0; i < 500 && wall.findViewById(R.id.live_video_wall_item_avatar) == null; i++) {
            idle();
        }
        wall.findViewById(R.id.live_video_wall_item_avatar).performClick();
        for (int i = 0; i < 500 && shadowOf(wall).peekNextStartedActivity() == null; i++) {
            idle();
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity room = Robolectric.buildActivity(LivePlayerActivity.class, shadowOf(wall).getNextStartedActivity()).setup().get();
        View chat = room.findViewById(R.id.live_public_chat);
        // The room joins the live and plays it; its toolbars come once the point system answers.
        for (int i = 0; i < 500 && (chat == null || !chat.hasOnClickListeners()); i++) {
            idle();
            chat = room.findViewById(R.id.live_public_chat);
        }
        for (int i = 0; i < 300; i++) {
            idle();
        }
        View root = room.getWindow().getDecorView();
        System.out.println("The live room (" + room.getClass().getSimpleName() + ", from the video wall) shows: " + Screen.texts(root));
        write(root, "target/start_live.png");

        // The wall's replay tile, live 103 that ended, opened as the wall opens its live tiles.
        LiveHelper.watchLive(wall).setLiveId(103L).launch();
        for (int i = 0; i < 500 && shadowOf(wall).peekNextStartedActivity() == null; i++) {
            idle();
        }
        LivePlayerActivity replay = Robolectric.buildActivity(LivePlayerActivity.class, shadowOf(wall).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 600; i++) {
            idle();
        }
        root = replay.getWindow().getDecorView();
        System.out.println("The replay room (" + replay.getSupportFragmentManager().findFragmentById(R.id.live_room_container).getClass().getSimpleName()
                + ", from the video wall) shows: " + Screen.texts(root));
        write(root, "target/start_replay.png");
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        Thread.sleep(5);
    }

    private static void write(View root, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file);
    }
}
