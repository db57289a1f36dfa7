/*
 * Sends an E911 address request to a remote service as an XML POST and turns the XML reply into a
 * result code plus a list of addresses for the caller's Handler. sendLocationQuery stores the
 * request, schedules a timeout message and obtains an app token, either from a settings override,
 * from TokenLoginClient callbacks, or from a login content provider. Once a token exists, a worker
 * thread runs sendLocationQuerytoServer: createRequestMsg builds the XML, the reply goes through
 * parseResponseMsg and parseAddress, and sendResponseMsg posts the outcome. The token is held in
 * static state, and the pending request sits in instance fields that the asynchronous token paths
 * read back.
 */
package com.lge.wfcsettings.vzw;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lge.wfcsupport.WfcFeatureUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements the login-client receiver so that TokenLoginClient can hand back a token or a
 * failure. Every outcome reaches the caller only as a Message on mHandler, never as a return
 * value.
 */
public class HttpQueryClient implements TokenLoginClient.ILoginClientReceiver {

    private static final String LOGTAG = "WFC_HttpQueryClient";
    /**
     * True on any build type other than "user". It gates logging of the token, the full request
     * XML and the raw response.
     */
    private static boolean DEBUG = !"user".equals(android.os.Build.TYPE);//userdebug, eng, user

    // SGP Server URL
    private String SERVER_URL = "https://spg.vzw.com/SSFGateway/e911Location/changeAddress";

    // XML Message - E911LocationManagementSvc
    private final String XMLNS = "http://ssf.vzw.com/common.xsd";
    private final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private final String SCHEMA_LOCATION = "Address.xsd";

    // XML Tag - E911LocationManagementSvc - SvcHdr
    // XML Sub Tag - E911LocationManagementSvc - SvcHdr - Svcinfo
    // XML Sub Tag - E911LocationManagementSvc - SvcHdr - Transinfo
    // XML Tag - E911LocationManagementSvc - SvcBdy
    // XML Sub Tag - E911LocationManagementSvc - SvcBdy - SvcReq
    // XML Sub Tag - E911LocationManagementSvc - SvcBdy - UserDetailList
    // XML Sub Tag - E911LocationManagementSvc - SvcBdy - UserDetailList - UserDetail
    // XML Sub Tag - E911LocationManagementSvc - SvcBdy - UserDetailList -
    // UserDetail - Address
    private final String USER_DETAIL_LIST = "UserDetailList";
    /**
     * Both list tag names mark where address parsing starts in parseResponseMsg and where it stops
     * in parseAddress.
     */
    private final String ALTERNATE_ADDRESS_LIST = "AlternateAddressList";

    /**
     * Created once in the constructor with the URL chosen there. Each request connects it again
     * through openWfcConnection.
     */
    private WfcHttpConnection wfcConnection;

    /**
     * Read once at class load and written into the request header's DvcInfo and VersInfo elements
     * without escaping.
     */
    private static String DVCNAME = android.os.Build.MODEL;
    private static String OSVERSION = android.os.Build.VERSION.RELEASE;
    private static String VERSIONINFO = SystemProperties.get("ro.vendor.lge.swversion");

    private Context mContext;
    private final TokenLoginClient mTokenLoginClientWorker;

    /**
     * mRequest and mLocationInfo keep the last request passed to sendLocationQuery, so the
     * observer and token callbacks can resend it later. mRequest is -1 until the first call.
     */
    private int mRequest = -1;
    private LocationInfo mLocationInfo = null;
    /**
     * Static, so every instance shares it. It is written into each request's appToken element and
     * compared against the appToken echoed in the response.
     */
    private static String APP_TOKEN;

    /**
     * Receives every outcome. The what field is a result code (0, 2 to 5, or
     * ConstantsDef.REQUEST_ERROR) and obj is a LocationInfo array or null.
     */
    private Handler mHandler;

    private static String sURI_TOKEN = "content://com.verizon.loginclient/token";
    private static String sURI_TOKEN_SILENT = "content://com.verizon.loginclient/token/silent";
    private static String sURI_TOKEN_SVC = "content://com.verizon.services.loginclient/token";
    private static String sURI_TOKEN_SVC_SILENT = "content://com.verizon.services.loginclient/token/silent";
    /**
     * Records which provider URI supplied the token, so that the 13013 handling in
     * parseResponseMsg can delete that token and query the matching silent URI.
     */
    private String mRequested_URI_TOKEN = null;

