/*
 * A view that draws one drawable scaled to its padded height and tinted with a single color over a
 * fixed background. onMeasure resolves the height first, derives padding as a fifth of it times
 * paddingMult, then sizes the width from the drawable's aspect ratio. onSizeChanged and
 * setDrawable(int) recompute the drawable's bounds, and onDraw clips to the padded area before
 * drawing.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import util.DrawableLoader;
import zaltara.percentagecalculator.R;

public class IconView extends View {

	Drawable drawable;
	int iconColor;
	float paddingMult=1;
	int type;
	
	public int getType() {
		return type;
	}

	private int scaledWidth(int height) {
		
		if (drawable!=null) {
		
			// Width that keeps the drawable's aspect ratio at the given height, e.g. a 24x48
			// drawable at height 40 gives 20; with no drawable it is 0.
			return (int)((float)drawable.getIntrinsicWidth()*height/drawable.getIntrinsicHeight());
			
		}
		
		return 0;
		
	}

	/**
	 * Standard spec resolution: UNSPECIFIED keeps the desired size, AT_MOST caps it (desired 80
	 * with a limit of 60 gives 60), and EXACTLY forces the spec size.
	 */
	private int measureDimension(int desiredSize, int measureSpec) {
		int result = desiredSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = desiredSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(desiredSize, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        	}
        return result;
    }
	
	private void init(Context context) {
		
		
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		setBackground(DrawableLoader.getDrawable(context,R.drawable.item_view_background));
		
	}

	private void layoutDrawable() {
		if (drawable!=null) {
			
			int height=getHeight()-getPaddingTop()-getPaddingBottom();
			
			int width=drawable.getIntrinsicWidth()*height/drawable.getIntrinsicHeight();
			drawable.setBounds(getPaddingLeft(), getPaddingTop(), getPaddingLeft()+width, getPaddingTop()+height);
			
		}
	}
	
	public IconView(Context context) {
		super(context);
		init(context);
	}

	public IconView(Context context, int rDrawable, int type) {
		super(context);

		
		drawable=DrawableLoader.getDrawable(context,rDrawable);
		if (drawable!=null)
			drawable=drawable.mutate();


		this.type=type;

		
		init(context);

	}
	
	private void applyTint() {
		
		if (drawable!=null) {
			// SRC_IN keeps the drawable's alpha and replaces its colors with iconColor.
			drawable.setColorFilter(new PorterDuffColorFilter(iconColor,PorterDuff.Mode.SRC_IN));
		}
		
	}
	
	private int getDesiredHeight() {
		
		if (drawable!=null) {
			
			return drawable.getIntrinsicHeight();
			
		}
		
		return 0;
		
	}


	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth()-getPaddingRight(), getHeight()-getPaddingBottom());
		if (drawable!=null)
			drawable.draw(canvas);
		
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int height=measureDimension(getDesiredHeight()+getPaddingTop()+getPaddingBottom(), heightMeasureSpec);

		// Example: an exact height of 66 with paddingMult 1 gives padding 13 and a 40 px drawable
		// height, so a square drawable yields a width of 40+26 = 66.
		int padding=(int)(paddingMult*0.2f*height);
		
		setPadding(padding,padding,padding,padding);
		
		height-=getPaddingTop()+getPaddingBottom();
		setMeasuredDimension(
				measureDimension(scaledWidth(height)+getPaddingLeft()+getPaddingRight(), widthMeasureSpec)
				, height+getPaddingTop()+getPaddingBottom());
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutDrawable();
	}

	public void setDrawable(Drawable drawable) {
		this.drawable=drawable;
		applyTint();
	}

	public void setDrawable(int drawableId) {
		drawable=DrawableLoader.getDrawable(getContext(),drawableId);
		applyTint();
		
		if (this.getWidth()>0) {
			layoutDrawable();
		}
	}

	public void setIconColor(int iconColor) {
		this.iconColor = iconColor;
		applyTint();
	}

	public void setPaddingMult(float paddingMult) {
		this.paddingMult = paddingMult;
	}


	
}
