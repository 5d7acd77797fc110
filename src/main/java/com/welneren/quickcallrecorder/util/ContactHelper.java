/*
 * Wraps contact-provider lookups by phone number and two intents, one for picking a contact and
 * one for dialling. Number lookups go through the PhoneLookup filter URI with the number
 * URI-encoded. When nothing matches, the lookups return a fallback: false, the input number, null
 * or an empty string.
 */
package com.welneren.quickcallrecorder.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.util.Log;

public class ContactHelper {
	
	/**
	 * The picked contact comes back to the activity's onActivityResult under requestCode.
	 */
	public static void startContactPicker(Activity activity, int requestCode) {
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, 
				                                ContactsContract.Contacts.CONTENT_URI);
        activity.startActivityForResult(contactPickerIntent, requestCode);
	}
	
	
	public static boolean hasContact(Context context, String phoneNumber) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(
				PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		
		// Besides the filter URI, this also passes a selection that NUMBER equals the given text.
		Cursor cur = cr.query(uri,
						new String[] {PhoneLookup.DISPLAY_NAME},
						PhoneLookup.NUMBER + "=?", 
						new String[]{phoneNumber},
						null);
		
		// Any row means a match; a null cursor counts as no contact.
		if (cur != null) {
			if (cur.getCount() == 0) {
				cur.close();
				return false;
			} else {
				cur.close();
				return true;
			}
		}
		
		return false;
	}
	
	public static String getContactName(Context context, String phone) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                                       Uri.encode(phone));
        String[] contactName = new String[]{PhoneLookup.DISPLAY_NAME};
        Cursor cursor = null;
        
        // A thrown exception or a null cursor returns the number unchanged.
        try {
        	cursor = cr.query(uri,
                    contactName,
                    PhoneLookup.NUMBER + "=?", 
                    new String[]{phone},
                    null);

        	if(cursor == null) {
        		return phone;
        	}
		} catch (Exception e) {
			return phone;
		}
		
        // On an empty result moveToFirst fails, but the count check below returns the number
        // before any row is read; otherwise the first row's display name is used.
        cursor.moveToFirst();
        int index = cursor.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME);
        String name = cursor.getCount() == 0 ? phone : cursor.getString(index);
        Log.d("ContactManager","Contact Name = "+name);
        cursor.close();
        
        return name;
    }
	
	/**
	 * get contact photo uri
	 */
	public static Uri getContactPhotoUri(Context context, long contactId) { 
	    try {
	    	Uri uri = null;
	    	ContentResolver cr = context.getContentResolver();
			// Checks that the contact has a Data row of the photo MIME type before building a
			// photo URI.
			Cursor cursor = cr.query(Data.CONTENT_URI, 
					                 null, 
					                 Data.CONTACT_ID + "=" + contactId + " AND " + Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", 
					                 null, 
					                 null);
			
			if (cursor == null) {
				return null;
			}
			
			// No photo row means null. The cursor is needed only for this existence check and is
			// closed straight after.
			if (!cursor.moveToFirst()) {
				cursor.close();
				return null;
			}
			cursor.close();
			
			// For contact 42 the result is the contacts URI followed by /42 and then
			// Contacts.Photo.CONTENT_DIRECTORY.
			Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, 
	                                                   contactId);
	        uri =  Uri.withAppendedPath(contactUri, Contacts.Photo.CONTENT_DIRECTORY);
	        return uri;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	    return null;
	}

	/**
	 * get contact id
	 */
	public static String getContactId(Context context, String number) {
		// An empty or null number returns an empty string without querying.
		if (TextUtils.isEmpty(number)) {
			return "";
		}
		
		//returns a URI that we can use to perform a lookup for a phone number
		Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				                             Uri.encode(number)); 
		
		String id = "";
		Cursor cur = context.getContentResolver().query(lookupUri,
						new String[] {PhoneLookup.DISPLAY_NAME, PhoneLookup._ID}, 
						null,
						null,
						null);
		
		if (cur == null) {
			return "";
		}
		
		// When several contacts match, the loop leaves the last row's _ID in id; when none match,
		// id stays the empty string.
		boolean bFoundContact = cur.moveToFirst();
		if (bFoundContact) {
			do {
				id = cur.getString(cur.getColumnIndex(PhoneLookup._ID));
			} while (cur.moveToNext());
		}
		
		cur.close();
		return id;
	}
	
	/**
	 * invoke dialer to dial the number
	 */
	public static void dialNumber(Context context, String number) {
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		String uri = "tel:" + number; 
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(uri))); 
	}
}
