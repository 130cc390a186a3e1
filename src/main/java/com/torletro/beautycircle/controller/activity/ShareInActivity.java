package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.renvivel.model.Model;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.R;

import java.io.InputStream;
import java.util.List;

/**
 * The post screen: the post to be made, as the ShareInParam of its intent describes it, with its
 * title, description and image.
 */
public class ShareInActivity extends BaseActivity {
    public static final String EXTRA_PARAM = "ShareInParam";

    private ShareInParam param;

    /**
     * A post to make: a NORMAL post, or a YMK_LOOK post with sub-images and the link of its look,
     * and the contest that it enters.
     */
    public static class ShareInParam extends Model {
        public String title;
        public String description;
        public String imageUri;
        public List<String> subImageUriList;
        public String postType;
        public String extLookUrl;
        public String categoryType;
        public Long contestId;
        public boolean noResizeSubPost;
        /** Going back from the post screen opens the launcher. */
        public boolean backToLauncher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_activity_share_in);
        param = Model.parse(ShareInParam.class, getIntent().getStringExtra(EXTRA_PARAM));
        ((TextView) findViewById(R.id.share_in_title)).setText(param.title);
        ((TextView) findViewById(R.id.share_in_description)).setText(param.description);
        if (param.imageUri != null) {
            ((ImageView) findViewById(R.id.share_in_image)).setImageBitmap(loadImage(Uri.parse(param.imageUri)));
        }
    }

    private Bitmap loadImage(Uri uri) {
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.error("ShareInActivity", "loadImage " + uri, e);
            return null;
        } finally {
            IO.closeQuietly(in);
        }
    }

    @Override
    public void onBackPressed() {
        if (param.backToLauncher) {
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        finish();
    }
}
