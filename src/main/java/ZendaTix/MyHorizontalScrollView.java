/*
 * A horizontal scroll view that tells one optional listener, without positions, each time its
 * scroll offset changes.
 */
package ZendaTix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

    ScrollChangedListener scrollListener;

    public MyHorizontalScrollView(Context context, AttributeSet attr){
        super(context,attr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener runs before the superclass handling of the change.
        if(scrollListener!=null){
            scrollListener.onScrollChanged();
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setMyScrollChangedListener(ScrollChangedListener l){
        // Replaces any earlier listener; null stops the calls.
        scrollListener = l;
    }

    public interface ScrollChangedListener{
        public void onScrollChanged();
    }
}
