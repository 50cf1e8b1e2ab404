/*
 * Creates handles named by a prefix, "Session" by default, joined by a hyphen to the creation time
 * formatted as yyyy-MM-dd-HH-mm-ss-SSS.
 */
package com.htc.camera;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SessionHandle extends Handle
{
	
	
	private static final DateFormat m_DateTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
	
	
	/** Creation time */
	public final long creationTime;
	
	
	public SessionHandle()
	{
		this("Session");
	}
	
	
	public SessionHandle(String namePrePattern)
	{
		this(namePrePattern, System.currentTimeMillis());
	}
	
	/**
	 * A single timestamp feeds both the name and creationTime, so the two always agree.
	 */
	private SessionHandle(String namePrePattern, long currentTimeStamp)
	{
		super(namePrePattern + "-" + m_DateTimeFormat.format(new Date(currentTimeStamp)));
		this.creationTime = currentTimeStamp;
	}
	
	
	@Override
    public String toString()
	{
		return "'" + name + "'";
	}
}
