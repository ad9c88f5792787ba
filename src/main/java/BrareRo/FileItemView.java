/*
 * Shows one file or directory as a tile, with a thumbnail above the name (layout type 0) or beside
 * it (any other type), and turns raw touches into click, long click, drag or range-selection
 * callbacks. The constructor splits the display name into base and extension and picks an icon
 * from the extension. It also sets up a read-only name editor, which startEditing and
 * finishEditing toggle; finishEditing reports the new name to the list-element listener once.
 * Thumbnails load on background CancelableThreads, using one of four loaders chosen by
 * loadThumbnail or refreshThumbnail. Each loader posts its bitmap back to the UI thread, caches it
 * behind a soft reference, and shows it only while the view is VISIBLE. updateVisibility and
 * setSetSize hide the tile and drop the shown bitmap when it is off-screen, and restore it from
 * the cache or reload it when the tile comes back into view.
 */
package BrareRo;

import ZendaTix.MyEditText;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.text.method.MovementMethod;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.document.DocumentEntry;
import app.document.ThumbnailView;

import app.ui.ThemeColors;

import util.CancelableThread;
import util.FeedbackUtils;

import util.DrawableLoader;

import zaltara.percentagecalculator.BaseColorActivity;
import zaltara.percentagecalculator.R;

import java.io.ByteArrayInputStream;
import java.lang.ref.SoftReference;
import java.util.Locale;

/**
 * A ViewGroup with exactly two children, nameEditor and thumbnailView, both added in the
 * constructor; onMeasure and onLayout size and place only these two.
 */
public class FileItemView extends ViewGroup
{

	// Listeners
	public interface FileListElementListener
	{
		/**
		 * Called from finishEditing with the editor's full text; finishEditing then clears the
		 * listener, so one must be set again before each edit for the next rename to be reported.
		 */
		void onNameChanged(String name);
	}

	/**
	 * Each x passed is the touch x plus this view's left offset, and each y is the touch y plus
	 * the parent's top offset, as computed in onTouchEvent.
	 */
	public interface FileDragListener
	{
		void onDragStarted(float rawX, float rawY);
		void onDragMoved(float rawX, float rawY);
		void onDragEnded(float rawX, float rawY);
	}

	/**
	 * Unlike the other two calls, onSelectStarted receives the centre of this tile rather than the
	 * touch point.
	 */
	public interface FileSelectingListener
	{
		void onSelectStarted(float rawX, float rawY);
		void onSelectMoved(float rawX, float rawY);
		void onSelectEnded(float rawX, float rawY);
	}

	FileListElementListener listElementListener;
	private FileDragListener dragListener;
	private FileSelectingListener selectingListener;

	// Cancelable thread
	CancelableThread loader = null;
	/**
	 * Holds the signal of whichever loader is inside a cancellable thumbnail call; loaders set it
	 * from their own threads, and cancelLoading reads and cancels it on the UI thread, hence
	 * volatile.
	 */
	volatile CancellationSignal cancellationSignal;
	/**
	 * Soft, so the bitmap can be reclaimed under memory pressure; refreshThumbnail reads it before
	 * starting a reload, and setSetSize empties it because the image was fetched at the old size.
	 */
	SoftReference cachedThumbnail;

	// Misc
	public MyEditText nameEditor;
	/**
	 * Captured before being set to null below, so the editor cannot accept input until
	 * startEditing puts them back.
	 */
	MovementMethod savedMovementMethod;
	KeyListener savedKeyListener;
	public ThumbnailView thumbnailView;
	Paint highlightPaint;
	/**
	 * The bitmap currently shown; updateVisibility sets it to null while the tile is off-screen,
	 * but the cache keeps it.
	 */
	Bitmap thumbnail;
	Drawable iconDrawable;
	Drawable savedBackground;
	/**
	 * Edge length in pixels used both to request thumbnails and to measure the children; it stays
	 * 0 until setSetSize gives another value.
	 */
	int size;
	boolean editing = false;
	boolean selected;
	boolean cut = false;

	/**
	 * 0 stacks thumbnail over a centred name; any other value places them side by side with a
	 * left-aligned name.
	 */
	int layoutType = 0;

	public DocumentEntry fileItem;
    public String baseName;
    public String extension;
    public String displayName;
    public String artist;
    public String title;
    public String album;


