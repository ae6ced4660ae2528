/*
 * Gives every item left, top and bottom spacing and adds right spacing only to the last adapter
 * item, so neighbouring items in a row share one gap.
 */
package com.brilalor.audiomanagervault.secretvault.ui2;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingDecoration(int padding) {
        this.spacing = padding;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.left = this.spacing;
        outRect.bottom = this.spacing;
        outRect.top = this.spacing;
        // Needs the adapter to be set. For example, with 3 items and spacing 8, items 0 and 1 get
        // right 0 and item 2 gets right 8.
        if (position == parent.getAdapter().getItemCount() - 1) {
            outRect.right = this.spacing;
        } else {
            outRect.right = 0;
        }
    }

}
