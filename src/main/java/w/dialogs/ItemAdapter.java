package w.dialogs;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * The rows of a dialog's radio group: one checked item, and a listener told of each tap.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final List<String> items;
    private int selectedIndex;
    private OnItemClickListener listener;

    public ItemAdapter(List<String> items, int selectedIndex) {
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        CheckedTextView text = (CheckedTextView) holder.itemView;
        text.setText(items.get(position));
        text.setChecked(position == selectedIndex);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tapped = holder.getAdapterPosition();
                int previous = selectedIndex;
                selectedIndex = tapped;
                notifyItemChanged(previous);
                notifyItemChanged(tapped);
                if (listener != null) {
                    listener.onItemClick(v, tapped);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(View itemView) {
            super(itemView);
        }
    }
}
