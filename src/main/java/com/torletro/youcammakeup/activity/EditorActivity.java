package com.torletro.youcammakeup.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.renvivel.beautycircle.R;
import com.torletro.youcammakeup.BaseActivity;
import com.torletro.youcammakeup.SenderIntentUtils;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.widgetpool.panel.ng.beautifier.feature.EyeBagPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.beautifier.feature.EyeEnlargerPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.beautifier.feature.EyeSparklePanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.beautifier.feature.FaceContourPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.beautifier.feature.FaceReshaperPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.beautifier.feature.NoseEnhancePanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.beautifier.feature.ShineRemovalPanel;

import java.io.InputStream;

/**
 * The photo editor that the action ymk://action_pickphoto/&lt;type&gt;?SkuGuid=&lt;guid&gt; opens.
 * It asks for a photo, shows it as the editor's kernel renders it, and shows the beautifier
 * panels under it; the action's type sets the makeup group being edited. Leaving returns to the
 * screen that sent the action when the intent carries it as SENDER_INTENT.
 */
public class EditorActivity extends BaseActivity {
    static final int REQUEST_PICK_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        final ImageView image = (ImageView) findViewById(R.id.editorImage);
        Stylist.getInstance().setRenderListener(new Stylist.RenderListener() {
            @Override
            public void onRendered(Bitmap result) {
                image.setImageBitmap(result);
            }
        });
        Uri action = getIntent().getData();
        String type = action != null ? action.getLastPathSegment() : null;
        StatusManager.getInstance().setCurrentMode(BeautyMode.valueOfDeepLinkType(type).getMakeupMode());
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    REQUEST_PICK_PHOTO);
        }
    }

    @Override
    protected void onDestroy() {
        Stylist.getInstance().setRenderListener(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_PHOTO) {
            return;
        }
        Bitmap photo = resultCode == RESULT_OK && data != null ? loadPhoto(data.getData()) : null;
        if (photo == null) {
            leave();
            return;
        }
        Stylist.getInstance().setImage(photo);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.editorPanel, new EyeEnlargerPanel())
                .add(R.id.editorPanel, new FaceReshaperPanel())
                .add(R.id.editorPanel, new EyeSparklePanel())
                .add(R.id.editorPanel, new EyeBagPanel())
                .add(R.id.editorPanel, new NoseEnhancePanel())
                .add(R.id.editorPanel, new ShineRemovalPanel())
                .add(R.id.editorPanel, new FaceContourPanel())
                .commit();
    }

    private Bitmap loadPhoto(Uri uri) {
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.error("EditorActivity", "loadPhoto " + uri, e);
            return null;
        } finally {
            IO.closeQuietly(in);
        }
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    private void leave() {
        if (SenderIntentUtils.hasSenderIntent(this)) {
            startActivity(SenderIntentUtils.createReturnIntent(this));
        }
        finish();
    }
}
