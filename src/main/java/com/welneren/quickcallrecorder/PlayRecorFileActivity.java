/*
 * Shows the playback screen for one recorded call and hands the actual playback to PlayerService.
 * The service receives the file path from the launching intent's call_filePath extra. The widgets
 * are kept in public static fields, which other classes can reach without an instance of the
 * activity. The contact photo comes from the URI extra, with a stock icon as the fallback. The
 * service is stopped in onDestroy.
 */
package com.welneren.quickcallrecorder;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.welneren.quickcallrecorder.services.PlayerService;

public class PlayRecorFileActivity extends SherlockActivity {

	public static ImageView playImage;
	public static ImageView contactImage;
	public static SeekBar seekBar;
	public static TextView currentTimeText, totalLengthText;
	public Intent serviceIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_record_file_layout);
		playImage = (ImageView) findViewById(R.id.play_record_file_play_img);
		contactImage = (ImageView) findViewById(R.id.playrecord_layout_contact_ic_img);
		seekBar = (SeekBar) findViewById(R.id.play_recordfile_seekbard);

		currentTimeText = (TextView) findViewById(R.id.play_record_file_currenttime_txt);
		totalLengthText = (TextView) findViewById(R.id.play_record_file_totallength_txt);

		// While this screen is in front, the hardware volume keys adjust the notification stream.
		setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String filePath = extras.getString("call_filePath");
			if (filePath != null) {
				// The service starts only when a path is supplied. Otherwise serviceIntent stays
				// null, and onDestroy checks for that before stopping anything.
				serviceIntent = new Intent(this, PlayerService.class);
				serviceIntent.putExtra("call_filePath", filePath);
				startService(serviceIntent);
			}
			String uri = extras.getString("URI");
			// An empty URI string selects the default contact icon. A NullPointerException while
			// parsing or loading the URI falls back to the same icon.
			if (uri.compareTo("") != 0) {
				try {
					Uri myUri = Uri.parse(uri);
					contactImage.setImageURI(myUri);
				} catch (NullPointerException e) {
					contactImage.setImageResource(R.drawable.contact_icon);
				}
			} else {
				contactImage.setImageResource(R.drawable.contact_icon);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (serviceIntent != null) {
			stopService(serviceIntent);
		}
		super.onDestroy();
	}
}
