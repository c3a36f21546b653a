/*
 * Wraps the pure-Java LAME port (jump3r) for constant bit rate MP3. The constructor connects the
 * library's modules to one another, applies the Builder's settings and rejects any set LAME
 * refuses. A caller runs preprocess on each chunk, passes it to encode, calls flush once after the
 * last chunk to get the remaining frames, then calls close. The left and right int buffers are
 * shared by every encode call and only ever grow, so one instance serves one stream from one
 * thread at a time.
 */
package com.peltaria.callrecorder.lame;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.GetAudio;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Parse;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.VbrMode;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

/**
 * Constant bit rate MP3 encoder for 16-bit PCM (the LAME encoder, in pure Java), with the
 * recorders' preprocessing of each chunk.
 */
public class Encoder {

    /** Loudest peak that the enhancement raises quiet speech to, and its largest gain. */
    private static final int ENHANCE_TARGET_PEAK = 23000;
    private static final float ENHANCE_MAX_GAIN = 4f;

    private final Lame lame = new Lame();
    private final LameGlobalFlags flags;
    private int[] left = new int[0];
    private int[] right = new int[0];

    /**
     * Every module is created here and linked through setModules before lame_init runs. Each call
     * hands a module the other modules it calls into, so all of them must be wired before encoding
     * starts.
     */
    private Encoder(Builder builder) {
        GetAudio getAudio = new GetAudio();
        GainAnalysis gainAnalysis = new GainAnalysis();
        BitStream bitStream = new BitStream();
        Presets presets = new Presets();
        QuantizePVT quantizePvt = new QuantizePVT();
        Quantize quantize = new Quantize();
        VBRTag vbrTag = new VBRTag();
        Version version = new Version();
        ID3Tag id3Tag = new ID3Tag();
        Reservoir reservoir = new Reservoir();
        Takehiro takehiro = new Takehiro();
        Parse parse = new Parse();
        MPGLib mpgLib = new MPGLib();
        Interface mpgInterface = new Interface();
        Common common = new Common();

        lame.setModules(gainAnalysis, bitStream, presets, quantizePvt, quantize, vbrTag, version,
                id3Tag, mpgLib);
        bitStream.setModules(gainAnalysis, mpgLib, version, vbrTag);
        id3Tag.setModules(bitStream, version);
        presets.setModules(lame);
        quantize.setModules(bitStream, reservoir, quantizePvt, takehiro);
        quantizePvt.setModules(takehiro, reservoir, lame.enc.psy);
        reservoir.setModules(bitStream);
        takehiro.setModules(quantizePvt);
        vbrTag.setModules(lame, bitStream, version);
        getAudio.setModules(parse, mpgLib);
        parse.setModules(version, id3Tag, presets);
        mpgLib.setModules(mpgInterface, common);
        mpgInterface.setModules(vbrTag, common);

        // lame_init returns default flags, and the fields set below override those defaults.
        // lame_init_params then checks the combination and derives the remaining settings.
        flags = lame.lame_init();
        flags.num_channels = builder.outChannels;
        flags.in_samplerate = builder.inSampleRate;
        flags.out_samplerate = builder.outSampleRate;
        // One output channel is encoded as mono; any other count is encoded as joint stereo.
        flags.mode = builder.outChannels == 1 ? MPEGMode.MONO : MPEGMode.JOINT_STEREO;
        flags.VBR = VbrMode.vbr_off;
        flags.brate = builder.outBitrate;
        flags.quality = builder.quality;
        // No VBR info frame is written, which matches the fixed bit rate chosen with vbr_off.
        flags.bWriteVbrTag = false;
        id3Tag.id3tag_init(flags);
        // A negative result means LAME refused the settings. The failure therefore surfaces as an
        // exception from Builder.build.
        if (lame.lame_init_params(flags) < 0) {
            throw new IllegalArgumentException("Unsupported MP3 settings");
        }
    }

