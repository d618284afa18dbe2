/*
 * Writes each Parcelable into a fresh Parcel, rewinds it, reads it back through its CREATOR and
 * compares the fields. A default UserInfo checks that a null name survives the trip and that its
 * status comes back as "NOLOGIN".
 */
package com.project.mediacenter.common;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DataEntity and UserInfo survive a parcel round trip. */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

	private static <T> T roundTrip(Parcelable p, Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		try {
			p.writeToParcel(parcel, 0);
			// Writing leaves the position at the end of the data, so it is reset to 0 before the
			// creator reads from the start.
			parcel.setDataPosition(0);
			return creator.createFromParcel(parcel);
		} finally {
			// recycle sits in finally, so the parcel goes back to the pool even when the creator
			// throws.
			parcel.recycle();
		}
	}

	@Test
	public void dataEntityAndUserInfoRoundTrip() {
		DataEntity song = roundTrip(new DataEntity("/sdcard/kx_Live/歌.mp3", "歌.mp3", (byte) 4), DataEntity.CREATOR);
		assertEquals("/sdcard/kx_Live/歌.mp3", song.path);
		assertEquals("歌.mp3", song.displayname);

		UserInfo user = new UserInfo("listener", "secret");
		user.mStatus = "LOGIN";
		user.mSessionId = "s-1";
		UserInfo back = roundTrip(user, UserInfo.CREATOR);
		assertEquals("listener", back.mUserName);
		assertEquals("secret", back.mPassword);
		assertEquals("LOGIN", back.mStatus);
		assertEquals("s-1", back.mSessionId);

		UserInfo none = roundTrip(new UserInfo(), UserInfo.CREATOR);
		assertEquals(null, none.mUserName);
		assertEquals("NOLOGIN", none.mStatus);
	}
}
