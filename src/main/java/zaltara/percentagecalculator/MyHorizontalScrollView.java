/*
 * Horizontal scroll view that calls an optional no-argument listener on every change of scroll
 * position. The listener receives no offsets, so it must read positions itself if it needs them.
 */
package zaltara.percentagecalculator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

    MyScrollChangedListener myScrollChangedListener;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener fires before the superclass handles the change; with no listener set, this
        // step is skipped.
        if ( myScrollChangedListener != null )
        {
            myScrollChangedListener.onScrollChanged();
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setMyScrollChangedListener(MyScrollChangedListener myListener) {
        myScrollChangedListener = myListener;
    }

    public interface MyScrollChangedListener {
        public void onScrollChanged();
    }
}
