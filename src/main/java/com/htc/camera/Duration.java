package com.htc.camera;

import java.util.Locale;

/**
 * This is a immutable class which used to present a time duration.
 * 
 */
public final class Duration implements StringSerializable, Comparable<Duration>
{
	/**
	 * Represents one infinite time duration. 
	 */
	public static final Duration INFINITE = new Duration(Long.MAX_VALUE);
	/**
	 * Represents zero duration.
	 */
    public static final Duration ZERO = new Duration(0);
    
    /**
     * Shared instances handed out by fromSeconds for common values, avoiding allocation.
     */
    private static final Duration DURATION_2S = new Duration(2000);
    private static final Duration DURATION_3S = new Duration(3000);
    private static final Duration DURATION_5S = new Duration(5000);
    private static final Duration DURATION_10S = new Duration(10000);
    
    private final long m_Milliseconds;
    
    private Duration(long p_Milliseconds)
    {
        m_Milliseconds = p_Milliseconds;
    }
    
    /* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Duration p_Duration) {
		if(p_Duration != null) {
			// The subtraction can overflow for far-apart values such as INFINITE minus a negative
			// duration, flipping the sign. A null argument always compares as smaller, returning
			// 1.
			long l_cmp = m_Milliseconds - p_Duration.m_Milliseconds;
			if(l_cmp < 0) return -1;
			if(l_cmp == 0) return 0;
		}
		return 1;
	}
    
	/**
	 * Deserialize the string into duration value.
	 * 
	 * @param p_Str the string represented duration.
	 * @return Duration, if there is invalid string into this method, IllegalArgumentException will be through.
	 */
    public static Duration deserialize(String p_Str) {
        if(p_Str == null || p_Str.length() == 0 || p_Str.equals("none"))
            return ZERO;
        else if(p_Str.equals("no_limit") || p_Str.equals("infinite"))
            return INFINITE;
        else {
            int l_Pos = 0;
            // Scans leading digits; the rest must be exactly "s", "min" or "ms". For example "15s"
            // gives 15000 ms. Signs, spaces and a missing number fall through to the exception.
            while(l_Pos < p_Str.length()) {
                char l_Ch = p_Str.charAt(l_Pos);
                if(!Character.isDigit(l_Ch)) {
                    if(l_Pos > 0) {
                        try {
                            long l_NumVal = Long.parseLong(p_Str.substring(0, l_Pos));
                            String l_IdStr = p_Str.substring(l_Pos);
                            if(l_IdStr.equals("s"))
                                return fromSeconds(l_NumVal);
                            else if(l_IdStr.equals("min"))
                                return fromMinutes(l_NumVal);
                            else if(l_IdStr.equals("ms"))
                                return fromMilliseconds(l_NumVal);
                        }
                        catch(Throwable l_SwEx) { }
                    }
                    break;
                }
                ++l_Pos;
            }
            //throw exception for invalid string
            throw new IllegalArgumentException("Invalid string : " + p_Str);
        }
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object p_Obj)
	{
        return p_Obj instanceof Duration ? m_Milliseconds == ((Duration) p_Obj).m_Milliseconds : false;
    }
    
    /**
     * Create one instance of Duration class from milliseconds value. 
     */
    public static Duration fromMilliseconds(long p_Ms)
    {
        return new Duration(p_Ms);
    }
    
    /**
     * Create one instance of Duration class from minutes value. 
     */
    public static Duration fromMinutes(long p_Min)
    {
        // 60000L keeps the product in long; very large minute counts still wrap silently.
        return new Duration(60000L * p_Min);
    }
    
    /**
     * Create one instance of Duration class from seconds value. 
     */
    public static Duration fromSeconds(long p_Sec)
    {
        if(p_Sec == 0)
            return ZERO;
        else if(p_Sec == 2)
        	return DURATION_2S;
        else if(p_Sec == 3)
        	return DURATION_3S;
        else if(p_Sec == 5)
        	return DURATION_5S;
        else if(p_Sec == 10)
        	return DURATION_10S;
        else
            return new Duration(1000L * p_Sec);
    }
    
    /**
     * Get duration by milliseconds.
     */
    public long getMilliseconds()
    {
    	return m_Milliseconds;
    }
    
    /**
     * Get duration by seconds.
     */
    public long getSeconds()
    {
        return this.isInfinite() ? Long.MAX_VALUE : m_Milliseconds / 1000L;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // Truncates to the low 32 bits; equal durations still give equal hashes.
        return (int) m_Milliseconds;
    }
    
    /**
     * Whether this duration is infinite(INFINITE).
     */
    public boolean isInfinite()
    {
    	// Identity test: fromMilliseconds(Long.MAX_VALUE) is equal to INFINITE by equals() yet not
    	// infinite here.
    	return this == Duration.INFINITE;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String serializeToString()
    {
        // Whole seconds serialize as "Ns", e.g. 3000 gives "3s", so deserialize reads it back to
        // the same value.
        return this.isInfinite() ? "infinite" : 
                (m_Milliseconds % 1000L) == 0 ? (m_Milliseconds / 1000L) + "s" : 
                m_Milliseconds + "ms";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return this.isInfinite() ? "Infinite" : 
                    m_Milliseconds >= 1000L ? String.format(Locale.US,
                            "%.3fsec",
                            (double) m_Milliseconds / 1000.0) : 
                        m_Milliseconds + "ms";
    }
}
