/*
 * Shows a list of question-and-answer pairs read from an XML resource chosen by build operator.
 * onCreate sets the operator flags first, because getInformation reads them to pick the file.
 * SimpleAdapter then binds the parsed pairs into a two-line list, question above answer.
 */
package com.lge.wfcsettings.tmus;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.MenuItem;
import android.widget.SimpleAdapter;

import com.android.internal.util.XmlUtils;
import com.lge.wfcsettings.R;
import com.lge.wfcsupport.WfcUtil;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Questions extends ListActivity{

    private boolean mIsMetroPCS = false;
    private boolean misTracfone = false;

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        WfcLog.init();
        Context mContext = this.getApplicationContext();
        String targetOperator = SystemProperties.get("ro.vendor.lge.build.target_operator");
        // When getInformation picks a file, misTracfone takes precedence over mIsMetroPCS.
        if("TRF".equals(targetOperator) || ("NAO".equals(targetOperator) && (WfcUtil.isTRFTMO(mContext)))) {
            misTracfone =  true;
        }
        if ("MPCS".equals(targetOperator)) {
            mIsMetroPCS = true;
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (mIsMetroPCS) {
                actionBar.setLogo(R.mipmap.ic_launcher_wifi_calling_metropcs);
            }
        }
        // The keys Question and Answer must match the ones addItem writes into each map.
        setListAdapter(new SimpleAdapter(this, getInformation(), R.layout.simple_list_item_2_tmo,
                new String[]{"Question", "Answer"},
                new int[]{android.R.id.text1, android.R.id.text2}));
    }

    private List getInformation() {
        List<Map> mData = new ArrayList<Map>();

        XmlResourceParser parser;
        // Hold the latest question and answer text until both are present.
        String Q =null, A = null;
        try{
            if(misTracfone) {
                parser = getResources().getXml(R.xml.ims_qanda_tracfone);
            }
            else{
                parser = getResources().getXml(mIsMetroPCS ? R.xml.ims_qanda_metropcs :
                        R.xml.ims_qanda_tmo);
            }
        }
        catch(Exception e) {
            WfcLog.e(e.toString());
            return null;
        }
        try {
            // Expects the root element IMSQandA. nextElement then walks every later element, and
            // getName returns null at the end of the document, which ends the loop.
            XmlUtils.beginDocument(parser, "IMSQandA");
            while(true){
                XmlUtils.nextElement(parser);
                String element_name = parser.getName();
                if(element_name == null) break;

                if(element_name.equals("Question")){
                    String question = null;
                    // Only text that directly follows the start tag counts; an element with no
                    // text leaves Q or A as it was.
                    if (parser.next() == XmlPullParser.TEXT) {
                        question = parser.getText();
                        Q = question;
                    }
                }
                else if (element_name.equals("Answer")) {
                    String answer = null;
                    if (parser.next() == XmlPullParser.TEXT) {
                        answer = parser.getText();
                        A = answer;
                    }
                }
                // Emits one row per completed pair: Question then Answer yields one row, while two
                // Questions before an Answer keep only the second.
                if(Q != null && A != null) {
                    addItem(mData, Q, A);
                    Q = null; A = null;
                }
            }
        } catch (Exception e) {
            // A parse error keeps the pairs read so far, and that partial list is still returned.
            WfcLog.e(e.toString());
        } finally {
            // Closed on both success and failure.
            parser.close();
        }
        return mData;
    }

    protected void addItem(List<Map> data, String q, String a) {
        Map<String, String> temp = new HashMap<String, String>();
        temp.put("Question", q);
        temp.put("Answer", a);
        data.add(temp);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
