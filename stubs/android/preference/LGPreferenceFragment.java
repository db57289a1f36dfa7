/*
 * Stand-in for the vendor framework's android.preference.LGPreferenceFragment (the phone's system
 * gives it): the platform's PreferenceFragment.
 */
package android.preference;

public abstract class LGPreferenceFragment extends PreferenceFragment {
}
