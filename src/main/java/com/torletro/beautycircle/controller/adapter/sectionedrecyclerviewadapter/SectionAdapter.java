/*
 * Lays out several sections in one RecyclerView, each taking a run of consecutive positions and a
 * block of seven view types that starts at its entry in sectionViewTypes. Positions are resolved
 * by walking sections in map order, skipping hidden ones and adding each visible section's
 * getSectionItemsTotal to a running offset. getItemViewType picks the index within the block,
 * onCreateViewHolder inflates the layout for that index, and onBindViewHolder hands the holder
 * back to the owning section.
 */
package com.torletro.beautycircle.controller.adapter.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import ycl.livecore.utility.sectionedrecyclerviewadapter.Section;
import ycl.livecore.utility.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

/**
 * Sectioned adapter that also supports the large item and EPG entry layouts of {@link VideoWallSection}.
 */
public class SectionAdapter extends SectionedRecyclerViewAdapter {

    /**
     * Seven view type indexes per section, matching cases 0 to 6 in onCreateViewHolder and the
     * values getItemViewType produces.
     */
    public SectionAdapter() {
        super();
        // Header, footer, loading state, failed state, item, large item, EPG entry.
        viewTypesPerSection = 7;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        Integer layoutId;
        RecyclerView.ViewHolder vh = null;

        // A view type belongs to the section whose base b satisfies b <= viewType < b + 7; for
        // base 14, viewType 19 gives index 5, a large item.
        for (Map.Entry<String, Integer> sectionTitle : sectionViewTypes.entrySet()) {
            if (viewType >= sectionTitle.getValue() && viewType < sectionTitle.getValue() + viewTypesPerSection) {
                Section s = sections.get(sectionTitle.getKey());

                // Adjust the position to find the view type index
                switch (viewType - sectionTitle.getValue()) {
                    case 0: // header
                        layoutId = s.getHeaderResourceId();

                        // Header, footer, loading and failed layout ids can be null here, and a
                        // missing one fails at once with a NullPointerException naming that
                        // layout.
                        if (layoutId == null) {
                            throw new NullPointerException("Missing 'header' resource id");
                        }

                        v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                        vh = s.getHeaderViewHolder(v);

                        break;

                    case 1: // footer
                        layoutId = s.getFooterResourceId();

                        if (layoutId == null) {
                            throw new NullPointerException("Missing 'footer' resource id");
                        }

                        v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                        vh = s.getFooterViewHolder(v);

                        break;

                    case 2: // loading state
                        layoutId = s.getLoadingResourceId();

                        if (layoutId == null) {
                            throw new NullPointerException("Missing 'loading state' resource id");
                        }

                        v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                        vh = s.getLoadingViewHolder(v);

                        break;

                    case 3: // failed state
                        layoutId = s.getFailedResourceId();

                        if (layoutId == null) {
                            throw new NullPointerException("Missing 'failed state' resource id");
                        }

                        v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                        vh = s.getFailedViewHolder(v);

                        break;

                    case 4: // item
                        v = LayoutInflater.from(parent.getContext()).inflate(s.getItemResourceId(), parent, false);
                        vh = s.getItemViewHolder(v);

                        break;

                    case 5: // large item
                        // Indexes 5 and 6 assume the section is a VideoWallSection;
                        // getItemViewType only returns them for such sections, so any other
                        // section type would fail on this cast.
                        v = LayoutInflater.from(parent.getContext()).inflate(((VideoWallSection) s).getLargeItemLayoutId(), parent, false);
                        vh = ((VideoWallSection) s).createLargeViewHolder(v);
                        break;

                    case 6: // EPG entry
                        v = LayoutInflater.from(parent.getContext()).inflate(((VideoWallSection) s).getEpgEntryLayoutId(), parent, false);
                        vh = ((VideoWallSection) s).createEpgViewHolder(v);
                        break;

                    default:
                        throw new IllegalArgumentException("Invalid viewType");
                }
            }
        }

        // When no section's block contains viewType, nothing matches and null is returned.
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // offset is the first adapter position of the current visible section; hidden sections are
        // skipped without advancing it, in line with getItemCount, which counts only visible
        // sections.
        int offset = 0;
        boolean used = false;

        for (Map.Entry<String, Section> section : sections.entrySet()) {
            Section s = section.getValue();

            if (s.isVisible()) {
                int itemCount = s.getSectionItemsTotal();

                // With offset 10 and a total of 6, this section owns positions 10 to 15; with a
                // header, 10 binds the header, with a footer, 15 binds the footer, and the rest
                // bind content at their position within the section.
                if (position >= offset && position <= offset + itemCount - 1) {
                    // In case this is the header, footer, or content item template ...
                    if (s.hasHeader() && position == offset) {
                        getSectionForPosition(position).onBindHeaderViewHolder(holder);
                    } else if (s.hasFooter() && position == offset + itemCount - 1) {
                        getSectionForPosition(position).onBindFooterViewHolder(holder);
                    } else {
                        getSectionForPosition(position).onBindContentViewHolder(holder, getPositionInSection(position));
                    }
                    used = true;
                    break;
                } else {
                    offset += itemCount;
                }
            }
        }

        // A position beyond the sum of visible sections matches no section and ends in
        // IndexOutOfBoundsException.
        if (!used) {
            throw new IndexOutOfBoundsException("Invalid position");
        }
    }

    /**
     * Clearing the animation stops it from running on for a view that is no longer attached.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder v) {
        // Stops any running animation on the detached item view.
        v.itemView.clearAnimation();
    }

    /**
     * Hidden sections add nothing, so this count equals the end of the offset walk in the bind and
     * view type methods.
     */
    @Override
    public int getItemCount() {
        int itemCount = 0;

        for (Map.Entry<String, Section> section : sections.entrySet()) {
            Section s = section.getValue();

            if (s.isVisible()) {
                itemCount += s.getSectionItemsTotal();
            }
        }

        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        int offset = 0;
        int vt = 0;

        for (Map.Entry<String, Section> section : sections.entrySet()) {
            Section s = section.getValue();

            if (s.isVisible()) {
                int itemCount = s.getSectionItemsTotal();

                // Header and footer take priority over state, so they keep indexes 0 and 1 while
                // content rows switch between loading, failed and loaded.
                if (position >= offset && position <= offset + itemCount - 1) {
                    if (s.hasHeader() && position == offset) {
                        vt = 0;
                    } else if (s.hasFooter() && position == offset + itemCount - 1) {
                        vt = 1;
                    } else {
                        switch (s.getState()) {
                            case LOADING:
                                vt = 2;
                                break;

                            case FAILED:
                                vt = 3;
                                break;

                            case LOADED:
                                // Large is tested before EPG, the same order as
                                // VideoWallSection.onBindContentViewHolder, so a row matching both
                                // is created and bound as a large item.
                                if (s instanceof VideoWallSection) {
                                    if (((VideoWallSection) s).isLargeItem(getPositionInSection(position))) {
                                        vt = 5;
                                    } else if (((VideoWallSection) s).isEpgEntry(getPositionInSection(position))) {
                                        vt = 6;
                                    } else {
                                        vt = 4;
                                    }
                                } else {
                                    vt = 4;
                                }
                                break;

                            default:
                                throw new IllegalStateException("Invalid state");
                        }
                    }
                    // Adding the section's base makes the index a global view type; for base 7 and
                    // index 4 the row gets type 11, which onCreateViewHolder maps back to index 4.
                    return vt + sectionViewTypes.get(section.getKey());
                } else {
                    offset += itemCount;
                }
            }
        }

        throw new IndexOutOfBoundsException("Invalid position");
    }

}
