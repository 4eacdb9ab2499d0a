/*
 * Recorder contract covering setup, start, stop, amplitude, file path and cleanup.
 */
package com.prinevex.record;

public interface RecordStrategy {
	
	public void ready();
	
	public String getFilePath();
	
	public void deleteOldFile();
	
	public double getAmplitude();
	
	public void start();
	
	public void stop();
}
