/*
 * An activity whose title shows either expanded, as a large heading above the content, or
 * collapsed into the action bar. Expansion can be switched off, which collapses the title.
 */
package com.lge.wfcsettings;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DynamicActionBarActivity extends Activity {
    private TextView mExpandedTitle;
    private boolean mExpandEnable = true;

    /** Puts the expanded title above the content view that was just set, and expands it. */
    public void useDynamicActionBar() {
        ViewGroup content = findViewById(android.R.id.content);
        View body = content.getChildAt(0);
        content.removeView(body);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        mExpandedTitle = new TextView(this);
        mExpandedTitle.setTextAppearance(android.R.style.TextAppearance_Large);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        mExpandedTitle.setPadding(padding, padding, padding, padding);
        column.addView(mExpandedTitle, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        column.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        content.addView(column);
        setDynamicActionBarExpand(true);
    }

    public void setDynamicActionBarExpandEnable(boolean enable) {
        mExpandEnable = enable;
        setDynamicActionBarExpand(enable);
    }

    public void setDynamicActionBarExpand(boolean expand) {
        if (mExpandedTitle == null) return;
        boolean expanded = expand && mExpandEnable;
        mExpandedTitle.setText(getTitle());
        mExpandedTitle.setVisibility(expanded ? View.VISIBLE : View.GONE);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) actionBar.setDisplayShowTitleEnabled(!expanded);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mExpandedTitle != null) mExpandedTitle.setText(title);
    }
}
