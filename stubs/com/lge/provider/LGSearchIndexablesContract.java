/*
 * Stand-in for the vendor's com.lge.provider.LGSearchIndexablesContract (the phone's system gives
 * it): the platform's settings-search columns, the raw rows widened by the vendor's six columns.
 */
package com.lge.provider;

import android.provider.SearchIndexablesContract;

public class LGSearchIndexablesContract {
    public static final String[] NON_INDEXABLES_KEYS_COLUMNS = SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS;

    public static final String[] INDEXABLES_XML_RES_COLUMNS = SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS;

    public static final String[] INDEXABLES_RAW_COLUMNS = {
            "rank", "title", "summaryOn", "summaryOff", "entries", "keywords", "screenTitle", "className",
            "iconResId", "intentAction", "intentTargetPackage", "intentTargetClass", "key", "user_id",
            "current_enable", "preference_type", "settings_db_table", "settings_db_field", "visible",
            "check_value" };
}
