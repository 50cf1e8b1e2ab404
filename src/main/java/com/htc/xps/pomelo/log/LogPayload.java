/*
 * Holds one log entry as a Wire protobuf message: app id, category, timestamp, text data and a
 * binary attachment, under tags 1, 2, 3, 11 and 12. Instances are immutable. The nested `Builder`
 * collects fields through chained setters, and `build()` passes it to the private constructor,
 * which copies every field. `equals` compares all five fields. `hashCode` is computed on first use
 * and cached in the inherited `hashCode` field.
 */
package com.htc.xps.pomelo.log;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;

public final class LogPayload extends Message {

	public static final String DEFAULT_APP_ID = "";
	public static final String DEFAULT_CATEGORY = "";
	public static final Long DEFAULT_TIMESTAMP = 0L;
	public static final String DEFAULT_DATA = "";
	public static final ByteString DEFAULT_ATTACHMENT = ByteString.EMPTY;

	@ProtoField(tag = 1, type = STRING)
	public final String app_id;

	@ProtoField(tag = 2, type = STRING)
	public final String category;

	@ProtoField(tag = 3, type = INT64)
	public final Long timestamp;

	/**
	 * Tags jump from 3 to 11; the tag number, not declaration order, identifies the field in the
	 * encoded bytes.
	 */
	@ProtoField(tag = 11, type = STRING)
	public final String data;

	@ProtoField(tag = 12, type = BYTES)
	public final ByteString attachment;

	public LogPayload(String app_id, String category, Long timestamp, String data, ByteString attachment) {
		this.app_id = app_id;
		this.category = category;
		this.timestamp = timestamp;
		this.data = data;
		this.attachment = attachment;
	}

	private LogPayload(Builder builder) {
		this(builder.app_id, builder.category, builder.timestamp, builder.data, builder.attachment);
		setBuilder(builder);
	}


	@Override
	public boolean equals(Object o) {
		// An identity check skips the five field comparisons when both references are the same
		// object.
		if (o == this) return true;
		if (!(o instanceof LogPayload)) return false;
		LogPayload o1 = (LogPayload) o;
		return equals(app_id, o1.app_id)
				&& equals(category, o1.category)
				&& equals(timestamp, o1.timestamp)
				&& equals(data, o1.data)
				&& equals(attachment, o1.attachment);
	}

	@Override
	public int hashCode() {
		// A cached value of 0 means "not yet computed", so a message whose hash truly is 0 (for
		// example, all fields null) is recomputed on every call.
		int result = hashCode;
		if (result == 0) {
			int hash = 0;
			// The hash folds the fields left to right with multiplier 37, and null counts as 0.
			// With only timestamp = 1L: 0, 0, 1, then 37, then 1369.
			hash = hash * 37 + (app_id != null ? app_id.hashCode() : 0);
			hash = hash * 37 + (category != null ? category.hashCode() : 0);
			hash = hash * 37 + (timestamp != null ? timestamp.hashCode() : 0);
			hash = hash * 37 + (data != null ? data.hashCode() : 0);
			hash = hash * 37 + (attachment != null ? attachment.hashCode() : 0);
			hashCode = hash;
			result = hash;
		}
		return result;
	}


	public static final class Builder extends Message.Builder<LogPayload> {

		public String app_id;
		public String category;
		public Long timestamp;
		public String data;
		public ByteString attachment;

		public Builder() {
		}

		/**
		 * `super(message)` runs first, as Java requires. A null message leaves every field null,
		 * which is the same as the no-arg builder.
		 */
		public Builder(LogPayload message) {
			super(message);
			if (message == null) return;
			this.app_id = message.app_id;
			this.category = message.category;
			this.timestamp = message.timestamp;
			this.data = message.data;
			this.attachment = message.attachment;
		}

		/**
		 * Setters return `this` so calls can be chained before `build()`.
		 */
		public Builder app_id(String app_id) {
			this.app_id = app_id;
			return this;
		}

		public Builder category(String category) {
			this.category = category;
			return this;
		}

		public Builder timestamp(Long timestamp) {
			this.timestamp = timestamp;
			return this;
		}

		public Builder data(String data) {
			this.data = data;
			return this;
		}

		public Builder attachment(ByteString attachment) {
			this.attachment = attachment;
			return this;
		}

		@Override
		public LogPayload build() {
			// No field is checked, so unset (null) fields pass straight into the message.
			return new LogPayload(this);
		}
	}
}
