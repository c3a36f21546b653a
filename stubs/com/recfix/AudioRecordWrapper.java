/*
 * Replacement for the third-party RecFix capture library (no registry serves it): it captures
 * through android.media.AudioRecord with the same source, rate, format and buffer size. The
 * Context, which the library uses for its own setup, is not needed here.
 */
package com.recfix;

import android.content.Context;
import android.media.AudioRecord;

public class AudioRecordWrapper extends AudioRecord {

    public AudioRecordWrapper(Context context, int audioSource, int sampleRateInHz,
                              int channelConfig, int audioFormat, int bufferSizeInBytes) {
        super(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
    }
}
