/*
 * A frame layout that inflates a slide layout holding an image and a leave-message text, and loads
 * slide images by URL through an Observable that emits the view's visibility once the image is
 * ready. loadedUrl holds the last requested URL, so subscribing again for the same URL emits at
 * once without a new request, and a failed load clears it so the URL can be tried again. A frozen
 * flag makes onMeasure skip normal measuring; loadImage and setSlideHeight both clear it.
 * Emissions are observed on the Android main thread.
 */
package ycl.livecore.pages.live.slide;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.pf.common.utility.ResourceUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import w.PfImageView;

import app.daltarex.DaltaRexResources;

public class TrainingSlideView extends FrameLayout {
    private PfImageView imageView;
    private TextView leaveMessageView;

    /**
     * keep current loaded URL if there is any
     */
    private String loadedUrl;

    /**
     * While true, onMeasure passes the parent's spec values straight through instead of measuring
     * the children.
     */
    private boolean frozen;

    public TrainingSlideView(Context context) {
        super(context);
        initViews(context);
    }

    public TrainingSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TrainingSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // The layout is inflated with no parent, so its root's layout attributes are not applied,
        // and addView gives it default FrameLayout parameters.
        View view = LayoutInflater.from(context).inflate(DaltaRexResources.DaltaRexLayouts.training_slide, null);
        imageView = (PfImageView) view.findViewById(DaltaRexResources.DaltaRexIds.slide);
        leaveMessageView = (TextView) view.findViewById(DaltaRexResources.DaltaRexIds.slide_leave_msg);
        addView(view);
    }

    public void setFreezeFlag(boolean frozen) {
        this.frozen = frozen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (frozen)
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A null URL gives a single -1 and starts no load, and it leaves the frozen flag as it was.
     */
    public Observable<Integer> loadImage(final String url) {
        if (url == null) {
            return Observable.just(-1);
        }
        // let the view measure itself normally again
        frozen = false;
        // Nothing runs until subscription, and every subscription repeats the duplicate check
        // below.
        return Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                        // check url has been loaded
                        // to avoid duplicate call
                        if (url.equals(loadedUrl)) {
                            // The value emitted is the view's visibility constant at this moment,
                            // for example View.VISIBLE.
                            emitter.onNext(getVisibility());
                            emitter.onComplete();
                            return;
                        }

                        // Each subscription that loads installs a new listener, which replaces any
                        // earlier one on the image view and so binds the result to this emitter.
                        imageView.setImageLoadingListener(new PfImageView.ImageLoadingListener() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // Cleared so that a later subscription with the same URL loads
                                // again instead of emitting at once.
                                loadedUrl = null;
                                emitter.onError(new Throwable("Can't fetch data"));
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                emitter.onNext(getVisibility());
                                emitter.onComplete();
                                return false;
                            }
                        });
                        // remember the requested url so the same one is not loaded again
                        loadedUrl = url;

                        // Cleared first, so that a retry of a failed url starts a new request with
                        // this listener instead of restarting the old one.
                        Glide.with(getContext()).clear(imageView);
                        imageView.loadImage(Uri.parse(url), null, ResourceUtils.getDimensionPixelSize(DaltaRexResources.DaltaRexDimens.f202dp));
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * true sets a fixed height from a dimension resource, false sets MATCH_PARENT. The freeze is
     * cleared first so the new height is actually measured. The view needs layout params here,
     * which it has once added to a parent.
     */
    public void setSlideHeight(boolean isTrainingSlideView) {
        setFreezeFlag(false);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = (isTrainingSlideView) ?
                ResourceUtils.getDimensionPixelSize(DaltaRexResources.DaltaRexDimens.f202dp) : LayoutParams.MATCH_PARENT;
        setLayoutParams(layoutParams);
    }

    public void setImageViewOnTouchEvent(OnTouchListener listener) {
        imageView.setOnTouchListener(listener);
    }

    public void setImageViewOnClick(OnClickListener listener) {
        imageView.setOnClickListener(listener);
    }

    public void showLeaveMessage() {
        leaveMessageView.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the text's space in the layout, so the slide does not shift.
     */
    public void hideLeaveMessage() {
        leaveMessageView.setVisibility(View.INVISIBLE);
    }
}
