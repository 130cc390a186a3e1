/*
 * A dialog that lists the photo quality options in a RecyclerView and stores the chosen one in
 * preferences. onCreate binds the list and wires the back button through the activity's Throttler;
 * onStart builds a new adapter each time from PhotoQuality.getOptions(). The adapter marks the row
 * matching the stored quality as selected. A tap on another row selects it at once or, for
 * ultra-high under the conditions checked in bindHolder, only after a confirmation dialog.
 * Selecting writes the preference and rebinds every row so the selected state moves.
 */
package com.torletro.youcammakeup.widgetpool.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.setting.PhotoQuality;
import com.torletro.youcammakeup.widgetpool.common.RecyclerViewTypes;
import com.renvivel.beautycircle.R;
import com.pf.common.utility.Throttler;

import java.util.Arrays;
import java.util.List;

import w.dialogs.AlertDialog;
import w.dialogs.BaseDialog;

public class PhotoQualityDialog extends BaseDialog {
    private RecyclerView qualityList;
    private QualityViewAdapter adapter;

    public PhotoQualityDialog(Activity activity) {
        super(activity, R.layout.dialog_photo_quality);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
        setupTopBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilt on every start so the list reflects the stored preference each time the dialog
        // is shown.
        populateList();
    }

    private void bindViews() {
        qualityList = (RecyclerView) findViewById(R.id.theGridView);
    }

    private void setupTopBar() {
        // Casts the dialog's activity, so that activity must implement
        // Throttler.ThrottlerProvider.
        final Throttler throttler = ((Throttler.ThrottlerProvider) getActivity()).getThrottler();
        final ImageView backBtn = (ImageView) findViewById(R.id.topbarBackBtn);
        backBtn.setOnClickListener(throttler.throttleClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoQualityDialog.this.dismiss();
            }
        }));
    }

    private void populateList() {
        final PhotoQuality[] qualitys = PhotoQuality.getOptions();
        adapter = new QualityViewAdapter(getActivity(), Arrays.asList(qualitys));
        qualityList.setAdapter(adapter);
    }

    private static class QualityViewAdapter extends RecyclerView.Adapter {
        /**
         * Static, so it is shared by all adapter instances: each constructor overwrites it, and
         * the nested holder reads it in setChecked.
         */
        private static int selectedIndex;
        private final Activity activity;
        private final List<PhotoQuality> qualities;


        /**
         * Each constant's ordinal is the view type returned by getItemViewType and the index
         * createHolder uses to find the constant again.
         */
        enum ViewType implements RecyclerViewTypes.ViewHolderFactory<QualityViewHolder> {
            NO_BORDER {
                @Override
                public QualityViewHolder inflateItem(LayoutInflater layoutInflater, ViewGroup root) {
                    final View view = LayoutInflater.from(root.getContext()).inflate(R.layout.profile_with_check_circle_no_div, root, false);
                    return new QualityViewAdapter.QualityViewHolder(view);
                }
            },
            WITH_BORDER {
                @Override
                public QualityViewHolder inflateItem(LayoutInflater layoutInflater, ViewGroup root) {
                    final View view = LayoutInflater.from(root.getContext()).inflate(R.layout.profile_with_check_circle, root, false);
                    return new QualityViewAdapter.QualityViewHolder(view);
                }
            }
        }

        static class QualityViewHolder extends RecyclerView.ViewHolder {
            public QualityViewHolder(View itemView) {
                super(itemView);
            }

            public void setLabel(int resId) {
                final TextView label = (TextView) itemView.findViewById(R.id.bc_selector_left_text);
                label.setText(resId);
            }

            public void setChecked(int index) {
                // Clears the state on every other row as well, so a recycled view does not keep an
                // earlier selection.
                if (index == selectedIndex) {
                    itemView.setSelected(true);
                } else {
                    itemView.setSelected(false);
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((QualityViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * This initializer runs before the constructor body, so the indexOf call there already
         * sees the stored quality.
         */
        private PhotoQuality selectedQuality = PreferenceHelper.getPhotoQuality();

        public QualityViewAdapter(Activity activity, List<PhotoQuality> messages) {
            this.activity = activity;
            this.qualities = messages;
            // -1 when the stored quality is not among the options; then no row shows as selected.
            selectedIndex = this.qualities.indexOf(selectedQuality);
        }

        public QualityViewAdapter.QualityViewHolder createHolder(ViewGroup parent, int viewType) {
            return ViewType.values()[viewType].inflateItem(LayoutInflater.from(parent.getContext()), parent);
        }

        public void bindHolder(final QualityViewHolder holder, final int position) {
            final PhotoQuality quality = qualities.get(position);
            holder.setLabel(quality.getLabelResId());
            // Captures this bind's position and quality; notifyDataSetChanged later rebinds and
            // replaces these listeners.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected does nothing.
                    if (selectedIndex != position) {
                        final Globals g = Globals.getInstance();
                        final Integer maxImageHeight = g.getMaxImageSize();
                        final boolean isHDPlusChosen = quality == PhotoQuality.ULTRA_HIGH;
                        // Ultra high quality asks for confirmation on low-capacity devices or after an earlier failure
                        if (isHDPlusChosen && (PreferenceHelper.isUltraHighFailedOnce() || maxImageHeight <= 1572864)) {
                            confirmAndSelect(quality, position);
                        } else {
                            selectQuality(quality, position);
                        }
                    }
                }

            });
            holder.setChecked(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Only the first row uses the layout without a border; every later row uses the
            // bordered one.
            if (position == 0) return PhotoQualityDialog.QualityViewAdapter.ViewType.NO_BORDER.ordinal();
            else return PhotoQualityDialog.QualityViewAdapter.ViewType.WITH_BORDER.ordinal();
        }

        @Override
        public int getItemCount() {
            return qualities.size();
        }


        /**
         * The message depends on whether ultra-high failed before; OK selects the quality, while
         * Cancel has no listener and leaves both selection and preference unchanged.
         */
        private void confirmAndSelect(final PhotoQuality quality, final int position) {
            (new AlertDialog.ThemedBuilder(activity))
                    .useNoTitleStyle()
                    .setMessageRes((PreferenceHelper.isUltraHighFailedOnce()) ? R.string.setting_ultra_high_warning_failed_once : R.string.setting_ultra_high_warning)
                    .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectQuality(quality, position);
                        }
                    })
                    .setNegativeButton(R.string.dialog_Cancel, null)
                    .createAndShow();
        }

        private void selectQuality(final PhotoQuality quality, final int position) {
            // Index first, then the preference, then notify, so the rebind reads the new index and
            // every row updates its checked state.
            selectedIndex = position;
            storeQuality(quality);
            notifyDataSetChanged();
        }

        private void storeQuality(final PhotoQuality quality) {
            selectedQuality = quality;
            // Keeps the adapter's copy of the selection in step with the stored preference.
            PreferenceHelper.setPhotoQuality(quality);
        }
    }
}
