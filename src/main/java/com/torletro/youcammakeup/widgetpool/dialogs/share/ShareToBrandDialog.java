package com.torletro.youcammakeup.widgetpool.dialogs.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.renvivel.beautycircle.R;

import java.io.InputStream;

import w.dialogs.BaseDialog;

/**
 * Posts the image with the user's words as a comment on a brand's page post. A posted comment
 * closes the dialog; a failed one shows the error and leaves it open; Cancel cancels it.
 */
public class ShareToBrandDialog extends BaseDialog {
    private ShareDialogConfig config;

    public ShareToBrandDialog(Activity activity, int layoutRes) {
        super(activity, layoutRes);
    }

    public void setConfig(ShareDialogConfig config) {
        this.config = config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.shareCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        findViewById(R.id.sharePost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((TextView) findViewById(R.id.sharePageName)).setText(config.userName);
        ((ImageView) findViewById(R.id.shareImage)).setImageBitmap(loadImage());
    }

    private Bitmap loadImage() {
        InputStream in = null;
        try {
            in = getContext().getContentResolver().openInputStream(config.contentUri);
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.error("ShareToBrandDialog", "loadImage " + config.contentUri, e);
            return null;
        } finally {
            IO.closeQuietly(in);
        }
    }

    private void post() {
        final View postButton = findViewById(R.id.sharePost);
        postButton.setEnabled(false);
        Bundle params = new Bundle();
        params.putString("message", ((EditText) findViewById(R.id.shareMessage)).getText().toString());
        params.putParcelable("attachment", config.contentUri);
        new GraphRequest(AccessToken.getCurrentAccessToken(), config.commentsPath, params, HttpMethod.POST,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() == null) {
                            dismiss();
                        } else {
                            postButton.setEnabled(true);
                            Toast.makeText(getContext(), response.getError().getErrorMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }).executeAsync();
    }
}
