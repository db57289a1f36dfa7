/*
 * Fetches a terms-and-conditions HTML page on a background thread and hands it, gzip-compressed,
 * to an activity in another package for display. Tapping the message text shows a progress dialog
 * and starts openTCpage's worker thread. That thread runs connectURL, readTCpage, disconnectURL
 * and showTCpage in order, and they share the connection, readers and page buffer through fields.
 * Each step returns an HTTP-style code of 200, 400 or 500. The worker posts the final code to a
 * Handler, which dismisses the progress dialog and, for 400 or 500, shows a failure dialog.
 */
package com.lge.wfcsettings.vzw;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lge.wfcsettings.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.zip.GZIPOutputStream;

public class TCAcceptanceFragment extends Fragment {
	private final int HTTP_RESPONSE_CODE_MOVED_PERMANENTLY = 301;
	private final int HTTP_RESPONSE_CODE_TEMPORARY_REDIRECT = 302;

	/**
	 * These fields are written and read by the worker thread only, and each run of openTCpage
	 * replaces them.
	 */
	private WfcHttpConnection mWfcConnection = null;
	private HttpURLConnection mUrlConnection = null;
	private InputStreamReader mIn = null;
	private BufferedReader mBuff = null;
	private StringBuilder mSB = null;

	private ProgressDialog mProgressDialog = null;
	private AlertDialog mFailureDialog = null;

	TextView tcMsg = null;
	CheckBox tcCheck = null;
	Context mContext = null;

	/**
	 * Applied in onCreateView, so setCheckBoxListener must be called before the view is created.
	 */
	CompoundButton.OnCheckedChangeListener checkedChangedListener = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Dereferences the container, so this fragment must be inflated into a parent view.
		mContext = container.getContext();
		View view = inflater.inflate(R.layout.tc_acceptance, container, false);

		tcCheck = (CheckBox) view.findViewById(R.id.tc_acceptance);
		tcCheck.setOnCheckedChangeListener(checkedChangedListener);

		tcMsg = (TextView) view.findViewById(R.id.tc_msg);
		tcMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                Log.d("WFC_TCAcceptanceFragment", "setOnClickListener");

                showProgressDialog();

