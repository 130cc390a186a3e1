package ycl.livecore.utility.sectionedrecyclerviewadapter;

import java.util.Arrays;
import java.util.List;

/**
 * A section whose items come in several layouts; the first one is the plain item's.
 */
public abstract class MultiLayoutSection extends Section {
    protected final List<Integer> itemResourceIds;

    public MultiLayoutSection(int headerResourceId, int footerResourceId, int loadingResourceId, int failedResourceId, Integer... itemResourceIds) {
        super(headerResourceId, footerResourceId, itemResourceIds[0], loadingResourceId, failedResourceId);
        this.itemResourceIds = Arrays.asList(itemResourceIds);
    }
}
