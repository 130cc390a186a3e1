/*
 * Binds past streaming programs into rows that show the host avatar, the host name, the title and
 * the start time. The single ViewType constant inflates the row layout and creates a
 * PastStreamingViewHolder, and the list of ViewType values goes to StreamListAdapter. Both binding
 * entry points go through bindItemView, which runs the parent's binding and then calls holder.bind
 * with the item at that position. startTime strings are parsed through a per-thread
 * SimpleDateFormat fixed to UTC.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.adapter.cloudalbumdetailadapter.BaseItemAdapter;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.TimeZone;

public class LivePastStreamingAdapter extends StreamListAdapter {

    /**
     * Each constant is a holder factory, and PERFECT_TV is the only one, so every row uses the
     * past streaming layout.
     */
    enum ViewType implements BaseItemAdapter.ViewHolderFactory<StreamListAdapter.StreamViewHolder> {
        PERFECT_TV() {
            @Override
            public StreamViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parentView) {
                final View v = inflater.inflate(R.layout.daltarex_unit_past_streaming_item, parentView, false);
                return new PastStreamingViewHolder(v);
            }
        }
    }

    private static class PastStreamingViewHolder extends StreamViewHolder {
        private final ImageView avatarImage;
        private final TextView titleText;
        private final TextView hostNameText;
        private final TextView scheduleText;

        PastStreamingViewHolder(View view) {
            super(view);
            this.avatarImage = (ImageView) findView(R.id.host_avatar);
            this.titleText = (TextView) findView(R.id.program_title);
            this.hostNameText = (TextView) findView(R.id.host_name);
            this.scheduleText = (TextView) findView(R.id.program_schedule);
        }

        @Override
        protected void bindData(final StreamItem item) {
            titleText.setText(item.getProgram().title);
            // A missing host name falls back to the fixed text "Example Channel".
            hostNameText.setText(item.getProgram().hostName != null ? item.getProgram().hostName : "Example Channel");
            if (item.getProgram().hostAvatar != null) {
                avatarImage.setImageURI(Uri.parse(item.getProgram().hostAvatar));
            } else {
                // The URI is cleared before the placeholder is set, so an image for a previous
                // program on a recycled row doesn't replace it.
                avatarImage.setImageURI(null);
                avatarImage.setImageResource(R.drawable.bc_avatar_mugshot);
            }

            // startTime is read as UTC in the "yyyy-MM-dd'T'HH:mm:ss'Z'" form. It is shown in the
            // device zone as abbreviated month, day and time, without the year. On a
            // ParseException it is logged and the schedule text is cleared.
            try {
                scheduleText.setText(
                        DateUtils.formatDateTime(AppContext.getContext(),
                                isoFormat.get().parse(item.getProgram().startTime).getTime(),
                                DateUtils.FORMAT_ABBREV_MONTH
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_NO_YEAR
                                        | DateUtils.FORMAT_SHOW_TIME));
            } catch(ParseException e) {
                scheduleText.setText("");
                Log.error("LivePastStreamingAdapter", "", e);
            }
        }
    }

    private static final TimeZone utcZone = TimeZone.getTimeZone("UTC");

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance through
     * ThreadLocal. It is set to UTC to match the trailing 'Z' in the pattern.
     */
    private static final ThreadLocal<SimpleDateFormat> isoFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override protected SimpleDateFormat initialValue() {
            return createFormat();
        }
        protected SimpleDateFormat createFormat() {
            SimpleDateFormat sdtf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sdtf.setTimeZone(utcZone);
            return sdtf;
        }
    };

    private static final ThreadLocal<SimpleDateFormat> displayFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override protected SimpleDateFormat initialValue() {
            return createFormat();
        }
        protected SimpleDateFormat createFormat() {
            SimpleDateFormat sdtf = new SimpleDateFormat("yyyy/MM/dd - HH:mm");
            sdtf.setTimeZone(TimeZone.getDefault());
            return sdtf;
        }
    };

    public LivePastStreamingAdapter(Activity activity) {
        super(activity, Arrays.asList(ViewType.values()));
    }

    @Override
    public void bindViewHolder(StreamViewHolder holder, int position) {
        // Both bind overrides go through bindItemView, so the two paths bind a row the same way.
        bindItemView((StreamViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((StreamViewHolder) holder, position);
    }

    public void bindItemView(StreamViewHolder holder, int position) {
        // The parent's binding runs before the holder binds this row's StreamItem. getItem's
        // result is cast to StreamItem, so items at these positions must be StreamItem.
        super.bindItemView(holder, position);
        holder.bind((StreamItem) getItem(position));
    }
}
