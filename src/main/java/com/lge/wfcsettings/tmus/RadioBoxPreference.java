/*
 * Draws a checkbox preference in a custom row layout that shows a radio button. Each row carries
 * the mode value and list position that the settings screens read on click. onBindView copies the
 * checked state, title and summary into the layout each time the row is bound.
 */
package com.lge.wfcsettings.tmus;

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

public class RadioBoxPreference extends CheckBoxPreference {
    /**
     * Mode value the screens write when this row is chosen; only the three-argument constructor
     * sets it, otherwise it stays 0.
     */
    private int value;
    /**
     * Row index; it must match the row's index in the screen's list, because the click handlers
     * uncheck rows by index.
     */
    private int position;
    private Resources res;

    public RadioBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.pref_list_item_tmo);
    }

    public RadioBoxPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioBoxPreference(Context context, int value, int position) {
        this(context, null);
        this.value = value;
        this.position = position;
        this.res = context.getResources();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        boolean checked = isChecked();
        View v = view.findViewById(R.id.radioButton);
        // Only a Checkable view can mirror the state; any other view with that id is left alone.
        if (v != null && v instanceof Checkable) {
            ((Checkable) v).setChecked(checked);
        }
        // Colors are read from the current theme on every bind, so a theme change shows on the
        // next rebind.
        int textColorPrimary = ThemeUtils.getColorFromTheme(getContext(),
                android.R.attr.textColorPrimary);
        int textColorSecondary = ThemeUtils.getColorFromTheme(getContext(),
                android.R.attr.textColorSecondary);
        TextView textView = (TextView)view.findViewById(android.R.id.text1);
        if (textView != null) {
            textView.setText(getTitle());
            textView.setTextColor(textColorPrimary);
        }
        textView = (TextView)view.findViewById(android.R.id.text2);
        if (textView != null) {
            textView.setText(getSummary());
            textView.setTextColor(textColorSecondary);
        }
        // Foreground drawables are applied only when the RELEASE value is 90 or more.
        if(Build.LGUI_VERSION.RELEASE >= Build.LGUI_VERSION_CODES.V9_0) {
            setForeground(view, position);
        }
    }

    public int getValue() {
        return this.value;
    }

    public int getPosition() {
        return this.position;
    }

    // Drawables come from the platform resource package, referenced by raw id
    private void setForeground(View view, int position) {
        // The first row gets one drawable, and every later row gets the other.
        if(position == 0) {
            view.setForeground(getContext().getDrawable(33687113));
        }
        else view.setForeground(getContext().getDrawable(33687111));
    }
}
