/*
 * Shows the progress of a long file operation with a title, message, counts, current-file line and
 * progress bar, plus a cancel button. Each update method except setCancelListener builds its text
 * on the calling thread and posts the view change, so a worker thread can drive the dialog while
 * the UI thread applies it. applyTheme keeps the host activity's screen on and onHide clears that
 * flag. The cancel button calls the CancelListener at once and dismisses after dismissDelay.
 */
package dialog;

import ZendaTix.DialogIconText;
import ZendaTix.MyProgressBar;
import ZendaTix.TitleView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import UtilitiesPackage.BaseDialog;
import app.ui.LanguageManager;
import app.ui.ThemeColors;
import util.FeedbackUtils;
import shape.RoundRectShape2;
import shape.ShadowDrawable;
import shape.TintedRippleDrawable;
import zaltara.percentagecalculator.R;

public class ProgressDialog extends BaseDialog implements
        View.OnClickListener {
    public MyProgressBar progressBar;
    TitleView titleView;
    TextView messageView;
    ZendaTix.DialogIconText fileCountView, folderCountView, nameView;
    String path;
    CancelListener cancelListener;
    int titleResId;

    public ProgressDialog(Context context, String path, int titleResId) {
        super(context);
        this.path = path;
        this.titleResId = titleResId;
        initViews(context);
    }

    /**
     * Callable from a worker thread like the other setters; the bar changes only when the UI
     * thread runs the post.
     */
    public void updateProgress(final long progress) {
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.incrementProgress(progress);
            }
        });
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    public void initViews(Context context) {
        rootView = inflateLayout(R.layout.progress_dialog);

        titleView = rootView.findViewById(R.id.app_title);
        messageView = rootView.findViewById(R.id.progress_dialog_message);
        progressBar = rootView.findViewById(R.id.progress_dialog_bar);
        fileCountView = rootView.findViewById(R.id.progress_dialog_icon_text1);
        folderCountView = rootView.findViewById(R.id.progress_dialog_icon_text2);
        nameView = rootView.findViewById(R.id.progress_dialog_icon_text3);

        // The cancel button is button_panel_layout, a TextView whose text is set to cancel in
        // applyTheme.
        rootView.findViewById(R.id.button_panel_layout).setOnClickListener(this);

        // The window is not cancelable and applyTheme ignores outside touches, so the button's
        // onClick is the one path in this class that calls the CancelListener.
        window.setCancelable(false);
    }

    public void setMessage(final String message) {
        messageView.post(new Runnable() {
            @Override
            public void run() {
                messageView.setText(message);
            }
        });
    }

    public void setFileName(String name) {
        // Example: for report.txt this gives the localized deleting word, a space, then
        // "report.txt" in double quotes; the string is built before posting.
        final String message = LanguageManager.getInstance()
                .getString(R.string.deleting) + " " + '"' + name + '"';
        nameView.post(new Runnable() {
            @Override
            public void run() {
                nameView.setText(message);
            }
        });
    }

    public void setFileCount(long fileCount) {
        // Exactly 1 takes the singular string; 0 and every other count take the plural, as in 0
        // files, 1 file, 2 files.
        int res = fileCount == 1 ? R.string.file
                : R.string.files;
        final String message = fileCount + " " + LanguageManager.getInstance()
                .getString(res);
        fileCountView.post(new Runnable() {
            @Override
            public void run() {
                fileCountView.setText(message);
            }
        });
    }

    public void setFolderCount(long folderCount) {
        int res = folderCount == 1 ? R.string.folder
                : R.string.folders;
        final String message = folderCount + " " + LanguageManager.getInstance()
                .getString(res);
        folderCountView.post(new Runnable() {
            @Override
            public void run() {
                folderCountView.setText(message);
            }
        });
    }

    public void setProgressTotal(final long total) {
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setTotal(total);
            }
        });
    }

    /**
     * resId is not stored in titleResId, so a later applyTheme puts the constructor's title back.
     */
    public void setTitleResId(final int resId) {
        titleView.post(new Runnable() {
            @Override
            public void run() {
                titleView.setTitle(resId);
            }
        });
    }

    @Override
    public void onHide() {
        super.onHide();
        // The cast requires hostContext to be an Activity; otherwise a ClassCastException is
        // thrown here and in applyTheme.
        Activity activity = (Activity) hostContext;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void applyTheme() {
        setCancelOnTouchOutside(false);
        titleView.setTitle(titleResId);
        ThemeColors res = ThemeColors.getInstance();
        float strokeWidth = rootView.getResources().getDimensionPixelSize(R.dimen.shadow_blur) + 1;
        float cornerRadius = rootView.getResources().getDimensionPixelSize(R.dimen.reg_blur_radius);
        RoundRectShape2 rectShape = new RoundRectShape2(strokeWidth, cornerRadius);
        ShadowDrawable bg = new ShadowDrawable(rectShape);
        bg.setFillColor(res.dialogBackground);
        bg.setStrokeColor(res.themeColor);
        setPanelBackground(bg);

        float height = rootView.getResources().getDimension(R.dimen.btn_dialog_height);
        float width = rootView.getResources().getDimension(R.dimen.btn_dialog_width);
        // Both button drawables share this one shape. Its parameters are (stroke width, radius):
        // btn_dialog_width (1dp) is the outline and btn_dialog_height (20dp) rounds the 40dp button.
        RoundRectShape2 roundRectShape = new RoundRectShape2(width, height);
        // btnDrawable draws the outline in dialogText with a transparent fill. btnMask is a white
        // fill and stroke over the same shape and goes to the ripple as its third argument.
        ShadowDrawable btnDrawable = new ShadowDrawable(roundRectShape);
        btnDrawable.setFillColor(Color.TRANSPARENT);
        btnDrawable.setStrokeColor(res.dialogText);
        ShadowDrawable btnMask = new ShadowDrawable(roundRectShape);
        btnMask.setFillColor(Color.WHITE);
        btnMask.setStrokeColor(Color.WHITE);
        TintedRippleDrawable rippleDrawable = new TintedRippleDrawable(ResourcesCompat.getColor(hostContext.getResources(),
                R.color.ic_highlight, null),
                btnDrawable, btnMask);
        rootView.findViewById(R.id.button_panel_layout).setBackground(rippleDrawable);

        progressBar.setColors(res.dialogCheckText, res.themeColor);
        messageView.setTextColor(res.dialogText);
        ((TextView) rootView.findViewById(R.id.button_panel_layout)).setTextColor(res.dialogText);
        ((TextView) rootView.findViewById(R.id.button_panel_layout)).setText(LanguageManager.getInstance()
                .getString(R.string.cancel));

        Activity activity = (Activity) hostContext;
        // Added each time applyTheme runs and cleared in onHide, so the two must stay paired or
        // the screen stays on after the dialog.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onClick(View view) {
        FeedbackUtils.playClick();
        // The listener runs immediately, before the delayed dismissal; each tap during the delay
        // calls it again and posts another dismiss.
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, dismissDelay);
    }

    public interface CancelListener {
        void onCancel();
    }
}
