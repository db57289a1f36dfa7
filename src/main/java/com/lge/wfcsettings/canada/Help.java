/*
 * The Wi-Fi calling help page that the settings menu opens for Rogers and Fido: the help text in a
 * scrolling view, titled Help.
 */
package com.lge.wfcsettings.canada;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lge.wfcsettings.R;

public class Help extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WfcLog.d("");
        setTitle(R.string.help_category);

        TextView text = new TextView(this);
        text.setText(R.string.wificalling_help_text_rgs);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
