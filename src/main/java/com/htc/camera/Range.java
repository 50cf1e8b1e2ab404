/*
 * Immutable pair of minimum and maximum values; nothing checks that the minimum does not exceed
 * the maximum. equals and hashCode treat a null bound as matching only null.
 */
package com.htc.camera;

public class Range<TValue>
{
	public final TValue minimum;
	public final TValue maximum;
	
	public Range(TValue minimum, TValue maximum) {
	    this.minimum = minimum;
	    this.maximum = maximum;
    }

	@Override
    public boolean equals(Object o) {
		boolean result = false;
		
		if(o instanceof Range) {
			Range<?> anotherRange = (Range<?>)o;
			
			boolean minimumEquals = minimum == null ? anotherRange.minimum == null : minimum.equals(anotherRange.minimum);
			boolean maximumEquals = maximum == null ? anotherRange.maximum == null : maximum.equals(anotherRange.maximum);
			
			if(minimumEquals && maximumEquals) {
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
    public int hashCode() {
		int hashCode = 0;
		
		hashCode = minimum == null ? 0 : minimum.hashCode();
		hashCode = hashCode << 16;
		// The mask applies only to the maximum's hash; for example, minimum 3 and maximum 5 give 3
		// << 16 = 196608, ORed with 5, so 196613.
		hashCode |= maximum == null ? 0 : maximum.hashCode() & 0xffff;
		
		return hashCode;
		
	}
	
	@Override
	public String toString() {
		return "(" + minimum + ", " + maximum + ")";
	}
}
