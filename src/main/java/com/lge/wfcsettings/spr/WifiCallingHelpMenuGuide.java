/*
 * Shows a two-page Wi-Fi Calling help guide: an about page with HTML text and inline icons, and a
 * FAQ list built from paired question and answer string arrays. onCreate builds the FAQ adapter,
 * adds one page-mark dot per page and sets up a ViewPager whose BkPagerAdapter inflates each page
 * from mBasicGuideLayoutArray. Page changes move the lit dot and update the Back and Next/Done
 * buttons, while onClick steps the pager or finishes the activity at either end. Page_Count is
 * shared by the adapter, the marks and the button logic, so it must be set before initPageMark and
 * the adapter read it.
 */
package com.lge.wfcsettings.spr;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.wfcsettings.R;

import java.util.ArrayList;

public class WifiCallingHelpMenuGuide extends Activity implements View.OnClickListener {
    /**
     * Number of pages; the adapter, page marks and navigation all read it, and onCreate resets it
     * to 2 to match the two entries in mBasicGuideLayoutArray, which instantiateItem indexes by
     * position.
     */
    private int Page_Count = 3;
    private ViewPager mPager;
    private LinearLayout mPageMark;
    /**
     * Page whose mark is currently lit, so onPageSelected can switch that mark off before lighting
     * the new one.
     */
    private int mPrevPosition = 0;
    private Button mNext;
    private Button mBack;
    /**
     * Passed to setCurrentItem; it stays false, so button navigation jumps to the page without a
     * scroll animation.
     */
    private boolean isAnimated;
    private Context mContext;
    private ListviewAdapter adapter;

    private LinearLayout TwoButtonlayout = null;
    /**
     * Page layouts indexed by pager position: 0 is the about page, 1 the FAQ list.
     */
    private int[] mBasicGuideLayoutArray = {
        R.layout.wfc_help_guide_about,
        R.layout.wfc_help_guide_faq_list,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBarCompat = getActionBar();
        if (actionBarCompat != null) {
            actionBarCompat.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.sp_help_NORMAL);
        setContentView(R.layout.wfc_help_guide);
        // Set before initPageMark and the pager adapter read it; with the initial value of 3 a
        // third dot would be drawn and instantiateItem would index past the end of
        // mBasicGuideLayoutArray.
        Page_Count = 2;
        // Built first so the adapter already exists when the pager inflates the FAQ page and
        // attaches it.
        initListView();

        mPageMark = (LinearLayout) findViewById(R.id.page_mark);
        // Adds one dot per page with the first lit, matching the pager's starting position 0.
        initPageMark();

        Log.d("WFCHelpMenuGuide", "onCreate mPageMark : " + mPageMark);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new BkPagerAdapter(getApplicationContext()));
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.d("WFCHelpMenuGuide", "setOnPageChangeListener position : " + position);

