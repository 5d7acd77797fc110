/*
 * Sends a file to another app through a chooser, or shows the file_fault string as a toast when
 * the file is null.
 */
package com.welneren.quickcallrecorder.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.welneren.quickcallrecorder.R;

import java.io.File;

public class ShareHelper {
	public static void shareFile(File file, Context context) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		if (file == null) {
			Toast.makeText(context, 
		    	               context.getResources().getString(R.string.file_fault), 
		    	               Toast.LENGTH_LONG).show();
		} else {
			Uri uri = Uri.fromFile(file);
			String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String type = mime.getMimeTypeFromExtension(extension);
			   
			shareIntent.setType(type);
			shareIntent.setAction(Intent.ACTION_SEND);
			   
			// Set the MIME type
			shareIntent.setType(type!=null ? type : "*/*");
			// Add the URI to the Intent.
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
	
			context.startActivity(Intent.createChooser(shareIntent,
					                                   context.getString(R.string.share_via)));
		}
	}
	
	
}
