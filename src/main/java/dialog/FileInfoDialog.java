/*
 * Shows the name, type, modification time, path and size of a DocumentEntry. For a file the size
 * is formatted once. For a folder, initViews starts a TimeAnimator whose every frame re-renders
 * the shared counts array, and a RefreshTask thread that fills counts through accumulateStats and
 * then posts a final render to the UI thread. onDismiss cancels the animator and flags the task
 * cancelled; the task checks that flag before posting, so a scan that ends after dismissal leaves
 * the views alone. formatSize turns byte counts into decimal units with two floored decimals.
 */
package dialog;

import android.animation.TimeAnimator;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import UtilitiesPackage.BaseDialog;
import app.document.DocumentEntry;
import app.ui.LanguageManager;
import app.ui.ThemeColors;
import util.CancelableThread;
import zaltara.percentagecalculator.TextSize;
import shape.RoundRectShape2;
import shape.ShadowDrawable;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DateFormat;
import zaltara.percentagecalculator.R;

public class FileInfoDialog extends BaseDialog {
    RefreshTask refreshTask = new RefreshTask();
    /**
     * Used only to seed counts in the constructor; the displayed numbers come from counts.
     */
    volatile Long folderCount = 0L, fileCount = 0L, totalSize = 0L;
    TimeAnimator animator = new TimeAnimator();
    DocumentEntry item;
    /**
     * Shared by the scanning thread and the UI. Slots 0, 1 and 2 start from the fields above and
     * are filled by accumulateStats. Both render paths print slots 0 and 1 as counts and format
     * slot 2 as a size.
     */
    Long[] counts = new Long[3];

