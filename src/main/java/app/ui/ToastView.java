/*
 * A floating text message shown by a SlidingPanel popup with top, horizontally centred gravity,
 * offset down by yOffset, and dismissed automatically after displayTime milliseconds. init builds
 * the text view, reads sizes from dimension resources, and gives the popup a rounded,
 * theme-colored ShadowDrawable background. show sets the static showing flag, which blocks any
 * other toast until the delayed dismissal or onDetachedFromWindow clears it. The popup's onDismiss
 * is forwarded to the optional ToastListener.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import UtilitiesPackage.SlidingPanel;

import shape.RoundRectShape2;
import shape.ShadowDrawable;
import zaltara.percentagecalculator.R;

public class ToastView extends ViewGroup {

	TextView textView;
	SlidingPanel popup;
	/**
	 * Milliseconds between show and the automatic dismiss; setDisplayTime changes it for later
	 * show calls.
	 */
	int displayTime=2000;
	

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

	public interface ToastListener {
		void onDismissed();
	}
	
	
	public ToastView(Context context, int message) {
		super(context);
		// message is an id that LanguageManager turns into the displayed text.
		init(context, LanguageManager.getInstance().getString(message));
	}

	// Shared across instances so only one toast is shown at a time
	public static boolean showing=false;
	
	public ToastView(Context context, CharSequence message) {
		super(context);

		init(context, message);
		
	}

	private int yOffset;
	private int maxWidth;

	private void init(Context context, CharSequence message) {

		
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		
		textView=new TextView(context);
		textView.setText(message);
		// Sizes are read as whole pixels and applied with COMPLEX_UNIT_PX, so the dimension
		// resource's scaling is not applied a second time.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.toast_text_size));
		textView.setGravity(Gravity.CENTER);
		
		int padding=getResources().getDimensionPixelSize(R.dimen.toast_padding);
		
		yOffset=getResources().getDimensionPixelSize(R.dimen.toast_yoffset);
		
		maxWidth=getResources().getDimensionPixelSize(R.dimen.toast_max_width);
		
		
		textView.setPadding(padding, padding, padding, padding);
		
		addView(textView);
		
		popup=new SlidingPanel(context);
		popup.setWidth(LayoutParams.WRAP_CONTENT);
		popup.setHeight(LayoutParams.WRAP_CONTENT);
        popup.setContentView(this);
        popup.setTouchable(true);
        popup.setClippingEnabled(false);
        popup.setFocusable(false);
        popup.setClipToOutline(true);
        popup.setElevated(false);
        popup.setOutsideTouchable(true);
        popup.setEnterDuration(300);
        popup.setExitDuration(300);
        popup.setAnimated(true);
        popup.setAnimated(true);
        
        
        ThemeColors theme=ThemeColors.getInstance();
        
        
        float rx=getResources().getDimensionPixelSize(R.dimen.toast_corner_radius);
        float ry=getResources().getDimensionPixelSize(R.dimen.toast_corner_radius_y);
        RoundRectShape2 roundRect=new RoundRectShape2(rx,ry);
        
		ShadowDrawable shadowDrawable=new ShadowDrawable(roundRect);
		shadowDrawable.setFillColor(theme.dialogBackground);
		shadowDrawable.setStrokeColor(theme.themeColor);
		
        popup.setBackgroundDrawable(shadowDrawable);
		
		popup.setListener(new SlidingPanel.Listener() {
			
			@Override
			public void onShow() {
			}
			
			@Override
			public void onOpen() {
				
			}
			
			@Override
			public void onDismiss() {
				if (toastListener!=null)
					toastListener.onDismissed();
			}
			
			@Override
			public void onClose() {
				
				
			}
		});
		
		

		textView.setTextColor(theme.dialogText);
        
        popup.setElevation(60);
        

		
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	
		// Clearing the flag here lets a later toast show even if this one was removed before its
		// timed dismissal ran.
		showing=false;
		
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		textView.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft()+textView.getMeasuredWidth(), getPaddingTop()+textView.getMeasuredHeight());

	}

	public void setTypeface(Typeface font) {
		textView.setTypeface(font);

	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// The text is always measured exactly maxWidth wide with free height, so the toast's width
		// is maxWidth plus this view's own padding however short the message is; e.g. a 600 px
		// maxWidth yields 600 when no padding is set.
		textView.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		
		int w=textView.getMeasuredWidth()+getPaddingLeft()+getPaddingRight();
		int h=textView.getMeasuredHeight()+getPaddingTop()+getPaddingBottom();
		setMeasuredDimension(measureDimension(w,widthMeasureSpec),measureDimension(h,heightMeasureSpec));

	}

	public void setDisplayTime(int displayTime) {
		this.displayTime = displayTime;
	}

	public void show() {
		
		// Returns without showing if any toast is already up, so this message is dropped rather
		// than queued.
		if (showing)
			return;
		popup.show(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, yOffset);
		
		
		showing=true;
		// The dismissal is posted on the text view, so it runs on the UI thread after displayTime,
		// and it also clears showing so the next toast can appear.
		textView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				popup.dismiss();
				showing=false;
				
			}
		}, displayTime);
		
		
		
	}

	public void setText(CharSequence string) {
		textView.setText(string);

	}

	
	/**
	 * Optional; when null, dismissals are not reported.
	 */
	ToastListener toastListener;
	
	public void setToastListener(ToastListener toastListener) {
		this.toastListener = toastListener;
	}
	
}
