package zaltara.percentagecalculator;

import UtilitiesPackage.Popup;
import UtilitiesPackage.PassAllInsetsFrameLayout;
import UtilitiesPackage.PopupWindowHolder;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import androidx.activity.result.contract.ActivityResultContracts;

import dialog.FileOptionsPanel;

import app.document.DocumentEntry;

import setup.ActivitySetup;

import app.ui.AppSettings;
import app.ui.ColorPickerPopup;
import app.ui.HintBox;
import app.ui.LanguageManager;
import app.ui.ThemeColors;
import app.ui.ToastView;

import zaltara.percentagecalculator.DimenConverter;
import util.FeedbackUtils;
import util.XmlColorDocument;

import java.io.InputStream;
import java.io.OutputStream;

//------------------------------------------------------------------------------
// BaseColorActivity is the base class for the app's activities.  It does the
// setup common to them and keeps values that are shared between them, such as
// the window insets and the position and size of the outside view.
//------------------------------------------------------------------------------
public abstract class BaseColorActivity extends AppCompatActivity implements PopupWindowHolder.PopupWindowHolderListener
{
    // Cleared when the settings have to be created from scratch.
    public static boolean startupDone = false;

    // Window insets read from the insets layout when an activity resumes.
    public static int savedLeftInset = 0;
    public static int savedTopInset = 0;
    public static int savedRightInset = 0;
    public static int savedBottomInset = 0;

    // Position and size of the outside view.
    public static int savedViewX = 0;
    public static int savedViewY = 0;
    public static int savedViewHeight = 0;
    public static int savedViewWidth = 0;

    // The remaining insets reported by the insets layout.
    public static int savedCutoutInset = 0;
    public static int savedTopLeftCornerInset = 0;
    public static int savedTopRightCornerInset = 0;
    public static int savedBottomLeftCornerInset = 0;
    public static int savedBottomRightCornerInset = 0;

    // Layout that reports the window insets.
    public PassAllInsetsFrameLayout insetsLayout;

    // Holder for the pop-up windows of this activity.
    public PopupWindowHolder popupHolder;

    //--------------------------------------------------------------------------
    // Position and size of the outside view, updated whenever it is laid out.
    //--------------------------------------------------------------------------
    public int viewX = 0;
    public int viewY = 0;
    public int viewWidth = 0;
    public int viewHeight = 0;

    // This is the color written out when a file is saved.
    public int colorValue = 0;

    public AppSettings settings;

    // Color selector waiting for the result of the save or open file picker.
    public ColorPickerPopup tempSelector;

    // This is the folder chosen for saving files.
    public DocumentEntry selectedFolder;

    public TextView helpButton;

    boolean isPaused = true;
    public boolean layoutTrackingEnabled = true;

    // set when the stored settings come from a version before 50
    boolean resizeNeeded = false;

    // set when the stored settings had no version number
    boolean sizeUnset = false;

    // set once the layout has been measured
    boolean layoutReady = false;

