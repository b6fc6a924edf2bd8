/*
 * Stand-in for the fc.com.recycleview library, which no registry serves: a plain RecyclerView
 * (the load-more footer lives in LoadMoreCombinationFcAdapter).
 */
package fc.com.recycleview.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FcRecycleView extends RecyclerView {

    public FcRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
