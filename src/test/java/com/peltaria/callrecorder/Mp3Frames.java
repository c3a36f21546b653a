/*
 * count reads the whole file into memory and steps from header to header, taking each frame's
 * length from its bitrate, sample rate and padding bits. Any position that is not a frame header
 * fails the walk, so one call both proves the layout and returns the frame total.
 */
package com.peltaria.callrecorder;

import java.io.IOException;
import java.nio.file.Files;
import java.io.File;

/** Walks the frames of an MPEG-1 Layer III file; fails unless the frames fill it exactly. */
public final class Mp3Frames {

    private static final int[] BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192,
            224, 256, 320};
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    private Mp3Frames() {
    }

    public static int count(File file) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        int frames = 0;
        int offset = 0;
        while (offset < data.length) {
            // The mask on the second byte drops the protection bit, so frames with or without a
            // CRC both pass.
            if (offset + 4 > data.length || (data[offset] & 0xff) != 0xff
                    || (data[offset + 1] & 0xfe) != 0xfa) {
                throw new AssertionError("no MPEG-1 Layer III frame at " + offset);
            }
            int bitrate = BITRATES[(data[offset + 2] & 0xf0) >> 4] * 1000;
            int sampleRate = SAMPLE_RATES[(data[offset + 2] & 0x0c) >> 2];
            int padding = (data[offset + 2] & 0x02) >> 1;
            // At 128 kbps and 44100 Hz, 144 * 128000 / 44100 gives 417 by integer division, plus
            // one when the padding bit is set.
            offset += 144 * bitrate / sampleRate + padding;
            frames++;
        }
        if (offset != data.length) {
            throw new AssertionError("last frame cut short");
        }
        return frames;
    }
}
