/*
 * Builds a floating colour picker: a SlidingPanel holding a single-colour selector and three
 * CopyPasteColors rows that copy, paste, or save and open a colour through files. Colour changes
 * from the selector and the paste row go through setColor. setColor keeps the selector, copy row
 * and file row in step and reports each change to a ColorListener. The file row opens a
 * ChoiceDialog sheet, and its choice starts a FileSelectActivity through the hosting
 * BaseColorActivity. Callers open the popup with setColorAndPosition, which applies the theme
 * before showing, so the background drawable exists before any colour change arrives.
 */
package app.ui;

import SettingsPackage.CopyPasteColors;
import SettingsPackage.SingleColorSelector;
import UtilitiesPackage.Popup;
import UtilitiesPackage.SlidingPanel;
import dialog.ChoiceDialog;
import shape.RoundRectShape2;
import shape.ShadowDrawable;
import zaltara.percentagecalculator.DimenConverter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import zaltara.percentagecalculator.BaseColorActivity;
import zaltara.percentagecalculator.FileSelectActivity;
import zaltara.percentagecalculator.R;

/**
 * The popup listens to its own file options sheet, so onChoose receives the sheet's picks.
 */
public class ColorPickerPopup implements ChoiceDialog.ChoiceListener {
    SlidingPanel dialog;
    ShadowDrawable backgroundDrawable;
    SingleColorSelector colorSelector;
    CopyPasteColors copyRow;
    CopyPasteColors pasteRow;
    CopyPasteColors fileRow;

    View view;
    Context context;
    ColorListener listener;

    /**
     * Reused buffer for the file row's window centre, x at index 0 and y at index 1. It is
     * refilled by getCenterInWindow before every use, both for anchoring the sheet and for the
     * folder-access request.
     */
    float[] anchorPosition = new float[2];
    ChoiceDialog sheet;
    /**
     * Colour of the file row when it was tapped. It is kept here because the sheet's answer
     * arrives later in onChoose, and only the save path passes it on.
     */
    int pendingColor;
    int dividerSize;
    int padding;

