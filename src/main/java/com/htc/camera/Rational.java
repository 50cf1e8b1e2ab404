/*
 * Stores a numerator and a denominator as doubles, parses them from text such as 1/250, and
 * formats them back. compareTo cross-multiplies instead of dividing, so its order is correct only
 * when both denominators are positive.
 */
package com.htc.camera;

import java.util.Locale;

/**
 * Provides calculation methods for floating point.
 */
public class Rational implements Comparable<Rational>
{
	private double m_Denominator;
	private double m_Numerator;
	
	/**
	 * Initializes instance. 
	 * @param numerator Numerator of the rational number
	 * @param denominator Denominator of the rational number
	 * */
	public Rational(double numerator, double denominator)
	{
		m_Numerator = numerator;
		m_Denominator = denominator;
	}
	
	
	@Override
    public Rational clone()
	{
		return new Rational(m_Numerator, m_Denominator);
	}
	
	@Override
    public int compareTo(Rational another)
	{
		double value = m_Numerator * another.m_Denominator;
		double anotherValue = m_Denominator * another.m_Numerator;
		return value < anotherValue ? -1 : value > anotherValue ? 1 : 0;
	}
	
	
	public static Rational parseRational(String value)
	{
		// Text without a slash gets denominator 1, so "5" becomes 5/1; any parts after a second
		// slash are ignored.
		String[] subValue = value.split("/");
		double numerator = Double.parseDouble(subValue[0]);
		double denominator = subValue.length > 1 ? Double.parseDouble(subValue[1]) : 1;
		
		return new Rational(numerator, denominator);
	}
	
	
	public double toDouble()
	{
		return m_Numerator / m_Denominator;
	}
	
	
	public int toInteger()
	{
		return (int)(m_Numerator / m_Denominator);
	}
	
	
	@Override
	public String toString()
	{
		if(m_Denominator == 1.0)
		{
			// Adds 0.5 and truncates to get a whole number, printed when it lies within 0.00001 of
			// the value, so 3.0 gives "3" while 2.5 gives "2.5"; a fraction prints both parts
			// truncated, so 1.5/2 gives "1/2".
			if(Math.abs((int)(m_Numerator + 0.5) - m_Numerator) < 0.00001)
				return String.format(Locale.US, "%d", (int)(m_Numerator + 0.5));
			else
				return String.format(Locale.US, "%.1f", m_Numerator);
		}
		else
			return String.format(Locale.US, "%d/%d", (int)m_Numerator, (int)m_Denominator);
	}
	
}
