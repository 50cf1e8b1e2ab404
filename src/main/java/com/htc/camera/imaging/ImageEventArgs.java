package com.htc.camera.imaging;

import com.htc.camera.base.EventArgs;

public class ImageEventArgs extends EventArgs
{
	/**
	 * This is a free list of recycled instances guarded by the class lock, linked through
	 * nextFreeInstance.
	 */
	private static volatile ImageEventArgs m_FirstFreeInstance;
	private static volatile int m_FreeInstanceCount;
	public int format;
	public byte[] image;
	private volatile ImageEventArgs nextFreeInstance;
	public int width;
	public int height;

	// Constructor
	private ImageEventArgs()
	{
	}

	/**
	 * Obtain instance of <c>ImageEventArgs</c> object.
	 * 
	 * @param image Image data.
	 * @return <c>ImageEventArgs</c> object.
	 */
	public static synchronized ImageEventArgs obtain(int format, byte[] image, int width , int height )
	{
		// get free instance
		ImageEventArgs obj;
		if(m_FreeInstanceCount > 0)
		{
			obj = m_FirstFreeInstance;
			--m_FreeInstanceCount;
			m_FirstFreeInstance = obj.nextFreeInstance;
			obj.nextFreeInstance = null;
		}
		else
			obj = new ImageEventArgs();

		// set image
		obj.format = format;
		// The image array is kept by reference, not copied.
		obj.image = image;
		obj.width = width; 
		obj.height = height;

		// complete
		return obj;
	}
	/**
	 * Recycle object.
	 */
	public void recycle()
	{ recycle(this); }
	
	// Recycle object.
	private static synchronized void recycle(ImageEventArgs obj)
	{
		// limitation for free list length
		if((obj.nextFreeInstance == null) && (m_FreeInstanceCount < 10) ) 
		{
			// The image reference is not cleared here, so a pooled instance keeps its last array
			// until obtain overwrites it.
			obj.nextFreeInstance = m_FirstFreeInstance;
			m_FirstFreeInstance = obj;
			++m_FreeInstanceCount;
		}
		
	}
}
