/*
 * Stand-in for the carrier's bundled login client (another app), the token provider at
 * content://com.verizon.services.loginclient/token: a query answers one row, column "token", with
 * the token it has issued to this device, issuing one when it has none (the /token/silent path
 * too); a delete forgets it. The phone must report one of the carrier's LTE system features.
 */
package stub.vzw;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.UUID;

public class LoginClientProvider extends ContentProvider {
    public static final String AUTHORITY = "com.verizon.services.loginclient";

    private String mToken;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (mToken == null) mToken = "sso-" + UUID.randomUUID();
        MatrixCursor cursor = new MatrixCursor(new String[] { "token" });
        cursor.addRow(new Object[] { mToken });
        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        int deleted = mToken == null ? 0 : 1;
        mToken = null;
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