    public ActivityResultLauncher saveFileLauncher,openFileLauncher;
    public ActivityResultLauncher folderPickerLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView adds content, because a
        // request made after that throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        // Draw behind the system bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // These two setters exist only from API 29, so calling them on older systems would fail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            // Keep the system bars from getting a contrasting scrim.
            getWindow().setNavigationBarContrastEnforced(false);
            getWindow().setStatusBarContrastEnforced(false);
        }

        // save file launcher
        //---------------------------------------

        saveFileLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>()
                {
                    @Override
                    public void onActivityResult(ActivityResult result)
                    {
                        // These steps also run when the picker is cancelled and resultData is
                        // null, so the screen is restored on every return.
                        prepareForImport();

                        refreshAfterImport();

                        if( tempSelector != null )
                        {
                            tempSelector.applyTheme();
                        }

                        Intent resultData;
                        Uri uri;

                        resultData = result.getData();

                        if(resultData != null)
                        {
                            uri = resultData.getData();
                            // This replaces the stored folder list. If the extra is absent,
                            // getStringArrayExtra returns null and the list is cleared.
                            settings.singleColorFolders = resultData.getStringArrayExtra( "folders" );

                            // Write the current color into an XML document.  If anything
                            // fails, tell the user and delete the partly written file.

                            try (OutputStream stream = getContentResolver().openOutputStream(uri, "wt"))
                            {
                                XmlColorDocument xmlDoc = XmlColorDocument.create( "color", colorValue);
                                if( xmlDoc == null )
                                {
                                    throw new Exception("unable to create xml doc");
                                }

                                xmlDoc.write(stream);
                            }
                            catch( Exception ex )
                            {
                                ToastView errorToast = new ToastView( BaseColorActivity.this, R.string.not_saved_error );
                                errorToast.show();


                                try
                                {
                                    // don't leave the partly written file in the folder.
                                    DocumentsContract.deleteDocument(getContentResolver(), uri);
                                }
                                catch( Exception ignored )
                                {

                                }
                            }
                        }

                        // The selector is dropped on every path, including cancel and failure, so
                        // a later picker result never reaches a stale selector.
                        tempSelector = null;
                    }
                }
        );

        // open file launcher
        //---------------------------------------------------------------

        openFileLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>()
                {
                    @Override
                    public void onActivityResult(ActivityResult result)
                    {
                        prepareForImport();

                        refreshAfterImport();

                        if( tempSelector != null )
                        {
                            tempSelector.applyTheme();
                        }

                        Intent resultData;
                        Uri uri = null;

                        resultData = result.getData();

                        if(resultData != null)
                        {
                            uri = resultData.getData();
                            settings.singleColorFolders = resultData.getStringArrayExtra( "folders" );

                            // Every failure here ends in the same toast and leaves the selector's
                            // color unchanged: a missing selector, an unreadable stream, no
                            // "color" value, or text that Integer.parseInt rejects (not decimal,
                            // or outside the int range).
                            try( InputStream stream = getContentResolver().openInputStream(uri) )
                            {
                                // This check sits inside the try so that a missing selector is
                                // reported with the same open error.
                                if( tempSelector == null )
                                {
                                    throw new Exception( "no temp selector" );
                                }

                                // Load the XML file
                                XmlColorDocument xmlDoc = XmlColorDocument.parse(stream);

                                // get the color
                                String colorText =  xmlDoc.getValue("color");
                                if( colorText == null )
                                {
                                    throw new Exception( "bad xml file" );
                                }

                                // Set the color to be the temp selected color.
                                tempSelector.setColor( Integer.parseInt( colorText));
                            }
                            catch( Exception ex )
                            {
                                ToastView errorToast = new ToastView( BaseColorActivity.this, R.string.not_open_error );
                                errorToast.show();
                            }
                        }

                        // drop the selector
                        tempSelector = null;
                    }
                }
        );


        folderPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>()
                {
                    @Override
                    public void onActivityResult(ActivityResult result)
                    {
                        Intent resultData;
                        Uri uri = null;

                        resultData = result.getData();

                        if(resultData != null)
                        {
                            uri = resultData.getData();
                            int modeFlags =
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

                            // take persistable Uri Permission for future use
                            getContentResolver().takePersistableUriPermission(uri, modeFlags);
                            selectedFolder = DocumentEntry.fromTree( BaseColorActivity.this, uri );
                            settings.saveFolderUri = selectedFolder.getUri();

                            // the save folders depend on the save folder uri, so if
                            // it changes, I must null these.
                            settings.singleColorFolders = null;
                            settings.allColorsFolders = null;
                        }
                    }
                }
        );

        // A null instance means the settings have not been created yet. The densities, language
        // and theme are set up first, and then the instance is fetched again.
        settings=AppSettings.getInstance();
        if( settings == null )
        {
            // first start: set up what the settings need before creating them
            startupDone = false;
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            DimenConverter.scaledDensity = displayMetrics.scaledDensity;
            DimenConverter.density = displayMetrics.density;

            LanguageManager.init( this );
            ThemeColors.initialize();
            AppSettings.init(this);

            settings = AppSettings.getInstance();
        }

        // The layouts' views read the language and theme colours, so they are inflated once those exist.
        setContentView(getLayoutResId());
        insetsLayout = findViewById(R.id.insets_frame);
        popupHolder = findViewById(R.id.menuPopupHolder);
        popupHolder.setPopupWindowHolderListener( this );

        // Settings stored by a version before 50 need a resize.
        if( settings.versionNumber > 0 && 50 > settings.versionNumber )
        {
            resizeNeeded = true;
        }

        // A version number of 0 means none was stored.
        if( settings.versionNumber == 0 )
        {
            sizeUnset = true;
        }

        // This is stamped only after both checks have read the stored value. Afterwards the two
        // flags are the only record of what was stored.
        settings.versionNumber = 50;

        // fill in the help button's listener.

        helpButton = findViewById( R.id.help_button );
        helpButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                FeedbackUtils.playClick();
                showHelpPopup();
            }
        });

        // Track the position and size of the outside view whenever it is laid out.

        final View outsideView = findViewById( R.id.outside_view );

        outsideView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom)
            {
                // While tracking is off, both the instance and the static values keep their last
                // measurement.
                if( layoutTrackingEnabled == true )
                {
                    int[] windowLocation = new int[2];
                    int[] screenLocation = new int[2];

                    // the difference between screen and window location is the
                    // offset of the window on the screen
                    outsideView.getLocationInWindow(windowLocation);
                    outsideView.getLocationOnScreen(screenLocation);

                    // For example, a view at (10, 40) in the window and (10, 120) on the screen
                    // gives viewX 0 and viewY 80.
                    viewX = screenLocation[0] - windowLocation[0];
                    viewY = screenLocation[1] - windowLocation[1];

                    viewWidth = outsideView.getWidth();
                    viewHeight = outsideView.getHeight();


                    // The static copies let other activities read the last measured values.
                    savedViewX = viewX;
                    savedViewY = viewY;
                    savedViewWidth = viewWidth;
                    savedViewHeight = viewHeight;
                }
            }
        });

        // If the stored folder can't be opened for any reason, selectedFolder stays null.
        if( settings.saveFolderUri != null )
        {
            try
            {
                selectedFolder = DocumentEntry.open( null, this, settings.saveFolderUri);
            }
            catch( Exception ignored )
            {
                selectedFolder = null;
            }
        }

        // This runs last, after the settings, views and listeners above are in place.
        ActivitySetup.run(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        isPaused = false;

        // Each resume copies this activity's values into the statics, replacing whatever another
        // activity wrote there.
        savedLeftInset = insetsLayout.leftInset;
        savedTopInset = insetsLayout.topInset;
        savedRightInset = insetsLayout.rightInset;
        savedBottomInset = insetsLayout.bottomInset;

        savedTopLeftCornerInset = insetsLayout.topLeftCornerInset;
        savedTopRightCornerInset = insetsLayout.topRightCornerInset;
        savedBottomLeftCornerInset = insetsLayout.bottomLeftCornerInset;
        savedBottomRightCornerInset = insetsLayout.bottomRightCornerInset;
        savedCutoutInset = insetsLayout.cutoutInset;

        savedViewX = viewX;
        savedViewY = viewY;
        savedViewWidth = viewWidth;
        savedViewHeight = viewHeight;
    }

    public void onLayoutSettled()
    {

    }

    /**
     * x and y place the hint box. The picker is launched straight away only when no hint is shown.
     */
    public void requestFolderAccess( float x, float y, boolean showHint )
    {
        // show the explanatory hint box first if it hasn't been shown yet
        // or if the caller asks for it.

        if( settings.showSaveFolderSelectHint || showHint )
        {
            HintBox hintBox = new HintBox( this );

            hintBox.setMessageWidth(getResources().getDimensionPixelSize( R.dimen.anim_text_width) );
            hintBox.setIsInfoBox( true );
            hintBox.setHintBoxListener(new HintBox.HintBoxListener()
            {
                @Override
                public void onOptionSelected(int option)
                {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    folderPickerLauncher.launch( intent );
                }
            });

            hintBox.show(LanguageManager.getInstance().getString(R.string.set_save_folder), 0, x, y );
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            folderPickerLauncher.launch(intent);
        }

        // This is cleared even when only showHint brought up the box. After that, only showHint =
        // true shows it again.
        settings.showSaveFolderSelectHint = false;
    }


    //--------------------------------------------------------------------------
    // Shows the panel anchored at the centre of the help button, and keeps it
    // there when the button moves.
    //--------------------------------------------------------------------------
    public void showHelpPopup()
    {
        // anchorView and panel are used inside the listener below, so they have to stay
        // effectively final.
        View anchorView = findViewById(R.id.help_button);

        FileOptionsPanel panel = new FileOptionsPanel( BaseColorActivity.this );
        panel.setCancelOnTouchOutside(true );

        panel.setAnimated( true);

        int[] location = new int[2];
        anchorView.getLocationInWindow( location );
        // The anchor is the button's centre in window coordinates. For example, a 60x30 button at
        // (100, 40) gives (130, 55).
        float panelX = location[0] + anchorView.getWidth() * 0.5f;
        float panelY = location[1] + anchorView.getHeight() * 0.5f;

        panel.setAnchorX( panelX );
        panel.setAnchorY( panelY );
        panel.setPositionListener(new Popup.PositionListener()
        {
            @Override
            public void onUpdatePosition()
            {
                // This is recomputed on every move so the panel keeps following the button.
                int[] location = new int[2];
                anchorView.getLocationInWindow( location );
                float panelX = location[0] + anchorView.getWidth() * 0.5f;
                float panelY = location[1] + anchorView.getHeight() * 0.5f;

                panel.setAnchorX( panelX );
                panel.setAnchorY( panelY );
            }
        });
        panel.show();
    }

    //--------------------------------------------------------------------------
    // Layout resource used as this activity's content view.
    //--------------------------------------------------------------------------
    protected abstract int getLayoutResId();

    //--------------------------------------------------------------------------
    // Called first when the save or open file picker returns.
    //--------------------------------------------------------------------------
    protected abstract void prepareForImport();

    //--------------------------------------------------------------------------
    // Called after prepareForImport() when the save or open file picker returns.
    //--------------------------------------------------------------------------
    public abstract void refreshAfterImport();
}
