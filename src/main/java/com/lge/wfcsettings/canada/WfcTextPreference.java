/*
 * A preference row that shows a link-styled "more info" title. When the title is tapped and Wi-Fi
 * Calling is supported, it opens a web page, picking the French or English page from the device's
 * default language. onBindView sets the text and the click listener. resume and pause reattach and
 * clear that listener on the last bound TextView, so taps can be switched off and back on between
 * binds.
 */
package com.lge.wfcsettings.canada;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lge.wfcsettings.R;
import com.lge.wfcsupport.WfcFeatureUtil;

import java.util.Locale;

public class WfcTextPreference extends Preference implements View.OnClickListener {

    private Context mContext;
    
    private final String VTR_MOREINFO_EN_URL = "http://support.carrier.example/residential/mobile/wi-fi-calling";
    private final String VTR_MOREINFO_FR_URL = "http://soutien.carrier.example/residentiel/mobile/appels-wi-fi";
    
    /**
     * Holds the view from the most recent bind. It stays null until the first bind, so resume and
     * pause do nothing before then.
     */
    private TextView mTextView = null;

    public WfcTextPreference(Context context) {
        this(context, null);
    }

    public WfcTextPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WfcTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setLayoutResource(R.layout.wfc_more_info_preference);
    }
    
    @Override
    protected void onBindView(View view) {
        WfcLog.i("");

        super.onBindView(view);

        mTextView = (TextView) view.findViewById(R.id.wfc_more_info_text);
        if (mTextView != null) {
            // Wrapped in an <a> tag so the title is shown as a link
            mTextView.setText(Html.fromHtml("<a href=''>" +  mContext.getString(R.string.wificalling_more_info_title) + "</a>"));
            mTextView.setOnClickListener(this);
        }
    }
    
    public void resume(){
        WfcLog.i("");

        if (mTextView != null) {
            mTextView.setOnClickListener(this);
        }
    }

    public void pause(){
        WfcLog.i("");

        if (mTextView != null) {
            mTextView.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        
        // When Wi-Fi Calling is unsupported, the tap is only logged and no page opens.
        if(!WfcFeatureUtil.isWfcSupported(mContext)) {
            WfcLog.d("Not Support Wi-Fi Calling");
        }else {
            GoMoreInfoURL();
        }
    }
    
    public void GoMoreInfoURL(){
        WfcLog.d("");

        String lang = Locale.getDefault().getLanguage();
        // Locale.CANADA_FRENCH and Locale.FRENCH both report the language "fr". Any French locale,
        // such as fr_CA or fr_FR, therefore picks the French URL, and every other language falls
        // back to the English one.
        if (lang.equals(Locale.CANADA_FRENCH.getLanguage()) || lang.equals(Locale.FRENCH.getLanguage())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(VTR_MOREINFO_FR_URL));
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(VTR_MOREINFO_EN_URL));
            mContext.startActivity(intent);
        }
    }
}
