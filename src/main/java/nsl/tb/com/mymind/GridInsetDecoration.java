/*
 * Gives every cell of a RecyclerView grid the same inset on all four sides, sized in pixels from
 * the screen density when the decoration is made.
 */
package nsl.tb.com.mymind;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the cells of the number grid by a small inset on every side.
 */
public class GridInsetDecoration extends RecyclerView.ItemDecoration {

    private final int inset;

    public GridInsetDecoration(Context context) {
        // Density is rounded to whole pixels, so the inset is roughly one dp: density 2.625 gives
        // 3. Neighbouring cells each add their own inset, so cells sit two insets apart but one
        // inset from the grid edge.
        inset = Math.round(context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(inset, inset, inset, inset);
    }
}
