package ycl.livecore.utility.sectionedrecyclerviewadapter;

/**
 * A section that is always LOADED: it has items only, with no loading or failed row.
 */
public abstract class StatelessSection extends Section {

    public StatelessSection(int itemResourceId) {
        super(0, 0, itemResourceId, 0, 0);
    }
}
