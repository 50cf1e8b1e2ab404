/*
 * Stands in for the Taobao TAE SDK's version number.
 */
package com.taobao.tae.sdk;

public class Version {
	private final int major;
	private final int minor;
	private final int micro;

	public Version(int major, int minor, int micro) {
		this.major = major;
		this.minor = minor;
		this.micro = micro;
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + micro;
	}
}
