/*
 * Shows a horizontal strip of thumbnails for the most recently added gallery images. loadImages
 * runs a MediaStore query inside a PromisedTask, collects up to ten thumbnails, and its
 * then-callback fits the children of the inflated container to that result, binding each bitmap
 * and the shared click listener. The task also stores the total gallery size in imageCount, which
 * the callback passes to the PrepareListener when the strip is filled; otherwise the listener
 * hears onPrepareFailed. The container comes from setupView in the constructor, and showImages
 * does nothing if it is missing.
 */
package com.torletro.youcammakeup.widgetpool.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torletro.youcammakeup.Globals;
import com.renvivel.beautycircle.R;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.io.File;
import java.util.ArrayList;

import w.HorizontalScrollView;

public class GalleryHorizontalViewer
	extends HorizontalScrollView
{
	/**
	 * Inflated from view_gallery_container; after a successful load it holds exactly one item view
	 * per shown thumbnail.
	 */
	private LinearLayout container;
	private PromisedTask<Void, Void, ArrayList<Bitmap>> loadTask;
	private PrepareListener prepareListener;
	private View.OnClickListener imageClickListener;
	/**
	 * Total rows returned by the gallery query, written inside the task and read when reporting
	 * onPrepared, so it can be larger than the number of thumbnails shown.
	 */
	private int imageCount;

	public interface PrepareListener {
		void onPrepareFailed();
		void onPrepared(int imageCount);
	}
	
	public GalleryHorizontalViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context);
	}
	
	private void setupView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_gallery_container, this);
        container = (LinearLayout) layout.findViewById(R.id.image_container);
	}
	
	public void setOnPrepareListener(PrepareListener listener) {
		prepareListener = listener;
	}

	public void setOnImageClickListener(View.OnClickListener onClickListener) {
		imageClickListener = onClickListener;
	}
	
	public void loadImages() {
		// Cancels any earlier load and drops its reference before a new one starts.
		if (loadTask != null) {
			loadTask.cancel(0);
			loadTask = null;
		}
		
		// maxCount caps the thumbnails kept; minCount gates both the query (fewer rows skip
		// thumbnail loading) and the result (5 or fewer thumbnails count as failure).
		final int maxCount = 10;
		final int minCount = 5;
		loadTask = new PromisedTask<Void, Void, ArrayList<Bitmap>>() {
			@Override
			protected ArrayList<Bitmap> run(Void param) {
				ArrayList<Bitmap> images = new ArrayList<Bitmap>();
				
				// Query Gallery
				ContentResolver resolver = Globals.getInstance().getContentResolver();
				String[] projectFields = new String[4];
				projectFields[0] = MediaStore.Images.Media._ID;
				projectFields[1] = MediaStore.Images.Media.BUCKET_ID;
				projectFields[2] = MediaStore.Images.Media._ID;
				projectFields[3] = MediaStore.Images.Media.DATA;
				// Sorted newest first by DATE_ADDED, so the thumbnails kept are the most recently
				// added images.
				Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectFields, null, null,
						MediaStore.Images.Media.DATE_ADDED + " DESC");
				
				if (cursor != null) {
					imageCount = cursor.getCount();
					
					// Below minCount the list stays empty, which the callback then reports as a
					// failure.
					if (cursor.getCount() >= minCount) {
						while (cursor.moveToNext()) {
							// A failure on any single row skips that row and moves on to the next.
							try {
								String dataPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
								File dataFile = new File(dataPath);
								// Rows whose path has no parent directory are skipped and do not
								// count toward maxCount.
								if (dataFile.getParent() == null) {
									continue;
								}
								
								long imageId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
								Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(Globals.getInstance().getContentResolver(),
										imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
								images.add(thumbnail);

								// Example: a gallery of 200 images yields 10 thumbnails while
								// imageCount stays 200.
								if (images.size() == maxCount) {
									break;
								}
							} catch (Exception e) {
							}
						}
					}
					// Closed whether or not any rows were read.
					cursor.close();
				}
				
				return images;
			}}.execute(null);
		loadTask.then(new PromisedTask.TaskCallback() {
			@Override
			protected void onDone(Object result) {
				showImages((ArrayList) result);
			}
			
			protected void showImages(ArrayList<Bitmap> images) {
				if (container == null) {
					return;
				}

				// Example: 5 thumbnails report failure and leave the container untouched; 6
				// thumbnails are shown.
				if (images == null || images.size() <= minCount) {
					if(prepareListener != null) {
						prepareListener.onPrepareFailed();
					}
					Log.debug("GalleryHorizontalViewer", "Query result is less than 3 and don't show Gallery view");
					return;
				}
				
				if (prepareListener != null) {
					prepareListener.onPrepared(imageCount);
				}
				
				// Existing item views are reused; only the difference is inflated or removed.
				// Example: 4 existing views and 7 images inflate 3 more.
				int existCount = container.getChildCount();
				int needsCount = images.size() - existCount;
				
				if (needsCount > 0) {
					for (int i = 0; i < needsCount; ++i) {
						LayoutInflater inflater = (LayoutInflater) container.getContext().
								getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				        View itemView = inflater.inflate(R.layout.view_item_gallery_image, container, false);
						container.addView(itemView);
					}
				} else if (needsCount < 0) {
					int startIndex = images.size() + needsCount, endIndex = Math.abs(needsCount);
					// Removes as many views as the excess, so the child count ends equal to the
					// number of images.
					container.removeViews(startIndex, endIndex);
				}
				
				// Every child now matches one image; each ImageView gets the same click listener,
				// which receives the tapped view.
				for (int i = 0; i < images.size(); ++i) {
					View itemView = container.getChildAt(i);
					ImageView image = (ImageView)itemView.findViewById(R.id.display_image);
					image.setImageBitmap(images.get(i));
					image.setOnClickListener(imageClickListener);
				}
			}
		});
	}
}
