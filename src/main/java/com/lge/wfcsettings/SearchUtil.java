/*
 * Helpers for screens reached from settings search: which view mode system Settings uses, and
 * bringing the searched preference into sight.
 */
package com.lge.wfcsettings;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SearchUtil {

    /** System Settings' settings_style: 0 list view, 1 tabbed (easy) view. */
    public static int findViewMode(Context context) {
        return android.provider.Settings.System.getInt(context.getContentResolver(), "settings_style", 0);
    }

    /** Scrolls the list to the preference with this key and marks its row; an absent key does nothing. */
    public static void highlightPreference(Context context, String key, final ListView listView,
            PreferenceScreen screen) {
        if (key == null || listView == null || screen == null) return;
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                final int position = i + listView.getHeaderViewsCount();
                listView.post(() -> {
                    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    listView.setItemChecked(position, true);
                    listView.setSelection(position);
                });
                return;
            }
        }
    }
}
