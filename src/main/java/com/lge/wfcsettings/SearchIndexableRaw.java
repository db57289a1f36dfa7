/*
 * Plain mutable record for one settings-search entry. wfcSearchIndexableItem fills it, and
 * wfcSearchIndexablesProvider copies its fields into cursor columns. The provider keeps an entry
 * only when operator matches the stored operator code.
 */
package com.lge.wfcsettings;

public class SearchIndexableRaw {
    public int operator;

    public String key;

    public String class_name;

    public String title;

    public String screen_title;

    public String summaryOn;

    public String summaryOff;

    public String intent_action;

    public String intent_targetPackage;

    public String intent_targetClass;

    public int current_enable;

    public String preference_type;

    public String settings_db_table;

    public String settings_db_field;

    public int visible;

    public int check_value;
}
