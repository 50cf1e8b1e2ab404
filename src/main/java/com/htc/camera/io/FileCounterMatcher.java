package com.htc.camera.io;

import com.htc.camera.LOG;

/**
 * Enumeration callback that keeps the largest numeric counter following dcfInfo.fileTag at the
 * start of a file name. The state must be an Object[] of { DCFInfo, int[1] }, where the int[]
 * holds the running maximum and is updated in place.
 */
final class FileCounterMatcher implements FileUtility.FileEnumerationCallback {

	@Override
	public boolean callback(String name, Object state) {
		Object[] stateArgs = (Object[])state;
		DCFInfo dcfInfo = (DCFInfo)stateArgs[0];
		int[] maxCounterParam = (int[])stateArgs[1];
		
		String fileTag = dcfInfo.fileTag;
		int tagLength = fileTag.length();

		int nameLength = name.length();
		
		boolean prefixMatched = false;
		// The length check keeps substring from throwing on names shorter than the tag. Returning
		// true means "keep enumerating".
		if (nameLength >= tagLength && name.substring(0, tagLength).equals(fileTag)) {
			prefixMatched = true;
		}
		
		if (!prefixMatched) {
			return true;
		}

		int index = tagLength;
		// Only the leading run of digits is read, so for tag "IMAG" the name "IMAG0042.jpg" gives
		// "0042", which is 42.
		while (index < nameLength && Character.isDigit(name.charAt(index))) {
			index++;
		}
		
		// A tag with no digits after it is skipped rather than read as counter 0.
		if (index == tagLength) {
			return true;
		}
		
		int counter;
		
		try {
			String counterString = name.substring(tagLength, index);
			
			// A long digit run can still overflow int, which is why NumberFormatException is
			// caught here.
			counter = Integer.parseInt(counterString);
		} catch (NumberFormatException e) {
			LOG.E("DCFUtility", "callback() - Invalid number format");
			return true;
		}
		
		// We have a valid file number now, update the max file number found and check if we should stop
		
		final int MAX_FILE_COUNTER = dcfInfo.maxFileCounter;
		
		int maxCounter = maxCounterParam[0];

		// Counters above maxFileCounter are ignored, so the stored maximum never goes past it.
		if (counter > maxCounter && counter <= MAX_FILE_COUNTER) {
			maxCounterParam[0] = counter;
			if (counter == MAX_FILE_COUNTER) {
				// We're already at the maximum so there's no need to continue search
				return false;
			}
		}
		
		return true;
	}
}
