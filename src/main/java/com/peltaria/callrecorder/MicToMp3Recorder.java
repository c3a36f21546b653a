/*
 * Captures mono 16-bit audio at 44100 Hz from the call voice source, falling back to the voice
 * recognition source, and encodes it to an MP3 file on a worker thread. The constructor reads the
 * speakerphone and purchase state and builds the AudioRecord through initRecorder. start then
 * spawns a thread that reads, preprocesses, encodes and writes frames until stop clears running,
 * and finally flushes the encoder. Progress goes to callbackHandler as integer codes, and the stop
 * listener is posted on mainHandler. The worker releases the AudioRecord when it ends, which
 * clears initialized, so each instance records once and any later start returns false.
 */
package com.peltaria.callrecorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.peltaria.billingmodule.BillingUtils;
import com.peltaria.callrecorder.lame.Encoder;
import com.peltaria.callrecorder.lame.Encoder2;

import app.remoteconfig.RemoteConfigManager;

import java.io.File;
import java.io.FileOutputStream;

public class MicToMp3Recorder extends AudioRecorder {
	
	/**
	 * Held while running is cleared, both by stop and by the worker's final block; the stop
	 * listener is posted under it.
	 */
	private Object lock = new Object();

	private Context context = null;
	private Encoder mp3Encoder = null; 
	private Encoder2 enhanceEncoder = null;
	
	private String outputPath = null;
	
	// input
	private int sampleRate;
	private int bitsPerSample;
	private int audioSource = -1;
	
	// state
	private volatile boolean running = false;
	
	/**
	 * Start of the auto-mode delay: set to the current time just before the read loop, then to the
	 * moment output begins.
	 */
	private volatile long lastWriteTime = 0;
	
	// 1 = manual mode, 2 = auto mode
	private int recordMode = 2;
	
	/**
	 * Zero until the worker has stopped and released the source, then the wall-clock time in
	 * milliseconds.
	 */
	private volatile long stopTime = 0;
	
	/**
	 * Becomes true once output is allowed to reach the file; isStarted reports it.
	 */
	private boolean voiceDetected = false;
	
	private AudioRecord audioRecord = null;
	
	private boolean initialized = false;
	
	// callback
	private Handler mainHandler = null;
	
	private Handler callbackHandler = null;
	
	// stat
	private int totalSamples = 0;
	
	private AudioManager audioManager ;

	private boolean speakerphoneOn = false;
	
	private int bufferSize = 0;
	
	private int minBufferSize = 0;
	
	private int frameSize = 0;
	
	private int bufferMultiplier = 24;
	
	int enhanceEnabled = 0;
	
	/**
	 * If the AudioManager is missing, initialized stays false and start will refuse to start.
	 * enhanceEnabled is 1 only when a purchase is recorded.
	 */
	public MicToMp3Recorder(Context context, boolean autoSpeaker, int recordMode, Handler mainHandler) {

		this.context = context;
		this.mainHandler = mainHandler;
		audioManager =  (AudioManager)
                context.getSystemService(Context.AUDIO_SERVICE);
		
		if(audioManager == null){
			DebugLog.logMessage("RecMicToMp3 Obj Initialize: failed");
			return;
		}
		
		speakerphoneOn = audioManager.isSpeakerphoneOn();
		
		String legacyDeviceInfo = CallRecorderUtils.getLegacyDeviceInfo();

		String samsungDeviceInfo = CallRecorderUtils.getSamsungNoteDeviceInfo();

		String recordingDeviceInfo = CallRecorderUtils.getDeviceInfoForRecording();
		
		if(legacyDeviceInfo != null || samsungDeviceInfo != null || recordingDeviceInfo != null){
			BasicPreferences.setSupportCallRecording(context, false);
		}
		int enhanceTemp = 0;
		if (BillingUtils.isPurchased(context)) {
			enhanceTemp = 1;
		} else 
			enhanceTemp = 0;
		
		enhanceEnabled = enhanceTemp;
		
		this.recordMode = recordMode;
		
    	initRecorder();
		if(!initialized){
			DebugLog.logMessage("RecMicToMp3 Obj Initialize: failed");
		}
    }
	
