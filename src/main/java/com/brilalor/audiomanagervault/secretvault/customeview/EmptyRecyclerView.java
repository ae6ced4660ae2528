/*
 * A RecyclerView toggles itself against a separate empty view: when the adapter has no items, the
 * empty view is shown and the list is gone, and otherwise the reverse. setAdapter registers an
 * observer that rechecks the count on whole-data changes and on inserts and removals. setEmptyView
 * runs no check itself, so an empty view set after the adapter is only updated at the next
 * notification.
 */
package com.brilalor.audiomanagervault.secretvault.customeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView
{
    private View emptyView;
    private RecyclerView.AdapterDataObserver emptyObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public final void onChanged() {
            RecyclerView.Adapter adapter = getAdapter();

            // Without an adapter or an empty view, visibility is left as it is.
            if (adapter != null && emptyView != null) {
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    setVisibility(View.VISIBLE);
                }
            }
        }

        // Item-range notifications change the count too, so they check it the same way.
        @Override
        public final void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public final void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    };

    public EmptyRecyclerView(Context context) {
        this(context, null);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // Runs the check at once, so the first state is right before any notification arrives.
        emptyObserver.onChanged();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }
}
