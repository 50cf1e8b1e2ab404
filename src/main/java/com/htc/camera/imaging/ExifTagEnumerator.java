package com.htc.camera.imaging;

import com.htc.camera.LOG;
import com.htc.camera.Reference;

/**
 * Enumerator for reading tags from JPEG Exif data.
 */
public class ExifTagEnumerator
{

	// Fields
	private Ifd m_CurrentIfd;
	private int m_CurrentTagId = -1;
	private int m_CurrentTagType;
	private int m_ExifIfdOffset = -1;
	private int m_GpsIfdOffset = -1;
	private boolean m_IsLittleEndian;
	private final byte[] m_Buffer;
	private int m_CurrentPosition;
	private final int m_RefHeaderPosition;
	private int m_RestTagCount;

	// Constructor
	public ExifTagEnumerator(byte[] buffer)
	{
		this.m_Buffer = buffer;

		// find TIFF header offset
		Reference<Integer> refHeaderPos = new Reference<Integer>();
		Reference<Boolean> refIsLittleEndian = new Reference<Boolean>();
		// Only the header position and byte order come from the locator; every later read uses
		// this byte order and adds this position to stored offsets.
		if(TiffHeaderLocator.findTiffHeader(buffer, refHeaderPos, refIsLittleEndian))
		{
			// keep TIFF header position
			this.m_RefHeaderPosition = refHeaderPos.target;
			this.m_IsLittleEndian = refIsLittleEndian.target;

			// locate TIFF 0th IFD position
			if(this.m_RefHeaderPosition >= 0 && this.m_RefHeaderPosition <= buffer.length - 8)
			{
				int ifd0Offset = this.readInteger(this.m_RefHeaderPosition + 4);
				// IFD offsets are relative to the TIFF header, so an offset of 8 with the header
				// at byte 12 puts IFD0 at byte 20.
				this.m_CurrentPosition = this.m_RefHeaderPosition + ifd0Offset;

				// debug
				LOG.V("ExifTagEnumerator", "TIFF header offset : ", this.m_RefHeaderPosition, ", "
						+ "IFD0 offset : ", ifd0Offset);
			}
			else
				this.m_CurrentPosition = -1;
		}
		else
		{
			// report TIFF offset is unknown
			this.m_RefHeaderPosition = -1;
			// A negative position marks the enumerator as finished or unusable; read() returns
			// false and the getters throw.
			this.m_CurrentPosition = -1;
			this.m_IsLittleEndian = false;
		}
	}

	/**
	 * Get current IFD type of current tag.
	 */
	public Ifd currentIfd()
    { return m_CurrentIfd; }

	/**
	 * Get tag ID of current tag.
	 */
	public int currentTagId()
	{ return m_CurrentTagId; }

	/**
	 * Get raw data of current tag.
	 * 
	 * @return Raw data of current tag. Return <c>null</c> if failed to get data of current tag.
	 * @exception IllegalStateException <c>read()</c> method has not been called.
	 */
	public byte[] getTagData()
	{
		// check state
		if(this.m_CurrentPosition < 0)
		{ throw new IllegalStateException(); }
		
		// get data offset
		byte[] data;
		Reference<Integer> refOffset = new Reference<Integer>();
		Reference<Integer> refCount = new Reference<Integer>();
		Reference<Integer> refSize = new Reference<Integer>();
		if(!this.getTagDataOffset(refOffset, refCount, refSize))
		{ data = null; }
		else
		{
			// copy data
			int offset = refOffset.target;
			int size = refSize.target;
			data = new byte[size];
			System.arraycopy(this.m_Buffer, offset, data, 0, size);
		}

		// complete
		return data;
	}

