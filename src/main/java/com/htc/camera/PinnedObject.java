/*
 * Exposes a raw memory address to native code for a direct NIO buffer, a primitive array, or a
 * heap buffer classified by its backing array. The constructor fixes the object type,
 * getObjectAddress fetches the address from native code on first use and caches it, commit copies
 * native changes back into the Java object, and release hands the address back and marks the
 * wrapper released. After release, commit and getObjectAddress throw IllegalAccessError; finalize
 * calls release as a last resort.
 */
package com.htc.camera;

import com.htc.camera.debug.Debugger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;

public final class PinnedObject<T>
{
	
	private static final int OBJECT_TYPE_UNKNOWN = 0;
	private static final int OBJECT_TYPE_BUFFER = 1;
	private static final int OBJECT_TYPE_BYTE_ARRAY = 2;
	private static final int OBJECT_TYPE_SHORT_ARRAY = 3;
	private static final int OBJECT_TYPE_INT_ARRAY = 4;
	private static final int OBJECT_TYPE_LONG_ARRAY = 5;
	private static final int OBJECT_TYPE_FLOAT_ARRAY = 6;
	private static final int OBJECT_TYPE_DOUBLE_ARRAY = 7;
	
	
	private T m_Object;
	private int m_ObjectType;
	/**
	 * Zero means no address has been fetched yet; commit does nothing while it is zero.
	 */
	private long m_ObjectAddress;
	
	
	/**
	 * Initialize instance
	 * @param obj Object to be pinned
	 * */
	public PinnedObject(T obj)
	{
		// Backing array of a non-direct buffer, used to determine the object type
		Object target = obj;
		// A direct buffer is kept as it is; a heap buffer is classified by its backing array, and
		// any other buffer kind, such as a heap CharBuffer, is rejected.
		if(obj instanceof Buffer)
		{
			if(((Buffer)obj).isDirect())
			{
				m_ObjectType = OBJECT_TYPE_BUFFER;
			}
			else if(obj instanceof ByteBuffer)
			{
				target = ((ByteBuffer)obj).array();
			}
			else if(obj instanceof ShortBuffer)
			{
				target = ((ShortBuffer)obj).array();
			}
			else if(obj instanceof IntBuffer)
			{
				target = ((IntBuffer)obj).array();
			}
			else if(obj instanceof LongBuffer)
			{
				target = ((LongBuffer)obj).array();
			}
			else if(obj instanceof FloatBuffer)
			{
				target = ((FloatBuffer)obj).array();
			}
			else if(obj instanceof DoubleBuffer)
			{
				target = ((DoubleBuffer)obj).array();
			}
			else
			{
				throw new IllegalArgumentException();
				
			}
		}
		
		// A type still at zero means the object was not a direct buffer, so it must be a supported
		// primitive array or a buffer backed by one; a null obj also reaches here and is rejected.
		if(m_ObjectType == OBJECT_TYPE_UNKNOWN)
		{
			if(target instanceof byte[])
			{
				m_ObjectType = OBJECT_TYPE_BYTE_ARRAY;
			}
			else if(target instanceof short[])
			{
				m_ObjectType = OBJECT_TYPE_SHORT_ARRAY;
			}
			else if(target instanceof int[])
			{
				m_ObjectType = OBJECT_TYPE_INT_ARRAY;
			}
			else if(target instanceof long[])
			{
				m_ObjectType = OBJECT_TYPE_LONG_ARRAY;
			}
			else if(target instanceof float[])
			{
				m_ObjectType = OBJECT_TYPE_FLOAT_ARRAY;
			}
			else if(target instanceof double[])
			{
				m_ObjectType = OBJECT_TYPE_DOUBLE_ARRAY;
			}
			else if(target == null)
			{
				Debugger.printArgumentNullLog("obj");
				throw new IllegalArgumentException();
			}
			else
			{
				throw new IllegalArgumentException("Unsupported object type");
				
			}
		}
		
		m_Object = obj;
	}
	
	
	/**
	 * Flush native changes to Java object
	 * */
	public void commit()
	{
		if(m_Object == null)
		{
			throw new IllegalAccessError("Object is released");
		}
		
		if(m_ObjectAddress != 0)
		{
			commit(m_Object, m_ObjectType, m_ObjectAddress);
		}
	}
	
	
	@Override
	protected void finalize() throws Throwable
	{
		release();
		super.finalize();
	}
	
	
	/**
	 * Get direct address of pinned object
	 * */
	public long getObjectAddress()
	{
		if(m_Object == null)
		{
			throw new IllegalAccessError("Object is released");
		}
		
		if(m_ObjectAddress == 0)
		{
			m_ObjectAddress = getObjectAddress(m_Object, m_ObjectType);
		}
		
		return m_ObjectAddress;
	}
	
	
	/**
	 * Release pinned object
	 * */
	public void release()
	{
		if(m_Object != null)
		{
			if(m_ObjectAddress != 0)
			{
				release(m_Object, m_ObjectType, m_ObjectAddress);
				// Clearing the address and then the object makes release idempotent, so finalize
				// after an explicit release does no second native release.
				m_ObjectAddress = 0;
			}
			
			m_Object = null;
		}
	}
	
	
	private native void commit(T obj, int objectType, long objectAddress);
	private native long getObjectAddress(Object obj, int objectType);
	private native void release(T obj, int objectType, long objectAddress);
	
	
}
