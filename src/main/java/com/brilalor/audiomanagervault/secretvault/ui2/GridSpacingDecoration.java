/*
 * Sets item offsets for a grid whose column count is fixed at three by the constructor. Outer
 * edges get full spacing and the sides between neighbours get half spacing. Every item gets a
 * bottom gap, and only the first row gets a top gap.
 */
package com.brilalor.audiomanagervault.secretvault.ui2;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;

    public GridSpacingDecoration(int padding) {
        this.spacing = padding;
        this.spanCount = 3;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.bottom = this.spacing;
        if (this.spanCount <= 2) {
            if (position == 0 || position % this.spanCount == 0) {
                outRect.left = this.spacing;
                outRect.right = this.spacing / 2;
            } else {
                outRect.left = this.spacing / 2;
                outRect.right = this.spacing;
            }
        } else if (position == 0 || position % this.spanCount == 0) {
            outRect.left = this.spacing;
            outRect.right = this.spacing / 2;
        } else if (position % this.spanCount == this.spanCount - 1) {
            outRect.left = this.spacing / 2;
            outRect.right = this.spacing;
        } else {
            outRect.left = this.spacing / 2;
            outRect.right = this.spacing / 2;
        }
        // Only the first row gets a top gap; later rows rely on the bottom gap of the row above.
        if (position < this.spanCount) {
            outRect.top = this.spacing;
        } else {
            outRect.top = 0;
        }
    }
}
