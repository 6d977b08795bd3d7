/*
 * Forwards taps on a member list row to the adapter's listener, with the callback chosen by the
 * kind set at construction. Each tap reads the holder's current position, ignores it if the row
 * has none, and passes the member at that position in the adapter's current list. Kind 0 calls
 * onItemClick; kind 1 calls onAttendanceClick with the tapped view.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.member.viewmodel.MemberAdapter;

import com.obveren.attendance.MemberDataV2;

/** Click handler for a member list row: kind 0 reports an item click, kind 1 an attendance click with the clicked view. */
public final class MemberItemClickListener implements View.OnClickListener {
    /**
     * Held as Object and cast on every click; these must be a MemberAdapter and one of its
     * MemberViewHolders.
     */
    public final Object adapter;
    public final Object holder;
    public final int kind;

    public MemberItemClickListener(int kind, Object adapter, Object holder) {
        this.kind = kind;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                int adapterPosition = ((MemberAdapter.MemberViewHolder) this.holder).getPosition();
                // NO_POSITION is -1, which the holder reports when the row is being removed or is
                // not laid out; indexing the list with it would throw.
                if (adapterPosition == RecyclerView.NO_POSITION) return;
                MemberAdapter.MemberAdapterListener memberAdapterListener = ((MemberAdapter) this.adapter).listener;
                MemberDataV2 data = ((MemberAdapter) this.adapter).getCurrentList().get(adapterPosition);
                memberAdapterListener.onItemClick(adapterPosition, data);
                return;
            }
            case 1: {
                int adapterPosition = ((MemberAdapter.MemberViewHolder) this.holder).getPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) return;
                MemberAdapter.MemberAdapterListener memberAdapterListener = ((MemberAdapter) this.adapter).listener;
                MemberDataV2 data = ((MemberAdapter) this.adapter).getCurrentList().get(adapterPosition);
                memberAdapterListener.onAttendanceClick(view, adapterPosition, data);
                return;
            }
        }
        throw null;
    }
}