    public ColorPickerPopup(Context context) {
        this.context = context;

        dialog = new SlidingPanel(context);
        dialog.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        view = dialog.inflateContent(R.layout.layout_color_picker);

        dialog.setOutsideTouchable(true);
        dialog.setFullWidth(false);
        dialog.setDimBehind(true);
        dialog.setAnimated(true);
        dialog.setCancelable(true);
        dialog.setEnterDuration(200);
        dialog.setExitDuration(200);
        dialog.setFocusable(true);
        dialog.setElevated(true);
        dialog.setElevation(DimenConverter.dpToPx(5.0f));
        dialog.setCornerRadius(context.getResources().getDimension(R.dimen.min_round_corner_size));
        dialog.setClipToOutline(true);

        // Reads the listener field when each event fires, so a listener set after construction
        // still gets onShow and onDismiss. When no listener is set, the events are dropped.
        dialog.setListener(new SlidingPanel.Listener() {
            @Override
            public void onOpen() {
                if (listener != null)
                    listener.onShow();
            }

            @Override
            public void onOpened() {
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onDismiss() {
                if (listener != null)
                    listener.onDismiss();
            }
        });

        dividerSize = context.getResources().getDimensionPixelSize(R.dimen.seekbar_divider_size);

        // Options sheet for the file row; its picks come back to onChoose through
        // setListener(this).
        sheet = new ChoiceDialog(context, 0, R.string.choose_color_file_options);
        sheet.setListener(this);
        sheet.setCancelOnTouchOutside(true);
        sheet.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // The negative y offset lifts the bottom-anchored sheet by the action button's total size.
        sheet.setOffset(0.0f, -context.getResources().getDimension(R.dimen.action_button_total_size));

        padding = context.getResources().getDimensionPixelSize(R.dimen.min_dialog_padding);
        view.setPadding(padding, padding, padding, padding);

        colorSelector = view.findViewById(R.id.singleColorSelector);

        copyRow = view.findViewById(R.id.singleCopyColors);
        // Types 0, 1 and 2 tell the three rows apart; the listeners below ignore the type they are
        // given.
        copyRow.setType(0);

        pasteRow = view.findViewById(R.id.singleCopyPaste);
        pasteRow.setType(1);

        fileRow = view.findViewById(R.id.custom_file_section);
        fileRow.setType(2);

        // Picking the stored paste colour makes it the current colour, so the other rows update
        // and the listener is told.
        pasteRow.setListener(new CopyPasteColors.OnValueSelectedListener() {
            @Override
            public void onValueSelected(int type, int color) {
                setColor(color);
                colorSelector.setValueColor(color);
            }
        });

        // Copy writes the colour into the shared AppSettings paste slot and shows it in the paste
        // row at once. The current colour is left unchanged.
        copyRow.setListener(new CopyPasteColors.OnValueSelectedListener() {
            @Override
            public void onValueSelected(int type, int color) {
                AppSettings.getInstance().singleColorPaste = color;
                pasteRow.setValueColor(color);
            }
        });

        fileRow.setListener(new CopyPasteColors.OnValueSelectedListener() {
            @Override
            public void onValueSelected(int type, int color) {
                // Remembered for onChoose, because the sheet answers after this call returns.
                pendingColor = color;

                // place the file options sheet at the button and keep it there
                fileRow.getCenterInWindow(anchorPosition);
                sheet.setAnchorX(anchorPosition[0]);
                sheet.setAnchorY(anchorPosition[1]);
                // Each tap replaces the previous position listener, and that listener re-reads the
                // row centre whenever the sheet updates its position.
                sheet.setPositionListener(new Popup.PositionListener() {
                    @Override
                    public void onUpdatePosition() {
                        fileRow.getCenterInWindow(anchorPosition);
                        sheet.setAnchorX(anchorPosition[0]);
                        sheet.setAnchorY(anchorPosition[1]);
                    }
                });
                sheet.show();
            }
        });

        // Alpha and type are ignored; only the colour reaches setColor.
        colorSelector.colorListener = new SingleColorSelector.ColorChangeListener() {
            @Override
            public void onColorChanged(int type, int alpha, int color) {
                setColor(color);
            }
        };
    }

    @Override
    public void onChoose(int type, int value) {

        // Both actions use fields and launchers of BaseColorActivity, so with any other context
        // the choice does nothing.
        if (!(context instanceof BaseColorActivity))
            return;

        AppSettings settings = AppSettings.getInstance();

        // Value 0 of type 0 saves. Without a save folder URI, or with the selected folder missing
        // or not accessible, it asks for folder access anchored at the file row and returns
        // without launching anything.
        if (type == 0 && value == 0) {
            if (settings.saveFolderUri == null || ((BaseColorActivity) context).selectedFolder == null || !((BaseColorActivity) context).selectedFolder.isAccessible()) {
                fileRow.getCenterInWindow(anchorPosition);
                ((BaseColorActivity) context).requestFolderAccess(anchorPosition[0], anchorPosition[1], true);
                return;
            }
            ((BaseColorActivity) context).tempSelector = this;
            ((BaseColorActivity) context).colorValue = pendingColor;

            // The popup and the pending colour were stored on the activity above. The intent
            // carries the save folder as data, type 0, file type 0, and the stored start folders
            // when there are any.
            Intent fileSelectIntent = new Intent(context, FileSelectActivity.class);
            fileSelectIntent.setData(settings.saveFolderUri);
            fileSelectIntent.putExtra("type", 0);
            fileSelectIntent.putExtra("xmlFileType", 0);

            if (settings.singleColorFolders != null)
                fileSelectIntent.putExtra("startFolders", settings.singleColorFolders);

            ((BaseColorActivity) context).saveFileLauncher.launch(fileSelectIntent);
        }
        // Value 0 of type 1 opens a file by the same steps, but it passes type 1, sets no colour
        // and uses openFileLauncher. Any other type and value pair does nothing.
        if (type == 1 && value == 0) {
            if (settings.saveFolderUri == null || ((BaseColorActivity) context).selectedFolder == null || !((BaseColorActivity) context).selectedFolder.isAccessible()) {
                fileRow.getCenterInWindow(anchorPosition);
                ((BaseColorActivity) context).requestFolderAccess(anchorPosition[0], anchorPosition[1], true);
                return;
            }
            ((BaseColorActivity) context).tempSelector = this;

            Intent fileSelectIntent = new Intent(context, FileSelectActivity.class);
            fileSelectIntent.setData(settings.saveFolderUri);
            fileSelectIntent.putExtra("type", 1);
            fileSelectIntent.putExtra("xmlFileType", 0);

            if (settings.singleColorFolders != null)
                fileSelectIntent.putExtra("startFolders", settings.singleColorFolders);

            ((BaseColorActivity) context).openFileLauncher.launch(fileSelectIntent);
        }
    }

    public void hide() {
        dialog.dismiss();
    }

    public int getContentHeight() {
        return dialog.getContentHeight();
    }

    public int getContentWidth() {
        return dialog.getContentWidth();
    }

    public void show() {
        dialog.show();
    }

    /**
     * backgroundDrawable is created in applyTheme, so this must not run before applyTheme. The paste row
     * is left alone because it shows the stored paste colour.
     */
    public void setColor(int color) {
        colorSelector.setValueColor(color);
        copyRow.setValueColor(color);
        fileRow.setValueColor(color);

        // The listener is told only after the selector, copy row and file row show the new colour.
        if (listener != null)
            listener.onColorChanged(color);

        backgroundDrawable.setStrokeColor(ThemeColors.getInstance().themeColor);
    }

    /**
     * Each call builds a fresh ShadowDrawable from the current ThemeColors and installs it, so
     * calling again picks up theme changes.
     */
    public void applyTheme() {
        ThemeColors theme = ThemeColors.getInstance();
        colorSelector.setTextColor(theme.dialogText);
        copyRow.setIconColor(theme.dialogText);
        pasteRow.setIconColor(theme.dialogText);
        fileRow.setIconColor(theme.dialogText);

        view.findViewById(R.id.buttonSection).setBackgroundColor(theme.dialogDividers);
        view.findViewById(R.id.topSection).setBackgroundColor(theme.dialogDividers);
        view.findViewById(R.id.bottomSection).setBackgroundColor(theme.dialogDividers);

        // The stroke width reuses the dialog padding's pixel size, widened to float.
        float strokeWidth = view.getResources().getDimensionPixelSize(R.dimen.min_dialog_padding);
        float roundingRadius = view.getResources().getDimension(R.dimen.popup_corner_radius);
        RoundRectShape2 roundRectShape = new RoundRectShape2(strokeWidth, roundingRadius);

        backgroundDrawable = new ShadowDrawable(roundRectShape);
        backgroundDrawable.setFillColor(theme.dialogBackground);
        backgroundDrawable.setStrokeColor(theme.themeColor);
        dialog.setBackgroundDrawable(backgroundDrawable);
    }

    public void setListener(ColorListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        colorSelector.setTitleText(title);
    }

    public void setColorAndPosition(int color, float x, float y, float hotspotX, float hotspotY) {
        colorSelector.setValueColor(color);
        copyRow.setValueColor(color);
        fileRow.setValueColor(color);
        // The paste row shows the stored paste colour, not the colour passed in.
        pasteRow.setValueColor(AppSettings.getInstance().singleColorPaste);

        // Runs before show so the background drawable exists and matches the current theme.
        applyTheme();
        dialog.setAnchorX(x);
        dialog.setAnchorY(y);
        // The height limit comes from the static BaseColorActivity.savedViewHeight.
        dialog.setAvailableHeight(BaseColorActivity.savedViewHeight);
        // Opens at the anchor with the given hotspot as the point the animation grows from.
        dialog.show(0, hotspotX, hotspotY);
    }

    /**
     * Callbacks for the popup opening, closing and each colour change made through setColor.
     */
    public interface ColorListener {
        void onShow();
        void onDismiss();
        void onColorChanged(int color);
    }
}
