/*
 * Describes a device by ID, name and thumbnail path, an icon type, a support flag, two filter ints
 * and an address held in a long, as a Parcelable. writeToParcel and readFromParcel use the same
 * eight-field order. The public readFromParcel also lets an existing instance be refilled from a
 * parcel.
 */
package com.htc.htcdlnainterface;

import android.os.Parcel;
import android.os.Parcelable;

public class InternalDLNARendererData implements Parcelable {

	private String rendererId = null;
	private String rendererName = null;
	private String thumbnailPath = null;
	private int thumbIconType = 0;
	private boolean bSupportDTCPIP = false;
	private int filterType = 0;
	private int filterDTCPType = 0;
	/**
	 * Stored as a long; this class does no conversion to or from any address format.
	 */
	private long ipAddress = 0;

	public int getFilterDTCPType() {
		return filterDTCPType;
	}

	public void setFilterDTCPType(int filterDTCPType) {
		this.filterDTCPType = filterDTCPType;
	}

	public int getFilterType() {
		return filterType;
	}

	public void setFilterType(int filterType) {
		this.filterType = filterType;
	}

	/**
	 * The accessor names keep the b prefix of the field.
	 */
	public boolean isbSupportDTCPIP() {
		return bSupportDTCPIP;
	}

	public void setbSupportDTCPIP(boolean bSupportDTCPIP) {
		this.bSupportDTCPIP = bSupportDTCPIP;
	}

	public long getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(long ipAddress) {
		this.ipAddress = ipAddress;
	}


	public int getThumbIconType() {
		return thumbIconType;
	}

	public void setThumbIconType(int thumbIconType) {
		this.thumbIconType = thumbIconType;
	}

	public String getRendererId() {
		return rendererId;
	}

	public void setRendererId(String rendererId) {
		this.rendererId = rendererId;
	}

	public String getRendererName() {
		return rendererName;
	}

	public void setRendererName(String rendererName) {
		this.rendererName = rendererName;
	}

	@Override
	public int describeContents()
	{
	    // Zero means the parcel holds no file descriptors.
	    return 0;
	}

	/**
	 * Android uses this CREATOR to rebuild instances from a Parcel and to allocate typed arrays.
	 */
	public static final Parcelable.Creator<InternalDLNARendererData> CREATOR = new Creator<InternalDLNARendererData>()
	{

		@Override
		public InternalDLNARendererData createFromParcel(Parcel in)
		{
			return new InternalDLNARendererData(in);
		}

		@Override
		public InternalDLNARendererData[] newArray(int size)
		{
			return new InternalDLNARendererData[size];
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		try
		{
			out.writeString( rendererId);
			out.writeString( rendererName);
			out.writeString( thumbnailPath);
			out.writeInt( thumbIconType);
			// The flag travels as one byte: 1 for true and 0 for false.
			out.writeByte( (byte)(bSupportDTCPIP ? 1 : 0));
			out.writeInt( filterType);
			out.writeInt( filterDTCPType);
			// The long comes last, so the reader must take it after the two filter ints.
			out.writeLong( ipAddress);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}
	public InternalDLNARendererData()
	{
	}
	public InternalDLNARendererData(Parcel in)
	{
		readFromParcel(in);
	}

	public void readFromParcel(Parcel in)
	{
		try {

			rendererId = in.readString();
			rendererName = in.readString();
			thumbnailPath = in.readString();
			thumbIconType = in.readInt();
			// Only a byte of 1 yields true. Any other value, such as 0 or 2, reads as false.
			bSupportDTCPIP = (in.readByte() == 1);
			filterType = in.readInt();
			filterDTCPType = in.readInt();
			ipAddress = in.readLong();
		} catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}
}