	/**
	 * Get integer data of current tag.
	 * 
	 * @return Integer data of current tag. Return <c>null</c> if failed to get data of current tag.
	 * @exception IllegalStateException <c>read()</c> method has not been called.
	 */
	public int[] getTagDataInteger()
	{
		// check state
		if(this.m_CurrentPosition < 0)
		{ throw new IllegalStateException(); }
		
		// get data offset
		int[] data;
		Reference<Integer> refOffset = new Reference<Integer>();
		Reference<Integer> refCount = new Reference<Integer>();
		if(!this.getTagDataOffset(refOffset, refCount))
		{ data = null; }
		else
		{
			// build data
			int offset = refOffset.target;
			int count = refCount.target;
			data = new int[count];
			switch(this.m_CurrentTagType)
			{
				// read unsigned byte
				case 1:
					for(int i = 0 ; i < count ; ++i)
					{ data[i] = this.m_Buffer[offset++] << 24 >>> 24; }
					break;

				// read short
				case 3:
					for(int i = 0 ; i < count ; ++i)
					{
						// Type 3 is unsigned, so the mask keeps values above 0x7fff positive.
						data[i] = this.readShort(offset) & 0xffff;
						offset += 2;
					}
					break;

				// read long
				case 4:
				case 9:
					for(int i = 0 ; i < count ; ++i)
					{
						data[i] = this.readInteger(offset);
						offset += 4;
					}
					break;

				// read signed byte
				case 6:
					for(int i = 0 ; i < count ; ++i)
					{ data[i] = this.m_Buffer[offset++]; }
					break;

				// read signed short
				case 8:
					for(int i = 0 ; i < count ; ++i)
					{
						// readShort never sign-extends, so the cast turns a raw 0xffff into -1.
						data[i] = (short)this.readShort(offset);
						offset += 2;
					}
					break;

				default:
					// Types 2, 5, 7 and 10 to 12 reach here even after getTagDataOffset succeeds,
					// so callers must check the tag type first.
					throw new IllegalStateException();
			}
		}

		// complete
		return data;
	}

	// Get data offset of current tag. (current offset reference method)
	private boolean getTagDataOffset(Reference<Integer> refOffset, Reference<Integer> refCount)
	{ return this.getTagDataOffset(refOffset, refCount, null); }

	// Get data offset of current tag. (detail method)
	private boolean getTagDataOffset(Reference<Integer> refOffset, Reference<Integer> refCount, Reference<Integer> refSize)
	{
		// get count and size
		int count;
		long size;
		if(this.m_CurrentPosition < 0)
		{ return false; }
		// After read() the position is already past the 12-byte entry, so count sits at -8 and the
		// value field at -4.
		count = this.readInteger(this.m_CurrentPosition - 8);
		if(count <= 0)
		{ return false; }
		switch(this.m_CurrentTagType)
		{
			case 1:
			case 2:
			case 6:
			case 7:
				size = count;
				break;
			case 3:
			case 8:
				size = (long)count * 2;
				break;
			case 4:
			case 9:
			case 11:
				size = (long)count * 4;
				break;
			case 5:
			case 10:
			case 12:
				size = (long)count * 8;
				break;
			default:
				return false;
		}
		// Widening to long keeps count * 8 from overflowing int before this check.
		if(size > this.m_Buffer.length)
		{ return false; }

		// get data offset
		if(size > 4)
		{
			// get data offset
			refOffset.target = this.m_RefHeaderPosition + this.readInteger(this.m_CurrentPosition - 4);
			
			// verify data offset
			if(refOffset.target < 0 || refOffset.target > this.m_Buffer.length - size)
			{ return false; }
		}
		else
		{
			// use inline data
			refOffset.target = this.m_CurrentPosition - 4;
		}

		// report result
		refCount.target = count;
		if(refSize != null)
		{ refSize.target = (int)size; }

		// complete
		return true;
	}

