/*
 * LinkedList of handles that reports, by identity, whether a non-null handle is its last element.
 */
package com.htc.camera;

import java.util.LinkedList;

@SuppressWarnings("serial")
public class HandleList<T extends Handle> extends LinkedList<T> {
	
	public boolean isLastHandle(Handle h) {
		return (h!= null && this.size() > 0 && getLast() == h);
	}
}
