/*
 * Holds a street address as seven nullable strings that can be passed through a Parcel and joined
 * into two display lines. The getters return the stored fields as they are. getAddrLine1 and
 * getAddrLine2 build the lines and return null when a field they need is missing.
 */
package com.lge.wfcsettings.vzw;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationInfo implements Parcelable {
	
	/**
	 * Leaves every field null, so both address-line getters return null.
	 */
	public LocationInfo() {};
	
	public LocationInfo(String houseNum, String road, String location,
			String city, String state, String zip, String country) {
		mHouseNum = houseNum;
		mRoad = road;
		mLocation = location;
		mCity = city;
		mState = state;
		mZip = zip;
		mCountry = country;
	}
	
	private String mHouseNum = null;
	private String mRoad = null;
	private String mLocation = null;
	private String mCity = null;
	private String mState = null;
	private String mZip = null;
	private String mCountry = null;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes must match readFromParcel exactly, because Parcel strings are
		// read back by position only.
		dest.writeString(mHouseNum);
		dest.writeString(mRoad);
		dest.writeString(mLocation);
		dest.writeString(mCity);
		dest.writeString(mState);
		dest.writeString(mZip);
		dest.writeString(mCountry);
	}
	
	public LocationInfo(Parcel in) {
		readFromParcel(in);
	}
	
	private void readFromParcel(Parcel in) {
		mHouseNum = in.readString();
		mRoad = in.readString();
		mLocation = in.readString();
		mCity = in.readString();
		mState = in.readString();
		mZip = in.readString();
		mCountry = in.readString();
	}

	/**
	 * Required by Parcelable so that receivers can rebuild instances through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public LocationInfo createFromParcel(Parcel in) {
			return new LocationInfo(in);
		}

		public LocationInfo[] newArray(int size) {
			return new LocationInfo[size];
		}
	};
	
	public String getHouseNumber() { 
		return mHouseNum; 
	}
	public String getRoad() { 
		return mRoad; 
	}
	public String getLocation() { 
		return mLocation; 
	}
	public String getCity() { 
		return mCity;
	}
	public String getState() { 
		return mState; 
	}
	public String getZip() {
		return mZip;
	}
	public String getCountry() { 
		return mCountry; 
	}
	
	public String toString() {
		return "LocationInfo : [houseNumber = " + mHouseNum + 
			    ", road = " + mRoad + ", location = " + mLocation +
			    ", city = " + mCity + ", state = " + mState +
			    ", zip = " + mZip + ", country = " + mCountry + "] ";
	}
	
	public String getAddrLine1() {
		// The house number and road are required. The location part is optional. For example,
		// "12", "Main St" and a null location give "12 Main St". An empty location gives "12 Main
		// St " before trim removes the trailing space.
		if (mHouseNum == null || mRoad == null) return null;
		
		String addrLine1 = null;
		if (mLocation != null) {
			addrLine1 = (mHouseNum + " " + mRoad + " " + mLocation).trim();
		} else {
			addrLine1 = (mHouseNum + " " + mRoad).trim();
		}
		
		return addrLine1;
	}
	
	public String getAddrLine2() {
		// All three fields are required, and the result is not trimmed. For example,
		// "Springfield", "IL" and "62701" give "Springfield IL 62701".
		if (mCity == null || mState == null || mZip == null) return null;
		
		return mCity + " " + mState + " " + mZip;
	}
}