                // Only positions inside the page range update the marks and buttons; the dot at
                // mPrevPosition is cleared before the new one is lit, so exactly one stays on.
                if (position < Page_Count) {
                    if (mPageMark != null) {
                        View mView = null;
                        mView = mPageMark.getChildAt(mPrevPosition);
                        if (mView != null) {
                            mView.setBackgroundResource(R.drawable.ic_page_view_off_tint);
                        }

                        mView = mPageMark.getChildAt(position);
                        if (mView != null) {
                            mView.setBackgroundResource(R.drawable.ic_page_view_on_tint);
                        }
                    }

                    // On the first page only Next is visible; every other page shows both buttons.
                    if (position == 0) {
                        mNext.setVisibility(View.VISIBLE);
                        mBack.setVisibility(View.GONE);
                    } else {
                        mNext.setVisibility(View.VISIBLE);
                        mBack.setVisibility(View.VISIBLE);
                    }

                    // Only the last page labels the button Done; with two pages, position 1 gives
                    // 2 - 1 == 1 and so Done.
                    if (Page_Count - position == 1) {
                        mNext.setText(R.string.sp_done_NORMAL);
                    } else {
                        mNext.setText(R.string.sp_Next_NORMAL);
                    }
                    mPrevPosition = position;
                    Log.d("WFCHelpMenuGuide", "Page_Count - position : " + (Page_Count - position));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffest,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        TwoButtonlayout = (LinearLayout) findViewById(R.id.Two_Button);
        TwoButtonlayout.setVisibility(View.VISIBLE);

        mNext = (Button) findViewById(R.id.btnNext);
        mNext.setOnClickListener(this);

        mBack = (Button) findViewById(R.id.btnBack);
        // Back starts hidden because the pager opens on page 0, the same state onPageSelected sets
        // for position 0.
        mBack.setVisibility(View.GONE);
        mBack.setOnClickListener(this);

        isAnimated = false;

        // getHtmlImageGetter reads mContext for the theme's primary colour when tinting icons.
        mContext = this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow acts like the back key; the call still falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            Log.d("WFCHelpMenuGuide", "Pressed title back button");
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Supplies the guide pages through the View-based PagerAdapter callbacks; each inflated page
     * view is itself the key object returned from instantiateItem.
     */
    private class BkPagerAdapter extends PagerAdapter {
        private LayoutInflater mInflater;

        public BkPagerAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return Page_Count;
        }

        @Override
        public Object instantiateItem(View pager, int position) {
            // Replaced on every call with the activity's own inflater, so the one built in the
            // constructor from the application context is not what inflates pages.
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            Log.d("WFCHelpMenuGuide", "instantiateItem position : " + position);

            // position indexes mBasicGuideLayoutArray directly, so getCount must never exceed its
            // length.
            View layout = mInflater.inflate(mBasicGuideLayoutArray[position], null);
            if (layout == null) {
                return null;
            }

            ((ViewPager) pager).addView(layout, 0);

            // The views are looked up through the activity, which finds them only because the new
            // layout was already added to the pager above; page 0 gets HTML text with icons, any
            // other page the FAQ adapter.
            if (position == 0) {
                TextView textView;
                textView = (TextView) findViewById(R.id.textOverview);
                if (textView != null) {
                    Html.ImageGetter imgGetter = getHtmlImageGetter(textView);
                    textView.setText(
                            Html.fromHtml(getResources().getString(R.string.sp_wfc_help_page2_list_q3), imgGetter, null));
                }
            } else {
                ListView list = (ListView)findViewById(R.id.listView);
                if (adapter != null && list != null) {
                   list.setAdapter(adapter);
                }
            }
            return layout;
        }

        @Override
        public void destroyItem(View pager, int position, Object object) {
            Log.d("WFCHelpMenuGuide", "destroyItem position : " + position);

            // The object is the view returned by instantiateItem, so removing it undoes the
            // addView done there.
            View view = (View) object;
            ((ViewPager) pager).removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Holds because instantiateItem returns the inflated view itself as the page key.
            return view == obj;
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No saved state; pages are rebuilt from the layout array whenever the pager needs
            // them.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    private void initListView() {
        String[] questionList = getResources().getStringArray(R.array.tutorial_content_question);
        String[] answerList = getResources().getStringArray(R.array.tutorial_content_answer);
        ArrayList<Listviewitem> data = new ArrayList<Listviewitem>();

        // Pairs questions and answers by index, so answerList must be at least as long as
        // questionList; extra answers are ignored.
        for (int i = 0; i < questionList.length; i++) {
            Listviewitem item = new Listviewitem(questionList[i], answerList[i]);
            data.add(item);
        }

        // Each row is inflated from R.xml.help_faq_list, which must contain the questionText and
        // answerText views that getView looks up.
        adapter = new ListviewAdapter(this, R.xml.help_faq_list, data);
    }

    private void initPageMark() {
        for (int i = 0; i < Page_Count; i++) {
            Log.d("WFCHelpMenuGuide", "initPageMark i : " + i);
            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            if (i == 0) {
                iv.setBackgroundResource(R.drawable.ic_page_view_on_tint);
            } else {
                iv.setBackgroundResource(R.drawable.ic_page_view_off_tint);
            }

            // Every dot gets the same horizontal margin on both sides and no vertical margin.
            int mMargin = getResources().getDimensionPixelSize(R.dimen.help_guide_mark_margin);
            lp.setMargins(mMargin, 0, mMargin, 0);
            iv.setLayoutParams(lp);
            mPageMark.addView(iv);
        }
        // Kept in step with the lit first dot so the first page change clears the right mark.
        mPrevPosition = 0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.btnBack:
            int cur = mPager.getCurrentItem();
            Log.d("WFCHelpMenuGuide", "onClick btnBack cur : " + cur);
            // Back steps one page left, or closes the guide when already on the first page.
            if (cur > 0) {
                mPager.setCurrentItem(cur - 1, isAnimated);
            } else {
                finish();
            }
            break;
        case R.id.btnNext:
            cur = mPager.getCurrentItem();
            Log.d("WFCHelpMenuGuide", "onClick btnNext cur : " + cur);
            // Next steps right until the last page, where the same button, labelled Done, finishes
            // the activity; with two pages, cur 0 moves to 1 and cur 1 finishes.
            if (cur < Page_Count - 1) {
                mPager.setCurrentItem(cur + 1, isAnimated);
            } else {
                finish();
            }
            break;
        }
    }

