package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.attendance.collection.CollectionData;
import app.collection.ui.CollectionAdapter;

/** Click handler for a collection list row: kind 0 reports the click with the clicked view, kind 1 a plain item click. */
public final class EntryClickListener implements View.OnClickListener {
    public final CollectionAdapter adapter;
    public final CollectionAdapter.CollectionViewHolder holder;
    public final int kind;

    public EntryClickListener(int kind, CollectionAdapter adapter, CollectionAdapter.CollectionViewHolder holder) {
        this.kind = kind;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // Any kind other than 0 or 1 reaches throw null, which raises NullPointerException. The
        // adapter and holder must be a CollectionAdapter and its CollectionViewHolder.
        switch (this.kind) {
            case 0: {
                // The position is read when the click arrives; a row being removed has none and is ignored.
                int adapterPosition = this.holder.getPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) return;
                CollectionAdapter.CollectionItemListener collectionItemListener = this.adapter.listener;
                CollectionData data = this.adapter.getCurrentList().get(adapterPosition);
                // This branch calls onItemLongClick and passes the clicked view.
                collectionItemListener.onItemLongClick(view, adapterPosition, data);
                return;
            }
            case 1: {
                int adapterPosition = this.holder.getPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) return;
                CollectionAdapter.CollectionItemListener collectionItemListener = this.adapter.listener;
                CollectionData data = this.adapter.getCurrentList().get(adapterPosition);
                collectionItemListener.onItemClick(adapterPosition, data);
                return;
            }
        }
        throw null;
    }
}
