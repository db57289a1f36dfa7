/*
 * Opens HTTP or HTTPS connections to a server URL. When Wi-Fi is connected or the operator check
 * passes, it uses the default network; otherwise it uses a cellular network obtained through
 * requestAdminApn. requestAdminApn blocks the calling thread for up to about ten seconds. During
 * that wait, AdminApnCallback binds the process to the granted network and wakes the waiter. The
 * callback and the in-progress flag are static, so all instances share one outstanding request,
 * and disconnect must run to unregister it and unbind the process before a later call files a new
 * request.
 */
package com.lge.wfcsettings.vzw;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import com.lge.wfcsupport.WfcFeatureUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class WfcHttpConnection {

    /**
     * True on every build type other than "user"; it only decides whether exceptions log full
     * stack traces and messages.
     */
    private static boolean DEBUG = "user".equals(Build.TYPE) ? false : true;

    private final String TYPE_HTTP = "http";
    private final String TYPE_HTTPS = "https";
    private ConnectivityManager mConnManager = null;

    /**
     * Static, so it outlives any single instance; non-null means a network request is still
     * registered and has not been released by disconnect, the timeout path or onUnavailable.
     */
    private static AdminApnCallback mAdminApnCallback = null;
    /**
     * Set true while requestAdminApn waits and cleared by either callback method; the wait loop
     * reads it under the instance lock.
     */
    private static boolean mRequestInProgress = false;

    private Context mContext;
    /**
     * Holds the last connection made by connect so disconnect can close it; connections returned
     * by connectURL are never stored here.
     */
    private HttpURLConnection mHttpConnection = null;
    private String mServerURL;
    private URL mMyUrl = null;

    public WfcHttpConnection(Context context, String serverURL) {
        mContext = context;
        mServerURL = serverURL;
        mHttpConnection = null;
        mMyUrl = null;
        mConnManager = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Picks the route on each call and returns null on any failure, so callers must check the
     * result before using it.
     */
    public HttpURLConnection connect() {
        if (mConnManager == null) {
            mConnManager = (ConnectivityManager) mContext.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        if (isWiFiConnected() || WfcFeatureUtil.isOperatorUseInternetPdnForTC()) {
            return getDefaultConnection();
        } else {
            requestAdminApn();
            return getAdminConnection();
        }
    }

    /**
     * Same routing as connect, but for a caller-supplied URL, and the result is not kept in
     * mHttpConnection, so disconnect cannot close it.
     */
    public URLConnection connectURL(String urlString) {
        if (mConnManager == null) {
            mConnManager = (ConnectivityManager) mContext.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        if (isWiFiConnected() || WfcFeatureUtil.isOperatorUseInternetPdnForTC()) {
            return connectDefaultURL(urlString);
        } else {
            return connectAdminURL(urlString);
        }
    }

    public URLConnection connectDefaultURL(String urlString) {
        Log.d("WFC_WfcHttpConnection", "connectDefaultURL()");

        if (mConnManager == null) {
            mConnManager = (ConnectivityManager) mContext.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        URLConnection conn = null;
        try {
            mMyUrl = new URL(urlString);
            conn = mMyUrl.openConnection();
            // Both timeouts are 15000 ms, the same on every connection path.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return conn;
    }

    /**
     * Opens the URL on the network returned by getNetworkForType(24) rather than the process
     * default, and returns null when that network is absent, for example after the request in
     * requestAdminApn timed out.
     */
    private URLConnection connectAdminURL(String urlString) {
        Log.d("WFC_WfcHttpConnection", "connectAdminURL()");

        if (mConnManager == null) {
            mConnManager = (ConnectivityManager) mContext.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        requestAdminApn();

        URLConnection conn = null;
        try {
            Network nw = mConnManager.getNetworkForType(24);
            if (nw == null) {
                Log.e("WFC_WfcHttpConnection", "Network is null");
                return conn;
            }
            mMyUrl = new URL(urlString);
            conn = nw.openConnection(mMyUrl);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return conn;
    }


    /**
     * Can be called repeatedly, because each step is skipped once its field is null; the
     * connection is closed first, then the shared network callback is released.
     */
    public void disconnect() {
        // Disconnect connection
        if (mHttpConnection != null) {
            try {
                Log.d("WFC_WfcHttpConnection", "URLConnection disconnect");
                mHttpConnection.disconnect();
            } catch (NetworkOnMainThreadException mne) {
                Log.d("WFC_WfcHttpConnection", "NetworkOnMainThreadException");
            } catch (Exception e) {
                if (DEBUG) {
                    e.printStackTrace();
                    Log.e("WFC_WfcHttpConnection", "Exception:" + e.getMessage());
                } else {
                    Log.e("WFC_WfcHttpConnection", "Exception is occurred!!");
                }
            }
        }

        mHttpConnection = null;
        mMyUrl = null;

        // Unregister admin network
        try {
            if (mAdminApnCallback != null) {
                // After unregistering, the process binding is dropped so that later sockets use
                // the default network again, and the flag is reset for the next request.
                mConnManager.unregisterNetworkCallback(mAdminApnCallback);
                mAdminApnCallback = null;
                mConnManager.bindProcessToNetwork(null);
                mRequestInProgress = false;
            }
        } catch (Exception ue) {
            if (DEBUG) {
                ue.printStackTrace();
                Log.e("WFC_WfcHttpConnection", "Exception:" + ue.getMessage());
            } else {
                Log.e("WFC_WfcHttpConnection", "Exception is occurred!!");
            }
        }
    }

    /**
     * Only http and https schemes open a connection, and only HTTPS gets HOSTNAME_VERIFIER; any
     * exception, such as a malformed URL, yields null.
     */
    private HttpURLConnection getDefaultConnection() {
        Log.d("WFC_WfcHttpConnection", "getDefaultConnection()");

        try {
            mMyUrl = new URL(mServerURL);
            String protocol = mMyUrl.getProtocol();
            if (TYPE_HTTP.equalsIgnoreCase(protocol)) {
                mHttpConnection = (HttpURLConnection) mMyUrl.openConnection();
            } else if (TYPE_HTTPS.equalsIgnoreCase(protocol)) {
                HttpsURLConnection conn = (HttpsURLConnection) mMyUrl.openConnection();
                conn.setHostnameVerifier(HOSTNAME_VERIFIER);
                mHttpConnection = conn;
            }
            mHttpConnection.setConnectTimeout(15000);
            mHttpConnection.setReadTimeout(15000);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return mHttpConnection;
    }

    private HttpURLConnection getAdminConnection() {
        Log.d("WFC_WfcHttpConnection", "getAdminConnection()");

        try {
            Network nw = mConnManager.getNetworkForType(24);
            if (nw == null) {
                Log.e("WFC_WfcHttpConnection", "Network is null");
                return null;
            }
            mMyUrl = new URL(mServerURL);
            String protocol = mMyUrl.getProtocol();
            if (TYPE_HTTP.equalsIgnoreCase(protocol)) {
                mHttpConnection = (HttpURLConnection) nw.openConnection(mMyUrl);
            } else if (TYPE_HTTPS.equalsIgnoreCase(protocol)) {
                HttpsURLConnection conn = (HttpsURLConnection) nw.openConnection(mMyUrl);
                conn.setHostnameVerifier(HOSTNAME_VERIFIER);
                mHttpConnection = conn;
            }
            mHttpConnection.setConnectTimeout(15000);
            mHttpConnection.setReadTimeout(15000);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return mHttpConnection;
    }

    /**
     * Returns at once if a callback is already registered, whether it is still waiting or already
     * granted, so a second call does not file a duplicate request.
     */
    private void requestAdminApn() {
        if (mAdminApnCallback != null) {
            Log.e("WFC_WfcHttpConnection", "Already requestNetwork for Admin APN is called.");
            if (mRequestInProgress) {
                Log.e("WFC_WfcHttpConnection", "and currently it is waiting for callback");
            }
            return;
        }

        NetworkRequest request = new NetworkRequest.Builder()
        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        .addCapability(25).build();
        mAdminApnCallback = new AdminApnCallback();
        // Set before the request, so a callback that comes at once is not waited for.
        mRequestInProgress = true;

        // The request itself gives up after 10000 ms, and onUnavailable is then delivered.
        mConnManager.requestNetwork(request, mAdminApnCallback, 10000);

        Log.d("WFC_WfcHttpConnection", "requested VZWADMIN...");

        try {
            synchronized (WfcHttpConnection.this) {
                int i = 0;
                // Waits at most 20 slices of 500 ms, 10 s in all, which matches the request
                // timeout; a callback's notify ends a slice early, and the cleared flag ends the
                // loop.
                while (mRequestInProgress && i < 20) {
                    this.wait(500);
                    i++;
                }
             }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
                Log.e("WFC_WfcHttpConnection", "Exception:" + e.getMessage());
            } else {
                Log.e("WFC_WfcHttpConnection", "Exception is occurred!!");
            }
        } finally {
            // Still true here means neither callback fired in time, so the request is withdrawn
            // and the static state is reset, letting the next call try again. When onUnavailable
            // has already cleared the flag, the else branch runs instead.
            if (mRequestInProgress) {
                Log.e("WFC_WfcHttpConnection", "requesting VZWADMIN is TIMEOUT");

                mConnManager.unregisterNetworkCallback(mAdminApnCallback);
                mAdminApnCallback = null;
                mRequestInProgress = false;
            } else {
                Log.i("WFC_WfcHttpConnection", "Completed to request VZWADMIN!");
            }
        }
    }

    /**
     * Both methods take the outer instance's lock before clearing the flag and notifying, which
     * wakes the thread waiting in requestAdminApn.
     */
    private class AdminApnCallback extends ConnectivityManager.NetworkCallback {
        @Override
        public void onAvailable(Network network) {
            Log.d("WFC_WfcHttpConnection", "AdminApn is available : " + network);
            // Binding the whole process means sockets opened without an explicit Network,
            // including those in getDefaultConnection, also go over this network until disconnect
            // unbinds it.
            mConnManager.bindProcessToNetwork(network);

            synchronized (WfcHttpConnection.this) {
                mRequestInProgress = false;
                WfcHttpConnection.this.notify();
            }
        }

        @Override
        public void onUnavailable() {
            Log.e("WFC_WfcHttpConnection", "AdminApn is unavailable.");
            // Clearing the field lets the next requestAdminApn call issue a new request instead of
            // returning early.
            mAdminApnCallback = null;
            mConnManager.bindProcessToNetwork(null);

            synchronized (WfcHttpConnection.this) {
                mRequestInProgress = false;
                WfcHttpConnection.this.notify();
            }
        }
    }

    private boolean isWiFiConnected() {
        NetworkInfo info = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (info != null && info.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Delegates every check to the platform default verifier, which is looked up each time a host
     * is verified.
     */
    private final static HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
}
