/*
 * Fills two static maps, keyed by the number text exactly as the contacts provider stores it, from
 * one query over the phone rows. Each row writes its display name and its photo uri. Repeated
 * loads overwrite entries but never remove any, and a later row with the same number wins.
 */
package com.elvalio.itelmobiledialer.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone's contacts by number: their names and photos, read when the app starts.
 */
public final class ContactCache {
	public static final Map<String, String> nameByNumber = new HashMap<>();
	public static final Map<String, String> photoUriByNumber = new HashMap<>();

	/**
	 * Without the READ_CONTACTS permission the maps stay as they are.
	 */
	public static void load(Context context) {
		try (Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER, Phone.DISPLAY_NAME, Phone.PHOTO_URI}, null, null, null)) {
			while (cursor != null && cursor.moveToNext()) {
				nameByNumber.put(cursor.getString(0), cursor.getString(1));
				photoUriByNumber.put(cursor.getString(0), cursor.getString(2));
			}
		} catch (SecurityException e) {
			// the dialer asks for the permission
		}
	}
}
