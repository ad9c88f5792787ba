/*
 * A horizontal strip that keeps a menu icon at the layout-direction start edge and a list of icons
 * packed against the end edge, and is the content of a SlidingPanel popup it builds itself. The
 * menu icon's click and the popup's onShow both notify the single IconBarListener. onMeasure sizes
 * every child to the bar's inner height, and onLayout then positions them and picks the menu
 * drawable for the current direction.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import UtilitiesPackage.SlidingPanel;

import util.DrawableLoader;

import java.util.ArrayList;
import zaltara.percentagecalculator.R;

public class IconBar extends ViewGroup {

	/**
	 * Holds IconView children only; setIcons replaces it with the caller's list, and measure,
	 * layout and setIconColors cast each element to IconView.
	 */
	ArrayList icons=new ArrayList();
	
	SlidingPanel popup;
	IconView menuIcon;
	IconBarListener iconBarListener;
	
	
	
	Drawable iconDrawable;
	Drawable rtlDrawable;
	
	private void init(Context context) {
		
		menuIcon=new IconView(context);
		
		iconDrawable=DrawableLoader.getDrawable(context, R.drawable.ic_more);
		rtlDrawable=DrawableLoader.getDrawable(context, R.drawable.ic_more_rtl);
		
		menuIcon.setDrawable(iconDrawable);

		popup=new SlidingPanel(context);
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);
		popup.setFocusable(false);
		popup.setElevated(false);
		popup.setClippingEnabled(false);
		popup.setAnimated(true);
		popup.setAnimated(true);
		popup.setEnterDuration(300);
		popup.setExitDuration(300);
		popup.setWidth(LayoutParams.MATCH_PARENT);
		popup.setHeight(LayoutParams.WRAP_CONTENT);

		
		popup.setOutsideTouchable(true);
		// The bar itself is the popup's content, so showPopupAt and dismissPopup show and hide
		// this view.
		popup.setContentView(this);
		popup.setListener(new SlidingPanel.Listener() {
			
			
			@Override
			public void onShow() {
				if (iconBarListener!=null) {
					iconBarListener.onIconClick();
				}
			}
			
			@Override
			public void onOpen() {
				
			}
			
			@Override
			public void onDismiss() {
				
			}
			
			@Override
			public void onClose() {
				
				
			}
		});
		

		menuIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (iconBarListener!=null) {
						iconBarListener.onIconClick();
				}
			}
		});
		
		addView(menuIcon);
		
	}
	
	public IconBar(Context context) {
		super(context);
		init(context);
	}

	// Dismisses the popup while its silent flag is set
	public void dismissPopup() {
		
		popup.suppressCallbacks=true;
		popup.dismiss();
		popup.suppressCallbacks=false;
		
	}

	public void showPopupAt(int x, int y) {
		
		popup.show(Gravity.NO_GRAVITY, x, y);
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		int y=getPaddingTop();
		int x=getPaddingLeft();
		View c;
		
		if (getLayoutDirection()==LAYOUT_DIRECTION_LTR) {
		
			menuIcon.setDrawable(iconDrawable);
			
			if (menuIcon.getVisibility()!=GONE) {
				menuIcon.layout(x, y, x+menuIcon.getMeasuredWidth(), y+menuIcon.getMeasuredHeight());
			}
			
			// Icons fill from the right edge while walking the list backwards, so the list still
			// reads left to right: widths 40 and 50 in a 300-wide bar with padding 17 place the
			// last icon at 233-283 and the first at 193-233.
			x=getMeasuredWidth()-getPaddingRight();
			
			
			for (int i=icons.size()-1;i>=0;i--) {
				c=(IconView)icons.get(i);
				if (c.getVisibility()!=GONE) {
					c.layout(x-c.getMeasuredWidth(), y, x, y+c.getMeasuredHeight());
					x-=c.getMeasuredWidth();
				}
			}
			
		} else {

			menuIcon.setDrawable(rtlDrawable);
			
			for (Object item:icons) {
				c=(IconView)item;
				if (c.getVisibility()!=GONE) {
					c.layout(x, y, x+c.getMeasuredWidth(), y+c.getMeasuredHeight());
					x+=c.getMeasuredWidth();
				}
			}
			
			
			// In right-to-left mode the icons run from the left padding in list order, and the
			// menu icon is right-aligned against the right padding.
			x=getMeasuredWidth()-getPaddingRight();
				
			if (menuIcon.getVisibility()!=GONE) {
				menuIcon.layout(x-menuIcon.getMeasuredWidth(), y, x, y+menuIcon.getMeasuredHeight());
			}
			
		
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		

		int height=MeasureSpec.getSize(heightMeasureSpec);
		
		
		// Padding is 17 percent of the offered height on every side: 100 px gives padding 17 and a
		// 66 px inner height, to which each child is fixed while its width stays unspecified.
		int padding=(int)(height*0.17f);
		setPadding(padding,padding,padding,padding);
		
		int max=height-getPaddingTop()-getPaddingBottom();
		
		
		View c;
		
		if (menuIcon.getVisibility()!=GONE) {
		
			menuIcon.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY));
			
			
		}
		
		for (Object item:icons) {
			
			c=(IconView)item;
			if (c.getVisibility()!=GONE) {
				c.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY));
			}
			
		}
		
		
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.getSize(heightMeasureSpec));
		
	}


	public void setIconBarListener(IconBarListener iconBarListener) {
		this.iconBarListener = iconBarListener;
	}
	
	public void setIconColors(int color) {
		
		menuIcon.setIconColor(color);
		for (Object item:icons) {
			IconView icon=(IconView)item;
			icon.setIconColor(color);
		}
		
	}
	
	public void setIcons(ArrayList<IconView> iconList) {
		// The list is kept by reference and each icon becomes a child, and layout follows the
		// list's order.
		icons=iconList;
		for (IconView icon:iconList) {
			addView(icon);
		}
		
		requestLayout();
	}
	
	public interface IconBarListener {
		
		void onIconClick();
		
	}
	
	
	
}