    /**
     * The Handler must be non-null, because every path ends in a message sent to it.
     */
    public HttpQueryClient(Context context, Handler handler) {
        this.mContext = context;
        mHandler = handler;

        // When the settings flag equals 1, the server URL comes from another settings string. That
        // value is read before wfcConnection is built and is fixed for this instance.
        if (android.provider.Settings.System.getInt(mContext.getContentResolver(),
                "def_vowifi_sgp_url_on_off", -1) == 1) {
            SERVER_URL = android.provider.Settings.System.getString(mContext.getContentResolver(),
                    "def_vowifi_fake_sgp_url");
            Log.d(LOGTAG, "Fake server URL : " + SERVER_URL);
        }

        wfcConnection = new WfcHttpConnection(context, SERVER_URL);
        mTokenLoginClientWorker = new TokenLoginClient(context, this);
    }

    /**
     * Closes any earlier connection first, which also unregisters the token observer. Returns
     * whatever connect() gives, which the caller treats as null on failure.
     */
    public HttpURLConnection openWfcConnection() {
        closeWfcConnection();
        return wfcConnection.connect();
    }

    /**
     * Unregistering here means that finishing or restarting a request also stops any pending wait
     * for a token from the content observer.
     */
    public void closeWfcConnection() {
        wfcConnection.disconnect();
        mContext.getContentResolver().unregisterContentObserver(apptokenContentObserv);
    }

