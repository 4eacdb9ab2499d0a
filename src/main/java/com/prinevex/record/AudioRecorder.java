/*
 * Records microphone audio into AMR narrowband files in a record folder on external storage.
 * Callers run ready, then start, then stop. stop releases the MediaRecorder and clears it, so the
 * next ready builds a new one. getFilePath and deleteOldFile both use the name chosen by the most
 * recent ready.
 */
package com.prinevex.record;

import java.io.File;
import java.io.IOException;

import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

/**
 * 用MediaRecorder录音（AMR格式），录音文件放在外部存储的record目录下
 */
public class AudioRecorder implements RecordStrategy {

	private static final String TAG = "AudioRecorder";

	private MediaRecorder recorder;
	private String fileFolder = Environment.getExternalStorageDirectory() + File.separator + "record";
	private String fileName = System.currentTimeMillis() + ".amr";
	private boolean isRecording = false;

	public AudioRecorder() {
		super();
	}

	/**
	 * 准备录音：每次录音用一个新的文件名
	 */
	@Override
	public void ready() {
		File folder = new File(fileFolder);
		if (!folder.exists()) {
			// mkdirs also creates any missing parent folders.
			folder.mkdirs();
		}
		// A millisecond timestamp name, such as 1234567890123.amr, keeps successive recordings
		// apart unless two start in the same millisecond.
		fileName = System.currentTimeMillis() + ".amr";
		recorder = new MediaRecorder();
		// MediaRecorder needs source, then format, then encoder, then output file before prepare;
		// any other order throws IllegalStateException.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(getFilePath());
	}

	/**
	 * 录音文件的完整路径（还没录音时也有值）
	 */
	@Override
	public String getFilePath() {
		return fileFolder + File.separator + fileName;
	}

	@Override
	public void deleteOldFile() {
		File file = new File(getFilePath());
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 当前音量（最近一次取值以来的最大振幅，0-32767）
	 */
	@Override
	public double getAmplitude() {
		// Before a successful start, or after stop, this returns 0 without touching the recorder.
		if (!isRecording) {
			return 0;
		}
		return recorder.getMaxAmplitude();
	}

	@Override
	public void start() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.prepare();
			recorder.start();
			// The flag is set only after both calls succeed, so after a failed start getAmplitude
			// returns 0 and stop skips recorder.stop.
			isRecording = true;
		} catch (IOException e) {
			Log.e(TAG, "start record failed", e);
		} catch (RuntimeException e) {
			Log.e(TAG, "start record failed", e);
		}
	}

	@Override
	public void stop() {
		if (recorder == null) {
			return;
		}
		if (isRecording) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// 录音时间太短时stop会失败
				Log.e(TAG, "stop record failed", e);
			}
		}
		// Release runs whether or not stop succeeded, so the recorder is freed even for a
		// recording that was too short.
		recorder.release();
		recorder = null;
		isRecording = false;
	}

}
