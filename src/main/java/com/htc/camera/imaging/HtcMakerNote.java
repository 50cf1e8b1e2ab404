package com.htc.camera.imaging;

import java.util.ArrayList;
import java.util.List;

/**
 * HTC MakerNote data.
 */
public class HtcMakerNote
{

	// Constants
	private static final int TAG_VERSION = 0;

	// Fields
	/**
	 * List of entry.
	 */
	public final List<HtcMakerNoteEntry> entries = new ArrayList<HtcMakerNoteEntry>();
	
	/**
	 * Deserialize raw data to <c>HtcMakerNote</c> object.
	 * 
	 * @param data Byte array of raw data.
	 * @return <c>HtcMakerNote</c> object.
	 */
	public static HtcMakerNote deserialize(byte[] data)
	{
		// check raw data
		if(data == null || data.length < 4)
			return null;
		// The data must begin with the ASCII signature "htcI"; anything else yields null rather
		// than an empty note.
		if(!(data[0] == 'h' && data[1] == 't' && data[2] == 'c' && data[3] == 'I'))
			return null;
		
		// build HTC MakerNote
		HtcMakerNote htcMakerNote = new HtcMakerNote();
		
		// first entry
		HtcMakerNoteEntry curEntry = null;
		if(data.length > 4)
		{ curEntry = HtcMakerNoteEntry.deserialize(data, 4); }
		if(curEntry != null)
			htcMakerNote.entries.add(curEntry);
		
		// complete if first tag is not version
		if(curEntry == null || curEntry.tag != TAG_VERSION)
			return htcMakerNote;
		
		// get entry count
		int[] versionData = curEntry.getDataInteger();
		if(versionData == null || versionData.length <= 0)
			return htcMakerNote;
		// When the first entry has tag 0, its first integer gives how many entries follow it.
		int entryCount = versionData[0];
		
		// load entries
		int curPos = 4 + curEntry.getRawByteCount();
		while(entryCount > 0)
		{
			// read entry
			curEntry = HtcMakerNoteEntry.deserialize(data, curPos);
			// Reading stops at the first entry that cannot be parsed, so the list may hold fewer
			// entries than the declared count.
			if(curEntry == null)
				break;
			htcMakerNote.entries.add(curEntry);
			// Entries are packed back to back: a 12-byte header followed by count * 4 data bytes.
			curPos += curEntry.getRawByteCount();
			--entryCount;
		}
		
		// complete
		return htcMakerNote;
	}
}
