/*
 * A scroll view that reports its new vertical offset to one optional listener after each scroll
 * change.
 */
package ZendaTix;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    public interface VerticalScrollListener{
        public void onVerticalScroll(int pos);
    }

    VerticalScrollListener scrollListener;

    public MyScrollView(Context context, AttributeSet attributeSet){
        super(context,attributeSet);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollListener!=null){
            // t is the new vertical scroll offset in pixels, passed after the superclass has
            // handled the change.
            scrollListener.onVerticalScroll(t);
        }
    }

    public void setVerticalScrollListener(VerticalScrollListener l){
        // Replaces any earlier listener; null stops the calls.
        scrollListener = l;
    }
}
