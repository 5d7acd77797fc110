/*
 * Plays a recording from start to finish. The activity receives the file path in "call_filePath"
 * and asks for PlayerService, which the test then creates by hand; its static mediaPlayer is what
 * the test inspects. Robolectric's shadow media player supplies a 200-second file, and advancing
 * the main looper's clock drives the activity's time and seek-bar updates. The test checks the
 * play/pause icon, the time labels, seeking through the bar's listener, and that leaving the
 * activity stops the service.
 */
package com.welneren.quickcallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welneren.quickcallrecorder.services.PlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** Playing a recording. */
@RunWith(RobolectricTestRunner.class)
public class PlayRecorFileActivityTest {

	/**
	 * Returns the resource id the image's drawable was created from, so icon checks can compare
	 * against R.drawable ids.
	 */
	private static int icon(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playsPausesSeeksAndStopsOnLeaving() {
		String path = "/sdcard/QuickCallRecorder/call.3gpp";
		// The host's media: a recording 200 s long at that path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(200_000, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayRecorFileActivity.class)
				.putExtra("call_filePath", path).putExtra("URI", "");
		ActivityController<PlayRecorFileActivity> controller =
				Robolectric.buildActivity(PlayRecorFileActivity.class, intent).setup();
		PlayRecorFileActivity activity = controller.get();
		// The activity only asks for the service, so mediaPlayer exists only after the test
		// creates and starts it here.
		TestHost.runStartedService(PlayerService.class);

		ImageView play = (ImageView) activity.findViewById(R.id.play_record_file_play_img);
		assertTrue(PlayerService.mediaPlayer.isPlaying());
		assertEquals(R.drawable.ic_media_pause, icon(play));
		// Fifty seconds of main-looper time. The 200,000 ms length formats as "3:20", and the
		// position lands at 0:49 or 0:50 depending on where the last update tick fell.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
		assertEquals("3:20", ((TextView) activity.findViewById(R.id.play_record_file_totallength_txt)).getText().toString());
		String position = ((TextView) activity.findViewById(R.id.play_record_file_currenttime_txt)).getText().toString();
		assertTrue(position, position.equals("0:49") || position.equals("0:50"));
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.play_recordfile_seekbard);
		// Progress is a percentage: 50 s of 200 s is 25, and 24 to 26 is accepted for the same
		// tick reason.
		assertEquals(100, seekBar.getMax());
		assertTrue(seekBar.getProgress() >= 24 && seekBar.getProgress() <= 26);

		play.performClick();
		assertFalse(PlayerService.mediaPlayer.isPlaying());
		assertEquals(R.drawable.ic_media_play, icon(play));
		play.performClick();
		assertTrue(PlayerService.mediaPlayer.isPlaying());
		assertEquals(R.drawable.ic_media_pause, icon(play));

		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		// The seek happens only between the start and stop of tracking, the way a user's drag
		// would deliver it.
		listener.onStartTrackingTouch(seekBar);
		// 75 on the 0–100 bar is 75% of 200,000 ms, that is 150,000 ms, which the check below
		// allows within half a second.
		seekBar.setProgress(75);
		listener.onStopTrackingTouch(seekBar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(150_000, PlayerService.mediaPlayer.getCurrentPosition(), 500);

		// Walking the activity through pause, stop and destroy must stop the player service.
		controller.pause().stop().destroy();
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(PlayerService.class.getName(), stopped.getComponent().getClassName());
		// Killed while sticky, the service is started again with no intent.
		PlayerService restarted = Robolectric.buildService(PlayerService.class).create().get();
		assertEquals(0, restarted.onStartCommand(null, 0, 2));
	}
}
