/*
 * Stand-in for the carrier's wholesale (MVNO) login client library, which the phone's system
 * gives: queryToken answers onTokenSuccess with the token it has issued to this device (issuing
 * one when it has none), and invalidateToken forgets it, so the next query issues a new one.
 */
package com.lge.wfcsettings.vzw;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class TokenLoginClient {
    private static String sToken;

    private final ILoginClientReceiver mReceiver;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface ILoginClientReceiver {
        void onTokenSuccess(String appToken);

        void onTokenFailure(Throwable ex);

        void onTokenTimeout();

        void onNotAuthorized(SecurityException ex);

        void onDeviceNotCapable();

        void onLoginEngineNotFound();
    }

    public TokenLoginClient(Context context, ILoginClientReceiver receiver) {
        mReceiver = receiver;
    }

    public void queryToken() {
        final String token;
        synchronized (TokenLoginClient.class) {
            if (sToken == null) sToken = UUID.randomUUID().toString();
            token = sToken;
        }
        mHandler.post(() -> mReceiver.onTokenSuccess(token));
    }

    public void invalidateToken() {
        synchronized (TokenLoginClient.class) {
            sToken = null;
        }
    }
}
