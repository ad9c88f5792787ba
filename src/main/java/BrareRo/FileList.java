package BrareRo;

import ZendaTix.MyScrollView;

import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import document.AdHelper;
import app.document.DocumentEntry;
import document.DragView;
import document.FileRow;

import app.ui.IconBar;
import app.ui.IconView;
import app.ui.ThemeColors;

import util.FeedbackUtils;

import zaltara.percentagecalculator.AdActivity;
import zaltara.percentagecalculator.BaseColorActivity;
import zaltara.percentagecalculator.R;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class FileList extends ViewGroup
{

	// -- Interfaces ---------------------------------------------------------------------------------------------------
	public interface FileListListener
	{
		// User has clicked a file item.
		void onItemClick(DocumentEntry doc, FileItemView item);

		// User has long-clicked a file item.
		void onItemLongClick(DocumentEntry doc, FileItemView item);

		// Item dragging has ended.
		void onItemDragEnd(FileItemView item, float x, float y);

		// The icon bar's layout parameters.
		FrameLayout.LayoutParams getIconBarParams(int[] margins);

		// The icons for the icon bar.
		ArrayList getIcons();

		// Return true if dragging is supported.
		boolean isDragEnabled();

		// An icon on the icon bar has been clicked.
		void onIconClick(ArrayList items, IconView icon);
	}

	// -- Fields -------------------------------------------------------------------------------------------------------
	FileListListener listener;						// The listener for item clicks.
	public ArrayList items = new ArrayList();		// The controlled item views.
	public boolean touchBlocked = false;	        // True to block touches.
	public boolean touchOutsideEditor;          // Set by the activity: a touch missed the name being edited.
	public int childPerRow = 4;                // Number of items per row for list layout.
	public IconBar iconBar;                       // The icon bar when items are selected.
	MyScrollView scrollView;                    // The scroll view in which we are residing.
	int maxRows = 3;                            // Max rows to display ads in.
	int layoutType = 0;                         // Controlled items layout type (0 grid, 1 list).
	boolean sizePending = false;                // Should the rows be touched and prepared after the next size change?
	public FileItemView dragTarget = null;       // The view that is currently targeted while user dragging.
	public ArrayList rubberBandItems = new ArrayList();    // Items selected by rubber banding via drag selection.
	public ArrayList selectedItems = new ArrayList();      // Selected items by long click.
	ResetSizeFlagTask resetTask = new ResetSizeFlagTask();      // A task to reset the size pending flag.
	DragView dragView;                          // The drag view for drag and drop.
	boolean dragging;                            // Is a drag in progress?
	int[] locationInWindow = new int[2];        // The absolute location of the view in the window.
	float selectStartX, selectStartY;           // The point where drag selection started.
	/**
	 * Clears sizePending so that the next size change does not prepare the rows.
	 */
	public class ResetSizeFlagTask implements Runnable
	{
		@Override
		public void run()
		{
			sizePending = false;
		}
	}

	boolean autoScrolling;                      // Is auto scrolling active?
	float scrollSpeed;                          // The auto scroll speed.
	/**
	 * Scroll pixels per millisecond for each pixel of overshoot: 50 px of overshoot gives 1 px per
	 * ms.
	 */
	float scrollFactor = 0.02f;                 // The factor to multiply scroll speed with.
	RectF selectRect = new RectF();             // Selection rectangle for drag selection.
	RectF itemRect = new RectF();               // Drawing rectangle for the item under test for drag selection.
	int leftoverWidth;                          // Leftover horizontal pixels from dividing the width with the number of columns and reorganizing the columns to account it.
	int offsetX, offsetY;                       // Offsets set by setOffset().
	Paint messagePaint;                         // The paint to draw messages with.
	boolean showMessage;                        // Should we show a message instead of the items?
	String loadingMessage;                      // The loading message.
	float messageWidth;                         // The width with which the message will be drawn.
	int messageMargin;                          // Space between the loading text and the top.
	TimeAnimator scrollAnimator;
	ViewTreeObserver.OnScrollChangedListener scrollChangedListener;    // Added at attach, removed at detach.
	
	// -- Methods -------------------------------------------------------------------------------------------------------

	// Constructor.
	public FileList(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);

		// A ViewGroup skips onDraw unless told otherwise, and onDraw is needed to draw the
		// message.
		setWillNotDraw(false);

		// Initialize the message paint.
		messagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		messagePaint.setTextSize(getResources().getDimension(R.dimen.loadingTextSize));
		messagePaint.setColor(Color.BLACK);

		// Set the minimum height, equal to the space needed for message.
		messageMargin = getResources().getDimensionPixelSize(R.dimen.loadingMargin);
		// Reserves room for the message, whose baseline is drawn at messageMargin, even when there
		// are no rows.
		setMinimumHeight(messageMargin * 2);

		loadingMessage = "";

		// With splitting off, all pointers of a gesture go to the child first touched, so two
		// items cannot be dragged or selected at once.
		setMotionEventSplittingEnabled(false);

		scrollAnimator = new TimeAnimator();
		scrollAnimator.setTimeListener(new TimeAnimator.TimeListener()
		{
			@Override
			public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime)
			{
				// Pixels scrolled per frame are overshoot × scrollFactor × elapsed ms. At 50 px
				// below the bottom, the doubled speed of 100 gives 100 × 0.02 × 16 ≈ 32 px per 16
				// ms frame. The int cast truncates, so a 2 px overshoot above the top (-2 × 0.02 ×
				// 16 = -0.64) scrolls nothing.
				scrollView.scrollBy(0, (int) (scrollSpeed * scrollFactor * deltaTime));
			}
		});
	}

	// Adjusts the number of rows in this file list according to the contents layout, list or grid etc.
	private void adjustRowCount()
	{
		int desiredRowCount = 1;

		// List layout.
		if (layoutType == 1)
		{
			desiredRowCount = items.size();
		}
		// Grid layout.
		else
		{
			// Ceiling division: 9 items at 4 per row need 3 rows; 0 items need no rows.
			desiredRowCount = items.size() / childPerRow;
			if (items.size() % childPerRow != 0)
			{
				desiredRowCount++;
			}
		}

		// Count the current rows.
		int currentRowCount = 0;

		for (int i = 0; i < this.getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child instanceof FileRow)
			{
				currentRowCount++;
				// Rows past the desired count are removed, and i steps back because the next child
				// has shifted into this index. Removed rows still count, so diff is zero or
				// negative and nothing is added afterwards.
				if (currentRowCount > desiredRowCount)
				{
					removeView(child);
					i--;
				}
			}
		}

		int diff = desiredRowCount - currentRowCount;

		for (int i = 0; i < diff; i++)
		{
			addView(new FileRow(getContext()));
		}
	}

	public void addItem(final FileItemView item)
	{
		item.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Pass the click forward.
				if (selectedItems.size() == 0)
				{
					if (listener != null)
					{
						listener.onItemClick(item.fileItem, item);
					}
				}
				else
				{
					// While a selection exists, clicks toggle membership instead of being
					// forwarded; removing the last item ends selection mode.
					if (!selectedItems.contains(item))
					{
						selectedItems.add(item);
						item.setMySelected(true);
					}
					else
					{
						selectedItems.remove(item);
						item.setMySelected(false);

						if (selectedItems.size() == 0)
						{
							clearSelection();
						}
					}
				}
			}
		});

		item.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				if (selectedItems.size() == 0)
				{
					// Pass the long click forward.
					if (listener != null)
					{
						listener.onItemLongClick(item.fileItem, item);
					}
				}
				else
				{
					// While a selection exists, a long click adds the item, once, instead of being
					// forwarded.
					if (!selectedItems.contains(item))
					{
						selectedItems.add(item);
					}
					item.setMySelected(true);
				}

				return true;
			}
		});

		item.setFileDragListener(new FileItemView.FileDragListener()
		{
			@Override
			public void onDragStarted(float x, float y)
			{
				if (listener != null)
				{
					dragging = listener.isDragEnabled();
				}

				if (dragging)
				{
					// With a selection active, the dragged item joins it unless it is already in
					// the rubber band or the selection.
					if (selectedItems.size() > 0 && !rubberBandItems.contains(item) && !selectedItems.contains(item))
					{
						selectedItems.add(item);
					}

					item.setMySelected(true);

					// Item coordinates are local to this list, but the drag view is placed in
					// window coordinates.
					getLocationInWindow(locationInWindow);

					dragView = new DragView(getContext());
					dragView.setView(item);
					dragView.start(x + locationInWindow[0], y + locationInWindow[1]);
				}
				else
				{
					item.setMySelected(false);
				}
			}

			@Override
			public void onDragMoved(float absX, float absY)
			{
				autoScrolling = false;

				getLocationInWindow(locationInWindow);

				if (dragging)
				{
					// Centers the drag view on the finger, in window coordinates.
					dragView.move(absX - item.getWidth() * 0.5f + locationInWindow[0], absY - item.getHeight() * 0.5f + locationInWindow[1]);

					// If above the scroll view's top, scroll up.
					float scrollViewCoordinateY = absY - scrollView.getScrollY();
					if (scrollViewCoordinateY < 0)
					{
						scrollSpeed = scrollViewCoordinateY;
						autoScrolling = true;
					}

					// If below the scroll view's bottom, scroll down.
					if (scrollViewCoordinateY > scrollView.getHeight())
					{
						scrollSpeed = scrollViewCoordinateY - scrollView.getHeight();
						// Scrolling down runs at twice the overshoot, while scrolling up uses the
						// raw overshoot.
						scrollSpeed *= 2;
						autoScrolling = true;
					}

					if (autoScrolling)
					{
						if (!scrollAnimator.isRunning())
						{
							scrollAnimator.start();
						}

						// While the content scrolls under the finger, any highlighted drop target
						// is released.
						if (dragTarget != null)
						{
							dragTarget.setMySelected(false);
							dragTarget = null;
						}
					}
					else
					{
						if (scrollAnimator.isRunning())
						{
							scrollAnimator.cancel();
						}

						findDragTarget(item, absX, absY);
					}
				}
			}

			@Override
			public void onDragEnded(float absX, float absY)
			{
				if (scrollAnimator.isRunning())
				{
					scrollAnimator.cancel();
				}

				if (listener != null)
				{
					listener.onItemDragEnd(item, absX, absY);
				}

				if (dragging)
				{
					dragView.end();
				}
			}
		});

		item.setFileSelectingListener(new FileItemView.FileSelectingListener()
		{
			@Override
			public void onSelectStarted(float x, float y)
			{
				// Start a new rubber band selection with this item.
				rubberBandItems.clear();
				rubberBandItems.add(item);
				item.setMySelected(true);

				selectStartX = x;
				selectStartY = y;

				showIconBar();
			}

			@Override
			public void onSelectMoved(float x, float y)
			{
				// Prepare rubber band rect and select files.
				autoScrolling = false;

				// The rectangle is normalized so that dragging up or left still gives left < right
				// and top < bottom.
				selectRect.set(Math.min(x, selectStartX), Math.min(y, selectStartY), Math.max(x, selectStartX), Math.max(y, selectStartY));
				for (int i = 0; i < rubberBandItems.size(); i++)
				{
					FileItemView it = (FileItemView) rubberBandItems.get(i);
					// The item's x within its row plus the row's y within this list puts the item
					// in this list's coordinates, the same space as the touch points.
					itemRect.set(it.getX(), ((View) it.getParent()).getY(), it.getX() + it.getWidth(), ((View) it.getParent()).getY() + it.getHeight());
					if (!RectF.intersects(selectRect, itemRect))
					{
						it.setMySelected(false);
						rubberBandItems.remove(it);
						// Step back after removing so the element shifted into this index is not
						// skipped.
						i--;
					}
				}

				for (Object o : items)
				{
					FileItemView it = (FileItemView) o;
					itemRect.set(it.getX(), ((View) it.getParent()).getY(), it.getX() + it.getWidth(), ((View) it.getParent()).getY() + it.getHeight());
					// Items already selected by long click are left out of the rubber band so they
					// are not toggled twice.
					if (RectF.intersects(selectRect, itemRect) && !rubberBandItems.contains(it) && !selectedItems.contains(it))
					{
						rubberBandItems.add(it);
						it.setMySelected(true);
					}
				}

				// If on the top of the screen, scroll up.
				float scrollViewCoordinateY = y - scrollView.getScrollY();
				if (scrollViewCoordinateY < 0)
				{
					scrollSpeed = scrollViewCoordinateY;
					autoScrolling = true;
				}

				// If on the bottom of the screen, scroll down.
				if (scrollViewCoordinateY > scrollView.getHeight())
				{
					scrollSpeed = scrollViewCoordinateY - scrollView.getHeight();
					scrollSpeed *= 2;
					autoScrolling = true;
				}

				if (autoScrolling)
				{
					if (!scrollAnimator.isRunning())
					{
						scrollAnimator.start();
					}
				}
				else
				{
					if (scrollAnimator.isRunning())
					{
						scrollAnimator.cancel();
					}
				}

				if (selectedItems.size() > 0)
				{
					showIconBar();
				}
				else
				{
					// A rubber band holding only its start item, with no prior selection, hides
					// the bar; it may still turn into a long click on release.
					if (rubberBandItems.size() == 1)
					{
						releaseIconBar();
					}
					else
					{
						showIconBar();
					}
				}
			}

			@Override
			public void onSelectEnded(float x, float y)
			{
				if (scrollAnimator.isRunning())
				{
					scrollAnimator.cancel();
				}

				// A selection gesture that never covered another item and had no prior selection
				// becomes a long click. The item is deselected first, and clearSelection then
				// drops the rubber band and any icon bar.
				if (selectedItems.size() == 0 && rubberBandItems.size() == 1)
				{
					item.setMySelected(false);

					item.performLongClick();
					clearSelection();
					return;
				}

				// Add rubber banded items to the selected list making sure not to add duplicates.
				AbstractCollection tempSet = new HashSet(selectedItems);
				tempSet.addAll(rubberBandItems);
				selectedItems.clear();
				selectedItems.addAll(tempSet);
			}
		});

		item.setLayoutType(layoutType);

		items.add(item);

		FileRow lastInsertableRow = getLastInsertableRow();
		// Items are appended in order, so the grid fills row by row.
		lastInsertableRow.addView(item);
	}

	// Adds the given items to this file list without placing them into rows.
	public void addItems(ArrayList newItems)
	{
		// Attaches the same handlers as addItem, but the caller must place the items into rows,
		// for example through rebuildLayout.
		int itemCount = newItems.size();

		for (int index = 0; index < itemCount; index++)
		{
			final FileItemView item = (FileItemView) newItems.get(index);

			item.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Pass the click forward.
					if (selectedItems.size() == 0)
					{
						if (listener != null)
						{
							listener.onItemClick(item.fileItem, item);
						}
					}
					else
					{
						if (!selectedItems.contains(item))
						{
							selectedItems.add(item);
							item.setMySelected(true);
						}
						else
						{
							selectedItems.remove(item);
							item.setMySelected(false);

							if (selectedItems.size() == 0)
							{
								clearSelection();
							}
						}
					}
				}
			});

			item.setOnLongClickListener(new OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					if (selectedItems.size() == 0)
					{
						// Pass the long click forward.
						if (listener != null)
						{
							listener.onItemLongClick(item.fileItem, item);
						}
					}
					else
					{
						if (!selectedItems.contains(item))
						{
							selectedItems.add(item);
						}
						item.setMySelected(true);
					}

					return true;
				}
			});

			item.setFileDragListener(new FileItemView.FileDragListener()
			{
				@Override
				public void onDragStarted(float x, float y)
				{
					if (listener != null)
					{
						dragging = listener.isDragEnabled();
					}

					if (dragging)
					{
						if (selectedItems.size() > 0 && !rubberBandItems.contains(item) && !selectedItems.contains(item))
						{
							selectedItems.add(item);
						}

						item.setMySelected(true);

						getLocationInWindow(locationInWindow);

						dragView = new DragView(getContext());
						dragView.setView(item);
						dragView.start(x + locationInWindow[0], y + locationInWindow[1]);
					}
					else
					{
						item.setMySelected(false);
					}
				}

				@Override
				public void onDragMoved(float absX, float absY)
				{
					autoScrolling = false;

					getLocationInWindow(locationInWindow);

					if (dragging)
					{
						dragView.move(absX - item.getWidth() * 0.5f + locationInWindow[0], absY - item.getHeight() * 0.5f + locationInWindow[1]);

						// If above the scroll view's top, scroll up.
						float scrollViewCoordinateY = absY - scrollView.getScrollY();
						if (scrollViewCoordinateY < 0)
						{
							scrollSpeed = scrollViewCoordinateY;
							autoScrolling = true;
						}

						// If below the scroll view's bottom, scroll down.
						if (scrollViewCoordinateY > scrollView.getHeight())
						{
							scrollSpeed = scrollViewCoordinateY - scrollView.getHeight();
							scrollSpeed *= 2;
							autoScrolling = true;
						}

						if (autoScrolling)
						{
							if (!scrollAnimator.isRunning())
							{
								scrollAnimator.start();
							}

							if (dragTarget != null)
							{
								dragTarget.setMySelected(false);
								dragTarget = null;
							}
						}
						else
						{
							if (scrollAnimator.isRunning())
							{
								scrollAnimator.cancel();
							}

							findDragTarget(item, absX, absY);
						}
					}
				}

				@Override
				public void onDragEnded(float absX, float absY)
				{
					if (scrollAnimator.isRunning())
					{
						scrollAnimator.cancel();
					}

					if (listener != null)
					{
						listener.onItemDragEnd(item, absX, absY);
					}

					if (dragging)
					{
						dragView.end();
					}
				}
			});

			item.setFileSelectingListener(new FileItemView.FileSelectingListener()
			{
				@Override
				public void onSelectStarted(float x, float y)
				{
					// Start a new rubber band selection with this item.
					rubberBandItems.clear();
					rubberBandItems.add(item);
					item.setMySelected(true);

					selectStartX = x;
					selectStartY = y;

					showIconBar();
				}

				@Override
				public void onSelectMoved(float x, float y)
				{
					// Prepare rubber band rect and select files.
					autoScrolling = false;

					selectRect.set(Math.min(x, selectStartX), Math.min(y, selectStartY), Math.max(x, selectStartX), Math.max(y, selectStartY));
					for (int i = 0; i < rubberBandItems.size(); i++)
					{
						FileItemView it = (FileItemView) rubberBandItems.get(i);
						itemRect.set(it.getX(), ((View) it.getParent()).getY(), it.getX() + it.getWidth(), ((View) it.getParent()).getY() + it.getHeight());
						if (!RectF.intersects(selectRect, itemRect))
						{
							it.setMySelected(false);
							rubberBandItems.remove(it);
							i--;
						}
					}

					for (Object o : items)
					{
						FileItemView it = (FileItemView) o;
						itemRect.set(it.getX(), ((View) it.getParent()).getY(), it.getX() + it.getWidth(), ((View) it.getParent()).getY() + it.getHeight());
						if (RectF.intersects(selectRect, itemRect) && !rubberBandItems.contains(it) && !selectedItems.contains(it))
						{
							rubberBandItems.add(it);
							it.setMySelected(true);
						}
					}

					// If on the top of the screen, scroll up.
					float scrollViewCoordinateY = y - scrollView.getScrollY();
					if (scrollViewCoordinateY < 0)
					{
						scrollSpeed = scrollViewCoordinateY;
						autoScrolling = true;
					}

					// If on the bottom of the screen, scroll down.
					if (scrollViewCoordinateY > scrollView.getHeight())
					{
						scrollSpeed = scrollViewCoordinateY - scrollView.getHeight();
						scrollSpeed *= 2;
						autoScrolling = true;
					}

					if (autoScrolling)
					{
						if (!scrollAnimator.isRunning())
						{
							scrollAnimator.start();
						}
					}
					else
					{
						if (scrollAnimator.isRunning())
						{
							scrollAnimator.cancel();
						}
					}

					if (selectedItems.size() > 0)
					{
						showIconBar();
					}
					else
					{
						if (rubberBandItems.size() == 1)
						{
							releaseIconBar();
						}
						else
						{
							showIconBar();
						}
					}
				}

				@Override
				public void onSelectEnded(float x, float y)
				{
					if (scrollAnimator.isRunning())
					{
						scrollAnimator.cancel();
					}

					if (selectedItems.size() == 0 && rubberBandItems.size() == 1)
					{
						item.setMySelected(false);

						item.performLongClick();
						clearSelection();
						return;
					}

					// Add rubber banded items to the selected list making sure not to add duplicates.
					AbstractCollection tempSet = new HashSet(selectedItems);
					tempSet.addAll(rubberBandItems);
					selectedItems.clear();
					selectedItems.addAll(tempSet);
				}
			});

			item.setLayoutType(layoutType);

			items.add(item);
		}
	}

	private void releaseIconBar()
	{
		if (iconBar != null)
		{
			// Dropping the reference lets showIconBar build a new bar next time.
			iconBar.dismissPopup();
			iconBar = null;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// While blocked, no child receives the event and nothing is consumed.
		if (touchBlocked)
		{
			return false;
		}
		else if (touchOutsideEditor)
		{
			// The touch ends the edit, as the name loses focus, instead of reaching an item.
			View focused = findFocus();
			if (focused != null) focused.clearFocus();
			return true;
		}
		else
		{
			return super.dispatchTouchEvent(ev);
		}
	}

	public void refreshRowsOnScroll()
	{
		// Refresh rows after scrolling occurs.
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child instanceof FileRow)
			{
				((FileRow) child).refresh();
			}
		}
	}

	// Removes all file items from this file list.
	public void clearItems()
	{
		// Rows are kept but emptied; rebuildLayout trims them later.
		items.clear();

		// Clear each row.
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child instanceof FileRow)
			{
				ViewGroup row = (FileRow)child;
				row.removeAllViews();
			}
		}
	}

	// Removes all children (FileItemViews) from all rows.
	public void removeRowChildren()
	{
		// Clear each row.
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child instanceof FileRow)
			{
				ViewGroup row = (FileRow) child;
				row.removeAllViews();
			}
		}
	}

	// Return the approximate height the file list this needs.
	public int getDesiredHeight()
	{
		int result = 0;

		int count = getChildCount();

		for (int i = 0; i < count; i++)
		{
			View child = getChildAt(i);
			// Valid only after measuring. All children are summed, not just rows.
			result += child.getMeasuredHeight();
		}

		return result;
	}

	// Gets or creates a row from this file list suitable for file item insertion.
	public FileRow getLastInsertableRow()
	{
		// Create a row for a list layout every time.
		if (layoutType == 1 || childPerRow == 1)
		{
			FileRow row = new FileRow(getContext());
			addView(row);
			return row;
		}

		// Grid layout.
		FileRow row;

		// Only the last FileRow is checked; the loop stops at the first row found from the end, so
		// earlier partly filled rows are never refilled.
		for (int i = getChildCount() - 1; i >= 0; i--)
		{
			View child = getChildAt(i);
			if (child instanceof FileRow)
			{
				row = (FileRow) getChildAt(i);
				if (row.getChildCount() < childPerRow)
				{
					return row;
				}
				break;
			}
		}

		// Create a new row.
		row = new FileRow(getContext());
		addView(row);
		return row;
	}

	public void arrangeItemsIntoRows()
	{
		// Calculate number of items per row.
		int perRow = 1;

		if (layoutType != 1)
		{
			perRow = childPerRow;
		}

		FileRow row = null;

		// The first child must be a FileRow; otherwise every child is removed and no items are
		// placed.
		if (getChildCount() > 0)
		{
			View child = getChildAt(0);
			if (child instanceof FileRow)
			{
				row = (FileRow) child;
				int count = 0;
				int rowIndex = 0;
				for (Object o : items)
				{
					FileItemView item = (FileItemView) o;
					if (row != null)
					{
						row.addView(item);
						count++;
						if (count >= perRow)
						{
							// Move on to the next row, skipping other children.
							do
							{
								// getChildAt returns null past the last child, which ends the
								// search. Any items still left after that are skipped by the row
								// null check.
								child = getChildAt(++rowIndex);
							}
							while (child != null && !(child instanceof FileRow));

							row = (FileRow) child;
							count = 0;
						}
					}
				}
			}
			else
			{
				removeAllViews();
			}
		}
	}

	public void sortItems(Comparator comparator)
	{
		// The comparator receives FileItemView objects; rows are rebuilt to show the new order.
		Collections.sort(items, comparator);
		rebuildLayout();
	}

	public void prepareRows()
	{
		// Attach ads for up to maxRows rows.
		int fileCount = getChildCount();

		if (fileCount > 0)
		{
			ThemeColors colors = ThemeColors.getInstance();

			// At least 5 rows apart. For example, 30 children and maxRows 3 give a step of 10,
			// checking rows 1, 11 and 21.
			int step = Math.max(5, getChildCount() / maxRows);

			int rowAddCount = 0;
			int rowToCheck = 1;

			while (rowToCheck <= fileCount)
			{
				// Stop adding after maxRows.
				if (rowAddCount >= maxRows)
				{
					break;
				}

				// The hosting context must be an AdActivity; otherwise this cast throws.
				FrameLayout ad = ((AdActivity) getContext()).getAdContainer();

				if (ad != null)
				{
					AdHelper.attachAd(ad);

					int adColor = colors.currentFolderColor;
					throw null;
				}

				rowToCheck += step;
				rowAddCount++;
			}
		}
	}

	public void selectAll()
	{
		// Select all items in this file list.
		selectedItems.clear();
		// Clearing first keeps items from being listed twice.
		selectedItems.addAll(items);

		for (Object o : items)
		{
			((FileItemView) o).setMySelected(true);
		}

		showIconBar();
	}

	public void touchRows()
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i);
		}
	}

	public void removeItem(FileItemView itemView)
	{
		// The rows are rebuilt only if the item was actually in the list.
		if (items.remove(itemView))
		{
			rebuildLayout();
		}
	}

	/**
	 * Rows must be emptied before items are re-added, because a view that still has a parent
	 * cannot be added to another row.
	 */
	public void rebuildLayout()
	{
		removeRowChildren();
		adjustRowCount();
		arrangeItemsIntoRows();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		// The parent must be a MyScrollView. Auto-scrolling and hit tests depend on it, and it is
		// null again after detach.
		this.scrollView = (MyScrollView) getParent();

		scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener()
		{
			@Override
			public void onScrollChanged()
			{
				refreshRowsOnScroll();
			}
		};
		getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		// Auto-scrolling needs the scroll view, so it stops here; the next drag move starts it again.
		scrollAnimator.cancel();
		getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
		this.scrollView = null;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// If we need to show a message, do it.
		if (showMessage)
		{
			// Centered horizontally, with its baseline messageMargin from the top.
			canvas.drawText(loadingMessage, (getWidth() - messageWidth) * 0.5f, messageMargin, messagePaint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Children are stacked from the top at the left edge at their measured sizes; the given
		// bounds are not used.
		int top = 0;
		int bottom;
		int count = getChildCount();

		for (int i = 0; i < count; i++)
		{
			View child = getChildAt(i);
			bottom = top + child.getMeasuredHeight();
			child.layout(0, top, child.getMeasuredWidth(), bottom);

			top += child.getMeasuredHeight();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Calculate the column width.
		int columnWidth = 0;
		int width = MeasureSpec.getSize(widthMeasureSpec);

		if (layoutType == 0)
		{
			// Grid layout: divide the width among the columns and keep the leftover pixels.
			columnWidth = width / childPerRow;
			// Shrinking the column by one pixel makes leftoverWidth at least childPerRow. For
			// example, 1080 px and 4 columns gives 269 px columns and a leftover of 4, where an
			// exact split would leave 0.
			columnWidth--;
			leftoverWidth = width - childPerRow * columnWidth;
		}
		// List layout.
		else
		{
			// List rows divide the width by at least 2.
			columnWidth = width / Math.max(childPerRow, 2);
			leftoverWidth = 0;
		}

		// Set the proper column widths for each row.
		int count = getChildCount();

		for (int i = 0; i < count; i++)
		{
			View child = getChildAt(i);

			if (child instanceof FileRow)
			{
				FileRow row = (FileRow)child;
				row.setColumnSize(columnWidth, leftoverWidth / 2);
			}

			// Measure the child.
			getChildAt(i).measure(
					MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}

		// Calculate our own size.
		int ourHeight = getDesiredHeight();

		// Set the size of this view
		setMeasuredDimension(width, Math.max(ourHeight, getMinimumHeight()));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// Posting defers touching and preparing the rows until the current layout pass is
		// finished. The flag is cleared either way, so this runs at most once per request.
		if (sizePending)
		{
			post(new Runnable()
			{
				@Override
				public void run()
				{
					// Touch the rows and prepare the ad rows.
					touchRows();
					prepareRows();
				}
			});
		}
		sizePending = false;
	}

	public void setOffset(int x, int y)
	{
		// Store the offset.
		offsetX = x;
		offsetY = y;

		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			View child = getChildAt(i);
		}
	}

	public void findDragTarget(FileItemView it, float absX, float absY)
	{
		if (dragTarget != null)
		{
			// Check if we still ride the dragTarget.
			if (!dragTarget.isInside(absX - dragTarget.getX(), absY - ((View) dragTarget.getParent()).getY()))
			{
				dragTarget.setMySelected(false);
				dragTarget = null;
			}
		}
		else
		{
			for (Object o : items)
			{
				FileItemView targetItem = (FileItemView) o;

				// Only directories can be targets. Without a selection only the dragged item is
				// excluded; with one, every selected item is.
				if (selectedItems == null || selectedItems.size() == 0)
				{
					if (targetItem.directory &&
							it != targetItem &&
							targetItem.isInside(absX - targetItem.getX(),
									absY - ((View) targetItem.getParent()).getY()))
					{
						dragTarget = targetItem;
						dragTarget.setMySelected(true);
						break;
					}
				}
				else if (targetItem.directory && !selectedItems.contains(targetItem) &&
						targetItem.isInside(absX - targetItem.getX(),
								absY - ((View) targetItem.getParent()).getY()))
				{
					dragTarget = targetItem;
					dragTarget.setMySelected(true);
					break;
				}
			}
		}
	}

	public void offsetItems(int xTo, int yBy)
	{
		for (Object o : items)
		{
			FileItemView itemView = (FileItemView) o;
			itemView.setIconTint(xTo, yBy);
		}
	}

	public void showIconBar()
	{
		// Show the icon bar if not already shown.
		if (iconBar == null)
		{
			int[] margins = new int[2];
			margins[0] = 0;
			margins[1] = 0;

			iconBar = new IconBar(getContext());

			if (listener != null)
			{
				iconBar.setLayoutParams(listener.getIconBarParams(margins));

				ArrayList icons = listener.getIcons();

				for (Object o : icons)
				{
					final IconView icon = (IconView) o;

					// Forward icon clicks to our listener.
					icon.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							FeedbackUtils.playClick();

							// The live selectedItems list is passed, not a copy.
							if (listener != null)
							{
								// Pass the message to our own listener.
								listener.onIconClick(selectedItems, icon);
							}
						}
					});
				}

				iconBar.setIcons(icons);
			}

			iconBar.setIconColors(ThemeColors.getInstance().themeTextColor);
			iconBar.setBackgroundColor(ThemeColors.getInstance().themeColor);

			// Show the icon bar.
			iconBar.showPopupAt(BaseColorActivity.savedLeftInset, BaseColorActivity.savedTopInset);

			// Any icon click on the bar ends the selection.
			iconBar.setIconBarListener(new IconBar.IconBarListener()
			{
				@Override
				public void onIconClick()
				{
					clearSelection();
				}
			});
		}
	}

	public void setChildPerRow(int value)
	{
		// At least one column, so onMeasure and adjustRowCount never divide by zero.
		childPerRow = Math.max(1, value);

		rebuildLayout();
	}

	public void setFileListListener(FileListListener listener)
	{
		this.listener = listener;
	}

	public void setLayoutType(int value)
	{
		this.layoutType = value;

		// Update items.
		for (Object o : items)
		{
			((FileItemView) o).setLayoutType(value);
		}

		rebuildLayout();
	}

	public void setLoadingMessage(String loadingMessage)
	{
		this.loadingMessage = loadingMessage;

		// The width is cached for centering in onDraw and measured with the current text size.
		messageWidth = messagePaint.measureText(loadingMessage);

		invalidate();
	}

	public void setShowMessage(boolean show)
	{
		// Redraws only when the flag actually changes.
		if (showMessage != show)
		{
			showMessage = show;
			invalidate();
		}
	}

	public void setIconTint(int iconColor, int iconOverlayColor)
	{
		for (Object o : items)
		{
			((FileItemView) o).setIconTint(iconColor, iconOverlayColor);
		}
	}

	public void setTextColor(int textColor)
	{
		// Update items.
		for (Object o : items)
		{
			((FileItemView) o).setTextColor(textColor);
		}

		// Update the message text.
		messagePaint.setColor(textColor);

		invalidate();
	}

	public void clearSelection()
	{
		// Unselect selected items and clear the list.
		if (!selectedItems.isEmpty())
		{
			for (Object o : selectedItems)
			{
				((FileItemView) o).setMySelected(false);
			}
			selectedItems.clear();
		}

		// Clear the rubber band selection.
		if (!rubberBandItems.isEmpty())
		{
			rubberBandItems.clear();
		}

		if (iconBar != null)
		{
			// Forgetting the bar lets the next selection create a fresh one.
			iconBar.dismissPopup();
			iconBar = null;
		}
	}
}
