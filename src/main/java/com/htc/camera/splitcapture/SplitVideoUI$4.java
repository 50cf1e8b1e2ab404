/*
 * Forwards each change of a Boolean property to the outer object as message 10001, with both int
 * arguments 0 and the new value as the payload.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class SplitVideoUI$4 implements PropertyChangedListener<Boolean> {
	final SplitVideoUI outer;

	SplitVideoUI$4(SplitVideoUI outer) {
		this.outer = outer;
	}

	@Override
	public void onPropertyChanged(Property<Boolean> arg0,
			PropertyChangedEventArgs<Boolean> args) {
		outer.sendMessage(outer,
				10001, 0, 0, args.newValue);
	}
}
