/*
 * Slot for a removable storage card that uses the media manager's external content URIs and
 * serializes as "sdcard". getSerial reads the card's serial number from sysfs under
 * /sys/class/mmc_host/mmc1. It returns null whenever a folder or file along that path is missing,
 * or when any step throws.
 */
package com.htc.camera.io;

import com.htc.camera.LOG;
import com.htc.lib1.mediamanager.MediaManagerStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

class StorageCardSlot extends StorageSlot {

	//--------------------------------------------------------------------------
	//  Constructors
	//--------------------------------------------------------------------------

	StorageCardSlot() {
		super(getDirectoryPath(), MediaManagerStore.Images.EXTERNAL_CONTENT_URI, MediaManagerStore.Video.EXTERNAL_CONTENT_URI);
	}
	
	private static String getDirectoryPath() {
		String strSDCard = null;
		try {
			strSDCard = "";
		} catch (Exception e) {
			LOG.E("StorageCardSlot", "getDirectoryPath exception:", e);
		}
		return strSDCard;
	}

	//--------------------------------------------------------------------------
	//  Methods
	//--------------------------------------------------------------------------

	@Override
	public String getSerial() {
		String serial = null;

		// SD card information is kept under /sys/class/mmc_host/mmc1
		int SD_CARD_NUM = 1;
		
		// This is the host directory for MMC slot 1; the card's own folder sits beneath it.
		File infoFile = new File("/sys/class/mmc_host/mmc" + SD_CARD_NUM);
		
		try {
			if (!infoFile.exists()) {
				LOG.W(TAG, "getSerial() - SD card info path not exist");
				
				return serial;
			}

			// Look for the card folder whose name contains "mmc1:"
			String[] files = infoFile.list();
			// File.list returns null when the path is not a directory or cannot be read, so this
			// check covers both cases.
			if (files == null) {
				LOG.W(TAG, "getSerial() - Cannot find storage files, skip");
				
				return serial;
			}
			
			String mmcFolder = null;
			// Only the first entry containing "mmc1:" is used. File.list does not define an order,
			// so if several entries match, which one is picked is not fixed.
			for (String file : files) {
				if (file.contains("mmc1:")) {
					mmcFolder = file;
					break;
				}
			}
			
			if (mmcFolder == null) {
				LOG.W(TAG, "getSerial() - Cannot find mmc folder, skip");
				
				return serial;
			}

			File serialPath = new File("/sys/class/mmc_host/mmc" + SD_CARD_NUM + "/" + mmcFolder + "/serial");
			if (!serialPath.exists()) {
				LOG.W(TAG, "getSerial() - Serial file not exist");
				
				return serial;
			}

			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(serialPath));
				// Only the first line of the file is kept. readLine returns null for an empty
				// file, and that null becomes the result.
				serial = reader.readLine();
				LOG.V(TAG, "getSerial() - Serial: ", serial);
			} catch (Exception exception) {
				LOG.E(TAG, "getSerial() - Error when reading serial file", exception);
			} finally {
				// Runs whether or not reading succeeded, including when the FileReader constructor
				// threw and reader is still null.
				FileUtility.closeSilently(reader);
			}
		} catch (Throwable theException) {
			LOG.E(TAG, "getSerial() - Failed to get SD card serial", theException);
		}
		
		// Every early exit above also yields null, because serial is assigned only by the readLine
		// call.
		return serial;
	}

	@Override
	public String serializeToString() {
		return "sdcard";
	}

	@Override
	public String toString() {
		return "Storage Card";
	}
}