    public FileInfoDialog(Context context, DocumentEntry item) {
        super(context);
        this.item = item;
        counts[0] = fileCount;
        counts[1] = folderCount;
        counts[2] = totalSize;

        // Shows the running totals while the folder is being scanned
        animator.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                if (rootView != null) {
                    LanguageManager lang = LanguageManager.getInstance();
                    String message = counts[0] + " " + lang.getString(R.string.folders) + ", "
                            + counts[1] + " " + lang.getString(R.string.files);
                    ((TextView) rootView.findViewById(R.id.file_info_message)).setText(message);
                    ((TextView) rootView.findViewById(R.id.file_info_size_value)).setText(formatSize(counts[2]));
                }
            }
        });
        // Runs after the time listener is set, because initViews may start the animator for a
        // folder.
        initViews(context);
    }

    private String formatSize(long size) {
        // Example: 999 gives "999B", and 1500 gives "1.50KB" because setScale(2) always pads to
        // two decimals.
        if (size < 1000) {
            return String.valueOf(size) + "B";
        }
        BigDecimal thousand = new BigDecimal(1000);
        MathContext mathContext = new MathContext(6, RoundingMode.FLOOR);
        // Each step divides the previous rounded value by 1000 at six significant digits,
        // flooring, and then floors to two decimals. For example, 1,234,567 becomes 1234.56, then
        // 1.23456, giving "1.23MB".
        BigDecimal value = new BigDecimal(size).divide(thousand,
                mathContext).setScale(2, RoundingMode.FLOOR);
        // The thresholds test the original size, not the rounded value, so the unit is chosen from
        // the exact byte count.
        if (size < 1000000) {
            return value.toPlainString() + "KB";
        }
        value = value.divide(thousand, mathContext).setScale(2, RoundingMode.FLOOR);
        if (size < 1000L * 1000 * 1000) {
            return value.toPlainString() + "MB";
        }
        value = value.divide(thousand, mathContext).setScale(2, RoundingMode.FLOOR);
        if (size < 1000L * 1000 * 1000 * 1000) {
            return value.toPlainString() + "GB";
        }
        // Anything at or above 10^12 bytes ends in TB, however large.
        return value.divide(thousand, mathContext).setScale(2, RoundingMode.FLOOR).toPlainString() + "TB";
    }

    public void initViews(Context context) {
        rootView = inflateLayout(R.layout.file_info_dialog);
        // A null MIME type is treated as a folder and shown as the literal type "folder".
        String mimeType = item.getMimeType() != null ? item.getMimeType() : "folder";
        boolean isDirectory = mimeType.equals("folder");
        LanguageManager lang = LanguageManager.getInstance();

        ((TextView) rootView.findViewById(R.id.file_info_name)).setText(lang.getString(R.string.file_name));
        ((TextView) rootView.findViewById(R.id.file_info_value)).setText(item.getDisplayName());

        ((TextView) rootView.findViewById(R.id.file_info_type)).setText(lang.getString(R.string.type));
        ((TextView) rootView.findViewById(R.id.file_info_type_value)).setText(mimeType);

        ((TextView) rootView.findViewById(R.id.file_info_date_modified)).setText(lang.getString(R.string.date_modified));
        // Medium date and time in the default locale; getLastModified must return something
        // DateFormat.format accepts, such as a Date or a Number.
        String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(
                item.getLastModified());
        ((TextView) rootView.findViewById(R.id.file_info_date_modified_value)).setText(date);

        ((TextView) rootView.findViewById(R.id.file_info_path)).setText(lang.getString(R.string.path));
        ((TextView) rootView.findViewById(R.id.file_info_path_value)).setText(
                item.getUri().getLastPathSegment());

        // This branch follows the MIME-based flag, while the title further down uses
        // item.isDirectory().
        if (isDirectory) {
            ((TextView) rootView.findViewById(R.id.file_info_contains)).setText(
                    lang.getString(R.string.contains));
            ((TextView) rootView.findViewById(R.id.file_info_size_text)).setText(
                    lang.getString(R.string.size));
            // The animator starts first, so running totals appear while the scan is in progress;
            // the task cancels the animator itself once it finishes.
            animator.start();
            refreshTask.start();
        } else {
            // For a file the contains row and the message are hidden, leaving only the size row of
            // the folder section.
            rootView.findViewById(R.id.file_info_contains).setVisibility(View.GONE);
            rootView.findViewById(R.id.file_info_message).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.file_info_size_text)).setText(
                    lang.getString(R.string.size));
            ((TextView) rootView.findViewById(R.id.file_info_size_value)).setText(
                    formatSize(item.getSize()));
        }

        String title = item.isDirectory() ? lang.getString(R.string.item_folder)
                : lang.getString(R.string.item_file);
        ((TextView) rootView.findViewById(R.id.app_title)).setText(title);
    }

    @Override
    public void applyTheme() {
        TextView titleView = rootView.findViewById(R.id.app_title);
        // Every caption gets menuText and every value next to it gets menuLightText.
        ThemeColors res = ThemeColors.getInstance();
        ((TextView) rootView.findViewById(R.id.file_info_name)).setTextColor(
                res.menuText);
        ((TextView) rootView.findViewById(R.id.file_info_value)).setTextColor(
                res.menuLightText);
        ((TextView) rootView.findViewById(R.id.file_info_type)).setTextColor(
                res.menuText);
        ((TextView) rootView.findViewById(R.id.file_info_type_value)).setTextColor(
                res.menuLightText);
        ((TextView) rootView.findViewById(R.id.file_info_contains)).setTextColor(
                res.menuText);
        ((TextView) rootView.findViewById(R.id.file_info_message)).setTextColor(
                res.menuLightText);
        ((TextView) rootView.findViewById(R.id.file_info_size_text)).setTextColor(
                res.menuText);
        ((TextView) rootView.findViewById(R.id.file_info_size_value)).setTextColor(
                res.menuLightText);
        ((TextView) rootView.findViewById(R.id.file_info_date_modified)).setTextColor(
                res.menuText);
        ((TextView) rootView.findViewById(R.id.file_info_date_modified_value)).setTextColor(
                res.menuLightText);
        ((TextView) rootView.findViewById(R.id.file_info_path)).setTextColor(
                res.menuText);
        ((TextView) rootView.findViewById(R.id.file_info_path_value)).setTextColor(
                res.menuLightText);
        titleView.setBackgroundColor(res.themeColor);
        titleView.setTextColor(res.themeTextColor);

        float strokeWidth = rootView.getResources().getDimensionPixelSize(R.dimen.shadow_blur) + 1;
        float cornerRadius = rootView.getResources().getDimensionPixelSize(R.dimen.reg_blur_radius);
        RoundRectShape2 rectShape = new RoundRectShape2(strokeWidth, cornerRadius);
        ShadowDrawable bg = new ShadowDrawable(rectShape);
        bg.setFillColor(res.dialogBackground);
        bg.setStrokeColor(res.themeColor);
        setPanelBackground(bg);
        refreshLayout();
        TextSize.measure(titleView);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // The cancelled flag is read only after accumulateStats returns, so a scan in progress
        // runs to its end and then skips its final post.
        animator.cancel();
        refreshTask.cancelled = true;
    }

    // Collects the folder contents in the background, then shows the final totals
    private class RefreshTask extends CancelableThread {
        @Override
        public void run() {
            // Runs on the task's own thread with the shared array, which the animator keeps
            // reading on the UI thread during the call.
            item.accumulateStats(counts);
            if (!cancelled && rootView != null) {
                // post moves the final render to the UI thread, where it cancels the animator so
                // per-frame updates stop once the totals are final.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rootView != null) {
                            animator.cancel();
                            LanguageManager lang = LanguageManager.getInstance();
                            String message = counts[0] + " " + lang.getString(R.string.folders) + ", "
                                    + counts[1] + " " + lang.getString(R.string.files);
                            ((TextView) rootView.findViewById(R.id.file_info_message)).setText(message);
                            ((TextView) rootView.findViewById(R.id.file_info_size_value)).setText(
                                    formatSize(counts[2]));
                        }
                    }
                });
            }
        }
    }
}