				// set terms and condition page with WebView
				openTCpage();
			}
		})
		;

		return view;
	}

	public void setCheckBoxListener(CompoundButton.OnCheckedChangeListener listener) {
		checkedChangedListener = listener;
	}

	private void openTCpage() {
		// Network I/O runs off the calling thread. Results return to the UI only through
		// sendResponseMsg.
		new Thread() {
			public void run() {
				int result_code = connectURL();

				// On a connect failure the connection is still released before the code is
				// reported.
				if (result_code != 200) {
					disconnectURL();
					sendResponseMsg(result_code);
					return;
				}

				// Read html page
				result_code = readTCpage();

				// Disconnect URL
				disconnectURL();

				if (result_code != 200) {
					sendResponseMsg(result_code);
					return;
				}

				result_code = showTCpage();

				sendResponseMsg(result_code);
			}
		}.start();
	}

	private int readTCpage() {
		int result_code = 200;
		// A fresh buffer for each read, so showTCpage sees only the latest page.
		mSB = new StringBuilder();

		//	Read the entire HTML data
		try {
			// Decodes the body as UTF-8 whatever charset the server declares.
			mIn = new InputStreamReader(mUrlConnection.getInputStream(),
					Charset.forName("UTF-8"));
			mBuff = new BufferedReader(mIn);
			String line = null;
			int count = 0;

			do {
				line = mBuff.readLine();

				/* Add a line when the line is not an empty or null line */
				if(line != null && line.length() > 0) {
					// Blank lines are dropped and each kept line ends with a newline. For example,
					// "a", "", "b" becomes "a\nb\n".
					mSB.append(line + "\n");

					TcDebugLog("append    line text   : " + line);
				}

				/* Don't add a line when the line is an empty or null line */
				else {
					// The final null read that ends the loop also counts as a skipped line.
					TcDebugLog("skipped line count    : " + ++count);
				}
			} while(line != null);
		} catch (Exception e) {
			Log.e("WFC_TCAcceptanceFragment", "Failed to read from stream");
			e.printStackTrace();
			// Any read failure, including an error from getInputStream, is reported as 500.
			result_code = 500;
		}

		try {
			if (mIn != null) {
				mIn.close();
				mIn = null;
			}
			if (mBuff != null) {
				mBuff.close();
				mBuff = null;
			}
		} catch (Exception e) {
			Log.e("WFC_TCAcceptanceFragment", "Failed to close streams");
			e.printStackTrace();
		}

		return result_code;
	}

	private int showTCpage() {
		final String strHTMLpage;
		if (mSB != null) {
			strHTMLpage = mSB.toString();

			TcDebugLog(strHTMLpage);
		} else {
			Log.e("WFC_TCAcceptanceFragment", "mSB is null");
			return 500;
		}

		if (strHTMLpage != null) {
			GoTermsAndConditionWithGZip(strHTMLpage);
			return 200;
		} else {
			Log.e("WFC_TCAcceptanceFragment", "strHTMLpage is null");
			return 500;
		}
	}

	private int connectURL() {
		// The result stays 200 whenever no exception occurs, whatever HTTP status the server sent.
		// Only a null connection or an exception gives 400.
		int result_code = 200;
		try {
			String connectionURL = "https://www.carrier.example/support/wifi-calling-legal/?type=app&scheme=plainHtml"; 
			mWfcConnection = new WfcHttpConnection(mContext, null);
			mUrlConnection = (HttpURLConnection) mWfcConnection.connectURL(connectionURL);

			if (mUrlConnection == null) {
				TcDebugLog("URL is null");
				return 400;
			}

			mUrlConnection.connect();

			TcDebugLog("Respond code : " + mUrlConnection.getResponseCode());
			TcDebugLog("Respond message : " + mUrlConnection.getResponseMessage());
			TcDebugLog("Header message Location : " + mUrlConnection.getHeaderField("Location"));

			TcDebugLog("Getting data ...");

			// Only one redirect is followed. A second 301 or 302 from the redirect target is used
			// as it stands.
			if (mUrlConnection.getResponseCode() == HTTP_RESPONSE_CODE_MOVED_PERMANENTLY ||	mUrlConnection.getResponseCode() == HTTP_RESPONSE_CODE_TEMPORARY_REDIRECT) {
				Log.d("WFC_TCAcceptanceFragment", "Try to redirection page");

				mUrlConnection = (HttpURLConnection) mWfcConnection.connectURL(mUrlConnection.getHeaderField("Location"));
				if (mUrlConnection == null) {
					TcDebugLog("URL is null");
					return 400;
				}
				mUrlConnection.connect();
			}

		} catch (Exception e) {
			Log.e("WFC_TCAcceptanceFragment", "Exception at URLConnection.connect()");

			e.printStackTrace();
			result_code = 400;
		}

		return result_code;
	}

	/**
	 * Each reference is set to null after disconnecting, so calling this again does nothing.
	 */
	private void disconnectURL() {
		try {
			if (mUrlConnection != null) {
				mUrlConnection.disconnect();
				mUrlConnection = null;
			}

			if (mWfcConnection != null) {
				mWfcConnection.disconnect();
				mWfcConnection = null;
			}
		} catch (Exception e) {
			Log.e("WFC_TCAcceptanceFragment", "Failed to close connections");
			e.printStackTrace();
		}
	}

	/**
	 * A Handler built with no Looper binds to the thread that constructs the fragment, so this
	 * code runs there and not on the worker thread.
	 */
	private Handler mTCAcceptanceFragmentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				Log.e("WFC_TCAcceptanceFragment", "Message is null");
				return;
			}
			Log.d("WFC_TCAcceptanceFragment", "handleMessage: " + msg.what);

			switch (msg.what) {
			// On success the other activity shows the page, so only the progress dialog needs
			// closing.
			case 200:
				dismissProgressDialog();
				break;
			case 400:
			case 500:
				dismissProgressDialog();
				showFailureDialog();
				break;
			// The shown steps send only 200, 400 or 500, so no other code reaches here.
			default:
				break;
			}

		}	 
	};

	private void GoTermsAndConditionWithGZip(String strHttpdata) {
		Log.d("WFC_TCAcceptanceFragment", "GoTermsAndConditionWithGZip(string)");
		String INTENT_WEBVIEW_PACKAGE = "com.lge.wfcconnectivity";
		String INTENT_WEBVIEW_CLASS = "com.lge.wfcconnectivity.vzw.TCWebViewActivity";

		// Sends the page compressed as a byte extra rather than as plain text.
		byte[] zippedPage = zipStringToBytes(strHttpdata);

		Intent callIntent = new Intent();
		callIntent.putExtra("VZW_TC_PAGE", zippedPage);
		callIntent.setClassName(INTENT_WEBVIEW_PACKAGE, INTENT_WEBVIEW_CLASS);
		// FLAG_ACTIVITY_NEW_TASK allows the start outside an existing task. SINGLE_TOP reuses the
		// activity when it is already on top.
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(callIntent);
	}

	private byte[] zipStringToBytes(String input) {
		Log.d("WFC_TCAcceptanceFragment","zipStringToBytes");
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(gzipOutputStream);
			// Uses the platform default charset, which the receiver must match when it
			// decompresses.
			bufferedOutputStream.write(input.getBytes());
			// Closing the buffered stream flushes it into the gzip stream and writes the gzip
			// trailer. Reading the bytes before this would give an incomplete archive.
			bufferedOutputStream.close();
			byteArrayOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// After an IOException this returns whatever bytes were written so far.
		return byteArrayOutputStream.toByteArray();
	}

	// Debug logging is disabled
	private void TcDebugLog(String strLog) {
	}

	private void showProgressDialog() {  
		Log.d("WFC_TCAcceptanceFragment", "showProgressDialog");
		// Closing any earlier dialog first keeps at most one on screen.
		dismissProgressDialog();

		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(getResources().getString(R.string.vzw_wfc_loading_msg));
		// Not cancelable, so the dialog stays until the handler receives a result.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		// A dialog already dismissed elsewhere is left alone and its reference is kept.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			Log.d("WFC_TCAcceptanceFragment", "dismissProgressDialog");

			mProgressDialog.dismiss();
			mProgressDialog = null;
		}		
	}

	private void dismissFailureDialog() {
		if (mFailureDialog != null) {
			Log.d("WFC_TCAcceptanceFragment", "dismissFailureDialog");

			mFailureDialog.dismiss();
			mFailureDialog = null;
		}
	}

	private void showFailureDialog() {  				
		Log.d("WFC_TCAcceptanceFragment", "showFailureDialog");
		// Replaces any failure dialog still showing, so repeated failures never stack dialogs.
		dismissFailureDialog();

		String  strExitMsg = mContext.getString(R.string.vzw_wfc_connect_failure_msg);
		String  strExitButton = mContext.getString(android.R.string.ok);

		AlertDialog.Builder alertExitMsg = new AlertDialog.Builder(mContext, 34210251);

		// The OK button has a null listener, so it only closes the dialog.
		alertExitMsg.setMessage(strExitMsg).setCancelable(false).setNegativeButton(strExitButton, null);

		AlertDialog alert = alertExitMsg.create();

		alert.show();

		mFailureDialog = alert;
	}

	private void sendResponseMsg(int result_code) {
		// The result code itself becomes msg.what, which the handler switches on.
		Message msg = mTCAcceptanceFragmentHandler.obtainMessage(result_code);
		mTCAcceptanceFragmentHandler.sendMessage(msg);
	}
}
