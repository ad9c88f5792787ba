package zaltara.percentagecalculator;

import BrareRo.FileItemView;
import BrareRo.FileList;

import ZendaTix.LayeredImageView;
import ZendaTix.MyEditText;
import ZendaTix.MyScrollView;
import ZendaTix.SimpleImageView;

import SettingsPackage.Settings;
import SettingsPackage.SettingsItem;

import UtilitiesPackage.Popup;

import android.animation.LayoutTransition;
import android.animation.TimeAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import dialog.ConfirmDialog;
import dialog.IconChoiceDialog;
import dialog.ProgressDialog;

import app.document.DocumentEntry;
import document.EntryComparator;
import app.document.ThumbnailView;

import util.DrawableLoader;

import shape.CircleShape;
import shape.RoundRectShape2;
import shape.ShadowDrawable;
import shape.TintedRippleDrawable;

import app.ui.AppSettings;
import app.ui.HintBox;
import app.ui.LanguageManager;
import app.ui.ThemeColors;
import app.ui.ToastView;

import util.CancelableThread;
import util.FeedbackUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;

/**
 * Lets the user browse folders and choose a file to open or a name to save under. Items can also
 * be cut, copied, pasted, renamed and deleted in the list. The result carries the chosen file's
 * URI and the folder path leading to it.
 */
public class FileSelectActivity extends AdActivity implements SettingsItem.OnItemClickListener, HintBox.HintBoxListener {
    /**
     * Lists one folder on a worker thread and hands the finished item views to the UI thread in
     * one batch. reloadFolder sets the inherited stopped flag before starting the next loader. A
     * replaced folder's items therefore never reach the list: they are dropped here, or cleared by
     * reloadFolder if they were already shown.
     */
    public class FolderLoader extends CancelableThread {
        DocumentEntry folder;
        int scrollY;
        boolean firstPass = true;
        long startTime;

        /**
         * Loads a folder worth of items into the list.
         *
         * @param  folder  The folder to load.
         * @param  scrollY The scroll position to restore once loaded.
         */
        public FolderLoader(DocumentEntry folder, int scrollY) {
            super();

            this.folder = folder;
            this.scrollY = scrollY;
        }

        /**
         * Gets the folder's files, and loads them one by one.
         */
        @Override
        public void run() {
            // The timer starts before listChildren, so the 250 ms threshold includes the listing
            // time. The message appears only once a child is reached after 250 ms, so an empty
            // folder never shows it.
            startTime = System.currentTimeMillis();

            /* List children on background thread to avoid locking up the UI thread */
            ArrayList<DocumentEntry> children = folder.listChildren();

            /* Loop over all child documents */
            final ArrayList<FileItemView> fileList = new ArrayList<>();

            // Every child becomes a FileItemView here, and none is shown until the whole folder is
            // done.
            for (DocumentEntry child : children) {
                /* Stop on cancel */
                if (stopped)
                    return;

                /* If this is the first pass */
                if (firstPass) {
                    /* And we reached the 250ms threshold */
                    if (System.currentTimeMillis() - startTime > 250) {
                        // Cleared so the message is posted to the UI thread once, not once for
                        // every remaining child.
                        firstPass = false;

                        /* Show the "loading" message */
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                /* Show loading message */
                                outerActivity().fileList.setShowMessage(true);
                            }
                        });
                    }
                }

