/*
 * Carries a user's name, password, session id and login status as a Parcelable so it can pass
 * between Android components. writeToParcel and readFromParcel must use the same order: name,
 * password, status, then session id. CREATOR rebuilds instances through the no-argument
 * constructor.
 */
package com.project.mediacenter.common;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
	public UserInfo() {}
	
	public UserInfo(String userName, String password) { 
		this.mUserName = userName;
		this.mPassword = password;		
	}
	
	/**
	 * This restores the logged-out state: every field is null and the status is "NOLOGIN".
	 */
	public void reset() {
		this.mUserName = null;
		this.mPassword = null;
		this.mSessionId = null;
		this.mPasswordT = null;
		this.mStatus = "NOLOGIN";
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mUserName);
		dest.writeString(mPassword);
		dest.writeString(mStatus);
		dest.writeString(mSessionId);
	}

	public String mUserName;
	public String mPassword;
	public String mSessionId;
	/**
	 * This field is never written to the parcel, so an unparceled copy always has it null.
	 */
	public String mPasswordT;
	public String mStatus = "NOLOGIN";
	
	/**
	 * The read order must match writeToParcel exactly, or the fields will take each other's
	 * values.
	 */
	private void readFromParcel(Parcel src) {
		mUserName = src.readString();
		mPassword = src.readString();
		mStatus = src.readString();
		mSessionId = src.readString();
	}

	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() { 
		public UserInfo createFromParcel(Parcel src) { 
			UserInfo msg = new UserInfo(); 
			msg.readFromParcel(src); 
			return msg; 
		} 

		public UserInfo[] newArray(int size) { 
			return new UserInfo[size];
		} 
	};
}