	/**
	 * Horizontal padding is square_padding and vertical padding is square_size; onMeasure and
	 * onLayout add these around the children.
	 */
	public FileItemView(Context context, DocumentEntry fileItem)
	{
		super(context);
		cachedThumbnail = new SoftReference<>(null);
		int squareSize = getResources().getDimensionPixelSize(R.dimen.square_size);
		int squarePadding = getResources().getDimensionPixelSize(R.dimen.square_padding);
		setPadding(squarePadding, squareSize, squarePadding, squareSize);
		this.fileItem = fileItem;
		setSoundEffectsEnabled(false);
		setHapticFeedbackEnabled(false);
		// Determine baseName and extension for this item, depending on whether it is a directory.
		String extensionPart;
		boolean examineExtension = !fileItem.isDirectory();
		String fullName = fileItem.getDisplayName();
        if (fullName == null)
            fullName = "";
        String namePart = fullName;
		if (examineExtension)
		{
			// The last dot splits the name: "photo.tar.gz" gives base "photo.tar" and extension
			// ".gz", "README" gives extension "", and a null name was already replaced by "".
			int lastDot = namePart.lastIndexOf('.');
			if (lastDot >= 0)
			{
				extensionPart = namePart.substring(lastDot);
				namePart = namePart.substring(0, lastDot);
			}
			else
				extensionPart = "";
		}
		else
			extensionPart = null;
		// Must be set before setIconForExtension and setIconTint below, both of which branch on
		// it; for directories extensionPart is null, and setIconForExtension returns before
		// reading it.
		directory = !examineExtension;
        if (directory)
        {
            baseName = namePart;
            extension = null;
            displayName = baseName;
        }
        else
        {
            baseName = namePart;
            extension = extensionPart;
            displayName = namePart + extensionPart;
        }

        // Set up nameEditor.
        nameEditor = new MyEditText(context);
        nameEditor.setText(displayName);
        // The editor starts unable to take focus or input; startEditing enables both and
        // finishEditing turns them off again.
        nameEditor.setFocusable(false);
        nameEditor.setFocusableInTouchMode(false);
		nameEditor.setGravity(Gravity.CENTER);
        nameEditor.setTextColor(Color.BLACK);
        nameEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.file_list_element_name_text_size));
        nameEditor.setBackgroundColor(Color.TRANSPARENT);
        nameEditor.setImeOptions(EditorInfo.IME_ACTION_DONE);
        nameEditor.setMaxLines(5);
        nameEditor.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        nameEditor.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
				// Clearing focus on Done fires the focus listener installed by startEditing, which
				// calls finishEditing.
				v.clearFocus();
                return true;
            }
        });
		savedMovementMethod = nameEditor.getMovementMethod();
		savedKeyListener = nameEditor.getKeyListener();
		nameEditor.setMovementMethod(null);
		nameEditor.setKeyListener(null);

        // Set up thumbnailView.
		thumbnailView = new ThumbnailView(context);
		setIconForExtension(context, extensionPart, fileItem.getMimeType());
		thumbnailView.setDrawable(iconDrawable);

		// Add children.
		addView(nameEditor);
		addView(thumbnailView);
		setBackground(DrawableLoader.getDrawable(context, R.drawable.file_list_element_background));
		// setIconTint changes only directory icons, so for files this call has no effect.
		setIconTint(ThemeColors.getInstance().folderColor, ThemeColors.getInstance().folderOverlayColor);
		setTextColor(ThemeColors.getInstance().folderTextColor);

        // Overlay 1 is used for video MIME types and 2 for audio; other MIME types set no overlay
        // here.
        if (fileItem.getMimeType() != null && fileItem.getMimeType().startsWith("video"))
        	thumbnailView.setOverlay(1);
        if (fileItem.getMimeType() != null && fileItem.getMimeType().startsWith("audio"))
        	thumbnailView.setOverlay(2);

		highlightPaint = new Paint();
		highlightPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.file_list_element_selection, null));
	}

	/**
	 * Sets the loader's cancelled flag, which every loader checks after its blocking call and
	 * before posting, so a superseded result is dropped; it also cancels any in-flight signal.
	 */
	public void cancelLoading()
	{
		if (loader != null)
			loader.cancelled = true;
		loader = null;
		if (cancellationSignal != null)
			cancellationSignal.cancel();
		cancellationSignal = null;
		// The position is used as the MediaStore image id, and -1 means there is none; below API
		// 29 the legacy request has no signal, so it is cancelled through MediaStore instead.
		if (fileItem.getPosition() != -1 && Build.VERSION.SDK_INT < 29)
			MediaStore.Images.Thumbnails.cancelThumbnailRequest(getContext().getContentResolver(), fileItem.getPosition());
	}

	/**
	 * Draws the selection highlight and the children onto the given canvas, without the
	 * background.
	 */
	public void drawContent(Canvas canvas)
	{
		dispatchDraw(canvas);
	}

	/**
	 * Reverses startEditing. The focus listener is removed first because turning off focusability
	 * on a focused view clears focus, which could otherwise call finishEditing again. The name is
	 * reported and the listener then cleared, so a later call reports nothing.
	 */
	public void finishEditing()
	{
		editing = false;
		nameEditor.setOnFocusChangeListener(null);
		nameEditor.hideKeyboard();
		nameEditor.setSelection(0);
		nameEditor.setMovementMethod(null);
		nameEditor.setKeyListener(null);
		nameEditor.setFocusable(false);
		nameEditor.setFocusableInTouchMode(false);
		nameEditor.setMaxLines(5);
		if (listElementListener != null)
		{
			Editable editable = nameEditor.getText();
			if (editable != null)
				listElementListener.onNameChanged(editable.toString());
		}
		listElementListener = null;
	}

	/**
	 * Applies the parent's measure spec to a desired size: with 300 as the spec size and 420
	 * desired, EXACTLY gives 300, AT_MOST gives min(420, 300) = 300, and UNSPECIFIED gives 420.
	 */
	private int resolveMeasuredSize(int parentSize, int desiredSize)
	{
		int size = View.MeasureSpec.getSize(parentSize);
		int mode = View.MeasureSpec.getMode(parentSize);
		if (mode == MeasureSpec.EXACTLY)
			return size;
		else if (mode == MeasureSpec.AT_MOST)
			return Math.min(desiredSize, size);
		else
			return desiredSize;
	}

	/**
	 * Valid only after both children are measured; with a name 40 px tall and a thumbnail 120 px
	 * tall, layout 0 gives 160 and the other layouts give 120.
	 */
	public int getDesiredHeight()
	{
		if (layoutType == 0)
			return nameEditor.getMeasuredHeight() + thumbnailView.getMeasuredHeight();
		else
			return Math.max(nameEditor.getMeasuredHeight(), thumbnailView.getMeasuredHeight());
	}

	public int getDesiredWidth()
	{
		return Math.max(nameEditor.getMeasuredWidth(), thumbnailView.getMeasuredWidth());
	}

	/**
	 * Asks the document provider on a new thread for a size×size thumbnail; an exception or a null
	 * result leaves the icon in place.
	 */
	private void loadDocumentThumbnail()
	{
		loader = new CancelableThread(new Runnable()
		{
			@Override
			public void run()
			{
				final Bitmap thumb;
				// A loader clears only its own signal, so one cancelled and returning late leaves
				// the next loader's signal for cancelLoading.
				final CancellationSignal signal = new CancellationSignal();
				try
				{
					// Published before the blocking call so cancelLoading can abort it, and
					// cleared afterwards only if no newer loader has replaced it.
					cancellationSignal = signal;
					thumb = DocumentsContract.getDocumentThumbnail(getContext().getContentResolver(), fileItem.getUri(), new Point(size, size), signal);
					if (cancellationSignal == signal)
						cancellationSignal = null;
				}
				catch (Exception e)
				{
					if (cancellationSignal == signal)
						cancellationSignal = null;
					return;
				}
				// The cancelled check comes after the load, so a loader replaced by cancelLoading
				// finishes its call but never posts.
				if (thumb == null || ((CancelableThread) Thread.currentThread()).cancelled)
					return;

				post(new Runnable()
				{
					@Override
					public void run()
					{
						// The cache is filled even when the tile is hidden, so refreshThumbnail
						// can show the bitmap later without loading it again.
						cachedThumbnail = new SoftReference<>(thumb);
						if (getVisibility() == VISIBLE)
						{
							thumbnail = thumb;
							thumbnailView.setImage(thumbnail);
						}
					}
				});
			}
		});
		loader.start();
	}

	/**
	 * API 29 and later use ContentResolver.loadThumbnail with a signal; older versions use the
	 * legacy MINI_KIND thumbnail keyed by position, which cancelLoading cancels through
	 * MediaStore.
	 */
	private void loadMediaStoreThumbnail()
	{
		loader = new CancelableThread(new Runnable()
		{
			@Override
			public void run()
			{
				final Bitmap bitmap;
				// As in loadDocumentThumbnail, a loader clears only its own signal.
				final CancellationSignal signal = new CancellationSignal();
				try
				{
					if (Build.VERSION.SDK_INT >= 29)
					{
						cancellationSignal = signal;
						bitmap = getContext().getContentResolver().loadThumbnail(fileItem.getUri(), new Size(size, size), signal);
						if (cancellationSignal == signal)
							cancellationSignal = null;
					}
					else
						bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(), fileItem.getPosition(), MediaStore.Images.Thumbnails.MINI_KIND, null);
				}
				catch (Exception e)
				{
					if (cancellationSignal == signal)
						cancellationSignal = null;
					return;
				}

				if (bitmap == null || ((CancelableThread) Thread.currentThread()).cancelled)
					return;

				post(new Runnable()
				{
					@Override
					public void run()
					{
						cachedThumbnail = new SoftReference<>(bitmap);
						if (getVisibility() == VISIBLE)
						{
							thumbnail = bitmap;
							thumbnailView.setImage(thumbnail);
						}
					}
				});
			}
		});
		loader.start();
	}

	/**
	 * Extracts one frame of a video on a new thread; a negative time lets the retriever return any
	 * frame it considers representative, snapped to the previous sync frame.
	 */
	private void loadVideoFrame()
	{
		loader = new CancelableThread(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap frame = null;
				MediaMetadataRetriever retriever = null;
				try
				{
					retriever = new MediaMetadataRetriever();
					retriever.setDataSource(getContext(), fileItem.getUri());
					String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
					// A source without a video track, such as an audio-only .mp4, returns with no
					// frame and keeps its icon.
					if (hasVideo == null || !hasVideo.equals("yes"))
					{
						retriever.release();
						return;
					}
					// From API 27 the frame is scaled to fit size×size during extraction; earlier
					// versions return it at full size.
					if (Build.VERSION.SDK_INT >= 27)
						frame = retriever.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC, size, size);
					else
						frame = retriever.getFrameAtTime(-1, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
					retriever.release();
				}
				catch (Exception e)
				{
					// Any failure in release during cleanup is swallowed, so the thread ends
					// quietly with the icon unchanged.
					try
					{
						if (retriever != null)
							retriever.release();
					}
					catch (Exception e2)
					{

					}
					return;
				}

				if (frame == null || ((CancelableThread) Thread.currentThread()).cancelled)
					return;

				// A final copy is needed because frame is reassigned inside the try and so cannot
				// be captured by the posted Runnable.
				Bitmap frame0 = frame;
				post(new Runnable()
				{
					@Override
					public void run()
					{
						cachedThumbnail = new SoftReference<>(frame0);
						if (getVisibility() == VISIBLE)
						{
							thumbnail = frame0;
							thumbnailView.setImage(thumbnail);
						}
					}
				});
			}
		});
		loader.start();
	}

	public void setFileDragListener(FileDragListener listener)
	{
		this.dragListener = listener;
	}

	public void setFileListElementListener(FileListElementListener listener)
	{
		this.listElementListener = listener;
	}

	public void setFileSelectingListener(FileSelectingListener listener)
	{
		selectingListener = listener;
	}

    /**
     * Alignment follows the layout type, and requestLayout makes onMeasure and onLayout run again
     * with the new arrangement.
     */
    public void setLayoutType(int layoutType)
    {
		this.layoutType = layoutType;
		if (layoutType == 0)
			nameEditor.setGravity(Gravity.CENTER);
		else
			nameEditor.setGravity(Gravity.LEFT);
		requestLayout();
    }

	/**
	 * While selected the background is removed so the highlight drawn in dispatchDraw shows;
	 * deselecting restores it in a later message, unless the tile is selected again first. The
	 * pressed state is always cleared.
	 */
	public void setMySelected(boolean select)
	{
		if (selected != select)
		{
			selected = select;
			if (selected)
			{
				// With a restore still pending the background is already removed, and the saved one
				// stays.
				if (getBackground() != null)
					savedBackground = getBackground();
				setBackground(null);
			}
			else
				post(new Runnable()
				{
					@Override
					public void run()
					{
						if (!selected)
							setBackground(savedBackground);
					}
				});
			invalidate();
		}
		setPressed(false);
	}

	/**
	 * Requires directory to be set; for files extension is never null, and "" falls to the
	 * default icon. English locale lowercasing makes ".JPG" match ".jpg" regardless of the device
	 * locale.
	 */
	private void setIconForExtension(Context context, String extension, String mimeType)
	{
		if (directory)
		{
			iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_directory);
			return;
		}

		switch (extension.toLowerCase(Locale.ENGLISH))
		{
			// Archives and compression
			case ".zip":
				iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_zip);
				break;
			case ".tar":
				iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_tar);
				break;
			case ".gz":
				iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_gz);
				break;
			case ".tgz":
				iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_tgz);
				break;
			case ".iso":
				iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_iso);
				break;

			// Code and markup
			case ".js":
				iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_js);
				break;
			case ".css":
				iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_css);
				break;
			case ".csv":
				iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_csv);
				break;
			case ".xls":
			case ".xlsx":
				iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_xlsx);
				break;
			case ".html":
			case ".htm":
			case ".xhtml":
				iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_html);
				break;
			case ".xml":
				iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_xml);
				break;
			case ".doc":
			case ".docx":
				iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_docx);
				break;
			case ".ppt":
			case ".pptx":
				iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_powerpoint);
				break;
			case ".txt":
				iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_txt);
				break;

			// Images
			case ".png":
				iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_image);
				break;
			case ".jpeg":
			case ".jpg":
				iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_jpg);
				break;
			case ".svg":
				iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_svg);
				break;
			case ".bmp":
				iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_bmp);
				break;

			// Audio
			case ".mp3":
				iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_mp3);
				break;
			case ".m4a":
				iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_m4a);
				break;

			// Video
			case ".mp4":
				// An .mp4 whose MIME type starts with "audio" gets the audio variant of the icon;
				// all other .mp4 files get the video icon.
				if (mimeType != null && mimeType.startsWith("audio"))
					iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_mp4_audio);
				else
					iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_mp4);
				break;
			case ".mkv":
				iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_mkv);
				break;
			case ".avi":
				iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_avi);
				break;
			case ".mpg":
			case ".mpeg":
				iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_mpeg);
				break;

			// Documents
			case ".pdf":
				iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_pdf);
				break;
			default:
				iconDrawable = DrawableLoader.getDrawable(context, R.drawable.icon_file_unknown);
				break;
		}
	}

    /**
     * A new size clears the shown image and the cache, then either reloads at the new size or
     * hides the tile, depending on whether it is on-screen when the message runs. For example,
     * setSetSize(200) after 0 reloads at 200. The same size only rechecks visibility.
     */
    public void setSetSize(int size)
    {
		if (this.size != size)
		{
			this.size = size;
			post(new Runnable()
			{
				@Override
				public void run()
				{
					thumbnail = null;
					thumbnailView.replaceImage(null);
					thumbnailView.reset();
					cachedThumbnail = new SoftReference<>(null);
					// Check if visible.
					boolean isVisible = getLocalVisibleRect(new Rect());
					if (isVisible)
					{
						setVisibility(VISIBLE);
						loadThumbnail();
					}
					else
						setVisibility(INVISIBLE);
				}
			});
		}
		else
		{
			post(new Runnable()
			{
				@Override
				public void run()
				{
					updateVisibility();
				}
			});
		}
    }

	/**
	 * A cut item is drawn at half opacity until it is shown as not cut again.
	 */
	public void setShowCut(boolean show)
	{
		if (cut != show)
		{
			cut = show;
			if (cut)
				setAlpha(0.5f);
			else
				setAlpha(1.0f);
		}
	}

	/**
	 * Cancels any running loader, then picks the first match: a provider thumbnail when there is
	 * no MediaStore position and the provider flag is set, a MediaStore thumbnail for images with
	 * a position, a video frame, or an audio cover. For example, "image/png" with position -1 and
	 * no flag keeps its icon.
	 */
	public void loadThumbnail()
	{
		if (!directory)
		{
			cancelLoading();
			if (fileItem.getPosition() == -1 && (fileItem.getFlags() & Document.FLAG_SUPPORTS_THUMBNAIL) != 0)
                loadDocumentThumbnail();
			else if (fileItem.getMimeType() != null && fileItem.getMimeType().startsWith("image") && fileItem.getPosition() != -1 && !(loader != null && loader.isAlive()))
				loadMediaStoreThumbnail();
			else if (fileItem.getMimeType() != null && fileItem.getMimeType().startsWith("video"))
				loadVideoFrame();
			else if (fileItem.getMimeType() != null && fileItem.getMimeType().startsWith("audio"))
				loadAudioCover(fileItem.getUri());
		}
	}

	/**
	 * Acts only when on-screen state and visibility differ, and never while editing. Going
	 * off-screen drops the shown bitmap but keeps the cache; coming back calls refreshThumbnail
	 * before the tile is made VISIBLE.
	 */
	public void updateVisibility()
	{
		if (!editing)
		{
			Rect rect = new Rect();
			boolean isVisible = getLocalVisibleRect(rect);
			if (isVisible != (getVisibility() == VISIBLE))
			{
				if (isVisible)
				{
					refreshThumbnail();
					setVisibility(VISIBLE);
				}
				else
				{
					thumbnail = null;
					thumbnailView.replaceImage(null);
					setVisibility(INVISIBLE);
				}
			}
		}
	}

	/**
	 * Unlike loadThumbnail, this cancels nothing: it shows the cached bitmap if there is one,
	 * otherwise it starts the first matching loader, but only when no loader thread is alive.
	 * replaceImage is used when the view already holds an image, setImage otherwise.
	 */
	public void refreshThumbnail()
	{
		if (!directory)
		{
			thumbnail = (Bitmap) cachedThumbnail.get();
			if (thumbnail == null)
			{
				if (fileItem.getPosition() == -1 && (fileItem.getFlags() & Document.FLAG_SUPPORTS_THUMBNAIL) != 0)
				{
					if (loader == null || !loader.isAlive())
					{
						loadDocumentThumbnail();
						return;
					}
				}
				if (fileItem.getMimeType() != null && fileItem.getMimeType().startsWith("image") && fileItem.getPosition() != -1)
				{
					if (loader == null || !loader.isAlive())
					{
						loadMediaStoreThumbnail();
						return;
					}
				}
				if (fileItem.getMimeType() != null && fileItem.getMimeType().startsWith("video"))
				{
					if (loader == null || !loader.isAlive())
					{
						loadVideoFrame();
						return;
					}
				}
				if (fileItem.getMimeType() != null && fileItem.getMimeType().startsWith("audio"))
				{
					if (loader == null || !loader.isAlive())
					{
						loadAudioCover(fileItem.getUri());
						return;
					}
				}
			}
			else
			{
				if (thumbnailView.hasImage())
					thumbnailView.replaceImage(thumbnail);
				else
					thumbnailView.setImage(thumbnail);
			}
		}
	}

	/**
	 * Besides the cover, this sets artist, album and title on the loader thread before checking
	 * for a picture, so those fields are filled even for files without embedded art.
	 */
	public void loadAudioCover(Uri uri)
	{
		loader = new CancelableThread(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap cover;
				MediaMetadataRetriever retriever = null;
				try
				{
					retriever = new MediaMetadataRetriever();
					retriever.setDataSource(getContext(), uri);
					artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
					album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
					title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
					byte[] buffer = retriever.getEmbeddedPicture();
					if (buffer == null)
					{
						retriever.release();
						return;
					}
					ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
					// A picture that fails to decode yields null, and the check below then drops
					// it.
					cover = BitmapFactory.decodeStream(bais);
					retriever.release();
				}
				catch (Exception e)
				{
					try
					{
						if (retriever != null)
							retriever.release();
					}
					catch (Exception e2)
					{

					}
					return;
				}

				if (cover == null || ((CancelableThread) Thread.currentThread()).cancelled)
					return;

				Bitmap bitmap = cover;
				post(new Runnable()
				{
					@Override
					public void run()
					{
						cachedThumbnail = new SoftReference<>(bitmap);
						if (getVisibility() == VISIBLE)
						{
							thumbnail = bitmap;
							thumbnailView.setImage(thumbnail);
						}
					}
				});
			}
		});
		loader.start();
	}

	/**
	 * Files get displayName as base plus extension, for example ("report", ".pdf") gives
	 * "report.pdf"; for directories the extension argument is ignored and the base name alone is
	 * shown.
	 */
	public void setFileName(String baseName, String extension)
	{
		if (directory)
		{
			this.baseName = baseName;
			extension = null;
			displayName = baseName;
		}
		else
		{
			this.baseName = baseName;
			this.extension = extension;
			displayName = baseName + extension;
		}
		nameEditor.setText(displayName);
	}

	/**
	 * Only directory icons are tinted; SRC_IN keeps the icon's shape from its alpha and replaces
	 * its colour with iconColor.
	 */
	public void setIconTint(int iconColor, int iconOverlayColor)
	{
		if (directory)
		{
			iconDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
			thumbnailView.invalidate();
		}
	}

	public void setTextColor(int textColor)
	{
		nameEditor.setTextColor(textColor);
	}

	/**
	 * Restores the saved input handlers, puts the cursor at the end of the name and requests
	 * focus; losing focus later, including after Done, ends the edit through finishEditing.
	 */
	public void startEditing()
	{
		editing = true;
		nameEditor.setFocusable(true);
		nameEditor.setFocusableInTouchMode(true);
		nameEditor.setMovementMethod(savedMovementMethod);
		nameEditor.setKeyListener(savedKeyListener);
		Editable editable = nameEditor.getText();
		if (editable != null)
			nameEditor.setSelection(editable.toString().length());
		nameEditor.setImeOptions(EditorInfo.IME_ACTION_DONE);
		nameEditor.setSingleLine(false);
		nameEditor.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		nameEditor.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (hasFocus)
				{
					nameEditor.setImeOptions(EditorInfo.IME_ACTION_DONE);
				}
				else
				{
					finishEditing();
				}
			}
		});
		nameEditor.requestFocus();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int childLeft = getPaddingLeft();
		int childTop = getPaddingTop();

		// Stacked layout: the thumbnail at the top-left padding corner and the name directly below
		// it.
		if (layoutType == 0)
		{
			// Place thumbnailView at the top.
			thumbnailView.layout(childLeft, childTop, childLeft + thumbnailView.getMeasuredWidth(), childTop + thumbnailView.getMeasuredHeight());
			childTop += thumbnailView.getMeasuredHeight();

			// Place nameEditor below it.
			nameEditor.layout(childLeft, childTop, childLeft + nameEditor.getMeasuredWidth(), childTop + nameEditor.getMeasuredHeight());
		}
		else
		{
			// Thumbnail and name side by side, each centred vertically.
			int max = Math.max(thumbnailView.getMeasuredHeight(), nameEditor.getMeasuredHeight());
			childTop += (int) (0.5f * (max - thumbnailView.getMeasuredHeight()));
			thumbnailView.layout(childLeft, childTop, childLeft + thumbnailView.getMeasuredWidth(), childTop + thumbnailView.getMeasuredHeight());
			// The gap between thumbnail and name is twice the right padding.
			childLeft += thumbnailView.getMeasuredWidth() + 2 * getPaddingRight();
			childTop = getPaddingTop();
			childTop += (int) (0.5f * (max - nameEditor.getMeasuredHeight()));
			nameEditor.layout(childLeft, childTop, childLeft + nameEditor.getMeasuredWidth(), childTop + nameEditor.getMeasuredHeight());
		}
	}

	/**
	 * Children are measured before the tile, because getDesiredWidth and getDesiredHeight read
	 * their measured sizes. In layout 0 both children get width size minus horizontal padding, and
	 * the thumbnail also gets height size minus vertical padding.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (layoutType == 0)
		{
			// Derive desiredWidth from the children:
			// Measure children using tentative dimension.
			nameEditor.measure(
					View.MeasureSpec.makeMeasureSpec(size - getPaddingLeft() - getPaddingRight(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
			);
			thumbnailView.measure(
					View.MeasureSpec.makeMeasureSpec(size - getPaddingLeft() - getPaddingRight(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(size - getPaddingTop() - getPaddingBottom(), View.MeasureSpec.EXACTLY)
			);
			int desiredWidth = getDesiredWidth() + getPaddingLeft() + getPaddingRight();
			int desiredHeight = getDesiredHeight() + getPaddingTop() + getPaddingBottom();
			setMeasuredDimension(resolveMeasuredSize(widthMeasureSpec, desiredWidth), resolveMeasuredSize(heightMeasureSpec, desiredHeight));
		}
		else
		{
			thumbnailView.measure(
					View.MeasureSpec.makeMeasureSpec(size - getPaddingLeft() - getPaddingRight(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(size - getPaddingTop() - getPaddingBottom(), View.MeasureSpec.EXACTLY)
			);
			// The width comes from the parent spec; when that spec is UNSPECIFIED,
			// BaseColorActivity.savedViewWidth is used instead. With 1080 wide, size 200 and right
			// padding 10, the name gets 1080 − 200 − 20 = 860.
			int measuredWidth = resolveMeasuredSize(widthMeasureSpec, BaseColorActivity.savedViewWidth);
			int desiredNameWidth = measuredWidth - size - 2 * getPaddingRight();
			nameEditor.measure(
					View.MeasureSpec.makeMeasureSpec(desiredNameWidth, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
			);
			int desiredHeight = getDesiredHeight() + getPaddingTop() + getPaddingBottom();
			setMeasuredDimension(measuredWidth, resolveMeasuredSize(heightMeasureSpec, desiredHeight));
		}
	}

	/**
	 * Bounds are strict, so a touch exactly on an edge counts as outside and can start a drag or
	 * selection.
	 */
	public boolean isInside(float x, float y)
	{
		return x > 0 && x < getWidth() && y > 0 && y < getHeight();
	}

	float downX;
	float downY;
	long downTime;
	public boolean directory;
	/**
	 * Touches held for 750 ms or longer become long clicks on release, or selections if the finger
	 * leaves the tile.
	 */
	final long longPressDelay = 750;
	boolean dragging = false;
	boolean selecting = false;
	/**
	 * Only plays click feedback when the delay passes; the long click itself is performed on
	 * ACTION_UP.
	 */
	Runnable longPressRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			FeedbackUtils.playClick();
		}
	};
	boolean moved = false;
	/**
	 * Every event is consumed by returning true, so this view receives the whole gesture, from
	 * ACTION_DOWN through ACTION_UP or ACTION_CANCEL.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				moved = false;
				downX = x;
				downY = y;
				downTime = System.currentTimeMillis();
				postDelayed(longPressRunnable, longPressDelay);
				setPressed(true);
				break;
			case MotionEvent.ACTION_CANCEL:
				removeCallbacks(longPressRunnable);
				dragging = false;
				selecting = false;
				setPressed(false);
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging)
				{
					if (dragListener != null)
						dragListener.onDragMoved(x + getX(), y + ((View) getParent()).getY());
				}
				else if (selecting)
				{
					if (selectingListener != null)
						selectingListener.onSelectMoved(x + getX(), y + ((View) getParent()).getY());
				}
				else
				{
					// The first move more than 200 ms after the press stops the parent from
					// intercepting. Later moves, or earlier ones that leave the tile, reach the
					// branch below: leaving at 300 ms starts a drag, and leaving at 900 ms starts
					// a selection.
					if (!moved && (System.currentTimeMillis() - downTime) > 200)
					{
						moved = true;
						requestDisallowInterceptTouchEvent(true);
					}
					else if (!isInside(x, y))
					{
						requestDisallowInterceptTouchEvent(true);
						if ((System.currentTimeMillis() - downTime) < longPressDelay)
						{
							removeCallbacks(longPressRunnable);
							dragging = true;
							if (dragListener != null)
								dragListener.onDragStarted(x + getX() - (0.5f * getWidth()), y + ((View) getParent()).getY() - (0.5f * getHeight()));
						}
						else
						{
							selecting = true;
							if (selectingListener != null)
								selectingListener.onSelectStarted(getX() + (0.5f * getWidth()), ((View) getParent()).getY() + (0.5f * getHeight()));
						}
					}
				}
				break;
			// Ends a drag or selection if one is running; otherwise a press still set gives a
			// click under 750 ms and a long click after it. A press already cleared by
			// setMySelected or ACTION_CANCEL performs neither.
			case MotionEvent.ACTION_UP:
				removeCallbacks(longPressRunnable);
				if (dragging)
				{
					if (dragListener != null)
						dragListener.onDragEnded(x + getX(), y + ((View) getParent()).getY());
					dragging = false;
					selecting = false;
				}
				else if (selecting)
				{
					selecting = false;
					if (selectingListener != null)
						selectingListener.onSelectEnded(x + getX(), y + ((View) getParent()).getY());
				}
				else if (isPressed())
				{
					if ((System.currentTimeMillis() - downTime) < longPressDelay)
					{
						performClick();
					}
					else
					{
						performLongClick();
					}
					setPressed(false);
					dragging = false;
					selecting = false;
				}
				else
				{
					setPressed(false);
					dragging = false;
					selecting = false;
				}
				break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// Drawn before the children, so the highlight sits behind the thumbnail and name.
		if (selected)
			canvas.drawRect(0, 0, getWidth(), getHeight(), highlightPaint);
		super.dispatchDraw(canvas);
	}

}
