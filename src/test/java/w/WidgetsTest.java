package w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.renvivel.beautycircle.R;
import com.torletro.beautycircle.view.widgetpool.common.draggablepanel.DraggableLivePanel;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /** Measures and lays the view out at the size, then draws it into a bitmap. */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    @Config(qualifiers = "en")
    public void textWidgetsTakeTheirAttributes() {
        OutlineTextView outlined = new OutlineTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.outlineColor, "#FF0000").addAttribute(R.attr.outlineWidth, "3px")
                .addAttribute(android.R.attr.textColor, "#0000FF").addAttribute(android.R.attr.text, "Look").build());
        draw(outlined, 100, 40);
        assertEquals(7f, outlined.getPaint().getStrokeWidth(), 0f);
        // The outline pass leaves the text's own colour in place.
        assertEquals(Color.BLUE, outlined.getCurrentTextColor());
        outlined.setTextColor(Color.GREEN);
        draw(outlined, 100, 40);
        assertEquals(Color.GREEN, outlined.getCurrentTextColor());

        MultiLangTextView scaled = new MultiLangTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textSize, "10px").addAttribute(R.attr.muiScaleRatio, "broken;en, fr:2;ja:0.5").build());
        assertEquals(20f, scaled.getTextSize(), 0f);
        MultiLangTextView unscaled = new MultiLangTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textSize, "10px").addAttribute(R.attr.muiScaleRatio, "ja:0.5").build());
        assertEquals(10f, unscaled.getTextSize(), 0f);
    }

    @Test
    public void swatchesAndMasksDrawTheirShapes() {
        MultiColorView two = new MultiColorView(activity, null);
        two.setTwoColors(Color.RED, Color.BLUE);
        Bitmap split = draw(two, 20, 20);
        assertEquals(Color.RED, split.getPixel(2, 2));
        assertEquals(Color.BLUE, split.getPixel(17, 17));

        NailColorView nail = new NailColorView(activity, null);
        nail.setColor(Color.GREEN);
        assertEquals(0, draw(nail, 40, 40).getPixel(20, 0));
        assertEquals(Color.GREEN, draw(nail, 40, 40).getPixel(20, 20));
        nail.setSelected(true);
        assertEquals(0xE63082, draw(nail, 40, 40).getPixel(20, 0) & 0xFFFFFF);
        // A texture that failed to load leaves the nail's white disc.
        nail.setTexture(null);
        assertEquals(Color.WHITE, draw(nail, 40, 40).getPixel(20, 20));

        MaskableRelativeLayout masked = new MaskableRelativeLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mask, "@drawable/camera_record_button").build());
        View child = new View(activity);
        child.setBackgroundColor(Color.RED);
        masked.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Bitmap clipped = draw(masked, 40, 40);
        assertEquals(0, Color.alpha(clipped.getPixel(0, 0)));
        assertEquals(Color.RED & 0xFFFFFF, clipped.getPixel(20, 20) & 0xFFFFFF);

        SectorShapeView sector = new SectorShapeView(activity);
        Bitmap solid = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        solid.eraseColor(Color.RED);
        sector.setBitmap(solid);
        sector.setAngle(90f);
        Bitmap quarter = draw(sector, 40, 40);
        assertEquals(Color.RED, quarter.getPixel(30, 10));
        assertEquals(0, quarter.getPixel(10, 30));
    }

    @Test
    public void layoutsListenersAndLists() {
        final List<String> events = new ArrayList<>();
        OnSizeChangedFrameLayout frame = new OnSizeChangedFrameLayout(activity);
        frame.setOnSizeChangedListener((w, h, oldw, oldh) -> events.add(w + "x" + h));
        draw(frame, 30, 20);
        assertEquals(Arrays.asList("30x20"), events);

        LockableViewPager pager = new LockableViewPager(activity, null);
        pager.setPagingEnabled(false);
        assertFalse(pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1)));
        assertFalse(pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1)));

        QuickLaunchPreferenceHelper.setBoolean("CONSULTATION_MODE", true);
        CameraEffectMoreItemView item = new CameraEffectMoreItemView(activity);
        View redIcon = item.findViewById(R.id.liveLookMoreBtnRedIcon);
        assertEquals(Gravity.TOP | Gravity.START, ((FrameLayout.LayoutParams) redIcon.getLayoutParams()).gravity);
        item.toggle();
        assertTrue(item.isChecked() && item.isSelected());
        item.setRedIconVisible(false);
        assertEquals(View.GONE, redIcon.getVisibility());

        ListenImageView image = new ListenImageView(activity);
        image.setImageChangeListener(changed -> events.add("image"));
        image.setImageBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        image.setBackgroundDrawable(null);
        assertEquals(Arrays.asList("30x20", "image", "image"), events);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(image);
        root.removeView(image);
        assertNull(image.getDrawable());

        LoadingCircleView loading = LoadingCircleView.createLoadingView(activity, root);
        loading.startLoading();
        assertTrue(((AnimationDrawable) loading.getDrawable()).isRunning());

        RecyclerView list = new RecyclerView(activity);
        DividerItemDecoration divider = new DividerItemDecoration(activity, R.drawable.overscroll_edge_h);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        draw(list, 100, 20);
        Rect offsets = new Rect();
        View second = list.getChildAt(1);
        divider.getItemOffsets(offsets, second, list, new RecyclerView.State());
        assertEquals(4, offsets.left);
        list.setLayoutManager(null);
        try {
            divider.onDrawOver(new Canvas(), list, new RecyclerView.State());
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void launcherCameraRoutesTouchesToThePanelOrHandsAHorizontalDragBack() {
        final List<String> disallowed = new ArrayList<>();
        FrameLayout parent = new FrameLayout(activity) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed.add(String.valueOf(disallow));
            }
        };
        LauncherCameraView camera = new LauncherCameraView(activity);
        View reference = new View(activity);
        DraggableLivePanel panel = new DraggableLivePanel(activity, null);
        final List<Integer> secondaryTouches = new ArrayList<>();
        View secondary = new View(activity) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                secondaryTouches.add(event.getAction());
                return true;
            }
        };
        camera.addView(reference, new ViewGroup.LayoutParams(50, 50));
        parent.addView(camera);
        activity.setContentView(parent);
        draw(parent, 200, 200);
        camera.bindViews(reference, panel, secondary);

        // A drag up inside the reference view expands the panel; then outside touches go on.
        camera.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 40));
        camera.onTouchEvent(touch(MotionEvent.ACTION_UP, 10, 0));
        assertTrue(panel.isExpanded());
        camera.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN), secondaryTouches);

        camera.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 5));
        camera.onTouchEvent(touch(MotionEvent.ACTION_UP, 10, 45));
        assertFalse(panel.isExpanded());
        assertEquals(Arrays.asList("true"), disallowed);
        camera.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 100));
        camera.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 65, 160));
        camera.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 160, 105));
        assertEquals(Arrays.asList("true", "false"), disallowed);
    }

    @Test
    public void pagingSnapsToThePageUnderTheCentre() {
        HorizontalScrollView scroll = new HorizontalScrollView(activity, null);
        LinearLayout strip = new LinearLayout(activity);
        strip.addView(new View(activity), new ViewGroup.LayoutParams(300, 50));
        scroll.addView(strip);
        final List<Integer> pages = new ArrayList<>();
        PagingTouchListener paging = new PagingTouchListener(scroll, strip, true, pages::add, true);
        FrameLayout root = new FrameLayout(activity);
        root.addView(scroll, new FrameLayout.LayoutParams(100, 50));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        scroll.scrollTo(160, 0);
        paging.onTouch(scroll, touch(MotionEvent.ACTION_DOWN, 50, 10));
        assertTrue(paging.onTouch(scroll, touch(MotionEvent.ACTION_UP, 50, 10)));
        assertEquals(Arrays.asList(2), pages);
        // The snap re-posts itself each frame until its 500 ms are up.
        for (int frame = 0; frame < 40; frame++) {
            ShadowSystemClock.advanceBy(20, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(200, scroll.getScrollX());
    }

    @Test
    public void overscrollGlowFadesAfterAPullAndReleases() {
        OverscrollGlowEffect glow = new OverscrollGlowEffect(activity);
        glow.setSize(48, 200);
        assertTrue(glow.isFinished());
        glow.onPull(0.2f);
        assertFalse(glow.isFinished());
        assertTrue(glow.draw(new Canvas(Bitmap.createBitmap(48, 200, Bitmap.Config.ARGB_8888))));
        glow.finish();
        assertTrue(glow.isFinished());
    }

    @Test
    public void pfImageViewLoadsItsUriThroughGlide() throws Exception {
        File file = new File(activity.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PfImageView view = new PfImageView(activity);
        activity.setContentView(view);
        final AtomicReference<Bitmap> loaded = new AtomicReference<>();
        view.setImageLoadingListener(new PfImageView.ImageLoadingListener() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                loaded.set(resource);
                return false;
            }
        });
        view.loadImage(Uri.fromFile(file), null, 4);
        for (int i = 0; i < 200 && loaded.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, loaded.get().getWidth());
        assertSame(loaded.get(), ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
