/*
 * Phone storage slot with the same directory, URIs and "main_memory" serialization, differing only
 * in its "Tablet Storage" label.
 */
package com.htc.camera.io;

public class TabletStorageSlot extends PhoneStorageSlot {

	//--------------------------------------------------------------------------
	//  Methods
	//--------------------------------------------------------------------------

	@Override
	public String toString() {
		return "Tablet Storage";
	}
}
