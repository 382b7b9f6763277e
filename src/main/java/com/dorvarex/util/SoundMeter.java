/*
 * Records the microphone to an AMR-NB file between start and stop, and reports the loudness while
 * recording. Only one MediaRecorder is held at a time, in mRecorder. It is null when idle, so a
 * second start is ignored, while stop does nothing and getAmplitude returns 0.
 */
package com.dorvarex.util;

import android.media.MediaRecorder;

import com.dorvarex.cache.FileCache;

import java.io.IOException;

/**
 * 录音：用MediaRecorder把话筒的声音录成AMR文件，存入FileCache.getSDApplicationDir()，
 * 录音时可读当前音量。
 */
public class SoundMeter {

	/** getMaxAmplitude()的最大值32767分成约12级，对应聊天页的音量图 */
	private static final double AMPLITUDE_PER_LEVEL = 2700.0;

	private MediaRecorder mRecorder = null;

	/**
	 * 开始录音，fileName为文件名（如"1400000000000.amr"）
	 */
	public void start(String fileName) {
		if (mRecorder != null) {
			return;
		}
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(FileCache.getSDApplicationDir() + fileName);
			recorder.prepare();
			recorder.start();
			// The recorder is stored only once prepare and start succeed, so a failed start
			// releases it and leaves the meter idle.
			mRecorder = recorder;
		} catch (IOException e) {
			e.printStackTrace();
			recorder.release();
		} catch (RuntimeException e) {
			// 话筒被占用或没有录音权限
			e.printStackTrace();
			recorder.release();
		}
	}

	/**
	 * 停止录音并释放录音机
	 */
	public void stop() {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// 刚开始就停止时没有录到数据
			e.printStackTrace();
		}
		mRecorder.release();
		mRecorder = null;
	}

	/**
	 * 自上次读取以来的最大音量，0到约12；未录音时为0
	 */
	public double getAmplitude() {
		if (mRecorder == null) {
			return 0;
		}
		try {
			// For example, a peak of 27000 gives 10.0, and the 32767 maximum gives about 12.1.
			return mRecorder.getMaxAmplitude() / AMPLITUDE_PER_LEVEL;
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