	private void initRecorder(){
        // A failed or zero size query leaves initialized false, so start refuses. The value is
        // used only for this check, because bufferSize is fixed below.
        if ((minBufferSize = AudioRecord.getMinBufferSize(44100,
        		AudioFormat.CHANNEL_IN_MONO,
        		AudioFormat.ENCODING_PCM_16BIT)) <= 0) {
            return;
        }
        
        frameSize = 3072;
        
        // 3072 * 24 * 2 = 147456 bytes, which holds 73728 16-bit samples, about 1.67 s at 44100
        // Hz.
        bufferSize = frameSize * bufferMultiplier * 2;
        
        boolean success = true;
        // VOICE_CALL is tried first. A constructor exception or a state other than
        // STATE_INITIALIZED moves on to the fallback below.
        int source = MediaRecorder.AudioSource.VOICE_CALL;
        
        try{
    		audioRecord = new AudioRecord(
    				source, 
    				44100,
    				AudioFormat.CHANNEL_IN_MONO, 
    				AudioFormat.ENCODING_PCM_16BIT,
    				bufferSize);
    		if(audioRecord.getState() != AudioRecord.STATE_INITIALIZED){
    			success = false;
    			releaseAudioRecord();
    		}
    	} catch (Exception e) {
    		DebugLog.logMessage("AudioRecord new exception");
    		success = false;
    	}
        
        // fall back to the voice recognition source
        if(!success){
        	source = MediaRecorder.AudioSource.VOICE_RECOGNITION;
        	success = true;
        	try{
	        	audioRecord = new AudioRecord(
	    				source, 
	    				44100,
	    				AudioFormat.CHANNEL_IN_MONO, 
	    				AudioFormat.ENCODING_PCM_16BIT,
	    				bufferSize);
	        	
	        	if(audioRecord.getState() != AudioRecord.STATE_INITIALIZED){
	        		success = false;
	        		releaseAudioRecord();
	        	}
        	} catch (Exception e) {
        		DebugLog.logMessage("AudioRecord new exception");
        		success = false;
        	}
        	
        	if(!success)
        		return;
        }
        
        // These fields are set only after one of the two sources has initialized.
        this.audioSource = source;
        this.sampleRate  = 44100;
        this.bitsPerSample = 16;
        
        initialized = true;
	}
    
    /**
     * The finally block nulls audioRecord even when release() throws, so it is never released
     * twice, and clears initialized, so start refuses once the source is gone.
     */
    private void releaseAudioRecord(){
    	try{
    		if(audioRecord != null){
    			audioRecord.release();
    			audioRecord = null;
    		}
    	} catch(Exception e){
    		Log.i("RecMicToMp3", "Exception: Release mAudioRecord");
    	} finally{
    		audioRecord = null;
    		initialized = false;
    	}
    }
	
    private void stopAudioRecord(){
    	try{
    		if(audioRecord != null)
    			audioRecord.stop();
    	} catch (Exception e){
    		Log.i("RecMicToMp3", "mAudioRecord stop Exception");
        }
    }
	
	@Override
	public boolean isStarted(){
		return voiceDetected;
	}
	
	@Override
	public long getStopTime(){
		return stopTime;
	}
	
