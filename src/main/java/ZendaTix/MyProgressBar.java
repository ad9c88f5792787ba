/*
 * A view that draws a bar filled in proportion to current over total, inside a stroked border
 * inset by the padding. bounds is set on each size change, and updateProgressRect derives
 * progressRect from bounds, current and total. Every setter calls it so the fill follows changes,
 * and before first layout the fill stays empty until onSizeChanged recomputes it.
 */
package ZendaTix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import zaltara.percentagecalculator.R;

public class MyProgressBar extends View {
    Paint borderPaint, fillPaint;
    public long total;
    long current;
    RectF bounds = new RectF();
    RectF progressRect = new RectF();

    public MyProgressBar(Context context, AttributeSet attr) {
        super(context, attr);
        initPaints(context);
    }

    private void initPaints(Context context){
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.progress_bar_border));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.RED);
        fillPaint.setStyle(Paint.Style.FILL);

        total = 100;
        current = 0;
    }

    private void updateProgressRect(){
        if(getWidth()>0){
            // With bounds left 10 and width 200, current 25 of total 100 gives right = 10 + 25 *
            // 200 / 100 = 60.
            float right = bounds.left + current* bounds.width()/total;
            progressRect.set(bounds.left,bounds.top,right,bounds.bottom);
        }
    }

    public void incrementProgress(long progress){
        current += progress;
        // current is capped at total but has no lower limit here.
        current = Math.min(current,total);
        updateProgressRect();
        invalidate();
    }

    public void setColors(int border, int fill){
        borderPaint.setColor(border);
        fillPaint.setColor(fill);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The fill is drawn first so the border stays visible on top of it.
        canvas.drawRect(progressRect,fillPaint);

        canvas.drawRect(bounds,borderPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        bounds.set(getPaddingLeft(),getPaddingTop(),getWidth()-getPaddingRight(),getHeight()-getPaddingBottom());
        updateProgressRect();
    }

    public void setCurrent(long progress){
        current = progress;
        current = Math.min(current,total);
        updateProgressRect();
        invalidate();
    }

    public void setTotal(long total){
        this.total = total;
        // Lowering the total pulls current down with it, so the fill never passes the border.
        current = Math.min(current,total);
        updateProgressRect();
        invalidate();
    }
}
