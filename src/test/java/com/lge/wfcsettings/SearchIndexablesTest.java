/*
 * Queries the search-indexables provider through the content resolver and checks which raw rows it
 * gives for each stored operator code. rows() reinstalls the operator before each query, so one
 * test can compare several codes, and reduces each row to its key and visibility flag. Codes 2 and
 * 3 give their own lists and code 4 none. A target-operator property drops a row, and for code 5
 * visibility follows a global setting.
 */
package com.lge.wfcsettings;

import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchIndexablesContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchIndexablesTest {
    /**
     * Base URI; each query appends a SearchIndexablesContract path to it.
     */
    private static final String AUTHORITY = "content://com.lge.wfcsettings.indexables/";

    @Before
    public void setUp() {
        // Built before each test so the resolver has a provider to answer these URIs.
        Robolectric.buildContentProvider(wfcSearchIndexablesProvider.class).create();
    }

    private static Cursor query(String path) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(AUTHORITY + path),
                null, null, null, null);
    }

    /** key=visible of each raw row */
    private static List<String> rows(int operator) {
        Host.install(operator);
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = query(SearchIndexablesContract.INDEXABLES_RAW_PATH)) {
            // The raw cursor must have 20 columns; index 12 is read as the key and 18 as the 0/1
            // visibility, as the helper's own comment names them.
            assertEquals(20, cursor.getColumnCount());
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(12) + "=" + cursor.getInt(18));
            }
        }
        return rows;
    }

    @Test
    public void rawRowsAreTheStoredOperatorsOnly() {
        assertEquals(Arrays.asList("about_wfc=1", "update_address=1"), rows(2));
        assertEquals(Arrays.asList("Connection_preference=1", "Tutorial=1", "Questions=1",
                "Cellular network preferred=1", "Wi-Fi preferred=1"), rows(3));
        assertEquals(Arrays.asList(), rows(4));
    }

    @Test
    public void trfAttDropsAbout() {
        ShadowSystemProperties.override("ro.vendor.lge.build.target_operator", "TRF");
        // With the target operator property set, code 2 keeps only update_address.
        assertEquals(Arrays.asList("update_address=1"), rows(2));
    }

    @Test
    public void sprRowsShowOnlyWhileWifiCallingIsOn() {
        List<String> off = rows(5);
        assertEquals(4, off.size());
        // With wfc_ims_enabled unset, the first of the four code-5 rows is hidden (0); after it is
        // set to 1, a fresh query shows that row (1).
        assertEquals("key_update_registered_location=0", off.get(0));
        android.provider.Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "wfc_ims_enabled", 1);
        assertEquals("key_update_registered_location=1", rows(5).get(0));
    }

    @Test
    public void otherQueriesAreEmpty() {
        Host.install(2);
        // Both other paths answer with empty cursors once an operator is installed.
        assertEquals(0, query(SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH).getCount());
        assertEquals(0, query(SearchIndexablesContract.INDEXABLES_XML_RES_PATH).getCount());
    }
}
