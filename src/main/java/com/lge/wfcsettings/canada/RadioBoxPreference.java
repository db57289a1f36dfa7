/*
 * A CheckBoxPreference used as one row of a single-choice group. Each row carries the mode value
 * it stands for and its index in the group. On binding it copies its checked state into a
 * radio-button view, colours the title and summary from the theme, and, on newer UI versions, sets
 * a foreground chosen by position. The owning fragment keeps only one row checked by unchecking
 * the others.
 */
package com.lge.wfcsettings.canada;

import android.content.Context;
import android.content.res.Resources;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.lge.os.Build;
import com.lge.wfcsettings.R;
import com.lge.wfcsupport.ThemeUtils;

public class RadioBoxPreference extends CheckBoxPreference{
    private int value;
    private Resources res;
    private int position;

    public RadioBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout is expected to provide the radioButton, text1 and text2 ids; any that are
        // missing are skipped in onBindView.
        setLayoutResource(R.layout.pref_list_item_rgs);
    }

    public RadioBoxPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioBoxPreference(Context context, int value, int position) {
        // Code-created rows get no attributes and a default style of 0 through the chained
        // constructors.
        this(context, null);
        this.value = value;
        this.position = position;
        this.res = context.getResources();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        boolean checked = isChecked();
        View radioBtnContainer = view.findViewById(R.id.radioButton);
        // Copied on every bind because the row view is rebuilt from scratch, so the radio button
        // always follows isChecked().
        if (radioBtnContainer != null && radioBtnContainer instanceof Checkable) {
            ((Checkable) radioBtnContainer).setChecked(checked);
        }

        int textColorPrimary = ThemeUtils.getColorFromTheme(getContext(), android.R.attr.textColorPrimary);
        int textColorSecondary = ThemeUtils.getColorFromTheme(getContext(), android.R.attr.textColorSecondary);

        TextView title = (TextView) view.findViewById(android.R.id.text1);
        if (title != null) {
            title.setText(getTitle());
            title.setTextColor(textColorPrimary);
        }
        title = (TextView) view.findViewById(android.R.id.text2);
        if (title != null) {
            title.setText(getSummary());
            title.setTextColor(textColorSecondary);
        }

        // The position-based foreground is applied only at or above this UI version constant;
        // older versions keep the layout's default.
        if(Build.LGUI_VERSION.RELEASE >= Build.LGUI_VERSION_CODES.V9_0){
            setForeground(view, position);
        }
    }

    public int getValue() {
        return value;
    }

    public int getPosition() {
        return position;
    }

    // Platform list selector drawables for the first and the following items
    private void setForeground(View view, int position){
        if(position == 0){
            view.setForeground(getContext().getDrawable(33687113));
        } else {
            view.setForeground(getContext().getDrawable(33687111));
        }
    }
}
