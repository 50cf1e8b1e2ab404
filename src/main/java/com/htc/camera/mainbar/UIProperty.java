package com.htc.camera.mainbar;

/**
 * Name and new value of a changed property, as given to {@link IPropertyChangedCallback}.
 */
public class UIProperty<TValue>
{
	private final String m_Name;
	private final TValue m_Value;
	
	public UIProperty(String name, TValue value)
	{
		m_Name = name;
		m_Value = value;
	}
	
	public String getName()
	{ return m_Name; }
	
	public TValue getValue()
	{ return m_Value; }
}
