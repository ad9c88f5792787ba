/*
 * Builds a full-width panel of collapsible information rows, a contact row that opens a mail
 * composer, and themed divider lines. bindViews looks up every view into fields and gives each
 * toggle label a click handler that flips one target between GONE and VISIBLE. It then passes the
 * panel to LanguageManager.setupAboutText. applyTheme colours the title, background, dividers and
 * all text from ThemeColors.
 */
package dialog;

import ZendaTix.ParagraphTextView;
import ZendaTix.TitleView;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import UtilitiesPackage.BaseDialog;
import app.ui.LanguageManager;
import app.ui.ThemeColors;
import shape.RoundRectShape2;
import shape.ShadowDrawable;
import zaltara.percentagecalculator.R;

public class FileOptionsPanel extends BaseDialog {
    /**
     * These are the two LinearLayouts; secondGroup is the one the sharing toggle shows and hides.
     */
    LinearLayout firstGroup, secondGroup;
    /**
     * Public fields, readable by whoever holds the panel, including setupAboutText, which is
     * handed this instance.
     */
    public TitleView titleView;
    public TextView nameToggleLabel, nameValue, sizeToggleLabel, sizeValue, emailLabel, sharedToggleLabel,
            sharedToggleLabel2, pathValue, pathToggleLabel;
    public ParagraphTextView descriptionText;
    public FileOptionsPanel(Context context) {
        super(context);
        bindViews(context);
    }

    public void bindViews(final Context context) {
        rootView = inflateLayout(R.layout.file_options_panel);
        titleView = rootView.findViewById(R.id.app_title);
        firstGroup = rootView.findViewById(R.id.app_info_group);
        secondGroup = rootView.findViewById(R.id.app_sharing_group);
        nameToggleLabel = rootView.findViewById(R.id.about_name_label);
        nameValue = rootView.findViewById(R.id.about_name_value);
        sizeToggleLabel = rootView.findViewById(R.id.about_size_label);
        sizeValue = rootView.findViewById(R.id.about_size_value);
        emailLabel = rootView.findViewById(R.id.about_email_label);
        sharedToggleLabel = rootView.findViewById(R.id.sharing_toggle_label);
        sharedToggleLabel2 = rootView.findViewById(R.id.sharing_toggle_label2);
        pathValue = rootView.findViewById(R.id.sharing_path_label);
        pathToggleLabel = rootView.findViewById(R.id.about_path_label);
        descriptionText = rootView.findViewById(R.id.about_description_text);
        // Each toggle treats only GONE as hidden: a VISIBLE or INVISIBLE target becomes GONE, and
        // a GONE one becomes VISIBLE.
        nameToggleLabel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                if (nameValue.getVisibility() == View.GONE) {
                    nameValue.setVisibility(View.VISIBLE);
                } else
                    nameValue.setVisibility(View.GONE);
            }
        });
        sizeToggleLabel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                if (sizeValue.getVisibility() == View.GONE) {
                    sizeValue.setVisibility(View.VISIBLE);
                } else
                    sizeValue.setVisibility(View.GONE);
            }
        });
        emailLabel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                // ACTION_SENDTO with a bare mailto: URI limits the choice to apps that handle
                // mailto; the address and subject travel as extras.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.email_address)});
                intent.putExtra(Intent.EXTRA_SUBJECT, LanguageManager.getInstance().getString(R.string.sent_from));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No mail app is installed: the tap does nothing.
                }
            }
        });
        // This toggle shows or hides the whole second group rather than a single value.
        sharedToggleLabel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                if (secondGroup.getVisibility() == View.GONE)
                    secondGroup.setVisibility(View.VISIBLE);
                else
                    secondGroup.setVisibility(View.GONE);
            }
        });
        // Targets: sharedToggleLabel2 flips pathValue, and pathToggleLabel below flips
        // descriptionText.
        sharedToggleLabel2.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                if (pathValue.getVisibility() == View.GONE)
                    pathValue.setVisibility(View.VISIBLE);
                else
                    pathValue.setVisibility(View.GONE);
            }
        });
        pathToggleLabel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                if (descriptionText.getVisibility() == View.GONE)
                    descriptionText.setVisibility(View.VISIBLE);
                else
                    descriptionText.setVisibility(View.GONE);
            }
        });

        // Called only after every view field is assigned and every listener is wired, so the panel
        // it receives is fully bound.
        LanguageManager.getInstance().setupAboutText(context, this);

        // The panel spans the full width.
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void applyTheme() {
        ThemeColors colors = ThemeColors.getInstance();
        titleView.setBackgroundColor(colors.themeColor);
        titleView.setTextColor(colors.themeTextColor);
        // The stroke is one pixel wider than the shadow_blur dimension, and the corner radius is
        // reg_blur_radius, both in pixels.
        float strokeWidth = rootView.getResources().getDimensionPixelSize(R.dimen.shadow_blur) + 1;
        float cornerRadius = rootView.getResources().getDimensionPixelSize(R.dimen.reg_blur_radius);
        RoundRectShape2 rectShape = new RoundRectShape2(strokeWidth, cornerRadius);

        ShadowDrawable bg = new ShadowDrawable(rectShape);
        bg.setFillColor(colors.dialogBackground);
        bg.setStrokeColor(colors.themeColor);
        setPanelBackground(bg);

        // One GradientDrawable serves as the divider for both groups. setSize gives it
        // account_divider_size as its intrinsic height, which LinearLayout uses as the thickness
        // between stacked children.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(colors.menuDividers);
        shape.setSize(1000, hostContext.getResources().getDimensionPixelSize(R.dimen.account_divider_size));

        // The groups are looked up again by id here rather than through firstGroup and
        // secondGroup; they are the same ids bindViews used.
        LinearLayout group = rootView.findViewById(R.id.app_info_group);
        group.setDividerDrawable(shape);
        group = rootView.findViewById(R.id.app_sharing_group);
        group.setDividerDrawable(shape);

        // All text views share dialogText; descriptionText also gets the primary and tertiary
        // colour state lists for its links.
        nameToggleLabel.setTextColor(colors.dialogText);
        nameValue.setTextColor(colors.dialogText);
        sizeToggleLabel.setTextColor(colors.dialogText);
        sizeValue.setTextColor(colors.dialogText);
        emailLabel.setTextColor(colors.dialogText);
        sharedToggleLabel.setTextColor(colors.dialogText);
        sharedToggleLabel2.setTextColor(colors.dialogText);
        pathValue.setTextColor(colors.dialogText);
        pathToggleLabel.setTextColor(colors.dialogText);
        descriptionText.setTextColor(colors.dialogText);
        descriptionText.setLinkColors(colors.primaryColorStates, colors.tertiaryColorStates);
    }
}
