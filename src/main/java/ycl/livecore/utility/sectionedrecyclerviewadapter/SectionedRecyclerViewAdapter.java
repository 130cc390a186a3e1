package ycl.livecore.utility.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A RecyclerView adapter made of sections, in the order they are added. Each section owns a block
 * of viewTypesPerSection view types from its value in sectionViewTypes: header, footer, loading,
 * failed and item, in that order.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER = 0;
    private static final int FOOTER = 1;
    private static final int LOADING = 2;
    private static final int FAILED = 3;
    private static final int ITEM = 4;

    protected int viewTypesPerSection = 5;
    protected final Map<String, Integer> sectionViewTypes = new HashMap<>();
    protected final Map<String, Section> sections = new LinkedHashMap<>();
    private int viewTypeCount;

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void addSection(String tag, Section section) {
        sections.put(tag, section);
        sectionViewTypes.put(tag, viewTypeCount);
        viewTypeCount += viewTypesPerSection;
    }

    public Section getSection(String tag) {
        return sections.get(tag);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section s : sections.values()) {
            if (s.isVisible()) {
                count += s.getSectionItemsTotal();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int offset = 0;
        for (Map.Entry<String, Section> entry : sections.entrySet()) {
            Section s = entry.getValue();
            if (!s.isVisible()) {
                continue;
            }
            int count = s.getSectionItemsTotal();
            if (position < offset + count) {
                int base = sectionViewTypes.get(entry.getKey());
                if (s.hasHeader() && position == offset) {
                    return base + HEADER;
                }
                if (s.hasFooter() && position == offset + count - 1) {
                    return base + FOOTER;
                }
                switch (s.getState()) {
                    case LOADING:
                        return base + LOADING;
                    case FAILED:
                        return base + FAILED;
                    default:
                        return base + ITEM;
                }
            }
            offset += count;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (Map.Entry<String, Integer> entry : sectionViewTypes.entrySet()) {
            int base = entry.getValue();
            if (viewType >= base && viewType < base + viewTypesPerSection) {
                Section s = sections.get(entry.getKey());
                switch (viewType - base) {
                    case HEADER:
                        return s.getHeaderViewHolder(inflate(parent, s.getHeaderResourceId(), "header"));
                    case FOOTER:
                        return s.getFooterViewHolder(inflate(parent, s.getFooterResourceId(), "footer"));
                    case LOADING:
                        return s.getLoadingViewHolder(inflate(parent, s.getLoadingResourceId(), "loading state"));
                    case FAILED:
                        return s.getFailedViewHolder(inflate(parent, s.getFailedResourceId(), "failed state"));
                    default:
                        return s.getItemViewHolder(inflate(parent, s.getItemResourceId(), "item"));
                }
            }
        }
        throw new IllegalArgumentException("Invalid viewType");
    }

    private static View inflate(ViewGroup parent, Integer layout, String what) {
        if (layout == null) {
            throw new NullPointerException("Missing '" + what + "' resource id");
        }
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section s = getSectionForPosition(position);
        int index = getPositionInSection(position);
        if (index < 0) {
            s.onBindHeaderViewHolder(holder);
        } else if (s.hasFooter() && index == s.getSectionItemsTotal() - (s.hasHeader() ? 2 : 1)) {
            s.onBindFooterViewHolder(holder);
        } else {
            s.onBindContentViewHolder(holder, index);
        }
    }

    public Section getSectionForPosition(int position) {
        int offset = 0;
        for (Section s : sections.values()) {
            if (s.isVisible()) {
                int count = s.getSectionItemsTotal();
                if (position < offset + count) {
                    return s;
                }
                offset += count;
            }
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    /** The content index of position in its section; the header, when there is one, is -1. */
    public int getPositionInSection(int position) {
        int offset = 0;
        for (Section s : sections.values()) {
            if (s.isVisible()) {
                int count = s.getSectionItemsTotal();
                if (position < offset + count) {
                    return position - offset - (s.hasHeader() ? 1 : 0);
                }
                offset += count;
            }
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }
}
