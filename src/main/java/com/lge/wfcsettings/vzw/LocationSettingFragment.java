/*
 * A form fragment for entering a street address, with text fields and a state spinner. A
 * LocationInfo passed in through setAddress is copied into the widgets now if the view exists, or
 * otherwise later in onCreateView. getAddrValues reads the trimmed fields back into a new
 * LocationInfo with country "US", or returns null when city or zip is blank. A caller-supplied
 * TextWatcher is attached in onResume and removed in onStop, so setTextWatcher must be called
 * before the fragment resumes for the watcher to take effect.
 */
package com.lge.wfcsettings.vzw;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.lge.wfcsettings.R;

public class LocationSettingFragment extends Fragment {
	private EditText addr_num, street, etc;
	private EditText city, zip;
	private Spinner stateList;

	private TextWatcher mTextWatcher = null;

	/**
	 * Holds the last address passed to setAddress, so that a view created later can be filled from
	 * it.
	 */
	private LocationInfo mSavedAddress = null;
	private String country = "US";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.location_setting, container, false);

		addr_num = (EditText) view.findViewById(R.id.addr_num);
		street = (EditText) view.findViewById(R.id.street);
		etc = (EditText) view.findViewById(R.id.etc);
		city = (EditText) view.findViewById(R.id.city);
		zip = (EditText) view.findViewById(R.id.zip);
		stateList = (Spinner) view.findViewById(R.id.state_list);
		// Returning false lets the spinner still handle the touch and open its list after the
		// keyboard is hidden.
		stateList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftwareKeyboard(v);
				return false;
			}

		});

		// Applies an address that setAddress stored before this view existed.
		if (mSavedAddress != null) {
			setAddrNum(mSavedAddress.getHouseNumber());
			setStreet(mSavedAddress.getRoad());
			setEtc(mSavedAddress.getLocation());
			setCity(mSavedAddress.getCity());
			setState(mSavedAddress.getState());
			setZip(mSavedAddress.getZip());
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();


		// The etc field gets no watcher, so edits there never notify the caller. A watcher left
		// from a resume without a stop is removed first, so each field holds it once.
		if (mTextWatcher != null) {
			removeTextWatcher();
			addr_num.addTextChangedListener(mTextWatcher);
			street.addTextChangedListener(mTextWatcher);
			city.addTextChangedListener(mTextWatcher);
			zip.addTextChangedListener(mTextWatcher);
		}

	}

	/**
	 * The getters trim their text, so fields holding only whitespace count as empty. The result is
	 * true when city or zip is blank, meaning the form is incomplete.
	 */
	public boolean nullCheck() {
		boolean result = true;

		if (getCity() == null || getCity().isEmpty() || getZip() == null || getZip().isEmpty()) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	public LocationInfo getAddrValues() {
		LocationInfo values = null;

		if (!nullCheck()) {
			// The state comes from the spinner selection and may be null when nothing is selected.
			// The country is always the field value "US".
			values = new LocationInfo(getAddrNum(), getStreet(), getEtc(), getCity(), getState(), getZip(), country);
		}

		return values;
	}

	public void setTextWatcher(TextWatcher watcher) {
		mTextWatcher = watcher;
	}

	public void removeTextWatcher() {
		addr_num.removeTextChangedListener(mTextWatcher);
		street.removeTextChangedListener(mTextWatcher);
		city.removeTextChangedListener(mTextWatcher);
		zip.removeTextChangedListener(mTextWatcher);
	}

	@Override
	public void onStop() {
		super.onStop();

		removeTextWatcher();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * When the view is not created yet, the address is only stored here and applied in
	 * onCreateView.
	 */
	public void setAddress(LocationInfo values) {
		mSavedAddress = values;

		if (getView() != null) {
			setAddrNum(mSavedAddress.getHouseNumber());
			setStreet(mSavedAddress.getRoad());
			setEtc(mSavedAddress.getLocation());
			setCity(mSavedAddress.getCity());
			setState(mSavedAddress.getState());
			setZip(mSavedAddress.getZip());
		}
	}

	private void hideSoftwareKeyboard(View v) {
		if (v == null) {
			return;
		} else {
			// Needs the fragment to be attached to an activity, because getActivity() supplies the
			// system service.
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}

	public String getAddrNum() { return addr_num.getText().toString().trim(); }
	public void setAddrNum(String value) { addr_num.setText(value); }
	public String getStreet() { return street.getText().toString().trim(); }
	public void setStreet(String value) { street.setText(value); }
	public String getEtc() { return etc.getText().toString().trim(); }
	public void setEtc(String value) { etc.setText(value); }
	public String getCity() { return city.getText().toString().trim(); }
	public void setCity(String value) { city.setText(value); }
	public String getState() {
		return (String)stateList.getSelectedItem();
	}
	public void setState(String value) {
		// The adapter built below is used only to find the index of the value, and it is never
		// attached to the spinner.
		ArrayAdapter stateArrAdap = (ArrayAdapter)stateList.getAdapter();

		if (stateArrAdap == null)
			stateArrAdap = ArrayAdapter.createFromResource(getActivity(), R.array.state_list, android.R.layout.simple_spinner_item);

		int pos = stateArrAdap.getPosition(value);
		// A state name not found in the list leaves the current selection unchanged.
		if (pos != -1)
			stateList.setSelection(pos);

	}
	public String getZip() { return zip.getText().toString().trim(); }
	public void setZip(String value) { zip.setText(value); }
}
