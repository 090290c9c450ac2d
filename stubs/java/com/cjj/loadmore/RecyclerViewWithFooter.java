// Stand-in for the cjj loadmore library: a RecyclerView that asks for more when its last item comes into view.
package com.cjj.loadmore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Shows no footer view, unlike the library, whose footer shows loading and end states.
 */
public class RecyclerViewWithFooter extends RecyclerView {
    private OnLoadMoreListener listener;
    private boolean atEnd;

    public RecyclerViewWithFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        int n = getChildCount();
        boolean end = n > 0 && getAdapter() != null
                && getChildAdapterPosition(getChildAt(n - 1)) == getAdapter().getItemCount() - 1;
        if (end && !atEnd && listener != null) {
            listener.onLoadMore();
        }
        atEnd = end;
    }
}
