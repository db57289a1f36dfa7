/*
 * Shows a two-page tutorial in one layout, switching pages by swapping the upper text and the
 * visibility of the Next, Prev and Done buttons. The page texts come from a string array chosen by
 * build operator, so that array needs at least two entries. No field stores the current page:
 * onSaveInstanceState infers it from whether Next is visible, and onCreate replays setNextContent
 * to restore page two.
 */
package com.lge.wfcsettings.tmus;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.wfcsettings.R;
import com.lge.wfcsupport.WfcUtil;

public class Tutorial extends Activity implements View.OnClickListener{
    private TextView mUpperContent, mLowerContent;
    private ImageView mIcon;
    private Button mNextBtn, mPrevBtn, mDoneBtn;
    private String[] contents = null;
    private boolean mIsMetroPCS = false;
    private boolean misTracfone = false;

    protected void onCreate(Bundle icicle){
        super.onCreate(icicle);

        Context mContext = getApplicationContext();
        String targetOperator = SystemProperties.get("ro.vendor.lge.build.target_operator");
        // The operator flags must be set before initTutorialView, which reads them to choose the
        // texts and the logo.
        if("TRF".equals(targetOperator) || ("NAO".equals(targetOperator) &&
                (WfcUtil.isTRFTMO(mContext)))) {
            misTracfone = true;
        }
        if ("MPCS".equals(targetOperator)) {
            mIsMetroPCS = true;
        }
        setContentView(R.layout.tutorial_tmo);

        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        initTutorialView();
        // Page 1 is the second page; any other saved value leaves the first page that
        // initTutorialView showed.
        if(icicle!= null && icicle.getInt("page", -1) == 1) {
            setNextContent();
        }
    }

    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Next is visible only on the first page, so visible maps to page 0 and hidden to page 1.
        bundle.putInt("page", (mNextBtn.getVisibility() == View.VISIBLE) ? 0 : 1);
    }

    private void initTutorialView() {
        mUpperContent = (TextView)findViewById(R.id.upper_content);
        mLowerContent = (TextView)findViewById(R.id.lower_content);
        mIcon = (ImageView)findViewById(R.id.icon);
        mNextBtn = (Button)findViewById(R.id.next_btn);
        mPrevBtn = (Button)findViewById(R.id.prev_btn);
        mDoneBtn = (Button)findViewById(R.id.done_btn);
        // When the texts are chosen, misTracfone takes precedence over mIsMetroPCS.
        if(misTracfone){
            contents = getResources().getStringArray(R.array.tutorial_content_tracfone);
        }
        else {
            contents = getResources().getStringArray(mIsMetroPCS ? R.array.tutorial_content_metropcs :
                    R.array.tutorial_content);
        }
        if(mIsMetroPCS) {
            getActionBar().setLogo(R.mipmap.ic_launcher_wifi_calling_metropcs);
        }
        // Listeners are attached only when all these views and the texts were found; otherwise the
        // buttons do nothing.
        if (mUpperContent != null && mNextBtn != null && mPrevBtn != null && mDoneBtn != null
                && contents != null) {
            mUpperContent.setText(contents[0]);
            // The size is set in code and set again on each page change, which overrides any size
            // given in the layout.
            mUpperContent.setTextSize(16.0f);
            mNextBtn.setOnClickListener(this);
            mPrevBtn.setOnClickListener(this);
            mDoneBtn.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == mNextBtn) {
            setNextContent();
        } else if(v == mPrevBtn) {
            setPrevContent();
        } else if(v == mDoneBtn) {
            finish();
        }
    }

    void setNextContent() {
        mUpperContent.setText(contents[1]);
        mUpperContent.setTextSize(16.0f);
        // Only misTracfone shows the extra lower text and icon on the second page; setPrevContent
        // hides them again.
        if(misTracfone) {
            mLowerContent.setVisibility(View.VISIBLE);
            mIcon.setVisibility(View.VISIBLE);
        }
        // Next is hidden on the last page, and Prev and Done take its place.
        mNextBtn.setVisibility(View.GONE);
        mPrevBtn.setVisibility(View.VISIBLE);
        mDoneBtn.setVisibility(View.VISIBLE);
    }

    void setPrevContent() {
        mUpperContent.setText(contents[0]);
        mUpperContent.setTextSize(16.0f);
        if(misTracfone) {
            mLowerContent.setVisibility(View.GONE);
            mIcon.setVisibility(View.GONE);
        }
        mNextBtn.setVisibility(View.VISIBLE);
        mPrevBtn.setVisibility(View.GONE);
        mDoneBtn.setVisibility(View.GONE);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // After Back runs, the super call still runs too, and its result is what gets returned.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
