/*
 * Shows a themed menu of file actions and, once the dialog closes after a tap, reports the picked
 * action as an int code. initViews inflates the layout, wires each action view to onClick and
 * decides how the new-folder entry appears. onClick records the code, marks that a choice was made
 * and schedules dismiss after dismissDelay. onDismiss then forwards the code to the
 * ActionListener, and closing without a tap reports nothing.
 */
package dialog;

import ZendaTix.TitleView;

import android.content.Context;
import android.view.View;

import UtilitiesPackage.BaseDialog;
import app.ui.ThemeColors;
import util.FeedbackUtils;
import shape.RoundRectShape2;
import shape.ShadowDrawable;
import zaltara.percentagecalculator.R;

public class ActionMenuDialog extends BaseDialog implements View.OnClickListener {
    ActionListener listener;
    int titleResId;
    boolean showEdit, lockEdit;
    int selectedAction;
    /**
     * True only after a tap; it gates the report in onDismiss, so closing the menu any other way
     * stays silent.
     */
    boolean actionChosen;

    public ActionMenuDialog(Context context, int titleResId, boolean edit, boolean lock) {
        super(context);
        this.titleResId = titleResId;
        showEdit = edit;
        lockEdit = lock;
        initViews(context);
    }

    public void initViews(Context context) {
        rootView = inflateLayout(R.layout.action_menu_dialog);
        ((TitleView) rootView.findViewById(R.id.app_title)).setTitle(titleResId);

        rootView.findViewById(R.id.action_recent).setOnClickListener(this);
        rootView.findViewById(R.id.action_copy).setOnClickListener(this);
        rootView.findViewById(R.id.action_move).setOnClickListener(this);
        rootView.findViewById(R.id.action_delete).setOnClickListener(this);
        rootView.findViewById(R.id.action_download).setOnClickListener(this);
        rootView.findViewById(R.id.action_new_folder).setOnClickListener(this);
        rootView.findViewById(R.id.action_share).setOnClickListener(this);
        rootView.findViewById(R.id.action_edit).setOnClickListener(this);

        // Three outcomes for the new-folder entry: showEdit false hides it, showEdit with lockEdit
        // leaves it visible but disabled at half alpha, and showEdit alone leaves it as inflated.
        if (showEdit) {
            if (lockEdit) {
                rootView.findViewById(R.id.action_new_folder).setEnabled(false);
                rootView.findViewById(R.id.action_new_folder).setAlpha(0.5f);
            }
        } else {
            rootView.findViewById(R.id.action_new_folder).setVisibility(View.GONE);
        }
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void applyTheme() {
        // Cleared whenever the theme is applied, so if the dialog is themed again before reuse, a
        // dismissal with no new tap does not repeat an old action.
        actionChosen = false;
        ThemeColors res = ThemeColors.getInstance();
        float strokeWidth = rootView.getResources().getDimensionPixelSize(R.dimen.shadow_blur) + 1;
        float cornerRadius = rootView.getResources().getDimensionPixelSize(R.dimen.reg_blur_radius);
        RoundRectShape2 rectShape = new RoundRectShape2(strokeWidth, cornerRadius);
        ShadowDrawable bg = new ShadowDrawable(rectShape);
        bg.setFillColor(res.dialogBackground);
        bg.setStrokeColor(res.themeColor);
        setPanelBackground(bg);
    }

    @Override
    public void onClick(View view) {
        FeedbackUtils.playClick();
        int id = view.getId();
        // The codes do not follow the view order: delete gives 5 and download gives 4. The else
        // branch gives 10 for action_edit, the one wired view not tested by id.
        if (id == R.id.action_recent) {
            selectedAction = 0;
        } else if (id == R.id.action_copy) {
            selectedAction = 2;
        } else if (id == R.id.action_move) {
            selectedAction = 3;
        } else if (id == R.id.action_delete) {
            selectedAction = 5;
        } else if (id == R.id.action_download) {
            selectedAction = 4;
        } else if (id == R.id.action_new_folder) {
            selectedAction = 6;
        } else if (id == R.id.action_share) {
            selectedAction = 8;
        } else {
            selectedAction = 10;
        }
        actionChosen = true;
        // The report waits for onDismiss rather than firing here. A second tap within the delay
        // overwrites selectedAction and posts another dismiss, so the last tap before dismissal
        // wins.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, dismissDelay);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if (listener != null && actionChosen) {
            listener.onAction(selectedAction);
        }
    }

    public interface ActionListener {
        void onAction(int action);
    }
}