                /* Add item to the list, don't show until list is completed */
                fileList.add(new FileItemView(outerActivity(), child));
            }

            /* No updates after the loading was stopped */
            if (stopped)
                return;

            /* Run operations on main thread */
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /* Hide loading message */
                    outerActivity().fileList.setShowMessage(false);
                }
            });

            /* Wait to proceed until not editing */
            synchronized (outerActivity().editLock) {
                while (outerActivity().editingItem != null) {
                    /* Wait until notified */
                    try {
                        // This blocks the loader, not the UI thread, while a rename is in
                        // progress, so the list isn't rebuilt under the item being edited.
                        // onNameChanged clears editingItem and then calls notifyAll under the
                        // lock, so a rename that ends after the check here still wakes this
                        // wait. The while loop re-reads it after every wake-up or interrupt.
                        outerActivity().editLock.wait();

                    } catch (InterruptedException e) { }
                }
            }

            /* Show all */
            outerActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /* Stop on cancel */
                    if (stopped)
                        return;

                    /* In case one of the folder items is selected */
                    for (FileItemView itemView : fileList) {
                        // Each loaded view is compared by URI with every selected entry. Null
                        // entries and entries without a URI are skipped.
                        for (int c = 0; c < outerActivity().selectedEntries.size(); c++) {
                            if (outerActivity().selectedEntries.get(c) != null &&
                                outerActivity().selectedEntries.get(c).getUri() != null) {

                                boolean matches = outerActivity().selectedEntries.get(c).getUri().equals(itemView.fileItem.getUri());

                                /* If the item was selected, update selectedEntries since the DocumentEntry may have changed */
                                if (matches) {
                                    // The paste later works on selectedEntries, so the selection
                                    // is repointed at the freshly listed entry object for the same
                                    // URI.
                                    outerActivity().selectedEntries.set(c, itemView.fileItem);
                                }

                                /* In case a document in the selection is also on the pending paste path */
                                if (outerActivity().pendingFolder != null) {
                                    // pendingFolder is non-null only while a cut waits to be
                                    // pasted. A fresh entry with the same URI replaces it the same
                                    // way.
                                    if (outerActivity().pendingFolder.getUri().equals(itemView.fileItem.getUri())) {
                                        outerActivity().pendingFolder = itemView.fileItem;
                                    }

                                    /* Mark cut if in source folder */
                                    if (matches) {
                                        // Cut marks appear only while a cut is pending. A copy
                                        // selection, with pendingFolder null, shows none.
                                        itemView.setShowCut(true);
                                    }
                                }
                            }
                        }
                    }

                    /* Add loaded items to the list */
                    outerActivity().itemViews.addAll(fileList);

                    /* Add loaded items to FileList's item buffer */
                    outerActivity().fileList.addItems(fileList);

                    /* Show items and sort them */
                    outerActivity().refreshList();

                    outerActivity().fileList.prepareRows();

                    /* When the layout completes let the folder scroll to the saved position */
                    outerActivity().fileList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        /**
                         * Called when the layout changes.
                         */
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            /* Remove the listener */
                            outerActivity().fileList.removeOnLayoutChangeListener(this);

                            /* Scroll to position */
                            outerActivity().scrollView.setScrollY(scrollY);
                        }
                    });

                    /* If layout settled */
                    if (outerActivity().layoutReady) {
                        /* If the folder options hint is on and there is an item, show it at the first item */
                        if (outerActivity().appSettings.showFolderOptionsHint && !outerActivity().itemViews.isEmpty()) {
                            /* Get the first view */
                            final ThumbnailView thumbnailView = outerActivity().itemViews.get(0).thumbnailView;

                            /* Post display hint */
                            thumbnailView.post(new Runnable() {
                                @Override
                                public void run() {
                                    /* Get screen position */
                                    int[] xy = new int[2];
                                    // This runs inside post, after the thumbnail has been laid
                                    // out, so its window position and size are real values.
                                    thumbnailView.getLocationInWindow(xy);

                                    /* Create a hint box */
                                    HintBox hintBox = new HintBox(outerActivity());
                                    hintBox.setHintBoxListener(outerActivity());
                                    // Hint id 1 comes back through onOptionSelected, which turns
                                    // this hint off and then offers the new folder hint. The hint
                                    // is anchored at the thumbnail's centre in window coordinates.
                                    hintBox.show(outerActivity().languageManager.getString(R.string.folder_options_hint),
                                            1, xy[0] + thumbnailView.getWidth() * 0.5f,
                                            xy[1] + thumbnailView.getHeight() * 0.5f);
                                }
                            });
                        }
                    }
                }
            });
        }

        /**
         * Returns the enclosing activity. The loader thread and its Runnables both use it.
         */
        final FileSelectActivity outerActivity() {
            return FileSelectActivity.this;
        }
    }

    /* Intent send parameters */
    public int actionType;
    public FileList fileList;
    public int xmlFileType;

    /* Parent folders of the current folder */
    Stack<DocumentEntry> folderStack = new Stack<>();
    public DrawerLayout drawerLayout;
    HorizontalScrollView breadcrumbScroll;
    FolderLoader folderLoader;
    public Toolbar toolbar;
    public TextView confirmButton;
    public TextView sortLabel;
    ImageButton navButton;
    public DocumentEntry currentFolder;
    LinearLayout bottomBar;
    public MyEditText nameEditText;
    LinearLayout breadcrumbs;
    public int crumbColor;
    public int currentCrumbColor;
    MyScrollView scrollView;
    public SimpleImageView ascendingButton;
    ViewGroup drawerPanel;
    public LayeredImageView upButton;
    public LayeredImageView createFolderButton;
    public LayeredImageView pasteButton;
    /**
     * The item whose name is being edited, or null. While it is set, dispatchTouchEvent limits
     * touches to the list and FolderLoader waits on editLock before showing its results.
     */
    FileItemView editingItem = null;
    ArrayList<FileItemView> itemViews = new ArrayList<>();
    LanguageManager languageManager;
    ThemeColors themeColors;
    public Settings settingsPanel;
    public AppSettings appSettings;
    public LinearLayout rootLayout;
    /**
     * Entries chosen for cut or copy. deleteItem and renames drop entries that lie inside a
     * changed item. FolderLoader swaps in fresh objects for the same URI.
     */
    ArrayList<DocumentEntry> selectedEntries = new ArrayList<>();
    Drawable listIcon;
    Drawable gridIcon;
    Drawable ascendingIcon;
    Drawable descendingIcon;
    TimeAnimator breadcrumbAnimator;
    public SimpleImageView extraButton;
    String fileExtension;
    /**
     * Source folder of a pending cut; null makes a paste copy instead of move. handlePaste clears
     * it on every paste.
     */
    DocumentEntry pendingFolder = null;
    public SimpleImageView layoutTypeButton;
    /**
     * Monitor for editingItem changes: FolderLoader waits on it and onNameChanged notifies it.
     */
    final Object editLock = new Object();
    volatile boolean interactive = true;
    /**
     * Set by the progress dialog's Cancel button. copyEntry polls it before each child and before
     * each 16384-byte chunk. startFileMove resets it before every operation.
     */
    volatile boolean cancelled;
    volatile boolean moveStopped;
    boolean unusedFlag;
    boolean clearSelectionAfterAction;
    float drawerOffset = 0;
    final int stateNone = 0;
    final int stateLoading = 1;
    final int stateMoving = 2;
    final int stateSaving = 3;
    final int stateDone = 4;

    /**
     * When the settings button is pressed bring up the menu.
     *
     * @param  v The view pressed.
     */
    public void settingsPress(View v) {
        /* Play feedback */
        FeedbackUtils.playClick();

        /* Open settings panel */
        drawerLayout.openDrawer(drawerPanel);
    }

    /**
     * Inflates and initializes the file select layout.
     *
     * @param  savedInstanceState The last saved state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Setup */
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // beginRename swaps this for a locked orientation while a name is edited, then restores
        // whatever was requested before.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);

        rootLayout = findViewById(R.id.rootLayout);

        /* Make room for the bars */
        rootLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                /* Get layout parameters */
                DrawerLayout.LayoutParams layoutParams = ((DrawerLayout.LayoutParams)v.getLayoutParams());

                /* Change margins to match system insets */
                layoutParams.topMargin = insets.getSystemWindowInsetTop();
                layoutParams.bottomMargin = insets.getSystemWindowInsetBottom();

                // The margins take the system bar sizes. The insets are returned unconsumed so
                // children still receive them.
                return insets;
            }
        });

        toolbar = findViewById(R.id.toolbar);
        // A navigation icon must be set for the toolbar to create its navigation ImageButton. The
        // loop below finds that button by comparing its drawable by identity with
        // getNavigationIcon().
        toolbar.setNavigationIcon(R.drawable.empty_document);

        /* Set button as settings button */
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsPress(view);
            }
        });

        /* Find the navigation button */
        int count = toolbar.getChildCount();
        for (int c = 0; c < count; c++) {
            final View child = toolbar.getChildAt(c);

            if (child instanceof ImageButton) {
                ImageButton button = (ImageButton)child;

                if (button.getDrawable() == toolbar.getNavigationIcon()) {
                    navButton = button;
                }
            }
        }

        navButton.setId(View.generateViewId());
        // Click feedback comes from FeedbackUtils.playClick() in settingsPress, so the system click
        // sound is turned off.
        navButton.setSoundEffectsEnabled(false);

        /* Disable group default on Android 8.0 */
        if (Build.VERSION.SDK_INT >= 26) {
            // setKeyboardNavigationCluster exists only from API 26 (Android 8.0), hence the
            // version check.
            toolbar.setKeyboardNavigationCluster(false);
        }

        // Otherwise a ViewGroup on a touchscreen device can refuse focus for itself and its
        // children, which keyboard navigation of the toolbar needs.
        toolbar.setTouchscreenBlocksFocus(false);

        /* Create and load settings */
        appSettings = AppSettings.getInstance();

        /* Interactive */
        interactive = true;

        /* Load colors */
        themeColors = ThemeColors.getInstance();
        themeColors.loadFileSelectColorResources(this);
        themeColors.loadFileSelectPreferences(appSettings.getPreferences(this), this);

        /* Keep the keyboard hidden and resize for it */
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        /* Set current folder */
        currentFolder = selectedFolder;

        /* Get items */
        settingsPanel = findViewById(R.id.menuView);
        settingsPanel.setup(this);

        drawerLayout = findViewById(R.id.drawerLayout);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                /* Focus on the first menu item */
                if (!drawerLayout.isInTouchMode()) {
                    findViewById(R.id.languageItem).requestFocus();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                if (drawerView.getId() == R.id.drawerPanel) {
                    /* Restore settings positions */
                    settingsPanel.resetItems();
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                if (drawerView.getId() == R.id.drawerPanel) {
                    /* Notify when the panel starts opening or is fully closed */
                    if (slideOffset > 0) {
                        // resumeBanner runs only on the step from fully closed (0) to an
                        // opening offset, not on every slide frame.
                        if (drawerOffset == 0) {
                            resumeBanner();
                        }
                    } else {
                        // pauseBanner runs on every slide event that reports offset 0, so it can fire
                        // more than once per close.
                        pauseBanner();
                    }

                    // Remembers the offset so the next event can tell a fresh opening from a
                    // continued slide.
                    drawerOffset = slideOffset;
                }
            }
        });

        drawerPanel = findViewById(R.id.drawerPanel);

        /* Handle the navigation bar */
        drawerPanel.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // Installing a listener replaces the panel's own inset handling. The insets pass
                // on untouched and no padding is applied here.
                return insets;
            }
        });

        /* Create language manager */
        languageManager = LanguageManager.getInstance();
        languageManager.applyLocale(this, appSettings.languageCode);

        /* Load icons */
        ascendingIcon = DrawableLoader.getDrawable(this, R.drawable.descending);
        // The names cross over: ascendingIcon holds the "descending" drawable and descendingIcon
        // the "ascending" one. listIcon and gridIcon are crossed the same way. refreshList,
        // refreshControls and the layout button rely on this pairing.
        descendingIcon = DrawableLoader.getDrawable(this, R.drawable.ascending);
        listIcon = DrawableLoader.getDrawable(this, R.drawable.grid);
        gridIcon = DrawableLoader.getDrawable(this, R.drawable.list);

        /* Sort type button */
        sortLabel = findViewById(R.id.sortLabel);
        float cornerRadius = getResources().getDimension(R.dimen.textRadius);
        ShadowDrawable drawable = new ShadowDrawable(new RoundRectShape2(0, cornerRadius));

        float shadowOffset = getResources().getDimensionPixelSize(R.dimen.shadowOffset);
        // Shrinks the label's shadow shape top and bottom by 80% of the shadow offset. A 10 px
        // offset takes 8 px off each of those edges and leaves left and right untouched.
        float squishAmount = shadowOffset * 0.80f;
        drawable.setInsets(0, squishAmount, 0, squishAmount);

        /* Apply ripple */
        Drawable mask = new TintedRippleDrawable(ResourcesCompat.getColor(getResources(),
                                                                          R.color.button_mask,
                                                                          null),
                                                 drawable);

        sortLabel.setBackground(mask);

        sortLabel.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                /* Play feedback */
                FeedbackUtils.playClick();

                /* Create icon menu */
                final IconChoiceDialog sortMenu = new IconChoiceDialog(FileSelectActivity.this, currentFolder.getOrderType());

                /* Setup appearance and behavior */
                sortMenu.setListener(new IconChoiceDialog.SelectionListener() {
                    /**
                     * Called when an option is selected.
                     *
                     * @param option The selected option.
                     */
                    @Override
                    public void onSelect(int option) {
                        // The order is stored on the folder itself, so each folder keeps its own
                        // sort. refreshList then re-sorts the list and updates the label.
                        currentFolder.setOrderType(option);
                        refreshList();
                    }
                });

                sortMenu.setDimBehind(true);
                sortMenu.setCancelOnTouchOutside(true);

                /* Position at the sort label */
                int[] xy = new int[2];
                sortLabel.getLocationInWindow(xy);

                sortMenu.setAnchorX(xy[0] + sortLabel.getWidth() * 0.5f);
                sortMenu.setAnchorY(xy[1] + sortLabel.getHeight() * 0.5f);
                // The label can move while the menu is open, so the origin is recomputed from the
                // label's current window position on each update.
                sortMenu.setPositionListener(new Popup.PositionListener() {
                    @Override
                    public void onUpdatePosition() {
                        int[] xy = new int[2];
                        sortLabel.getLocationInWindow(xy);

                        sortMenu.setAnchorX(xy[0] + sortLabel.getWidth() * 0.5f);
                        sortMenu.setAnchorY(xy[1] + sortLabel.getHeight() * 0.5f);
                    }
                });

                /* Activate popup */
                sortMenu.show();
            }
        });

        ascendingButton = findViewById(R.id.ascendingButton);

        /* Shadow style drawable */
        drawable = new ShadowDrawable(new CircleShape(0));

        // The circular buttons use half the offset on all four sides: a 10 px offset gives 5 px
        // per side.
        squishAmount = shadowOffset * 0.5f;
        drawable.setInsets(squishAmount, squishAmount, squishAmount, squishAmount);

        /* Apply ripple */
        mask = new TintedRippleDrawable(ResourcesCompat.getColor(getResources(), R.color.button_mask, null), drawable);

        ascendingButton.setBackground(mask);

        extraButton = findViewById(R.id.folderOptionsButton);

        ascendingButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                /* Play feedback */
                FeedbackUtils.playClick();

                /* Toggle ascending / descending */
                currentFolder.toggleAscending();
                refreshList();
            }
        });

        layoutTypeButton = findViewById(R.id.layoutTypeButton);

        /* Ripple effect */
        mask = new TintedRippleDrawable(ResourcesCompat.getColor(getResources(), R.color.button_mask, null), drawable);

        layoutTypeButton.setBackground(mask);

        layoutTypeButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                /* Play feedback */
                FeedbackUtils.playClick();

                /* Toggle list / grid view */
                currentFolder.toggleLayout();

                /* Change the drawable */
                int layout = currentFolder.getLayoutType();

                // Layout type 0 shows listIcon and any other type gridIcon, matching refreshList
                // and refreshControls.
                if (layout == 0) {
                    layoutTypeButton.setDrawable(listIcon);

                } else {
                    layoutTypeButton.setDrawable(gridIcon);
                }

                // Same order as onConfigurationChanged: touchRows before the change, then
                // setLayoutType, then prepareRows for the new layout.
                fileList.touchRows();

                fileList.setLayoutType(layout);

                fileList.prepareRows();
            }
        });

        /* Set page breadcrumb color */
        crumbColor = ResourcesCompat.getColor(getResources(), R.color.white70, null);
        currentCrumbColor = Color.BLUE;

        /* Get action type */
        actionType = getIntent().getIntExtra("type", 0);

        // actionType, read just above, picks the mode. 0, also the default when the extra is
        // missing, saves; 1 opens. Other values leave the confirm button without text or action.
        xmlFileType = getIntent().getIntExtra("xmlFileType", 0);

        fileExtension = getIntent().getStringExtra("fileExtension");

        // confirmSave, commitNameEdit and the rename check compare it against lower-cased names.
        // The extension must therefore be lower case and include the dot, like the ".xml" default.
        if (fileExtension == null)
            fileExtension = ".xml";

        /* Breadcrumb stuff */
        breadcrumbScroll = findViewById(R.id.breadcrumbScrollView);
        breadcrumbScroll.setSmoothScrollingEnabled(true);
        breadcrumbs = findViewById(R.id.breadcrumbs);

        /* Handle the scroll case, put the scroll in the document entry */
        scrollView = findViewById(R.id.scrollLayout);
        scrollView.setVerticalScrollListener(new MyScrollView.VerticalScrollListener() {
            /**
             * Called when the scroll position changes.
             *
             * @param scrollY The new scroll position.
             */
            @Override
            public void onVerticalScroll(int scrollY) {
                // The folder's count field holds its scroll position. reloadFolder reads it back
                // and FolderLoader restores it after loading.
                currentFolder.count = scrollY;
            }
        });

        LayoutTransition layoutTransition = breadcrumbs.getLayoutTransition();
        // fullScroll(FOCUS_RIGHT) repeats on every frame while a breadcrumb transition runs, so
        // the newest crumb stays in view as the strip changes width. The transition listener below
        // starts and ends it.
        breadcrumbAnimator = new TimeAnimator();
        breadcrumbAnimator.setTimeListener(new TimeAnimator.TimeListener() {
            /**
             * Called as the animation proceeds to each new state.
             *
             * @param animation The animator that is running.
             * @param totalTime The total time that the animator has been running, across
             *                  multiple start()/end() calls.
             * @param deltaTime The time passed between this animation frame and the last.
             */
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                breadcrumbScroll.fullScroll(View.FOCUS_RIGHT);
            }
        });

        /* Scroll to last breadcrumb */
        layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener() {
            /**
             * This event is sent to listeners when the change* methods are called, which
             * happens as a result of items being added to or removed from the container.
             *
             * @param transition The LayoutTransition object sending the event.
             * @param container  The container whose layout change prompted this event.
             * @param view       The View being added or removed. In the case of disappearing views,
             *                   the view may have already been removed from the container.
             * @param transitionType The type of transition that was passed into the change* call.
             *                       This parameter will take on one of the following four values:
             *                       APPEARING, DISAPPEARING, CHANGE_APPEARING, CHANGE_DISAPPEARING.
             * @see LayoutTransition#addTransitionListener(LayoutTransition.TransitionListener)
             */
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view,
                                        int transitionType) {
                breadcrumbScroll.fullScroll(View.FOCUS_RIGHT);
                breadcrumbAnimator.start();
            }

            /**
             * This event is sent to listeners when the change* methods are called, which
             * happens as a result of items being added to or removed from the container.
             *
             * @param transition     The LayoutTransition object sending the event.
             * @param container      The container whose layout change prompted this event.
             * @param view           The View being added or removed.
             * @param transitionType The type of transition that was passed into the change* call.
             *                       This parameter will take on one of the following four values:
             *                       APPEARING, DISAPPEARING, CHANGE_APPEARING, CHANGE_DISAPPEARING.
             * @see LayoutTransition#addTransitionListener(LayoutTransition.TransitionListener)
             */
            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view,
                                      int transitionType) {
                breadcrumbScroll.fullScroll(View.FOCUS_RIGHT);
                breadcrumbAnimator.end();
            }
        });

        // The root crumb. Navigation keeps the crumb count one more than folderStack's size: each
        // push adds a crumb and each pop removes one.
        addCrumb("/" + currentFolder.getDisplayName());

        /* Add the name text box */
        bottomBar = findViewById(R.id.bottomBar);
        nameEditText = findViewById(R.id.nameEditText);

        nameEditText.setOpenKeyboardOnFocus(false);
        nameEditText.setBackgroundColor(Color.TRANSPARENT);
        nameEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        nameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        nameEditText.setSingleLine(true);
        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            /**
             * Called when an action is being performed.
             *
             * @param v        The view that was clicked.
             * @param actionId Identifier of the action.  This will be either the
             *                 identifier you supplied, or {@link EditorInfo#IME_NULL
             *                 EditorInfo.IME_NULL} if being called due to the enter key
             *                 being pressed.
             * @param event    If triggered by an enter key, this is the event;
             *                 otherwise, this is null.
             * @return Return true if you have consumed the action, else false.
             */
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME Done action is consumed only while interactive; otherwise it is returned
                // unhandled.
                if (interactive) {
                    /* Execute commands */
                    switch (actionType) {
                        case 0:
                            /* Save the file */
                            confirmSave();
                            break;

                        case 1:
                            /* Open the existing file */
                            commitNameEdit();
                            break;
                    }

                    return true;

                } else {
                    return false;
                }
            }
        });

        /* Put the cursor in the name text box */
        nameEditText.requestFocus();

        confirmButton = findViewById(R.id.confirmButton);

        /* Set appropriate text */
        switch (actionType) {
            case 0:
                confirmButton.setText(LanguageManager.getInstance().getString(R.string.save));
                break;

            case 1:
                confirmButton.setText(LanguageManager.getInstance().getString(R.string.open));
                break;

            default:
                break;
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                if (interactive) {
                    /* Play feedback */
                    FeedbackUtils.playClick();

                    /* Open or save file */
                    switch (actionType) {
                        case 0:
                            /* Save the file */
                            confirmSave();
                            break;

                        case 1:
                            /* Open the existing file */
                            commitNameEdit();
                            break;

                        default:
                            break;
                    }
                }
            }
        });

        /* Create the list */
        fileList = findViewById(R.id.itemLayout);

        fileList.setFileListListener(new FileListListener(this));

        /* Set the add folder button */
        createFolderButton = findViewById(R.id.addFolderButton);

        createFolderButton.addLayer(DrawableLoader.getDrawable(this, R.drawable.circle_shadow), themeColors.folderColor);
        createFolderButton.addLayer(DrawableLoader.getDrawable(this, R.drawable.create_folder_icon), Color.WHITE);

        createFolderButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                /* Play feedback */
                FeedbackUtils.playClick();

                // createDirectory may return null, and then nothing else happens. The new item
                // goes into itemViews and gets its listeners, but it is sorted only when
                // onNameChanged calls refreshList after the rename.
                if (interactive) {
                    /* Create new folder, this renders a file item with cursor */
                    final DocumentEntry folder = currentFolder.createDirectory(nextFolderName());

                    /* A new folder was created */
                    if (folder != null) {
                        /* Notify view */
                        final FileItemView itemView = new FileItemView(FileSelectActivity.this, folder);

                        itemViews.add(itemView);
                        fileList.addItem(itemView);

                        /* Put blinking cursor in view */
                        beginRename(itemView);
                    }
                }
            }
        });

        /* Set the back button */
        upButton = findViewById(R.id.upButton);

        upButton.addLayer(DrawableLoader.getDrawable(this, R.drawable.circle_shadow), themeColors.folderColor);
        upButton.addLayer(DrawableLoader.getDrawable(this, R.drawable.up_icon), Color.WHITE);

        upButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                /* Play feedback */
                FeedbackUtils.playClick();

                /* Change to previous folder */
                if (interactive && !folderStack.isEmpty()) {
                    /* Change current folder */
                    currentFolder = folderStack.pop();

                    /* If at bottom hide the up button */
                    if (folderStack.isEmpty()) {
                        // The up button stays usable only while there is a parent folder to return
                        // to.
                        setUpButtonVisible(false);
                    }

                    // The pop and the crumb removal go together to keep one crumb per folder
                    // level.
                    removeLastCrumb();

                    reloadFolder();
                }
            }
        });

        /* Set the paste button */
        pasteButton = findViewById(R.id.pasteButton);

        pasteButton.addLayer(DrawableLoader.getDrawable(this, R.drawable.circle_shadow), themeColors.folderColor);
        pasteButton.addLayer(DrawableLoader.getDrawable(this, R.drawable.paste_icon), Color.WHITE);

        pasteButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                /* Play feedback */
                FeedbackUtils.playClick();

                if (interactive) {
                    /* Move file contents into this folder */
                    handlePaste(selectedEntries, pendingFolder, currentFolder);
                }
            }
        });

        /* Disable the paste button */
        setPasteEnabled(false);

        /* Restore all folders, the first entry is the file, the rest are its parent folders */
        String[] startFolders = getIntent().getStringArrayExtra("startFolders");

        // Same order finishWithResult writes: index 0 is the file, index 1 the deepest folder, and
        // the last index the folder just below the start folder. For the path R/A/B with file f
        // the array is [f, B, A]. The loop opens A, then B, leaving the crumbs /R, /A, /B.
        if (startFolders != null && startFolders.length > 0) {
            boolean error = false;

            try {
                /* Open the folders from the top down */
                for (int index = startFolders.length - 1; index > 0; index--) {
                    String folderUri = startFolders[index];

                    DocumentEntry entry = DocumentEntry.open(currentFolder,
                                                             FileSelectActivity.this,
                                                             Uri.parse(folderUri));

                    /* If the entry exists */
                    if (entry != null && entry.exists()) {
                        /* Put in stack and set active folder */
                        folderStack.push(currentFolder);
                        addCrumb("/" + entry.getDisplayName());
                        currentFolder = entry;

                    } else {
                        // The first folder that can't be opened stops the restore. Folders opened
                        // so far stay on the stack and the name box stays empty. An exception
                        // anywhere here has the same effect, since it is swallowed.
                        error = true;
                        break;
                    }
                }

                /* If successful */
                if (!error) {
                    /* Open the latest file/folder */
                    DocumentEntry entry = DocumentEntry.open(currentFolder,
                                                             FileSelectActivity.this,
                                                             Uri.parse(startFolders[0]));

                    /* If the entry exists */
                    if (entry != null && entry.exists()) {
                        /* Use display name for output */
                        String fileName = entry.getDisplayName();

                        // The name is filled in only if the file itself still opens. The cursor
                        // goes to its end so typing appends.
                        if (fileName != null) {
                            /* Put in text edit as default */
                            nameEditText.setText(fileName);

                            /* Put the cursor at the end of the name */
                            nameEditText.setSelection(fileName.length());
                        }
                    }
                }

            } catch (Exception e) { }
        }

        /* If no folders where found, disable up folder button */
        setUpButtonVisible(!folderStack.isEmpty());

        /* Set up titles and label text */
        languageManager.setupFileSelectTitles(this);
        languageManager.setupFileSelectLabels(this);

        themeColors.applyFileSelectTheme(this);

        // Starts the first background listing. currentFolder, fileList and the control buttons
        // must all be set by now.
        reloadFolder();

        /* Add a layout listener */
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new FileSelectLayoutListener(this));
    }

    /**
     * Handles what happens when a cut/paste operation is invoked.
     *
     * @param  source Where we're copying from.
     */
    public void handlePaste(final ArrayList<DocumentEntry> source, DocumentEntry sourceFolder, DocumentEntry destinationFolder) {
        /* If we have the input and output folders */
        if (source != null && !source.isEmpty() && destinationFolder != null) {
            // A move or copy starts only with a non-empty selection and a destination. Either way,
            // the pending cut and the cut marks are cleared at once, before the background task
            // ends.
            startFileMove(source, sourceFolder, destinationFolder);
        }

        /* Done */
        if (pendingFolder != null) {
            pendingFolder = null;

            /* Grey out the paste button */
            setPasteEnabled(false);
        }

        /* Unmark source folder */
        updateCutMarks(false);
    }

    /**
     * Starts moving or copying the files on a background thread, tracking progress with a dialog.
     *
     * @param  source Where we're copying from.
     */
    public void startFileMove(final ArrayList<DocumentEntry> source, final DocumentEntry sourceFolder, final DocumentEntry destinationFolder) {
        // Reset before the thread starts, so a cancel left over from an earlier operation can't
        // stop this one.
        cancelled = false;
        moveStopped = false;

        /* Build the operation */
        final int titleId = (sourceFolder == null) ? R.string.file_copy : R.string.file_move;

        final ProgressDialog progressDialog = new ProgressDialog(FileSelectActivity.this, "", titleId);

        // sourceFolder decides the operation: null is a copy (title file_copy), anything else a
        // move (file_move).
        final Thread moveThread = new Thread(new FileMoveTask(FileSelectActivity.this, source, progressDialog, titleId, destinationFolder, sourceFolder));

        progressDialog.setPositionListener(new Popup.PositionListener() {
            @Override
            public void onUpdatePosition() {
                progressDialog.setAnchorX(BaseColorActivity.savedLeftInset + BaseColorActivity.savedViewWidth * 0.5f);
                progressDialog.setAnchorY(BaseColorActivity.savedTopInset + BaseColorActivity.savedViewHeight * 0.5f);
            }
        });

        progressDialog.setCancelListener(new ProgressDialog.CancelListener() {
            /**
             * Called when the cancel button is pressed.
             */
            @Override
            public void onCancel() {
                cancelled = true;
            }
        });

        progressDialog.setDimBehind(true);
        // Touches outside can't dismiss the dialog. Only the Cancel button, which sets cancelled,
        // stops the operation.
        progressDialog.setCancelOnTouchOutside(false);
        progressDialog.setAnchorX(BaseColorActivity.savedLeftInset + BaseColorActivity.savedViewWidth * 0.5f);
        progressDialog.setAnchorY(BaseColorActivity.savedTopInset + BaseColorActivity.savedViewHeight * 0.5f);
        progressDialog.show();

        moveThread.start();
    }

    /**
     * Called when a file move/copy operation ends to add the new entries to the view.
     *
     * @param  createdChild    The file object that was created for the new entry.
     * @param  originalChild   The original file, deleted when sourceRoot is not null and its URI
     *                         is not createdChild's.
     * @param  sourceRoot      Source folder of a move, null for a copy.
     * @param  destinationRoot Destination folder.
     * @param  force           Doesn't check the filtering condition.
     */
    public void onEntryChanged(DocumentEntry createdChild, DocumentEntry originalChild, DocumentEntry sourceRoot, DocumentEntry destinationRoot, boolean force) {
        // A missing created entry only clears the cut marks. A move deletes the original only
        // after its copy was found to exist.
        if (createdChild != null && createdChild.exists()) {
            /* Add the item if the destination folder is displayed */
            if (destinationRoot.getUri().equals(currentFolder.getUri())) {
                // A created folder is shown only with force, while a file always is. Both appear
                // only when the destination is the folder on screen.
                if (createdChild.isFile() || force) {
                    final FileItemView itemView = new FileItemView(this, createdChild);

                    itemViews.add(itemView);
                    fileList.addItem(itemView);

                    /* Show items and sort them */
                    refreshList();
                }
            }

            /* If this is a file move remove the old file */
            if (sourceRoot != null) {
                // The original's view is removed only if the source folder is the one on screen.
                if (sourceRoot.getUri().equals(currentFolder.getUri())) {
                    FileItemView itemView = findItemView(originalChild);
                    itemView.cancelLoading();
                    itemViews.remove(itemView);
                    fileList.removeItem(itemView);
                }

                // Delete original file, unless a provider that keeps ids across a move gave the
                // moved document the original's URI.
                if (!originalChild.getUri().equals(createdChild.getUri()))
                    originalChild.delete();

                /* Remove pending folder and grey out paste button */
                pendingFolder = null;
                setPasteEnabled(false);
            }
        }

        /* Remove cut marks */
        updateCutMarks(false);
    }

    /**
     * Compares the last path segments of two URIs.
     *
     * @param  firstEntry  URI of the first DocumentEntry
     * @param  secondEntry URI of the second DocumentEntry
     * @return 0 if either path is empty, 1 if the second path is a
     * prefix of the first one, 2 otherwise.
     */
    public int commonPrefixLevel(Uri firstEntry, Uri secondEntry) {
        // Only the last path segment of each URI is compared. getPathSegments decodes it, so
        // encoded slashes ("%2F") inside it become separators for the split. For example,
        // "docs/a/b.xml" against "docs/a" gives 1, the reverse gives 2, and equal paths give 1.
        String[] prefix = firstEntry.getPathSegments().toArray(new String[0]);
        String[] path = secondEntry.getPathSegments().toArray(new String[0]);

        /* Get folder names */
        String[] prefixList = prefix[prefix.length - 1].split("/");
        String[] pathList = path[path.length - 1].split("/");

        // split drops trailing empty strings, so the length is 0 only when the segment is nothing
        // but slashes. An empty segment yields [""], of length 1.
        if (prefixList.length == 0 || pathList.length == 0) {
            return 0;
        }

        /* A longer path can't be a prefix */
        if (prefixList.length < pathList.length) {
            return 2;
        }

        // Each element of the second path must equal the element at the same position in the
        // first. Elements compare whole, so "docs/ab" against "docs/a" gives 2.
        for (int c = 0; c < pathList.length; c++) {
            /* If the path doesn't have the same prefix list */
            if (!(pathList[c].equals(prefixList[c]))) {
                return 2;
            }
        }

        /* Every part of the path matched */
        return 1;
    }

    /**
     * Deletes the item's entry and removes it from the list.
     *
     * @param  itemView The item to delete.
     */
    public void deleteItem(final FileItemView itemView) {
        /* Unselect the entry and everything inside it */
        for (int c = 0; c < selectedEntries.size(); c++) {
            // A level below 2 means the selected entry is the deleted item or lies inside it, so
            // it can't be pasted any more.
            if (selectedEntries.get(c) != null &&
                commonPrefixLevel(selectedEntries.get(c).getUri(), itemView.fileItem.getUri()) < 2) {
                selectedEntries.remove(selectedEntries.get(c));
                // Steps back after a removal so the element that moved into slot c is checked too.
                c--;
            }
        }

        /* Nothing left to paste */
        if (selectedEntries.size() == 0) {
            // An emptied selection also ends a pending cut.
            pendingFolder = null;

            /* Grey out the paste button */
            setPasteEnabled(false);
        }

        /* Delete off the UI thread */
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The delete runs on its own thread and its result is not checked. The view is
                // removed immediately below.
                itemView.fileItem.delete();
            }
        }).start();

        // Stops the view's own loading before it leaves itemViews and the FileList.
        itemView.cancelLoading();
        itemViews.remove(itemView);
        fileList.removeItem(itemView);
    }

    /**
     * Gets the item view of the given entry.
     *
     * @param  entry The entry to find.
     * @return The entry's item view, null if not found.
     */
    public FileItemView findItemView(DocumentEntry entry) {
        // Linear search by URI over the loaded views. Returns null when the entry isn't in the
        // current folder's list.
        Uri uri = entry.getUri();

        /* Find the entry */
        for (FileItemView itemView: itemViews) {
            if (itemView.fileItem.getUri().equals(uri)) {
                return itemView;
            }
        }

        return null;
    }

    /**
     * Lets touches outside the name being edited pass only within the list.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While a name is being edited, touches outside scrollView are swallowed: false is
        // returned without dispatching. Inside it, touchOutsideEditor tells the FileList whether
        // the touch missed the name view being edited. Touches on the edges count as inside.
        FileItemView editing = editingItem;
        boolean outside = false;

        if (editing != null) {
            float x = event.getX();
            float y = event.getY();

            int[] xy = new int[2];
            scrollView.getLocationInWindow(xy);

            int left = xy[0];

            /* Only touches inside the list get through while editing */
            if (!(x < left) && !(x > left + scrollView.getWidth())) {
                int top = xy[1];

                if (!(y < top) && !(y > top + scrollView.getHeight())) {
                    editingItem.nameEditor.getLocationInWindow(xy);

                    int nameLeft = xy[0];

                    /* Check if the touch is outside the name view */
                    if (!(x < nameLeft) && !(x > nameLeft + editingItem.nameEditor.getWidth())) {
                        int nameTop = xy[1];

                        if (y < nameTop || y > nameTop + editingItem.nameEditor.getHeight()) {
                            outside = true;
                        }

                    } else {
                        outside = true;
                    }

                    fileList.touchOutsideEditor = outside;

                    return super.dispatchTouchEvent(event);
                }
            }

            return false;
        }

        // Reset so a stale flag doesn't carry into normal touches once an edit ends.
        fileList.touchOutsideEditor = false;

        return super.dispatchTouchEvent(event);
    }

    /**
     * Copies child into destinationRoot, recursing into folders. Only the top-level folder can get
     * an item view; its children are copied with addToView false. A file copy that throws, or any
     * copy that a cancel cut short, returns null.
     */
    public DocumentEntry copyEntry(final DocumentEntry destinationRoot, final DocumentEntry child, final boolean addToView, final ProgressDialog progressDialog) {
        /* Show in progress dialog */
        progressDialog.setMessage(child.getDisplayName());

        /* Create File/Folder */
        DocumentEntry copy = null;

        if (child.isDirectory()) {
            /* Create entry */
            final DocumentEntry directoryEntry = destinationRoot.createDirectory(child.getDisplayName());

            /* Add folder to list view */
            if (addToView) {
                // The view is built through runOnUiThread, so this method can be called from the
                // move thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /* Create item view */
                        FileItemView itemView = new FileItemView(FileSelectActivity.this, directoryEntry);
                        itemViews.add(itemView);

                        fileList.addItem(itemView);

                        /* Display the changes */
                        refreshList();
                    }
                });
            }

            /* Copy the folder's children */
            ArrayList<DocumentEntry> children = child.listChildren();

            // cancelled is checked before each child. A child already started stops at its own
            // next check.
            for (DocumentEntry newChild : children) {
                if (cancelled)
                    break;

                copyEntry(directoryEntry, newChild, false, progressDialog);
            }

            copy = directoryEntry;

        } else {
            /* Create a new entry */
            DocumentEntry fileEntry = destinationRoot.createFile(child.getMimeType(), child.getDisplayName());

            /* Use buffered streams to improve File IO */
            try (InputStream inputStream = getContentResolver().openInputStream(child.getUri());
                 BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 16384)) {
                /* Create/Empty file */
                try (OutputStream outputStream = getContentResolver().openOutputStream(fileEntry.getUri(), "wt");
                     BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream, 16384)) {
                    /* Get file contents as fast as possible */
                    int readSize;
                    // The output was opened with "wt", so an existing file is truncated before
                    // writing. Data moves in 16384-byte chunks, and cancelled is checked before
                    // each read.
                    byte[] buffer = new byte[16384];

                    while (!cancelled && (readSize = bufferedInputStream.read(buffer)) != -1) {
                        bufferedOutputStream.write(buffer, 0, readSize);

                        // Reports the bytes of each chunk. A 40000-byte file read in full buffers
                        // reports 16384, 16384 and 7232.
                        progressDialog.updateProgress(readSize);
                    }
                }

            } catch (Exception e) {
                /* Copy failed */
                return null;
            }

            copy = fileEntry;
        }

        // A copy cut short by a cancel is removed and not reported, so a move keeps its original.
        if (cancelled && copy != null) {
            copy.delete();
            return null;
        }

        if (copy != null) {
            return copy;
        }

        return null;
    }

    /**
     * Exact, case-sensitive match on the full display name, among loaded items only. An item not
     * yet loaded isn't found.
     */
    public DocumentEntry findEntryByName(String name) {

        /* Check for name */
        for (FileItemView itemView: itemViews) {
            if (itemView.displayName.equals(name)) {
                return itemView.fileItem;
            }
        }

        return null;
    }

    /**
     * Gets a folder name not used by any folder in the list.
     *
     * @return The new folder name.
     */
    public String nextFolderName() {
        // With the new_folder string "X" this tries "X", then "X 2", "X 3" and so on until
        // folderNameExists returns false.
        String name = getString(R.string.new_folder);
        String prefix = name + " ";
        int number = 2;

        /* Append a number until the name is free */
        while (folderNameExists(name)) {
            name = prefix + number;
            number++;
        }

        return name;
    }

    /**
     * Checks if a folder in the list has the given name.
     *
     * @param  name The name to check.
     * @return True if a folder has the name.
     */
    public boolean folderNameExists(String name) {
        for (FileItemView itemView: itemViews) {
            /* Only folders count; itemViews keeps the provider's order */
            if (!itemView.directory) {
                continue;
            }

            if (itemView.baseName.equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The result's "folders" extra lists the file's URI first, then currentFolder and each parent,
     * excluding the start folder at the bottom of folderStack. This is the same order onCreate
     * reads from "startFolders". Popping empties folderStack and changes currentFolder, so nothing
     * may use them after this call; finish() follows.
     */
    public void finishWithResult(DocumentEntry documentEntry) {
        /* Stop tracking layout updates */
        layoutTrackingEnabled = false;

        /* Set selection of current folder */
        Intent data = new Intent();
        data.setData(documentEntry.getUri());

        /* Add all folder up to this folder */
        ArrayList<String> folders = new ArrayList<>();

        /* Add file */
        folders.add(documentEntry.getUri().toString());

        /* Add all folders */
        while (!folderStack.isEmpty()) {
            // For stack [R, A] with current folder B and file f this gives [f, B, A]. R is popped
            // last and never added.
            folders.add(currentFolder.getUri().toString());

            currentFolder = folderStack.pop();
        }

        /* Store as string array */
        data.putExtra("folders", folders.toArray(new String[0]));

        setResult(RESULT_OK, data);

        finish();
    }

    /**
     * Runs when the user presses the confirm button in save mode.
     */
    public void confirmSave() {
        /* Sanity check */
        if (nameEditText.getText() != null && !nameEditText.getText().toString().trim().isEmpty()) {
            /* Get the file name from the text edit */
            String selectedText = nameEditText.getText().toString();
            // Blank or whitespace-only text is rejected; any other text is used untrimmed.
            String fileName;

            /* If an extension is missing, add the default one */
            if (!selectedText.toLowerCase(Locale.ENGLISH).endsWith(fileExtension)) {
                // The extension check ignores case. With the ".xml" default, "Report.XML" stays as
                // it is, "report" becomes "report.xml" and "report.txt" becomes "report.txt.xml".
                fileName = selectedText + fileExtension;

            } else {
                fileName = selectedText;
            }

            /* Check if the file exists */
            final DocumentEntry existingEntry = findEntryByName(fileName);

            // findEntryByName matches display names exactly, so "report.XML" does not count as an
            // existing "report.xml".
            if (existingEntry == null) {
                /* Create new entry */
                String fileMimeType = mimeTypeFor(fileExtension);

                final DocumentEntry documentEntry = currentFolder.createFile(fileMimeType, fileName);

                // If createFile returns null the activity stays open and shows no message.
                if (documentEntry != null) {
                    finishWithResult(documentEntry);
                }

            } else {
                /* Prompt for overwrite */
                final ConfirmDialog overwriteDialog = new ConfirmDialog(this, R.string.overwrite_file, 0);

                // The dismiss listener is cleared first so the dismiss doesn't refocus
                // nameEditText while the activity finishes.
                overwriteDialog.setListener(new ConfirmDialog.ResultListener() {
                    @Override
                    public void onResult(boolean confirmed, int result) {
                        if (confirmed) {
                            /* Don't refocus the text box */
                            overwriteDialog.setDismissListener(null);

                            /* Override this file */
                            finishWithResult(existingEntry);
                        }
                    }
                });

                overwriteDialog.setDimBehind(true);
                overwriteDialog.setCancelOnTouchOutside(true);

                /* Position dialog at confirm button */
                int[] offset = new int[2];
                confirmButton.getLocationInWindow(offset);

                // Measured before the origin is set. The origin is the confirm button's centre.
                overwriteDialog.measure();
                overwriteDialog.setAnchorX(offset[0] + confirmButton.getWidth() * 0.5f);
                overwriteDialog.setAnchorY(offset[1] + confirmButton.getHeight() * 0.5f);

                overwriteDialog.setReturnFocus(true);

                /* Keep the dialog at the confirm button */
                overwriteDialog.setPositionListener(new Popup.PositionListener() {
                    @Override
                    public void onUpdatePosition() {
                        int[] offset = new int[2];
                        confirmButton.getLocationInWindow(offset);

                        overwriteDialog.setAnchorX(offset[0] + confirmButton.getWidth() * 0.5f);
                        overwriteDialog.setAnchorY(offset[1] + confirmButton.getHeight() * 0.5f);
                    }
                });

                /* Refocus to text box when overwrite exits */
                overwriteDialog.setDismissListener(new Popup.DismissListener() {
                    @Override
                    public void onDismiss() {
                        nameEditText.requestFocus();
                    }
                });

                /* Show */
                overwriteDialog.show();
            }

        } else {
            /* Show name is invalid message */
            ToastView toastView = new ToastView(this, LanguageManager.getInstance().getString(R.string.invalid_name));

            toastView.setDisplayTime(1000);

            toastView.setToastListener(new ToastView.ToastListener() {
                /**
                 * Called when the toast closes.
                 */
                @Override
                public void onDismissed() {
                    nameEditText.requestFocus();
                }
            });

            toastView.show();
        }
    }

    /**
     * Runs when the user confirms the name in open mode, the file must exist.
     */
    public void commitNameEdit() {
        /* Sanity check */
        if (nameEditText.getText() != null && !nameEditText.getText().toString().trim().isEmpty()) {
            /* Get the file name from the text edit */
            String selectedText = nameEditText.getText().toString();

            /* Extension start */
            int index = selectedText.lastIndexOf('.');

            /* Validate file name */
            if (index >= 0 && !selectedText.substring(index).toLowerCase().equals(fileExtension)) {
                /* Show invalid format message */
                ToastView toastView = new ToastView(this,
                        LanguageManager.getInstance().getString(R.string.invalid_file_format));
                // Reached when the text after the last dot differs from fileExtension in lower
                // case. With ".xml", "data.XML" passes, while "data.txt" and "v1.2" fail.
                toastView.setDisplayTime(1000);

                toastView.setToastListener(new ToastView.ToastListener() {
                    /**
                     * Called when the toast closes.
                     */
                    @Override
                    public void onDismissed() {
                        nameEditText.requestFocus();
                    }
                });

                toastView.show();

            } else {
                /* If an extension is missing, add the default one */
                String fileName = (index < 0) ? selectedText + fileExtension : selectedText;

                /* Check if the file exists */
                DocumentEntry entry = findEntryByName(fileName);

                // fileExtension was appended only when there was no dot, so "data" becomes
                // "data.xml". The result must still match a loaded item's display name exactly.
                if (entry == null) {
                    /* Show file not found message */
                    ToastView toastView = new ToastView(this,
                            LanguageManager.getInstance().getString(R.string.file_not_found));
                    toastView.setDisplayTime(1000);

                    toastView.setToastListener(new ToastView.ToastListener() {
                        /**
                         * Called when the toast closes.
                         */
                        @Override
                        public void onDismissed() {
                            nameEditText.requestFocus();
                        }
                    });

                    toastView.show();

                } else {
                    // Open mode only returns an existing entry; nothing is created.
                    finishWithResult(entry);
                }
            }

        } else {
            /* Show file not found message */
            ToastView toastView = new ToastView(this, LanguageManager.getInstance().getString(R.string.file_not_found));
            toastView.setDisplayTime(1000);

            toastView.setToastListener(new ToastView.ToastListener() {
                /**
                 * Called when the toast closes.
                 */
                @Override
                public void onDismissed() {
                    nameEditText.requestFocus();
                }
            });

            toastView.show();
        }
    }

    /**
     * Clears the list and starts loading the current folder.
     */
    public void reloadFolder() {
        /* Clear selection */
        fileList.clearSelection();

        /* Stop previous loading thread */
        CancelableThread loader = folderLoader;

        // Stops the old loader before its items can be shown. It checks the flag between children
        // and again on the UI thread before adding items.
        if (loader != null) {
            loader.stopped = true;
        }

        // Cancels per-item loading for the old folder's views before they are dropped.
        for (FileItemView itemView : itemViews) {
            itemView.cancelLoading();
        }

        // Read before anything is cleared. FolderLoader restores it after the new items are laid
        // out.
        int scrollY = currentFolder.count;

        /* Clear previous items from the list */
        itemViews.clear();
        fileList.clearItems();
        fileList.touchRows();

        // Applies the new folder's layout type and column count before its items arrive.
        refreshControls();

        /* Scan new folder */
        folderLoader = new FolderLoader(currentFolder, scrollY);
        // A new loader is created for every reload; a finished or stopped one is never reused.
        folderLoader.start();
    }

    /**
     * Refreshes the view with the current item list, or sorts them if new items were added.
     */
    public void refreshList() {
        /* Set title based on sort type */
        updateTitle();

        /* Sort for display */
        boolean ascending = currentFolder.isAscending();
        int layoutType = currentFolder.getLayoutType();

        if (ascending) {
            ascendingButton.setDrawable(ascendingIcon);
        } else {
            ascendingButton.setDrawable(descendingIcon);
        }

        if (layoutType == 0) {
            layoutTypeButton.setDrawable(listIcon);
        } else {
            layoutTypeButton.setDrawable(gridIcon);
        }

        /* Figure out how many columns to draw in grid view */
        int columns;

        // The count for the current orientation is only shown in the settings item here.
        // refreshControls and onConfigurationChanged also apply it to the list.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columns = currentFolder.getPortraitColumns();

        } else {
            columns = currentFolder.getLandscapeColumns();
        }

        /* Sort and update list */
        EntryComparator entryComparator = new EntryComparator(currentFolder.getOrderType(), ascending);

        // A new comparator is built from the folder's order type and direction each time. Changes
        // from the sort menu and the ascending button take effect this way.
        fileList.sortItems(entryComparator);

        /* Set grid settings */
        settingsPanel.findItem(R.id.itemsPerRowCount).setValueNumber(columns);
    }

    /**
     * Starts editing the name of a list item.
     *
     * @param itemView The item name to edit in the list.
     */
    public void beginRename(final FileItemView itemView) {
        /* Disable rotation until the edit operation ends */
        final int currentOrientation = getRequestedOrientation();
        // Locks rotation so a configuration change doesn't interrupt the edit. The orientation
        // saved just above is restored at the end of onNameChanged.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        /* Put the edit cursor in the text */
        editingItem = itemView;
        itemView.setFileListElementListener(new FileItemView.FileListElementListener() {
            /**
             * Called when the rename finishes.
             *
             * @param fileName The new name entered.
             */
            @Override
            public void onNameChanged(String fileName) {
                String extension = null;

                // Cleared before notifyAll, so a waiting FolderLoader sees null when it wakes and
                // carries on.
                editingItem = null;

                synchronized (editLock) {
                    editLock.notifyAll();
                }

                /* Put focus on main panel text cursor */
                nameEditText.requestFocus();

                /* An empty name is invalid */
                if (fileName.isEmpty()) {
                    // An empty name changes nothing on disk. The displayed name is reset from the
                    // entry further down.
                    ToastView toast = new ToastView(FileSelectActivity.this,
                                                    LanguageManager.getInstance().getString(R.string.invalid_name));

                    /* Display invalid name */
                    toast.setDisplayTime(1000);

                    /* When the toast closes return focus to text panel */
                    toast.setToastListener(new ToastView.ToastListener() {
                        /**
                         * Called when the toast closes.
                         */
                        @Override
                        public void onDismissed() {
                            nameEditText.requestFocus();
                        }
                    });

                    toast.show();

                } else {
                    /* Force append extension if missing */
                    if (!itemView.directory && !fileName.toLowerCase(Locale.ENGLISH).endsWith(itemView.extension.toLowerCase(Locale.ENGLISH))) {
                        // A file gets its old extension back if the new name lacks it, ignoring
                        // case. With extension ".xml", "notes" becomes "notes.xml" and "notes.XML"
                        // stays as it is. Folder names are never changed here.
                        fileName += itemView.extension;
                    }

                    /* Only rename if the name changed */
                    if (!itemView.displayName.equals(fileName)) {
                        /* The renamed entry gets a new URI, so drop selected entries
                        inside it that aren't the entry itself */
                        for (int c = 0; c < selectedEntries.size(); c++) {
                            if (selectedEntries.get(c) != null) {
                                // Entries inside the renamed item are dropped because their URIs
                                // change with the rename. The renamed entry itself stays selected.
                                if ((commonPrefixLevel(selectedEntries.get(c).getUri(), itemView.fileItem.getUri()) < 2) &&
                                    !(selectedEntries.get(c).getUri()).equals(itemView.fileItem.getUri())) {
                                    selectedEntries.remove(selectedEntries.get(c));
                                    c--;
                                }
                            }
                        }

                        /* Nothing left to paste */
                        if (selectedEntries.size() == 0) {
                            pendingFolder = null;

                            /* Grey out the paste button */
                            setPasteEnabled(false);
                        }

                        /* Rename the file */
                        if (!itemView.fileItem.rename(fileName)) {
                            /* If the rename failed display a message */
                            ToastView toast = new ToastView(FileSelectActivity.this, R.string.invalid_name);

                            /* Display invalid name */
                            toast.setDisplayTime(1000);

                            /* When the toast closes return focus to text panel */
                            toast.setToastListener(new ToastView.ToastListener() {
                                /**
                                 * Called when the toast closes.
                                 */
                                @Override
                                public void onDismissed() {
                                    nameEditText.requestFocus();
                                }
                            });

                            toast.show();
                        }
                    }
                }

                /* Reset item value */
                String displayName = itemView.fileItem.getDisplayName();

                // The shown name is always rebuilt from the entry, whether the rename succeeded,
                // failed or was skipped. A null display name shows as empty.
                if (displayName == null)
                    displayName = "";

                /* Extract extension separately */
                if (!itemView.directory) {
                    int index = displayName.lastIndexOf('.');

                    if (index >= 0) {
                        // The name splits at the last dot: "notes.v2.xml" shows "notes.v2" with
                        // extension ".xml". A file without a dot gets an empty extension, and a
                        // folder gets null.
                        extension = displayName.substring(index);
                        displayName = displayName.substring(0, index);

                    } else {
                        extension = "";
                    }
                }

                itemView.setFileName(displayName, extension);

                /* If the item no longer exists */
                if (!itemView.fileItem.exists()) {
                    /* Remove from the list */
                    itemViews.remove(itemView);
                    fileList.removeItem(itemView);

                } else {
                    /* Sort the names */
                    refreshList();
                }

                /* Restore rotation mode */
                setRequestedOrientation(currentOrientation);
            }
        });

        /* Start editing the name */
        itemView.startEditing();
    }

    /**
     * Sets the color to the selected button in the breadcrumbs, and
     * resets any previous buttons.
     */
    public void highlightLastCrumb() {
        ((TextView)breadcrumbs.getChildAt(breadcrumbs.getChildCount() - 1)).setTextColor(currentCrumbColor);

        // Needs at least one crumb. The last gets currentCrumbColor and all earlier ones
        // crumbColor.
        for (int c = 0; c < breadcrumbs.getChildCount() - 1; c++) {
            ((TextView)breadcrumbs.getChildAt(c)).setTextColor(crumbColor);
        }
    }

    /**
     * Adds a crumb that moves up to its folder when clicked.
     *
     * @param  label The text to show for the crumb.
     */
    public void addCrumb(String label) {
        /* Create a new text view */
        final TextView contentText = new TextView(this);
        int childHeight = getResources().getDimensionPixelSize(R.dimen.breadcrumbHeight);
        LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, childHeight);
        contentText.setGravity(Gravity.CENTER_VERTICAL);
        contentText.setLayoutParams(params);
        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled again.
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                          getResources().getDimensionPixelSize(R.dimen.breadcrumbSize));
        contentText.setText(label);
        contentText.setTextColor(currentCrumbColor);

        /* Add it to the crumb view */
        if (breadcrumbs.getChildCount() > 0) {
            ((TextView)breadcrumbs.getChildAt(breadcrumbs.getChildCount() - 1)).setTextColor(crumbColor);
        }

        // The new crumb becomes the last one in currentCrumbColor; the former last crumb was
        // dimmed above.
        breadcrumbs.addView(contentText);

        /* Clicking the breadcrumb will remove the tree path */
        contentText.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                /* Play feedback */
                FeedbackUtils.playClick();

                if (interactive) {
                    /* Number of folders to move up */
                    int indexJump = breadcrumbs.getChildCount() - 1 - breadcrumbs.indexOfChild(v);

                    // indexJump counts the crumbs after the clicked one, so clicking the last
                    // crumb gives 0 and does nothing. With the crumbs /R, /A, /B, clicking /R
                    // gives 2. The loop pops once and drops /B, the pop below makes R current, and
                    // removeLastCrumb drops /A.
                    if (indexJump > 0) {
                        /* Move that many folders up */
                        for (int c = 0; c < indexJump - 1; c++) {
                            folderStack.pop();
                            breadcrumbs.removeViewAt(breadcrumbs.getChildCount() - 1);
                        }

                        /* Change current folder */
                        currentFolder = folderStack.pop();

                        /* If at bottom hide the up button */
                        if (folderStack.isEmpty()) {
                            setUpButtonVisible(false);
                        }

                        /* Remove last crumb */
                        removeLastCrumb();

                        reloadFolder();
                    }
                }
            }
        });
    }

    /**
     * Removes the last crumb from the tree navigator and highlights the next crumb.
     */
    public void removeLastCrumb() {
        // Needs at least two crumbs, since the new last one is highlighted afterwards.
        breadcrumbs.removeViewAt(breadcrumbs.getChildCount() - 1);

        /* Highlight the new last item */
        ((TextView)breadcrumbs.getChildAt(breadcrumbs.getChildCount() - 1)).setTextColor(currentCrumbColor);
    }

    /**
     * Shows the current sort type on the sort label.
     */
    public void updateTitle() {
        /* Update title */
        int sortType = currentFolder.getOrderType();

        // Order types 1, 2 and 3 have their own labels. Any other value, 0 included, shows the
        // name sort label.
        switch (sortType) {
            case 1:
                sortLabel.setText(languageManager.getString(R.string.sort_none));
                break;

            case 2:
                sortLabel.setText(languageManager.getString(R.string.sort_files));
                break;

            case 3:
                sortLabel.setText(languageManager.getString(R.string.sort_folders));
                break;

            default:
                sortLabel.setText(languageManager.getString(R.string.sort_name));
                break;
        }
    }

    /**
     * Updates the sort and layout controls for the current folder.
     */
    public void refreshControls() {
        /* Update title */
        updateTitle();

        /* Get grid settings */
        boolean ascending = currentFolder.isAscending();
        int layoutType = currentFolder.getLayoutType();

        if (ascending) {
            ascendingButton.setDrawable(ascendingIcon);

        } else {
            ascendingButton.setDrawable(descendingIcon);
        }

        /* Change drawable */
        if (layoutType == 0) {
            layoutTypeButton.setDrawable(listIcon);

        } else {
            layoutTypeButton.setDrawable(gridIcon);
        }

        /* Figure out how many columns to draw in grid view */
        int columns;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columns = currentFolder.getPortraitColumns();

        } else {
            columns = currentFolder.getLandscapeColumns();
        }

        /* Update list view */
        fileList.setLayoutType(layoutType);
        // Unlike refreshList, this sets the list's layout and columns but doesn't sort.
        // reloadFolder calls it while the list is empty.
        fileList.setChildPerRow(columns);

        /* Set grid settings */
        settingsPanel.findItem(R.id.itemsPerRowCount).setValueNumber(columns);
    }

    /**
     * Closes the settings panel, clears the selection or moves up a folder before leaving.
     */
    @Override
    public void onBackPressed() {
        // Handled first; when this branch runs, nothing else in the back handling happens.
        if (drawerLayout.isDrawerOpen(drawerPanel)) {
            drawerLayout.closeDrawer(drawerPanel);
            return;
        }

        // While not interactive, the back press is ignored entirely.
        if (interactive) {
            /* Clear the selection first */
            View selectionView = fileList.iconBar;

            // After the drawer, a back press first clears a visible selection, then goes up a
            // folder, and only then leaves.
            if (selectionView != null && selectionView.getVisibility() != View.GONE) {
                fileList.clearSelection();
                return;
            }

            /* Move up a folder */
            if (!folderStack.isEmpty()) {
                currentFolder = folderStack.pop();

                if (folderStack.isEmpty()) {
                    setUpButtonVisible(false);
                }

                removeLastCrumb();

                reloadFolder();
                return;
            }

            // Leaving is held back while the breadcrumb animator runs.
            if (!breadcrumbAnimator.isRunning()) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Adjusts the file list to fit the new layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        /* Call base class */
        super.onConfigurationChanged(newConfig);

        /* Reset the IME to the name text box */
        InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        // restartInput rebinds the input method to nameEditText after the configuration change.
        if (imm != null) {
            imm.restartInput(nameEditText);
        }

        /* Fix the layout for the new orientation */
        int columns;

        // Columns come from the folder's setting for the new orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columns = currentFolder.getPortraitColumns();
        } else {
            columns = currentFolder.getLandscapeColumns();
        }

        fileList.setChildPerRow(columns);

        /* Set grid settings */
        settingsPanel.findItem(R.id.itemsPerRowCount).setValueNumber(columns);

        fileList.touchRows();
        // prepareRows is posted rather than called, so it runs after this callback has returned.
        fileList.post(new Runnable() {
            @Override
            public void run() {
                fileList.prepareRows();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        /* Save settings and colors */
        appSettings.save(this);

        SharedPreferences.Editor editor = appSettings.edit(this);
        themeColors.saveFileSelectPreferences(editor);
        // commit writes synchronously, so settings and colours are stored before onPause returns.
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-enables user actions every time the activity returns to the foreground.
        interactive = true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with the release in onStop.
        FeedbackUtils.init(this);

        /* Hide the vibration setting without a vibrator */
        Vibrator vibrator = FeedbackUtils.vibrator;

        // The vibration option is hidden when FeedbackUtils has no vibrator or the device reports
        // none.
        if (vibrator == null || !vibrator.hasVibrator()) {
            settingsPanel.findItem(R.id.css_vibration).setVisibility(View.GONE);
        }

        // Rows are prepared again only when items exist; onStop touches them on the way out.
        if (itemViews.size() > 0) {
            fileList.prepareRows();
        }
    }

    @Override
    protected void onStop() {
        // Runs before super.onStop.
        fileList.touchRows();

        super.onStop();

        FeedbackUtils.release();
    }

    /**
     * Called when a value item is changed.
     *
     * @param  index  The item's index.
     * @param  itemId The item's id.
     * @param  value  The new value.
     */
    @Override
    public void onValueChanged(int index, int itemId, int value) {
        // The chosen count is stored for the current orientation only; the other orientation keeps
        // its own value.
        if (itemId == R.id.itemsPerRowCount) {
            /* Display columns hint if needed */
            if (appSettings.showIconSizeHint) {
                View menuItem = settingsPanel.findItem(R.id.itemsPerRowCount);

                /* Get menu item coordinates */
                int[] xy = new int[2];
                menuItem.getLocationInWindow(xy);

                HintBox hintBox = new HintBox(this);
                // Hint id 4 comes back through onOptionSelected, which turns the columns hint off.
                hintBox.setHintBoxListener(this);
                hintBox.show(languageManager.getString(R.string.columns_hint),
                             4, xy[0] + menuItem.getWidth() * 0.5f,
                             xy[1] + menuItem.getHeight() * 0.5f);
            }

            /* Set preferred column number */
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                currentFolder.setPortraitColumns(value);

            } else {
                currentFolder.setLandscapeColumns(value);
            }

            /* Change the number of columns */
            fileList.setChildPerRow(value);
        }
    }

    /**
     * Called when an item is selected.
     *
     * @param  index  The item's index.
     * @param  itemId The item's id.
     */
    @Override
    public void onMenuAction(int index, int itemId) {
        int[] xy = new int[2];
        View menuItem;

        /* Check for theme switch click */
        if (itemId == R.id.enableLightMode) {
            final ConfirmDialog confirmDialog = new ConfirmDialog(this, R.string.change_theme, 0);

            confirmDialog.setListener(new ConfirmDialog.ResultListener() {
                @Override
                public void onResult(boolean confirmed, int result) {
                    if (confirmed) {
                        /* Switch theme to light mode */
                        appSettings.lightTheme = true;

                        themeColors.loadFileSelectColorResources(FileSelectActivity.this);

                        /* Apply theme */
                        themeColors.applyFileSelectTheme(FileSelectActivity.this);
                    }
                }
            });

            confirmDialog.setDimBehind(true);
            confirmDialog.setCancelOnTouchOutside(true);
            confirmDialog.setAnchorMode(0);

            /* Position at menu item */
            menuItem = settingsPanel.findViewById(R.id.enableLightMode);
            menuItem.getLocationInWindow(xy);

            confirmDialog.measure();
            // measure() came first so the popup size is known. The popup is centred over the menu
            // item: a 300 px wide item and a 200 px popup put it 50 px in from the item's left
            // edge.
            confirmDialog.setPosition(xy[0] + (menuItem.getWidth() - confirmDialog.getPopupWidth()) * 0.5f,
                            xy[1] + (menuItem.getHeight() - confirmDialog.getPopupHeight()) * 0.5f);
            confirmDialog.setAnchorX(xy[0] + menuItem.getWidth() * 0.5f);
            confirmDialog.setAnchorY(xy[1] + menuItem.getHeight() * 0.5f);

            confirmDialog.show();
        }

        if (itemId == R.id.enableDarkMode) {
            /* Confirm theme switch */
            final ConfirmDialog confirmDialog = new ConfirmDialog(this, R.string.change_theme, 0);
            confirmDialog.setListener(new ConfirmDialog.ResultListener() {
                @Override
                public void onResult(boolean confirmed, int result) {
                    if (confirmed) {
                        /* Switch to dark theme */
                        appSettings.lightTheme = false;

                        themeColors.loadFileSelectColorResources(FileSelectActivity.this);

                        /* Apply theme */
                        themeColors.applyFileSelectTheme(FileSelectActivity.this);
                    }
                }
            });

            confirmDialog.setDimBehind(true);
            confirmDialog.setCancelOnTouchOutside(true);
            confirmDialog.setAnchorMode(0);

            /* Position at menu item */
            menuItem = settingsPanel.findViewById(R.id.enableDarkMode);
            menuItem.getLocationInWindow(xy);

            confirmDialog.measure();
            confirmDialog.setPosition(xy[0] + (menuItem.getWidth() - confirmDialog.getPopupWidth()) * 0.5f,
                            xy[1] + (menuItem.getHeight() - confirmDialog.getPopupHeight()) * 0.5f);
            confirmDialog.setAnchorX(xy[0] + menuItem.getWidth() * 0.5f);
            confirmDialog.setAnchorY(xy[1] + menuItem.getHeight() * 0.5f);

            confirmDialog.show();
        }

        // Called for every selected item, the two theme items included.
        onAdSettingClick(itemId);
    }

    /**
     * Called when the check box is changed.
     *
     * @param index     The item's index.
     * @param itemId    The item's id.
     * @param isChecked Whether the control is checked.
     */
    @Override
    public void onToggleChanged(int index, int itemId, boolean isChecked) { }

    /**
     * Called when a color is set.
     *
     * @param index  The item's index.
     * @param itemId The color item's id.
     * @param color  The new color.
     */
    @Override
    public void onColorChanged(int index, int itemId, int color) {
        // Each colour item writes one ThemeColors field and re-applies the theme, and unknown ids
        // are ignored. onPause saves the colours.
        int themeColor = color;

        /* Find which control was changed */
        if (itemId == R.id.themeColorItem) {
            themeColors.themeColor = themeColor;

            /* Apply */
            themeColors.applyFileSelectTheme(this);

        } else if (itemId == R.id.themeTextColorItem) {
            themeColors.themeTextColor = themeColor;

            /* Apply */
            themeColors.applyFileSelectTheme(this);

        } else if (itemId == R.id.backgroundColorItem) {
            themeColors.fileSelectBackgroundColor = themeColor;

            /* Apply */
            themeColors.applyFileSelectTheme(this);

        } else if (itemId == R.id.folderColorItem) {
            themeColors.folderColor = themeColor;

            /* Apply */
            themeColors.applyFileSelectTheme(this);

        } else if (itemId == R.id.folderOverlayColorItem) {
            themeColors.folderOverlayColor = themeColor;

            /* Apply */
            themeColors.applyFileSelectTheme(this);

        } else if (itemId == R.id.folderTextColorItem) {
            themeColors.folderTextColor = themeColor;

            /* Apply */
            themeColors.applyFileSelectTheme(this);

        } else if (itemId == R.id.currentFolderColorItem) {
            themeColors.currentFolderColor = themeColor;

            /* Apply */
            themeColors.applyFileSelectTheme(this);
        }
    }

    /**
     * Called when a choice is changed.
     *
     * @param index   The item's index.
     * @param itemId  The item's id.
     * @param value   Value of the selected item.
     * @param text    The selected item's text.
     */
    @Override
    public void onChoiceSelected(int index, int itemId, int value, String text) {
        if (itemId == R.id.languageItem) {
            // The code is stored before it is applied, so onPause saves the new language.
            appSettings.languageCode = value;

            /* Set language */
            languageManager.applyLocale(this, value);

            /* Set up appropriate titles */
            languageManager.setupFileSelectTitles(FileSelectActivity.this);

            /* Set up labels */
            languageManager.setupFileSelectLabels(FileSelectActivity.this);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.file_select_layout;
    }

    @Override
    protected void prepareForImport() {
        super.prepareForImport();

        /* Recreate the menu */
        settingsPanel.setup(this);

        /* Set up titles and label text */
        languageManager.setupFileSelectTitles(FileSelectActivity.this);
        languageManager.setupFileSelectLabels(FileSelectActivity.this);

        /* Get colors */
        SharedPreferences sharedPreferences = appSettings.getPreferences(this);

        themeColors.loadFileSelectPreferences(sharedPreferences, this);

        themeColors.applyFileSelectTheme(this);

        /* Remove the items that no longer exist */
        new Thread(new Runnable() {
            @Override
            public void run() {
                /* Queue deletions on UI thread */
                ArrayList<FileItemView> copy = new ArrayList<>(itemViews);

                // The existence checks run on a worker thread over a snapshot, because itemViews
                // changes on the UI thread. Each removal is posted back to the UI thread.
                for (final FileItemView itemView: copy) {
                    /* Check if the underlying entry exists */
                    if (!itemView.fileItem.exists()) {
                        /* Remove the view */
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                itemViews.remove(itemView);
                                fileList.removeItem(itemView);
                            }
                        });

                    }
                }
            }
        }).start();

        // Called once the background check has started, not after it has finished.
        onLayoutSettled();
    }

    /**
     * Enables or disables the paste button.
     *
     * @param  enable Enable the paste button.
     */
    public void setPasteEnabled(boolean enable) {
        // Acts only on a state change, so the fade and the paste hint happen once per change. The
        // button's enabled flag is the state, and a disabled button shows at 0.2 alpha.
        if (enable != pasteButton.isEnabled()) {
            if (enable) {
                /* Fade in the paste button */
                pasteButton.animate().alpha(1.0f).setDuration(200).start();

                /* Display hint for how to paste files */
                if (appSettings.showFolderPasteHint) {
                    /* Get button coordinates */
                    int[] xy = new int[2];
                    pasteButton.getLocationInWindow(xy);

                    HintBox hintBox = new HintBox(this);
                    hintBox.setHintBoxListener(this);
                    // Hint id 3 is turned off in onOptionSelected.
                    hintBox.show(languageManager.getString(R.string.folder_paste_hint),
                                 3, xy[0] + pasteButton.getWidth() * 0.5f,
                                 xy[1] + pasteButton.getHeight() * 0.5f);
                }

            } else {
                /* Fade out the paste button */
                pasteButton.animate().alpha(0.2f).setDuration(200).start();
            }

            pasteButton.setEnabled(enable);
        }
    }

    /**
     * Removes any cut marks, or adds cut marks to all items in the selectedEntries.
     *
     * @param  show Show the icon.
     */
    public void updateCutMarks(boolean show) {
        /* If there are items waiting for paste, mark them */
        if (show) {
            // Marks only the selected entries that have a view in the current list. Removing marks
            // clears every loaded view.
            for (DocumentEntry entry: selectedEntries) {
                final FileItemView itemView = findItemView(entry);

                if (itemView != null) {
                    itemView.setShowCut(true);
                }
            }

        } else {
            for (FileItemView itemView: itemViews) {
                itemView.setShowCut(false);
            }
        }
    }

    /**
     * Called when a hint box is closed.
     *
     * @param  id The id of the hint.
     */
    @Override
    public void onOptionSelected(int id) {
        // The id is the one passed to HintBox.show: 0 new folder, 1 folder options, 2 up button, 3
        // paste, 4 columns. Each case turns off its hint's flag.
        switch (id) {
            case 0:
                /* New folder hint */
                appSettings.showNewFolderHint = false;
                break;

            case 1:
                /* Folder options hint */
                appSettings.showFolderOptionsHint = false;

                /* Then show the new folder hint */
                if (appSettings.showNewFolderHint) {
                    /* Get button coordinates */
                    int[] xy = new int[2];
                    // Closing the folder options hint chains straight into the new folder hint if
                    // that one is still on.
                    createFolderButton.getLocationInWindow(xy);

                    HintBox hintBox = new HintBox(this);
                    hintBox.setHintBoxListener(this);
                    hintBox.show(languageManager.getString(R.string.new_folder_hint),
                                 0, xy[0] + createFolderButton.getWidth() * 0.5f,
                                 xy[1] + createFolderButton.getHeight() * 0.5f);
                }
                break;

            case 2:
                /* Up button hint */
                appSettings.showFolderBackHint = false;
                break;

            case 3:
                /* Paste hint */
                appSettings.showFolderPasteHint = false;
                break;

            case 4:
                /* Columns hint */
                appSettings.showIconSizeHint = false;
                break;
        }
    }

    /**
     * Enables or disables the up button.
     *
     * @param show Show the up button.
     */
    public void setUpButtonVisible(boolean show) {
        // Same pattern as setPasteEnabled: the enabled flag is the state, a disabled button shows
        // at 0.2 alpha, and hint id 2 is offered when the button is enabled.
        if (show != upButton.isEnabled()) {
            if (show) {
                upButton.animate().alpha(1.0f).setDuration(200).start();

                /* Display up button hint */
                if (appSettings.showFolderBackHint) {
                    /* Get button coordinates */
                    int[] xy = new int[2];
                    upButton.getLocationInWindow(xy);

                    HintBox hintBox = new HintBox(this);
                    hintBox.setHintBoxListener(this);
                    hintBox.show(languageManager.getString(R.string.folder_back_hint),
                                 2, xy[0] + upButton.getWidth() * 0.5f,
                                 xy[1] + upButton.getHeight() * 0.5f);
                }

            } else {
                upButton.animate().alpha(0.2f).setDuration(200).start();
            }

            upButton.setEnabled(show);
        }
    }

    /**
     * Converts the file extension to a MIME type.
     *
     * @param  fileExtension The extension to resolve, starting with a dot.
     * @return The type, octet-stream if not found.
     */
    public static String mimeTypeFor(String fileExtension) {
        /* Use a reference instead of assigning directly to the parameter */
        String extension = fileExtension;

        /* Create type map */
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

        /* Get mime type */
        String type = null;

        // Only an extension with a leading dot is looked up. ".xml" looks up "xml", while "xml"
        // without the dot falls through to octet-stream.
        if (extension.startsWith(".")) {
            extension = extension.substring(1);

            type = mimeTypeMap.getMimeTypeFromExtension(extension);
        }

        /* If not found, use default octet-stream MIME type */
        if (type == null) {
            type = "application/octet-stream";
        }

        return type;
    }

    /**
     * Collects the URIs of all files under the entry.
     *
     * @return The MIME type shared by all files, "*&#47;*" if they differ, null if
     * the folder is empty or 1000 or more URIs were collected.
     */
    public String collectMimeTypes(DocumentEntry entry, ArrayList<Uri> uriEntries) {
        String mimeType = null;

        if (entry.isDirectory()) {
            /* Get children */
            ArrayList<DocumentEntry> children = entry.listChildren();

            /* Loop over children */
            for (DocumentEntry childEntry : children) {
                String childMimeType = collectMimeTypes(childEntry, uriEntries);

                /* Stop at 1000 entries */
                if (uriEntries.size() >= 1000) {
                    // Checked after each child, so the call returns null as soon as the list
                    // reaches 1000. With 999 collected, the next file ends the walk. The URIs
                    // gathered so far stay in uriEntries.
                    return null;
                }

                if (mimeType == null) {
                    mimeType = childMimeType;

                } else if (!mimeType.equals(childMimeType)) {
                    mimeType = "*/*";
                }
            }

            return mimeType;

        } else {
            /* Add URI to the list */
            uriEntries.add(entry.getUri());

            /* Return the file's MIME type */
            return entry.getMimeType();
        }
    }
}
