package com.htc.camera.io;

/**
 * The counter of file name.<br>
 * The "mainCounter" represents the main file counter. The "subCounter" is
 * a sub counter which is often added to the tail of file name to make file 
 * name different from other DCF file. It will be 0 if it is not used.
 */
public final class FileCounter {
	
	
	
	/**
	 * The main counter.
	 */
	public final int mainCounter;
	/**
	 * The sub counter.<br>
	 * The sub counter will be 0 if it is not used.
	 */
	public final int subCounter;
	
	
	
	//============================================================
	// Constructor
	//============================================================
	
	
	
	/**
	 * Initialize a FileCounter
	 * @param mainCounter The main counter.
	 */
	public FileCounter(int mainCounter) {
		// A sub counter of 0 means it is unused, though getFileName still prints it whenever the
		// DCF info asks for sub counter digits.
		this(mainCounter, 0);
	}
	
	
	/**
	 * Initialize a FileCounter
	 * @param mainCounter The main counter.
	 * @param subCounter The sub counter.
	 */
	public FileCounter(int mainCounter, int subCounter) {
		// Fields are final, so an instance can be shared freely.
		this.mainCounter = mainCounter;
		this.subCounter = subCounter;
	}
	
	
}
