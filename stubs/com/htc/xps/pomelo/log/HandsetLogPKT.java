/*
 * Stands in for HandsetLogPKT, the Wire message of the device maker's XPS Pomelo log library (not
 * in the tree), with only the members PacketUtil uses. The tag numbers of the real message are not
 * known, so the fields carry no @ProtoField and this stand-in is never written to the wire.
 */
package com.htc.xps.pomelo.log;

import com.squareup.wire.Message;

import java.util.List;

public final class HandsetLogPKT extends Message {

	public final DeviceInfo device_info;
	public final List<LogPayload> payload;
	public final Integer check_sum;

	private HandsetLogPKT(Builder builder) {
		this.device_info = builder.device_info;
		this.payload = builder.payload;
		this.check_sum = builder.check_sum;
		setBuilder(builder);
	}

	public static final class DeviceInfo extends Message {
		public String device_id;
		public String device_SN;
		public String rom_version;
	}

	public static final class Builder extends Message.Builder<HandsetLogPKT> {

		public DeviceInfo device_info;
		public List<LogPayload> payload;
		public Integer check_sum;

		public Builder(HandsetLogPKT message) {
			super(message);
			if (message == null) return;
			this.device_info = message.device_info;
			this.payload = message.payload;
			this.check_sum = message.check_sum;
		}

		@Override
		public HandsetLogPKT build() {
			return new HandsetLogPKT(this);
		}
	}
}
