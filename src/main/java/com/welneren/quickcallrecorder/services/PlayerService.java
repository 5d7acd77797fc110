/*
 * Plays one recorded call file with MediaPlayer and drives the player controls of
 * PlayRecorFileActivity, holding that activity's static views through weak references.
 * onStartCommand rebinds those views and plays the file named in the "call_filePath" extra.
 * Playback then posts a runnable every 100 ms that refreshes the position, duration and seek bar
 * percentage. Touching the seek bar pauses those refreshes and releasing it seeks, while the play
 * image toggles pause and resume. The static player is created in onCreate and released in
 * onDestroy.
 */
package com.welneren.quickcallrecorder.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welneren.quickcallrecorder.PlayRecorFileActivity;
import com.welneren.quickcallrecorder.R;
import com.welneren.quickcallrecorder.util.TimeFormatter;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class PlayerService extends Service implements MediaPlayer.OnCompletionListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Created while the service is constructed, on the main thread, so the posted runnable may
     * update views.
     */
    private Handler handler = new Handler();
    /**
     * If the player is in a state where getDuration or getCurrentPosition throws, that value
     * becomes 0. The runnable reposts itself every 100 ms until removeCallbacks runs in a seek-bar
     * handler or in onDestroy.
     */
    private Runnable progressRunnable = new Runnable() {
        public void run() {
            long duration;
            long pos;
            try {
                duration = mediaPlayer.getDuration();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                duration = 0;
            }
            try {
                pos = mediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                pos = 0;
            }
            PlayerService.this.durationText.get().setText(PlayerService.this.timeFormatter.formatDuration(duration));
            PlayerService.this.positionText.get().setText(PlayerService.this.timeFormatter.formatDuration(pos));
            PlayerService.this.seekBar.get().setProgress(PlayerService.this.timeFormatter.percentOfDuration(pos, duration));
            PlayerService.this.handler.postDelayed(this, 100);
        }
    };
    /**
     * Public and static so other code can reach the player; a new instance replaces it in each
     * onCreate.
     */
    public static MediaPlayer mediaPlayer;
    private TimeFormatter timeFormatter;
    private WeakReference<TextView> positionText;
    private WeakReference<TextView> durationText;
    private WeakReference<ImageView> playButton;
    private WeakReference<SeekBar> seekBar;

    @Override
    public void onCreate() {
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.timeFormatter = new TimeFormatter();
        // Only the position text and the play button are bound here. durationText and seekBar are
        // first set by bindViews in onStartCommand, which runs before playFile reads them.
        this.positionText = new WeakReference<>(PlayRecorFileActivity.currentTimeText);
        this.playButton = new WeakReference<>(PlayRecorFileActivity.playImage);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean restartIfKilled = false;
        super.onStart(intent, startId);

        // Binding again on every start picks up the views of whichever activity instance is
        // currently showing.
        bindViews();
        // A null intent, as delivered on a sticky restart, is handled like a missing path: a toast
        // is shown and nothing plays.
        String fileName = intent != null ? intent.getStringExtra("call_filePath") : null;
        if (fileName == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_file_fault), Toast.LENGTH_SHORT).show();
        } else {
            restartIfKilled = true;
            playFile(fileName);
        }
        // START_STICKY is returned only when a file was given to play.
        return restartIfKilled ? START_STICKY : START_STICKY_COMPATIBILITY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    private void bindViews() {
        this.positionText = new WeakReference<>(PlayRecorFileActivity.currentTimeText);
        this.durationText = new WeakReference<>(PlayRecorFileActivity.totalLengthText);
        this.playButton = new WeakReference<>(PlayRecorFileActivity.playImage);
        // The WeakReference itself is never null, but get() may be. A missing view then throws
        // inside the try, which is caught and logged, so the seek bar is still bound.
        if (this.playButton != null) {
            try {
                this.playButton.get().setOnClickListener(this);
                this.playButton.get().setImageResource(mediaPlayer.isPlaying() ? R.drawable.ic_media_pause : R.drawable.ic_media_play);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.seekBar = new WeakReference<>(PlayRecorFileActivity.seekBar);
        try {
            this.seekBar.get().setOnSeekBarChangeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_record_file_play_img:
                // The icon shows the opposite action: the pause icon while playing, the play icon
                // while paused.
                if (mediaPlayer.isPlaying()) {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        this.playButton.get().setImageResource(R.drawable.ic_media_play);
                        Log.d("Player Service", "Pause");
                        return;
                    }
                    return;
                } else if (mediaPlayer != null) {
                    mediaPlayer.start();
                    this.playButton.get().setImageResource(R.drawable.ic_media_pause);
                    Log.d("Player Service", "Play");
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    public void playFile(String path) {
        try {
            // reset lets the same player load a new file after a previous one. prepare is
            // synchronous, so start follows immediately.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            this.playButton.get().setImageResource(R.drawable.ic_media_pause);
            this.seekBar.get().setProgress(0);
            // A maximum of 100 makes the seek bar progress a percentage of the duration.
            this.seekBar.get().setMax(100);
            startProgressUpdates();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_file_fault), Toast.LENGTH_SHORT).show();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_file_fault), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_file_fault), Toast.LENGTH_SHORT).show();
        }
    }

    public void startProgressUpdates() {
        this.handler.postDelayed(this.progressRunnable, 100);
    }

    @Override
    public void onProgressChanged(SeekBar view, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar sb) {
        // Stops the refreshes during a drag so they do not move the thumb under the user's finger.
        this.handler.removeCallbacks(this.progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar sb) {
        this.handler.removeCallbacks(this.progressRunnable);
        int duration = mediaPlayer.getDuration();
        // Converts the released percentage back into a millisecond position using the current
        // duration, then resumes the refreshes.
        mediaPlayer.seekTo(this.timeFormatter.scaleByPercent(sb.getProgress(), duration));
        startProgressUpdates();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When playback has ended isPlaying is false, so this normally resets the icon to play.
        this.playButton.get().setImageResource(mediaPlayer.isPlaying() ? R.drawable.ic_media_pause : R.drawable.ic_media_play);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Callbacks are removed before the player is released so the runnable never reads a
        // released player.
        this.handler.removeCallbacks(this.progressRunnable);
        Log.d("Player Service", "Player Service Stopped");

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
    }
}