	@Override
	public boolean start(String outputPath){
		
		// If not running, a rejected start also drops the source; releaseAudioRecord handles a
		// null audioRecord.
		if(running || !initialized){
			// A running recording keeps its source.
			if(!running)
				releaseAudioRecord();
    		return false;
    	}
		
		this.outputPath = outputPath;
		
		lastWriteTime = 0;
		stopTime = 0;
		
		Thread recordThread = new Thread() {
			@Override
			public void run() {
				
				// 73728 shorts; bytesInBuffer repeats that count and is passed to read as a count
				// of shorts.
				short[] inBuffer = new short[bufferSize / 2];
				
				int bytesInBuffer = inBuffer.length;
				
				byte[] mp3Binary = null;
				
				// 73728 * 1.25 + 7200 = 99360 bytes for the encoded output of one full read.
				mp3Binary = new byte[(int) (bytesInBuffer * 1.25) + 7200];
				
				FileOutputStream out = null;
				
				int num = 0;
				
				try{
					
					if (android.os.Build.VERSION.RELEASE.toLowerCase().equals("7.1.1")) {
						try {
							Thread.sleep(200);
						} catch (Exception e) {
							e.printStackTrace();
						}						
					}
					
					// Both encoders are built per recording and closed on every exit path below.
					mp3Encoder = new Encoder.Builder(sampleRate, 1, sampleRate, 32, audioRecord.getAudioSessionId())
	        		.setQuality(7)
	        		.build();	
					
					enhanceEncoder = new Encoder2.Builder(sampleRate, 1, sampleRate, 32)
	        		.setQuality(7)
	        		.build();
									
					// If recording cannot start, the thread releases the source and the encoders and
					// returns without opening the output file.
					try{
						// Callback code 4 is sent only when raising priority or startRecording
						// throws.
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
						audioRecord.startRecording();
					} catch (Exception e){
						if(callbackHandler != null){
							callbackHandler.sendEmptyMessage(4);
						}
						releaseAudioRecord();
						mp3Encoder.close();
						enhanceEncoder.close();
						return;
					}
					
					try{

						out = new FileOutputStream(new File(outputPath));
						
					} catch(Exception e){
						DebugLog.logMessage("Error create file: " + e);
						stopAudioRecord();
						releaseAudioRecord();
						mp3Encoder.close();
						enhanceEncoder.close();
						return;
					}
					
					try{
						try{
							if(callbackHandler != null)
								callbackHandler.sendEmptyMessage(0);
							
							lastWriteTime = System.currentTimeMillis();
							
							while (running) {

								num = audioRecord.read(inBuffer, 0, bytesInBuffer);
								
								if(num < 0){
									
									if(callbackHandler != null){
										callbackHandler.sendEmptyMessage(5);
									}
									break;
								}
								
								// keep whole frames of 160 samples
								int remainder = num % 160;

								if (remainder != 0)
									num -= remainder;

								if(num == 0)
									continue;

								totalSamples += num;
								
								// When every read returns the same count, totalSamples / num is
								// the number of reads so far. For example, at 960 per read the
								// fourth read gives 3840 / 960 = 4, so the speakerphone state is
								// polled on every fourth read.
								if(((totalSamples / num) % 4) == 0){
									speakerphoneOn = audioManager.isSpeakerphoneOn();
								}
								
								if (!speakerphoneOn) {
									
									// The remote flag forces enhancement to 1 even when
									// enhanceEnabled is 0.
									boolean greatEnhance = RemoteConfigManager.getInstance().getVoeAutoGreatEnhanceOn() != 0;
									
									int numBytes;
									
									if(greatEnhance){
										
										numBytes = mp3Encoder.preprocess(inBuffer, num, 1);
									} else
										numBytes = mp3Encoder.preprocess(inBuffer, num, enhanceEnabled);
									
									enhanceEncoder.peltariaVOEProcess(inBuffer, num, 1);
									
									if(enhanceEnabled == 1 || greatEnhance)
										DebugLog.logMessage("Great Enhance Opened");
									
									// A preprocess result of -1 skips encoding and writing for
									// this frame.
									if (numBytes == -1)
										continue;
								}
								else {
									// With speakerphone on, preprocessing runs with enhancement 0
									// and the second encoder is not called.
									if(mp3Encoder.preprocess(inBuffer, num, 0) == -1)
										continue;
								}
								
								// A negative result sends code 6 and ends the loop, which still
								// flushes and closes.
								int result = mp3Encoder.encode(inBuffer, inBuffer, num, mp3Binary);
								
								if(result < 0)
								{
									if(callbackHandler != null){
										callbackHandler.sendEmptyMessage(6);
									}
									break;
								}
								
								// In manual mode output starts with the first frame. In auto mode,
								// frames encoded within 3000 ms of the loop start are encoded but
								// never written.
								if(recordMode == 1){
									voiceDetected = true;
								} else{
									// in auto mode, output starts after 3 seconds
									if (!voiceDetected) {
										long now = System.currentTimeMillis();
										if (now - lastWriteTime < 3000) {
											continue;
										}
										lastWriteTime = now;
										voiceDetected = true;
									}
								}
								
								// Zero means the encoder produced no bytes for this frame yet.
								if(result == 0)
									continue;
								
								try{
									// Write failure sends code 7 and ends the loop.
									out.write(mp3Binary, 0, result);
									
								} catch (Exception e) {
									if(callbackHandler != null){
										callbackHandler.sendEmptyMessage(7);
									}
									break;
								}
							}
							
							// Flushes samples still held in the encoder and writes the flushed bytes
							// to the file.
							int flushed = mp3Encoder.flush(mp3Binary);
							if(flushed < 0){
								if(callbackHandler != null){
									callbackHandler.sendEmptyMessage(6);
								}
							} else {
								try{
									out.write(mp3Binary, 0, flushed);
								} catch (Exception e) {
									if(callbackHandler != null){
										callbackHandler.sendEmptyMessage(7);
									}
								}
							}
						} finally {
							// Runs even if the loop throws, so the source is always stopped and
							// released and stopTime is set.
							DebugLog.logMessage("stop record");
							stopAudioRecord();
							releaseAudioRecord();
							
							stopTime = System.currentTimeMillis();
						}
					} finally {
						mp3Encoder.close();
						enhanceEncoder.close();
					}
					
					// Code 1 is sent only when no exception escaped the encoding block.
					if(callbackHandler != null)
						callbackHandler.sendEmptyMessage(1);
				} finally {
					
					if(out != null){
						try{
							out.close();
						} catch (Exception e) {
						}
					}
					
					// running is cleared only after the file is closed, so start keeps refusing
					// until the worker has fully finished.
					synchronized (lock) {
						
						running = false;
						
						if(mainHandler != null){
							mainHandler.post(new Runnable() {
								
								@Override
								public void run() {
									
									if(stopListener != null)
										stopListener.onStop();
								}
							});
						}
					}
				}
			}
		};
		
		try{

			// running is set before the thread starts, so the loop condition is true on entry.
			running = true;
			recordThread.start();
			return true;
		} catch(Exception e) {
			releaseAudioRecord();
			return false;
		}
	}
	
	@Override
	public void stop() {
		
		synchronized (lock) {
			
			// Only clears the flag. The worker finishes its current read, flushes, closes the file
			// and then notifies the stop listener.
			running = false;
		}
		
	}
}