    /**
     * Question and answer pair for one FAQ row, fixed at construction.
     */
    private class Listviewitem {
        private String question;
        private String answer;
        public String getQuestion() {
            return question;
        }
        public String getAnswer() {
            return answer;
        }
        public Listviewitem(String question, String answer) {
            this.question = question;
            this.answer = answer;
        }
    }

    /**
     * Feeds FAQ rows to the ListView, reusing convertView when the list recycles a row and
     * inflating a new one otherwise.
     */
    private class ListviewAdapter extends BaseAdapter {
        private ArrayList<Listviewitem> data;
        private LayoutInflater inflater;
        private int layout;

        public ListviewAdapter(Context context, int layout, ArrayList<Listviewitem> data) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.data = data;
            this.layout = layout;
        }

        @Override
        public int getCount() {
            System.out.println("getCount :" + data.size());
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            System.out.println("getItem :" + String.valueOf(data.get(position)));
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            System.out.println("getItemId :" + position);
            // The position serves as the row id, since the data list does not change after
            // initListView.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            System.out.println("getView :" + position);

            // Recycled rows keep their inflated views, so both texts are always reset below.
            if (convertView == null) {
                System.out.println("convertView is null");
                convertView = inflater.inflate(layout, parent, false);
            }

            Listviewitem listviewitem = data.get(position);
            TextView question = (TextView) convertView.findViewById(R.id.questionText);
            TextView answer = (TextView) convertView.findViewById(R.id.answerText);
            // Answers at these positions are HTML with inline icons
            if (position == 2 || position == 3) {
                Html.ImageGetter imgGetter = getHtmlImageGetter(answer);
                question.setText(listviewitem.getQuestion());
                answer.setText(Html.fromHtml(listviewitem.getAnswer(), imgGetter, null));
            } else {
                question.setText(listviewitem.getQuestion());
                answer.setText(listviewitem.getAnswer());
            }
            return convertView;
        }
    }

    /**
     * Returns a getter for Html.fromHtml that resolves img sources by name: add_icon and
     * slash_icon map to the two status icons, and any other source yields null.
     */
    public Html.ImageGetter getHtmlImageGetter(final TextView textView) {
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;

                if (source.equals("add_icon")) {
                    drawable = getResources().getDrawable(R.drawable.ic_stat_sys_vowifi_spcs);
                } else if (source.equals("slash_icon")) {
                    drawable = getResources().getDrawable(R.drawable.ic_stat_sys_vowifi_spcs_off);
                }

                if (drawable != null && textView != null) {
                    // Icons are square at 1.2 times the text size so they fit the text line; 40 px
                    // text gives 48 by 48 px bounds, which a drawable needs before it draws inside
                    // text.
                    int textSize = (int) (1.2 * textView.getTextSize());
                    drawable.setBounds(0, 0, textSize, textSize);
                    // SRC_ATOP tints only the icon's opaque pixels with the theme colour, keeping
                    // its transparent areas clear.
                    drawable.setColorFilter(Utils.getColorPrimaryFromTheme(mContext), PorterDuff.Mode.SRC_ATOP);
                }

                return drawable;
            }
        };
        return imgGetter;
    }
}