    /**
     * Prepares a chunk in place before it is encoded: removes its DC offset and, with enhance set,
     * raises quiet speech towards a fixed peak. Returns the number of samples, or -1 for a chunk
     * that is not to be encoded (no samples).
     */
    public int preprocess(short[] pcm, int n, int enhance) {
        // A null array, a count of 0 or less, or a count larger than the array returns -1 and
        // leaves the data untouched. Samples after index n are never changed.
        if (pcm == null || n <= 0 || n > pcm.length) {
            return -1;
        }
        // The sum uses a long so that n samples of magnitude up to 32768 cannot overflow it.
        long sum = 0;
        for (int i = 0; i < n; i++) {
            sum += pcm[i];
        }
        // Integer division truncates toward zero. For example, samples 100, 200 and 301 sum to
        // 601, which gives an offset of 200.
        int offset = (int) (sum / n);
        int peak = 0;
        for (int i = 0; i < n; i++) {
            // Subtracting the offset can leave the 16-bit range, for example -32768 minus an
            // offset of 10 gives -32778, so each value is clipped before it is stored. Continuing
            // the example above, samples 100, 200 and 300 become -100, 0 and 100, with a peak of
            // 100.
            int value = clip(pcm[i] - offset);
            pcm[i] = (short) value;
            peak = Math.max(peak, Math.abs(value));
        }
        // Silence (peak 0) is skipped, which also avoids dividing by zero. Chunks whose peak is
        // already at or above the target are skipped too. Gain is worked out per chunk, so
        // successive chunks can get different gains.
        if (enhance != 0 && peak > 0 && peak < ENHANCE_TARGET_PEAK) {
            // A peak of 10000 gives 23000/10000 = 2.3. A peak of 100 would give 230, which is
            // capped to 4, so -100, 0, 100 become -400, 0, 400.
            float gain = Math.min(ENHANCE_MAX_GAIN, ENHANCE_TARGET_PEAK / (float) peak);
            for (int i = 0; i < n; i++) {
                // Because gain is at most target/peak, scaled values stay within about the target,
                // so clip only guards against rounding at the edge.
                pcm[i] = (short) clip(Math.round(pcm[i] * gain));
            }
        }
        return n;
    }

    /** Encodes n samples of each channel; returns the MP3 bytes written, or a negative error. */
    public int encode(short[] leftPcm, short[] rightPcm, int n, byte[] mp3) {
        // left and right always have the same length, so checking one of them is enough. They grow
        // to the largest n seen so far and never shrink.
        if (left.length < n) {
            left = new int[n];
            right = new int[n];
        }
        for (int i = 0; i < n; i++) {
            // Shifting left by 16 puts the 16-bit sample in the top half of an int, the full-scale
            // input that lame_encode_buffer_int takes. For example, 1 becomes 65536 and -32768
            // becomes Integer.MIN_VALUE. Both input arrays must hold at least n samples.
            left[i] = leftPcm[i] << 16;
            right[i] = rightPcm[i] << 16;
        }
        // The output is bounded by mp3.length, and a buffer too small for the frames produced
        // gives a negative result.
        return lame.lame_encode_buffer_int(flags, left, right, n, mp3, 0, mp3.length);
    }

    /** Encodes what the encoder still holds; returns the MP3 bytes written. */
    public int flush(byte[] mp3) {
        // Call this once, after the last encode call, so the samples LAME still buffers come out
        // as final frames.
        return lame.lame_encode_flush(flags, mp3, 0, mp3.length);
    }

    public void close() {
        // Releases LAME's state for these flags; the instance is not used for encoding again after
        // this.
        lame.lame_close(flags);
    }

    /**
     * Clamps a value to the 16-bit range -32768 to 32767. Encoder2 uses it as well.
     */
    static int clip(int value) {
        return Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
    }

    public static class Builder {
        private final int inSampleRate;
        private final int outChannels;
        private final int outSampleRate;
        private final int outBitrate;
        /**
         * The default quality is 5. setQuality stores its value unchecked, and the constructor
         * copies it to flags.quality.
         */
        private int quality = 5;

        public Builder(int inSampleRate, int outChannels, int outSampleRate, int outBitrate) {
            this.inSampleRate = inSampleRate;
            this.outChannels = outChannels;
            this.outSampleRate = outSampleRate;
            this.outBitrate = outBitrate;
        }

        /** The audio session id is not needed by the encoder. */
        public Builder(int inSampleRate, int outChannels, int outSampleRate, int outBitrate,
                       int audioSessionId) {
            // Delegates to the four-argument form and drops audioSessionId.
            this(inSampleRate, outChannels, outSampleRate, outBitrate);
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Encoder build() {
            return new Encoder(this);
        }
    }
}
