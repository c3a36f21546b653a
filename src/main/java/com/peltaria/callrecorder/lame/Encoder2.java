/*
 * Keeps two floats of state, the previous input and the previous output, so consecutive chunks of
 * one stream are filtered as one continuous signal. close zeroes that state so the next stream
 * starts fresh. The Builder keeps only the input sample rate and ignores the other settings and
 * quality.
 */
package com.peltaria.callrecorder.lame;

/**
 * The voice engine: in-place voice processing of 16-bit PCM chunks. It keeps the speech band by
 * removing low-frequency rumble with a high-pass filter whose state runs on across chunks.
 */
public class Encoder2 {

    /** Pole of the one-pole high-pass filter, about 100 Hz at 44.1 kHz. */
    private final float pole;
    private float lastInput;
    private float lastOutput;

    private Encoder2(Builder builder) {
        pole = (float) Math.exp(-2 * Math.PI * 100 / builder.inSampleRate);
    }

    /** Filters n samples in place when flag is set; returns the number of samples. */
    public int peltariaVOEProcess(short[] pcm, int n, int flag) {
        // With flag 0 the samples and the filter state stay untouched, so unfiltered chunks do not
        // advance the filter.
        if (flag == 0) {
            return n;
        }
        for (int i = 0; i < n; i++) {
            float input = pcm[i];
            // Computes y[n] = p·(y[n-1] + x[n] − x[n-1]). At 44.1 kHz p is about 0.986, so a
            // steady input of 1000 starting from rest gives 986, then about 972, decaying toward
            // 0.
            lastOutput = pole * (lastOutput + input - lastInput);
            lastInput = input;
            pcm[i] = (short) Encoder.clip(Math.round(lastOutput));
        }
        return n;
    }

    public void close() {
        lastInput = 0;
        lastOutput = 0;
    }

    public static class Builder {
        private final int inSampleRate;

        public Builder(int inSampleRate, int outChannels, int outSampleRate, int outBitrate) {
            this.inSampleRate = inSampleRate;
        }

        public Builder setQuality(int quality) {
            return this;
        }

        public Encoder2 build() {
            return new Encoder2(this);
        }
    }
}