    /**
     * Registered only when the provider returns a null token. A change notification reruns
     * getAppToken, which queries again and starts the send once a token is present.
     */
    private ContentObserver apptokenContentObserv = new ContentObserver(
            new Handler()) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            getAppToken();
        }
    };

    /**
     * Resolves the login content provider, reads its "token" column, Base64-encodes it into
     * APP_TOKEN and starts the send thread. If the token is missing it registers
     * apptokenContentObserv and waits instead.
     */
    private void getAppToken() {
        Log.d(LOGTAG, "getAppToken()");
        // To check device is LTE or eHRPD
        boolean check_eHRPD_LTE = false;
        PackageManager pm = mContext.getPackageManager();

        // The device counts as capable if any one of the four system features is present.
        if (pm.hasSystemFeature("com.verizon.hardware.telephony.lte")
                || pm.hasSystemFeature("com.verizon.hardware.telephony.ehrpd")
                || pm.hasSystemFeature("com.vzw.telephony.lte")
                || pm.hasSystemFeature("com.vzw.telephony.ehrpd")) {
            check_eHRPD_LTE = true;
        }

        if (!check_eHRPD_LTE) {
            Log.d(LOGTAG, "[SSO] Device is not LTE or eHRPD capable");
            // REQUEST_ERROR is sent directly in place of the 120 s timeout. No request is sent.
            sendResponseMsg(ConstantsDef.REQUEST_ERROR, null);
            return;
        }

        String loginclient = null;
        Uri CONST_URI = null;
        // resolveContentProvider can return null. Reading packageName from null then throws, and
        // the catch leaves loginclient null so the second provider is tried.
        try {
            loginclient = pm.resolveContentProvider(
                    "com.verizon.loginclient", 0).packageName;
        } catch (Exception e) {
            Log.d(LOGTAG, "[SSO] com.verizon.loginclient is not exist");
        }

        // Both package-name branches only log. The stand-alone token URI is chosen whichever
        // package owns the provider.
        if (loginclient != null) {
            if (loginclient
                    .equals("com.motricity.verizon.ssodownloadable")
                    || loginclient
                    .equals("com.motricity.verizon.ssoengine")) {
                Log.d(LOGTAG,
                        "[SSO] Official SSO (stand-alone) Client is installed : "
                                + loginclient);
            } else {
                Log.d(LOGTAG,
                        "[SSO] SSO Clients official (stand-alone) Content Provider is "
                                + "registered with a rogue application");
            }
            mRequested_URI_TOKEN = sURI_TOKEN;
            CONST_URI = Uri.parse(mRequested_URI_TOKEN);
        }

        // Fallback to the bundled provider. The bundled token URI is chosen even when no package
        // resolved, and any failure of the later query is caught below.
        if (loginclient == null) {
            try {
                loginclient = pm.resolveContentProvider(
                        "com.verizon.services.loginclient", 0).packageName;
            } catch (Exception e) {
                Log.d(LOGTAG, "[SSO] com.verizon.services.loginclient is not exist");
            }

            if (loginclient == null) {
                Log.d(LOGTAG, "[SSO] SSO Client is not installed");
            } else if (loginclient.equals("com.verizon.mips.services")) {
                Log.d(LOGTAG, "[SSO] Official SSO Client (bundled) is installed : "
                        + loginclient);
            } else {
                Log.d(LOGTAG,
                        "[SSO] SSO Clients official Content Provider (bundled) "
                                + "is registered with a rogue application");
            }
            mRequested_URI_TOKEN = sURI_TOKEN_SVC;
            CONST_URI = Uri.parse(mRequested_URI_TOKEN);
        }

        // Unregistering before the query keeps the observer registered at most once. It is
        // registered again only if this query again finds a null token.
        mContext.getContentResolver().unregisterContentObserver(apptokenContentObserv);

        Cursor cursor = null;
        try {
            cursor = mContext
                    .getContentResolver()
                    .query(CONST_URI, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getString(cursor.getColumnIndex("token")) != null) {
                        String token = cursor.getString(cursor.getColumnIndex("token"));
                        // The raw token bytes use the platform default charset. Base64.DEFAULT
                        // wraps lines, so the stored value can contain newline characters.
                        token = Base64.encodeToString(token.getBytes(), Base64.DEFAULT);
                        APP_TOKEN = token;
                        if (DEBUG) {
                            Log.d(LOGTAG, "App_token is : = " + token);
                        }
                    } else {
                        Log.d(LOGTAG, "App_token is null");
                        APP_TOKEN = null;
                        // Waits for the provider to signal a change on this URI rather than
                        // retrying on a timer.
                        mContext.getContentResolver().registerContentObserver(CONST_URI,
                                false, apptokenContentObserv);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOGTAG, "Exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // APP_TOKEN may still hold a value from an earlier call if the cursor was empty or the
        // query threw. Network I/O runs on a new thread, off the caller's thread.
        if (APP_TOKEN != null) {
            Thread t = new Thread() {
                public void run() {
                    sendLocationQuerytoServer(mRequest, mLocationInfo);
                }
            };
            t.start();
        }
    }

    /**
     * queryToken delivers its result later through the ILoginClientReceiver callbacks below. Only
     * an exception thrown synchronously is reported here, as REQUEST_ERROR with no addresses.
     */
    private void getAppTokenUnbrand() {
        Log.d(LOGTAG, "getAppTokenUnbrand");
        try {
            mTokenLoginClientWorker.queryToken();
        } catch (Exception e) {
            Log.e(LOGTAG, "Exception is occur on VZW Wholesale Login Client "+
                          "when request queryToken()");
            e.printStackTrace();
            sendResponseMsg(ConstantsDef.REQUEST_ERROR, null);
        }
    }

    // Escapes XML special characters in user-entered address fields
    private static String escapeXml(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Builds the request document by string concatenation. Only the address fields pass through
     * escapeXml; the header values, token, mdn and imei are inserted as they are.
     */
    private String createRequestMsg(int request, LocationInfo locationinfo) {

        // One timestamp feeds both timeStamp and requestId, so each request id is the send time in
        // milliseconds.
        long send_time = System.currentTimeMillis();
        // create date format
        String dateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        // The 'T' and 'Z' in the pattern are quoted literals, not pattern letters.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
        // The Z says UTC, so the time is written in UTC.
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // convert long to yyyy-MM-dd'T'HH:mm:ss'Z' format
        String messageDateTimeStamp = dateFormatter.format(new Date(send_time));

        // create XML document
        String msisdn = null;
        String imei = null;
        String app_token = null;

        TelephonyManager telManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        // A null line number or IMEI is appended as the literal text "null".
        msisdn = telManager.getLine1Number();
        imei = telManager.getImei();

        app_token = APP_TOKEN;

        // Drops a leading "+1", so "+1" followed by ten digits becomes just the ten digits. Other
        // formats pass unchanged.
        if (msisdn != null && msisdn.startsWith("+1")) {
            msisdn = msisdn.substring(2);
        }

        StringBuilder xmlbuilder = new StringBuilder();

        xmlbuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xmlbuilder.append("<E911LocationManagementSvc" + "\n");
        xmlbuilder.append("xmlns:ssf=" + "\"" + XMLNS + "\" ");
        xmlbuilder.append("xmlns:xsi=" + "\"" + XSI + "\" ");
        xmlbuilder.append(">\n");

        xmlbuilder.append("<ssf:SvcHdr>" + "\n");
        xmlbuilder.append("<ssf:SvcInfo>" + "\n");
        xmlbuilder.append("<ssf:svcNm>E911Address</ssf:svcNm>\n");

        xmlbuilder.append("<ssf:subSvcNm>");

        // Request codes map to sub-services: 0 to retrieveAddresses, 1 and 2 to addAddressesW91, 3
        // to deleteAddresses, and any other value falls back to retrieveAddresses. This must stay
        // in step with the reqType mapping below.
        if (request == 0) {
            xmlbuilder.append("retrieveAddresses");
        } else if (request == 1
                || request == 2) {
            xmlbuilder.append("addAddressesW91");
        } else if (request == 3) {
            xmlbuilder.append("deleteAddresses");
        } else {
            xmlbuilder.append("retrieveAddresses");
        }

        xmlbuilder.append("</ssf:subSvcNm>\n");
        xmlbuilder.append("</ssf:SvcInfo>" + "\n");

        xmlbuilder.append("<ssf:TransInfo>\n");
        xmlbuilder.append("<ssf:timeStamp>" + messageDateTimeStamp
                + "</ssf:timeStamp>\n");
        xmlbuilder.append("</ssf:TransInfo>\n");

        xmlbuilder.append("<ssf:VersInfo>" + VERSIONINFO + "</ssf:VersInfo>\n");

        xmlbuilder.append("<ssf:DvcInfo>\n");
        xmlbuilder.append("<ssf:dvcName>" + DVCNAME + "</ssf:dvcName>\n");
        xmlbuilder.append("<ssf:osType>ANDROID" + "</ssf:osType>\n");
        xmlbuilder.append("<ssf:osVersion>" + OSVERSION + "</ssf:osVersion>\n");
        xmlbuilder.append("</ssf:DvcInfo>\n");
        xmlbuilder.append("</ssf:SvcHdr>\n");

        xmlbuilder.append("<SvcBdy>\n");
        xmlbuilder.append("<SvcReq>\n");
        xmlbuilder.append("<requestId>" + Long.toString(send_time)
                + "</requestId>\n");
        // APP_TOKEN is written as is, including any newlines added by Base64 wrapping, or "null"
        // when no token is set.
        xmlbuilder.append("<appToken>" + app_token + "</appToken>\n");
        xmlbuilder.append("<userDetailList>\n");
        xmlbuilder.append("<UserDetail>\n");

        xmlbuilder.append("<reqType>");
        // QUERY, ADD, DELETE use the same mapping as subSvcNm. An unknown request code sends
        // QUERY.
        if (request == 0) {
            xmlbuilder.append("QUERY");
        } else if (request == 1
                || request == 2) {
            xmlbuilder.append("ADD");
        } else if (request == 3) {
            xmlbuilder.append("DELETE");
        } else {
            xmlbuilder.append("QUERY");
        }

        xmlbuilder.append("</reqType>\n");
        // isPartialValidation is the only element that tells request 2 apart from request 1, since
        // both are ADD.
        if (request == 2) {
            xmlbuilder.append("<isPartialValidation>");
            xmlbuilder.append("Y");
            xmlbuilder.append("</isPartialValidation>\n");
        }

        xmlbuilder.append("<mdn>" + msisdn + "</mdn>\n");
        xmlbuilder.append("<imei>" + imei + "</imei>\n");

        // With a null locationinfo no Address element is written, so a query identifies the user
        // only by mdn and imei.
        if (locationinfo != null) {
            xmlbuilder.append("<Address>\n");
            // A getter that returns null makes escapeXml return null, which is appended as the
            // text "null".
            xmlbuilder.append("<houseNumber>" + escapeXml(locationinfo.getHouseNumber())
                    + "</houseNumber>\n");
            xmlbuilder.append("<road>" + escapeXml(locationinfo.getRoad()) + "</road>\n");
            String buildingLocation = locationinfo.getLocation();
            // location is left out entirely when it is null or empty. Every other address field is
            // always written.
            if (!TextUtils.isEmpty(buildingLocation)) {
                xmlbuilder.append("<location>" + escapeXml(buildingLocation) + "</location>\n");
            }
            xmlbuilder.append("<city>" + escapeXml(locationinfo.getCity()) + "</city>\n");
            xmlbuilder.append("<state>" + escapeXml(locationinfo.getState()) + "</state>\n");
            xmlbuilder.append("<zip>" + escapeXml(locationinfo.getZip()) + "</zip>\n");
            xmlbuilder.append("<country>" + escapeXml(locationinfo.getCountry())
                    + "</country>\n");
            xmlbuilder.append("</Address>\n");
        }

        xmlbuilder.append("</UserDetail>\n");
        xmlbuilder.append("</userDetailList>\n");
        xmlbuilder.append("</SvcReq>\n");
        xmlbuilder.append("</SvcBdy>\n");
        xmlbuilder.append("</E911LocationManagementSvc>");

        if (DEBUG) {
            Log.d(LOGTAG, "create Request msg => " + xmlbuilder.toString());
        }
        return xmlbuilder.toString();
    }

    /**
     * Called with the parser just past a UserDetailList or AlternateAddressList start tag. It
     * fills parallel arrays indexed by addressCount and returns one LocationInfo per closed
     * Address element. Example: two Address blocks, the second without a location, give a
     * two-element array whose second location is "".
     */
    private LocationInfo[] parseAddress(XmlPullParser xpp)
            throws IOException, XmlPullParserException {
        int addressCount = 0;
        boolean done = false;
        int eventType;
        String xltag;
        // Every slot starts as "", so a field the server omits becomes an empty string rather than
        // null.
        String[] houseNum = {"", "", "", "", ""};
        String[] road = {"", "", "", "", ""};
        String[] location = {"", "", "", "", ""};
        String[] city = {"", "", "", "", ""};
        String[] state = {"", "", "", "", ""};
        String[] zip = {"", "", "", "", ""};
        String[] country = {"", "", "", "", ""};

        while (!done) {
            // nextToken also reports whitespace, comments and other tokens. Only start and end
            // tags matter here.
            eventType = xpp.nextToken();
            if (eventType == XmlPullParser.START_TAG) {
                xltag = xpp.getName();

                if (DEBUG) {
                    Log.d(LOGTAG, "address tag : " + xltag);
                }
                // Once five addresses have been counted, start tags are skipped, so later field
                // values are not stored.
                if (addressCount > 4) {
                    Log.d(LOGTAG, "addressCount is 5");
                    continue;
                }

                if ("houseNumber".equals(xltag)) {
                    // nextText moves the parser to the field's end tag, so that end tag never
                    // reaches the END_TAG branch below.
                    houseNum[addressCount] = xpp.nextText().trim();
                }

                if ("road".equals(xltag)) {
                    road[addressCount] = xpp.nextText().trim();
                }

                if ("location".equals(xltag)) {
                    location[addressCount] = xpp.nextText().trim();
                }

                if ("city".equals(xltag)) {
                    city[addressCount] = xpp.nextText().trim();
                }

                if ("state".equals(xltag)) {
                    state[addressCount] = xpp.nextText().trim();
                }

                if ("zip".equals(xltag)) {
                    zip[addressCount] = xpp.nextText().trim();
                }

                if ("country".equals(xltag)) {
                    country[addressCount] = xpp.nextText().trim();
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                xltag = xpp.getName();

                // The count advances only on a closing Address tag, which moves the field writes
                // to the next array slot; it stops at the five slots there are.
                if ("Address".equals(xltag) && addressCount < houseNum.length) {
                    addressCount++;
                }

                // Parsing stops at the list's end tag, leaving the parser there for the caller's
                // loop.
                if (USER_DETAIL_LIST.equals(xltag) || ALTERNATE_ADDRESS_LIST.equals(xltag)) {
                    Log.d(LOGTAG, "END TAG : " + xltag);
                    done = true;
                }
            }
        }
        Log.d(LOGTAG, "addressCount : " + addressCount);
        // Sized to the number of closed Address elements, so an empty list returns a zero-length
        // array, not null.
        LocationInfo result[] = new LocationInfo[addressCount];

        for (int i = 0; i < addressCount; i++) {
            result[i] = new LocationInfo(houseNum[i],
                    road[i], location[i], city[i], state[i], zip[i], country[i]);
        }
        return result;
    }

    /**
     * Walks the reply token by token. It remembers the current start-tag name and reads values
     * from the TEXT events that follow it. It maps errCd to a result code, parses the address
     * lists, posts one message through sendResponseMsg, and always returns 0.
     */
    public int parseResponseMsg(String response, int request) {
        // Stays REQUEST_ERROR if no errCd element is seen or parsing fails before one is read.
        int errorCode = ConstantsDef.REQUEST_ERROR;
        int xlEventType;
        String xlCode = null, xlMessage = null, xlToken = null;

        String tag = null;
        XmlPullParserFactory xppf;
        XmlPullParser xpp;
        LocationInfo[] locationInfo = null;

        try {
            xppf = XmlPullParserFactory.newInstance();
            xpp = xppf.newPullParser();
            xpp.setInput(new StringReader(response));
            xlEventType = xpp.getEventType();

            while (xlEventType != XmlPullParser.END_DOCUMENT) {
                switch (xlEventType) {
                    case XmlPullParser.START_TAG:
                        tag = xpp.getName();

                        // Alternate addresses are parsed whatever the result code is
                        if ((errorCode == 0 && USER_DETAIL_LIST.equals(tag))
                                || ALTERNATE_ADDRESS_LIST.equals(tag)) {
                            if (DEBUG) {
                                Log.d(LOGTAG, "address parse tag : " + tag);
                            }
                            // parseAddress consumes tokens up to the list's end tag. If several
                            // lists appear, the last one parsed replaces the earlier result.
                            locationInfo = parseAddress(xpp);
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // Clearing the tag stops whitespace between elements from being taken as
                        // the previous element's value.
                        tag = null;
                        break;

                    case XmlPullParser.TEXT:
                        if (TextUtils.isEmpty(tag)) {
                            break;
                        }
                        if (DEBUG) {
                            Log.d(LOGTAG, "XmlTag = " + tag);
                        }

                        // A different echoed token is only logged. It does not change the result
                        // code.
                        if ("appToken".equals(tag)) {
                            xlToken = xpp.getText();
                            if (!xlToken.equals(APP_TOKEN)) {
                                Log.d(LOGTAG,
                                        "appToken from response is different from the appToken from request");
                            }
                        }

                        // errCd is accepted under either namespace prefix.
                        if ("ns2:errCd".equals(tag)
                                || "ssf:errCd".equals(tag)) {
                            xlCode = xpp.getText();
                            Log.d(LOGTAG, "errCd : " + xlCode);

                            // Error code handling
                            if ("00000".equals(xlCode)) {
                                errorCode = 0;
                            } else if ("13009".equals(xlCode)) {
                                if (request == 1
                                        || request == 0) {
                                    errorCode = 3;
                                } else {
                                    errorCode = 4;
                                }
                            } else if ("13008".equals(xlCode)) {
                                if (request == 1) {
                                    errorCode = 5;
                                } else if (request == 2) {
                                    errorCode = 4;
                                } else {
                                    errorCode = ConstantsDef.REQUEST_ERROR;
                                }
                            } else if ("13013".equals(xlCode)) {
                                // For "13013" the result is REQUEST_ERROR either way. The branches
                                // below only refresh the token source for a later request.
                                errorCode = ConstantsDef.REQUEST_ERROR;

                                // If device is VZW MVNO, invalidate the token
                                if (WfcFeatureUtil.isWFCsupportedVzwMvno()) {
                                    Log.d(LOGTAG, "VZW MVNO WFC is need to invalidate token.");
                                    try {
                                        mTokenLoginClientWorker.invalidateToken();
                                    } catch (Exception e) {
                                        Log.e(LOGTAG,
                                                "Exception is occur on VZW Wholesale Login Client "+
                                                        "when request invalidateToken()");
                                        e.printStackTrace();
                                    }
                                } else {
                                    Log.d(LOGTAG , "delete Token (" + mRequested_URI_TOKEN
                                            + ") and get token start");
                                    // Uses the provider URI recorded by getAppToken, so the delete
                                    // goes to the same provider that issued the token.
                                    Uri CONST_URI = Uri.parse(mRequested_URI_TOKEN);
                                    // Invalid token case, app token
                                    // requested again.
                                    try {
                                        mContext.getContentResolver().delete(CONST_URI,
                                                null, null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    Uri CONST_URI_SILENT = null;
                                    // Each token URI pairs with its own silent URI. A URI matching
                                    // neither leaves no silent query, which is logged below.
                                    if (mRequested_URI_TOKEN.equals(sURI_TOKEN)) {
                                        CONST_URI_SILENT = Uri.parse(sURI_TOKEN_SILENT);
                                    } else if (mRequested_URI_TOKEN.equals(sURI_TOKEN_SVC)) {
                                        CONST_URI_SILENT = Uri.parse(sURI_TOKEN_SVC_SILENT);
                                    }
                                    if (CONST_URI_SILENT != null) {
                                        Cursor cursor = null;
                                        try {
                                            cursor = mContext.getContentResolver().query(
                                                    CONST_URI_SILENT, null, null, null, null);
                                            if (cursor != null
                                                    && cursor.moveToFirst()) {
                                                if (cursor
                                                        .getString(cursor
                                                                .getColumnIndex("token")) != null) {
                                                    // The re-fetched token is only encoded and logged
                                                    // here. APP_TOKEN keeps its old value until
                                                    // getAppToken runs again.
                                                    String token = cursor.getString(cursor
                                                            .getColumnIndex("token"));
                                                    token = Base64.encodeToString(
                                                            token.getBytes(), Base64.DEFAULT);
                                                    if (DEBUG) {
                                                        Log.d(LOGTAG, "App_token is : = "
                                                                + token);
                                                    }
                                                } else {
                                                    Log.d(LOGTAG, "App_token is null");
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (cursor != null) {
                                                cursor.close();
                                            }
                                        }
                                    } else {
                                        Log.d(LOGTAG, "silentUri is null");
                                    }
                                }
                            } else if ("13025".equals(xlCode)) {
                                errorCode = 5;
                            } else if ("13026".equals(xlCode)) {
                                errorCode = 3;
                            } else if ("13027".equals(xlCode)) {
                                errorCode = 3;
                            } else if ("13028".equals(xlCode)) {
                                errorCode = 4;
                            } else {
                                errorCode = ConstantsDef.REQUEST_ERROR;
                            }
                        }

                        // errMsg is logged only and never changes the result code.
                        if ("ns2:errMsg".equals(tag)
                                || "ssf:errMsg".equals(tag)) {
                            xlMessage = xpp.getText();
                            Log.d(LOGTAG, "errMsg : " + xlMessage);
                        }
                        break;

                    default:
                        break;
                }
                xlEventType = xpp.nextToken();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Exactly one result message is posted per parsed response, whatever was found.
        sendResponseMsg(errorCode, locationInfo);
        return 0;
    }

    /**
     * The result code becomes the message's what field and the address array its obj, so handlers
     * must check both. The pending timeout is removed, as the result replaces it.
     */
    private void sendResponseMsg(int errorCode, LocationInfo[] locationinfo) {
        mHandler.removeMessages(ConstantsDef.REQUEST_ERROR);
        Message m = mHandler.obtainMessage(errorCode,
                locationinfo);
        mHandler.sendMessage(m);
    }

    /**
     * Runs on a worker thread. It cancels the pending timeout, POSTs the XML built by
     * createRequestMsg, reads the whole response body, and either hands it to parseResponseMsg or
     * sends REQUEST_ERROR. The connection is always closed at the end.
     */
    public void sendLocationQuerytoServer(int request, LocationInfo locationinfo) {

        Log.d(LOGTAG, "sendLocationQuery, request type : " + request);

        // Removing the timeout means that from here on this method alone must report the outcome,
        // through one of the messages below or through parseResponseMsg.
        if (mHandler.hasMessages(ConstantsDef.REQUEST_ERROR)) {
            // Cancel the pending timeout posted by sendLocationQuery
            Log.d(LOGTAG, "GET APP TOKEN remove REQUEST_ERROR");
            mHandler.removeMessages(ConstantsDef.REQUEST_ERROR);
        }

        // openWfcConnection also unregisters the token observer, so no further automatic resend
        // can start.
        HttpURLConnection conn = openWfcConnection();

        if (conn == null) {
            Log.e(LOGTAG, "URLConnection did not make!!");
            // A null connection is reported as REQUEST_ERROR with no addresses.
            mHandler.sendEmptyMessage(ConstantsDef.REQUEST_ERROR);
        } else {
            DataOutputStream outstream = null;
            BufferedReader br = null;
            InputStream is = null;
            InputStreamReader isr = null;
            BufferedOutputStream bos = null;

            String line;
            StringBuilder result = new StringBuilder();

            try {
                conn.setRequestMethod("POST");
                conn.addRequestProperty("Content-Type", "application/xml");
                conn.setDoInput(true);
                // Allows Outputs
                conn.setDoOutput(true);

                // The body is built only after the request headers are set, just before the output
                // stream is opened.
                String xmlData = createRequestMsg(request, locationinfo);
                bos = new BufferedOutputStream(conn.getOutputStream());
                outstream = new DataOutputStream(bos);
                outstream.write(xmlData.getBytes(StandardCharsets.UTF_8));
                outstream.flush();
                // Closing the output stream finishes the request body before getResponseCode waits
                // for the reply.
                outstream.close();
                bos.close();

                int statuscode = conn.getResponseCode();
                Log.d(LOGTAG, "sendLocationQuery got response code : " + statuscode);

                // Reads the normal stream for HTTP 200 and the error stream for any other status,
                // so the body can be logged either way.
                if (statuscode == HttpURLConnection.HTTP_OK) {
                    is = new BufferedInputStream(conn.getInputStream());
                } else {
                    is = new BufferedInputStream(conn.getErrorStream());
                }

                isr = new InputStreamReader(is);
                br = new BufferedReader(isr);

                // readLine drops line breaks, so each line gets "\n" back before parsing.
                while ((line = br.readLine()) != null) {
                    result.append(line).append("\n");
                }

                String resultString = result.toString();
                if (DEBUG) {
                    Log.d(LOGTAG, "sendLocationQuery result respone : " + resultString);
                }

                // A non-200 status always yields REQUEST_ERROR. The body read above is only logged,
                // not parsed.
                if (statuscode != HttpURLConnection.HTTP_OK) {
                    mHandler.sendEmptyMessage(ConstantsDef.REQUEST_ERROR);
                } else {
                    parseResponseMsg(resultString, request);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(ConstantsDef.REQUEST_ERROR);
            } finally {
                // The readers are closed before closeWfcConnection, which disconnects and
                // unregisters the token observer.
                try {
                    if (br != null) {
                        br.close();
                    }
                    if (isr != null) {
                        isr.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                closeWfcConnection();
            }
        }
    }

    /**
     * Entry point. It stores the request for the asynchronous paths, arms a timeout, then starts
     * exactly one of three token routes. It returns at once; the result arrives later on mHandler.
     */
    public void sendLocationQuery(int request, LocationInfo locationinfo) {
        mRequest = request;
        mLocationInfo = locationinfo;
        // 1000 * 120 = 120000 ms. sendLocationQuerytoServer or an earlier result removes this
        // message, so REQUEST_ERROR fires only if neither comes within two minutes.
        mHandler.sendEmptyMessageDelayed(ConstantsDef.REQUEST_ERROR, 1000 * 120);
        //Timeout with token issue
        /*
         * get App token
         * */
        if (android.provider.Settings.System.getInt(
                mContext.getContentResolver(),
                "def_vowifi_fake_app_token_on_off", -1) == 1) {
            // The settings value is used as is, without the Base64 step that getAppToken applies.
            APP_TOKEN = android.provider.Settings.System.getString(
                    mContext.getContentResolver(), "def_vowifi_fake_app_token");
            Log.d(LOGTAG, "Fake AppToken : " + APP_TOKEN);
            Thread t = new Thread() {
                public void run() {
                    sendLocationQuerytoServer(mRequest, mLocationInfo);
                }
            };
            t.start();
        } else if (WfcFeatureUtil.isWFCsupportedVzwMvno()) {
            getAppTokenUnbrand();
        } else {
            getAppToken();
        }
    }

    /**
     * The token from the login worker is used as given, with no Base64 encoding, and the stored
     * request is resent on a new thread.
     */
    @Override
    public void onTokenSuccess(String appToken) {
        Log.i(LOGTAG, "App Token ready for SPC validation");

        APP_TOKEN = appToken;
        Thread t = new Thread() {
            public void run() {
                sendLocationQuerytoServer(mRequest, mLocationInfo);
            }
        };
        t.start();
    }

    /**
     * Reports REQUEST_ERROR with no addresses as soon as the worker reports a failure; ex may be
     * null.
     */
    @Override
    public void onTokenFailure(Throwable ex) {
        Log.w(LOGTAG, "Token fetch failed! (somewhat unusual - success or timeout are most common)." +
                " Exception may be null", ex);
        sendResponseMsg(ConstantsDef.REQUEST_ERROR,null);
    }

    /**
     * The worker stopped waiting after an initial null token, so the request is reported as
     * REQUEST_ERROR.
     */
    @Override
    public void onTokenTimeout() {
        Log.w(LOGTAG, "Timed out waiting for content observer after initial null token result");
        sendResponseMsg(ConstantsDef.REQUEST_ERROR,null);
    }

    /**
     * Authorization failure in the login client is reported to the caller as REQUEST_ERROR with no
     * addresses.
     */
    @Override
    public void onNotAuthorized(SecurityException ex) {
        Log.e(LOGTAG, "Login Client threw SecurityException because your app was not authorized", ex);
        sendResponseMsg(ConstantsDef.REQUEST_ERROR,null);
    }

    /**
     * Reports REQUEST_ERROR, the same result that getAppToken sends when the same features are
     * absent.
     */
    @Override
    public void onDeviceNotCapable() {
        Log.e(LOGTAG, "This device does not have any of the expected system features " +
                "indicating LTE is supported");
        sendResponseMsg(ConstantsDef.REQUEST_ERROR,null);
    }

    /**
     * A missing login provider ends the request with REQUEST_ERROR and no addresses.
     */
    @Override
    public void onLoginEngineNotFound() {
        Log.e(LOGTAG, "Login Client content provider not found or not registered to official app");
        sendResponseMsg(ConstantsDef.REQUEST_ERROR,null);
    }
}
