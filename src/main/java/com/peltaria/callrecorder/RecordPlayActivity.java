/*
 * Loads one recording's file by id from CallRecordDao into a MediaPlayer, starts playback at once,
 * and refreshes the elapsed time and the play/pause label twice a second with a Runnable that
 * reposts itself. The tick, the button and onDestroy share the handler and the player, and
 * onDestroy stops the ticks before releasing the player.
 */
package com.peltaria.callrecorder;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.peltaria.callrecorder.items.CallRecordDao;
import com.peltaria.callrecorder.items.RecordListItem;

import java.util.Locale;

/**
 * Plays one recording (item_id_record_list) with play/pause and its elapsed and total time. It
 * returns RESULT_OK with an Intent when it closes after playing.
 */
public class RecordPlayActivity extends AppCompatActivity {

    private final Handler handler = new Handler();
    private MediaPlayer player;
    private Button playPause;
    private TextView elapsed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            elapsed.setText(formatTime(player.getCurrentPosition()));
            playPause.setText(player.isPlaying() ? R.string.common_lang_pause
                    : R.string.common_lang_play);
            // Reposts itself every 500 ms until removeCallbacks stops it.
            handler.postDelayed(this, 500);
        }
    };

    static String formatTime(int millis) {
        int seconds = millis / 1000;
        // Example: 125000 ms gives 125 s and "02:05"; minutes do not wrap at 60, so 3700 s gives
        // "61:40".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_play);
        // -1 when the extra is missing.
        long id = getIntent().getLongExtra("item_id_record_list", -1);
        RecordListItem record = CallRecordDao.getInstance(this, true).getRecording(id);
        playPause = findViewById(R.id.btn_play_pause);
        elapsed = findViewById(R.id.text_elapsed_time);
        player = new MediaPlayer();
        try {
            player.setDataSource(CallRecorderUtils.getRecordingsDirectory(this)
                    + record.getFilename());
            // Prepares synchronously; any failure shows a toast and finishes the activity, and
            // onDestroy still releases the player.
            player.prepare();
        } catch (Exception e) {
            Toast.makeText(this, R.string.common_lang_error_play, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((TextView) findViewById(R.id.text_play_caller)).setText(
                record.getName().isEmpty() ? record.getNumber() : record.getName());
        ((TextView) findViewById(R.id.text_total_time)).setText(formatTime(player.getDuration()));
        playPause.setOnClickListener(v -> {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
            // Refreshes the label at once instead of waiting for the next tick.
            tick.run();
        });
        player.start();
        // RESULT_OK is set as soon as playback starts.
        setResult(RESULT_OK, new Intent());
        handler.removeCallbacks(tick);
        tick.run();
    }

    @Override
    protected void onDestroy() {
        // The ticks are stopped before release so that none of them reads the released player.
        handler.removeCallbacks(tick);
        player.release();
        super.onDestroy();
    }
}