	/**
	 * Move to next tag.
	 * 
	 * @return True if successfully moved to next tag, False if no next tag can be moved.
	 */
	public boolean read()
	{
		// verify state
		if(this.m_CurrentPosition < 0)
		{ return false; }
		
		// move to next tag
		while(true)
		{
			// process current IFD
			if(this.m_RestTagCount <= 0)
			{
				// offset to next IFD
				if(this.m_CurrentIfd != null)
				{
					// From Ifd0, a missing Exif offset falls through to the GPS case. The IFD
					// order is therefore always Ifd0, then Exif, then Gps.
					switch(this.m_CurrentIfd)
					{
						// move to Exif IFD
						case Ifd0:
							if(this.m_ExifIfdOffset >= 0)
							{
								this.m_CurrentIfd = Ifd.Exif;
								this.m_CurrentPosition = this.m_RefHeaderPosition + this.m_ExifIfdOffset;
								break;
							}
							// no Exif IFD, try GPS IFD

						// move to GPS IFD
						case Exif:
							if(this.m_GpsIfdOffset >= 0)
							{
								this.m_CurrentIfd = Ifd.Gps;
								this.m_CurrentPosition = this.m_RefHeaderPosition + this.m_GpsIfdOffset;
								break;
							}
							this.m_CurrentPosition = -1;
							return false;

						// no more IFD
						default:
							this.m_CurrentPosition = -1;
							return false;
					}
				}
				else
					this.m_CurrentIfd = Ifd.Ifd0;

				// locate next IFD
				LOG.V("ExifTagEnumerator", "read() - Move to IFD : ", this.m_CurrentIfd);
				// The tag count takes 2 bytes, so the position may be at most length - 2.
				if(this.m_CurrentPosition < 0 || this.m_CurrentPosition > this.m_Buffer.length - 2)
				{
					this.m_CurrentPosition = -1;
					return false;
				}

				// get tag count
				this.m_RestTagCount = this.readShort(this.m_CurrentPosition);
				this.m_CurrentPosition += 2;

				// debug
				LOG.V("ExifTagEnumerator", "read() - Tag count : ", this.m_RestTagCount);
				continue;
			}
			
			// check position
			if(this.m_CurrentPosition < 0 || this.m_CurrentPosition > this.m_Buffer.length - 12)
			{
				this.m_CurrentPosition = -1;
				return false;
			}

			// move to next tag
			--this.m_RestTagCount;
			this.m_CurrentTagId = this.readShort(this.m_CurrentPosition);
			this.m_CurrentTagType = this.readShort(this.m_CurrentPosition + 2);
			// The Exif and GPS pointer tags are consumed and never returned to the caller. Their
			// offsets are used when the current IFD is exhausted.
			if(this.m_CurrentIfd == Ifd.Ifd0 && this.m_CurrentTagId == 0x8769)
			{
				// Exif offset
				this.m_ExifIfdOffset = this.readInteger(this.m_CurrentPosition + 8);
				this.m_CurrentPosition += 12;
			}
			else if(this.m_CurrentTagId == 0x8825)
			{
				// GPS offset
				this.m_GpsIfdOffset = this.readInteger(this.m_CurrentPosition + 8);
				this.m_CurrentPosition += 12;
			}
			else
			{
				// offset to next tag
				this.m_CurrentPosition += 12;
				return true;
			}
		}
	}

	// Read 4-byte integer.
	private int readInteger(int pos)
	{
		if(this.m_IsLittleEndian)
			return ((this.m_Buffer[pos + 3] << 24) | ((this.m_Buffer[pos + 2] & 0xff) << 16) | ((this.m_Buffer[pos + 1] & 0xff) << 8) | (this.m_Buffer[pos] & 0xff));
		return ((this.m_Buffer[pos] << 24) | ((this.m_Buffer[pos + 1] & 0xff) << 16) | ((this.m_Buffer[pos + 2] & 0xff) << 8) | (this.m_Buffer[pos + 3] & 0xff));
	}

	// Read 2-byte integer.
	private int readShort(int pos)
	{
		if(this.m_IsLittleEndian)
			return ((this.m_Buffer[pos + 1] & 0xff) << 8) | (this.m_Buffer[pos] & 0xff);
		return ((this.m_Buffer[pos] & 0xff) << 8) | (this.m_Buffer[pos + 1] & 0xff);
	}
}
