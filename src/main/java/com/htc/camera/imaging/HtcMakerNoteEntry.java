package com.htc.camera.imaging;

/**
 * Entry definition in HTC MakerNote.
 */
public final class HtcMakerNoteEntry
{

	// Fields
	/**
	 * Raw data.
	 */
	public final byte[] data;

	/**
	 * Value count.
	 */
	public final int count;

	/**
	 * Tag ID.
	 */
	public final int tag;

	/**
	 * Data type.
	 */
	public final int type;

	// Constructor
	private HtcMakerNoteEntry(int tag, int type, int count, byte[] data)
	{
		this.tag = tag;
		this.type = type;
		this.count = count;
		this.data = data;
	}

	/**
	 * Deserialize raw data to <c>HtcMakerNoteEntry</c> object.
	 * 
	 * @param data Byte array of raw data.
	 * @param offset Offset of entry in raw data.
	 * @return <c>HtcMakerNoteEntry</c> object.
	 */
	public static HtcMakerNoteEntry deserialize(byte[] data, int offset)
	{
		// check data
		if(data == null || offset < 0 || offset > data.length - 12)
			return null;

		// get tag, type and count
		int tag = readInteger(data, offset + 0);
		int type = readInteger(data, offset + 4);
		int count = readInteger(data, offset + 8);
		
		// read data
		HtcMakerNoteEntry entry = null;
		// Only type 4 is parsed; any other type returns null, which also ends the entry loop in
		// HtcMakerNote.
		switch(type)
		{
			// read 32-bit integer array
			case 4:
				{
					// get data length
					if(count < 0 || count > (data.length - offset - 12) / 4)
						return null;
					int dataLength = count * 4;
					
					// read data
					byte[] entryData = new byte[dataLength];
					if(dataLength > 0)
						System.arraycopy(data, offset + 12, entryData, 0, dataLength);
					
					// create entry
					entry = new HtcMakerNoteEntry(tag, type, count, entryData);
				}
				break;
		}
		
		// complete
		return entry;
	}
	
	/**
	 * Get entry data as integer array.
	 * @return Integer array, <c>null</c> if failed to get entry data.
	 */
	public int[] getDataInteger()
	{
		// 32-bit integer array
		int[] intData;
		switch(this.type)
		{
			case 4:
				if(this.count <= 0 || this.data == null || this.data.length / 4 < this.count)
					intData = null;
				else
				{
					intData = new int[this.count];
					// Offsets run from (count - 1) * 4 down to 0, filling the array backward.
					for(int i = this.count - 1, dataOffset = i * 4 ; i >= 0 ; --i, dataOffset -= 4)
						intData[i] = readInteger(this.data, dataOffset);
				}
				break;
				
			// not supported type
			default:
				intData = null;
				break;
		}
		
		// complete
		return intData;
	}
	
	/**
	 * Get count of raw bytes used.
	 * @return Count of raw bytes used.
	 */
	public int getRawByteCount()
	{
		if(this.data != null)
			return 12 + this.data.length;
		return 12;
	}

	// Read 4-byte integer.
	private static int readInteger(byte[] data, int offset)
	{
		// The byte order is always little-endian, independent of the TIFF header. Using + instead
		// of | gives the same result because the masked parts do not overlap.
		return (data[offset + 3] << 24) + ((data[offset + 2] & 0xff) << 16) + ((data[offset + 1] & 0xff) << 8) + (data[offset] & 0xff);
	}
}
