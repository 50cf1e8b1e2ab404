/*
 * Holds the details of one content item and moves them across Binder as a Parcelable. There are
 * sixteen String fields and four long fields: contentSize, contentDuration, contentBitRate and
 * contentFps. Fields are set one at a time through plain setters. writeToParcel then emits them in
 * a fixed positional order, and on the receiving side CREATOR calls the Parcel constructor, which
 * runs readFromParcel in the same order. Nothing in the parcel is tagged, so any added field must
 * be written and read at the same position in both methods. Both parcel methods catch
 * NullPointerException, print its stack trace and return.
 */
package com.htc.htcdlnainterface;

import android.os.Parcel;
import android.os.Parcelable;

public class InternalDLNAContentItemDetails
  implements Parcelable
{
  /**
   * Parcel looks up this exact static field name to rebuild the class. createFromParcel leaves all
   * the reading to the Parcel constructor.
   */
  public static final Parcelable.Creator<InternalDLNAContentItemDetails> CREATOR = new Parcelable.Creator<InternalDLNAContentItemDetails>()
  {
    public InternalDLNAContentItemDetails createFromParcel(Parcel paramAnonymousParcel)
    {
      return new InternalDLNAContentItemDetails(paramAnonymousParcel);
    }

    // Returns an array of nulls of the requested size, which Parcel uses when unmarshalling typed
    // arrays of this class.
    public InternalDLNAContentItemDetails[] newArray(int paramAnonymousInt)
    {
      return new InternalDLNAContentItemDetails[paramAnonymousInt];
    }
  };
  /**
   * Fields are declared alphabetically, but the wire order in writeToParcel is different, so
   * reordering these declarations has no effect on the parcel layout. Strings start null and longs
   * start at 0 until they are set or read.
   */
  private String contentAlbum;
  private String contentArtist;
  private long contentBitRate;
  private String contentComposer;
  private String contentDate;
  private String contentDiscNumber;
  private long contentDuration;
  private long contentFps;
  private String contentGenre;
  private String contentPath;
  private String contentResolution;
  private long contentSize;
  private String contentStatus;
  private String contentTitle;
  private String contentTrackNumber;
  private String contentType;
  private String downloadStoreAlbumArtPath;
  private String fileName;
  private String nameDMS;
  private String thumbnailPath;

  /**
   * The accessors below only read or assign their field, with no copy, trim or check. Null Strings
   * and negative longs therefore pass straight into the parcel.
   */
  public String getThumbnailPath()
  {
    return this.thumbnailPath;
  }

  public void setThumbnailPath(String paramString)
  {
    this.thumbnailPath = paramString;
  }

  public String getNameDMS()
  {
    return this.nameDMS;
  }

  public void setNameDMS(String paramString)
  {
    this.nameDMS = paramString;
  }

  public String getContentTrackNumber()
  {
    return this.contentTrackNumber;
  }

  public void setContentTrackNumber(String paramString)
  {
    this.contentTrackNumber = paramString;
  }

  public String getContentDiscNumber()
  {
    return this.contentDiscNumber;
  }

  public void setContentDiscNumber(String paramString)
  {
    this.contentDiscNumber = paramString;
  }

  public long getContentFps()
  {
    return this.contentFps;
  }

  public void setContentFps(long paramLong)
  {
    this.contentFps = paramLong;
  }

  public long getContentDuration()
  {
    return this.contentDuration;
  }

  public void setContentDuration(long paramLong)
  {
    this.contentDuration = paramLong;
  }

  public long getContentBitRate()
  {
    return this.contentBitRate;
  }

  public void setContentBitRate(long paramLong)
  {
    this.contentBitRate = paramLong;
  }

  public long getContentSize()
  {
    return this.contentSize;
  }

  public void setContentSize(long paramLong)
  {
    this.contentSize = paramLong;
  }

  public String getContentType()
  {
    return this.contentType;
  }

  public void setContentType(String paramString)
  {
    this.contentType = paramString;
  }

  public String getContentResolution()
  {
    return this.contentResolution;
  }

  public void setContentResolution(String paramString)
  {
    this.contentResolution = paramString;
  }

  public String getContentComposer()
  {
    return this.contentComposer;
  }

  public void setContentComposer(String paramString)
  {
    this.contentComposer = paramString;
  }

  public String getContentGenre()
  {
    return this.contentGenre;
  }

  public void setContentGenre(String paramString)
  {
    this.contentGenre = paramString;
  }

  public String getContentDate()
  {
    return this.contentDate;
  }

  public void setContentDate(String paramString)
  {
    this.contentDate = paramString;
  }

  public String getContentAlbum()
  {
    return this.contentAlbum;
  }

  public void setContentAlbum(String paramString)
  {
    this.contentAlbum = paramString;
  }

  public String getContentArtist()
  {
    return this.contentArtist;
  }

  public void setContentArtist(String paramString)
  {
    this.contentArtist = paramString;
  }

  public String getContentTitle()
  {
    return this.contentTitle;
  }

  public void setContentTitle(String paramString)
  {
    this.contentTitle = paramString;
  }

  public String getContentPath()
  {
    return this.contentPath;
  }

  public void setContentPath(String paramString)
  {
    this.contentPath = paramString;
  }

  public String getFileName()
  {
    return this.fileName;
  }

  public void setFileName(String paramString)
  {
    this.fileName = paramString;
  }

  public String getContentStatus()
  {
    return this.contentStatus;
  }

  public void setContentStatus(String paramString)
  {
    this.contentStatus = paramString;
  }

  public String getDownloadStoreAlbumArtPath()
  {
    return this.downloadStoreAlbumArtPath;
  }

  public void setDownloadStoreAlbumArtPath(String paramString)
  {
    this.downloadStoreAlbumArtPath = paramString;
  }

  /**
   * Returning 0 means the parcel holds no file descriptors that need special handling.
   */
  public int describeContents()
  {
    return 0;
  }

  /**
   * Leaves every field at its default: null Strings and zero longs.
   */
  public InternalDLNAContentItemDetails()
  {
  }

  /**
   * Reads from the parcel's current position, so the parcel must be positioned at data written by
   * writeToParcel. CREATOR is the usual caller.
   */
  public InternalDLNAContentItemDetails(Parcel paramParcel)
  {
    readFromParcel(paramParcel);
  }

  // field order must match writeToParcel
  private void readFromParcel(Parcel paramParcel)
  {
    // Reads twelve Strings, then four longs, then four Strings. For example, the thirteenth value
    // must be contentSize as a long. If a new String were written before it in writeToParcel only,
    // readLong would consume that String's bytes and every later field would shift.
    try
    {
      this.thumbnailPath = paramParcel.readString();
      this.fileName = paramParcel.readString();
      this.nameDMS = paramParcel.readString();
      this.contentPath = paramParcel.readString();
      this.contentTitle = paramParcel.readString();
      this.contentArtist = paramParcel.readString();
      this.contentAlbum = paramParcel.readString();
      this.contentDate = paramParcel.readString();
      this.contentGenre = paramParcel.readString();
      this.contentComposer = paramParcel.readString();
      this.contentResolution = paramParcel.readString();
      this.contentType = paramParcel.readString();
      this.contentSize = paramParcel.readLong();
      this.contentDuration = paramParcel.readLong();
      this.contentBitRate = paramParcel.readLong();
      this.contentFps = paramParcel.readLong();
      this.contentDiscNumber = paramParcel.readString();
      this.contentTrackNumber = paramParcel.readString();
      this.contentStatus = paramParcel.readString();
      this.downloadStoreAlbumArtPath = paramParcel.readString();
      return;
    }
    catch (NullPointerException localNullPointerException)
    {
      // The exception is printed and not rethrown, so the caller still gets an object. Fields read
      // before the failure keep those values, and the rest keep what they held before.
      localNullPointerException.printStackTrace();
    }
  }

  /**
   * The flags argument is ignored. writeString accepts null, so unset String fields are written as
   * null markers and read back as null.
   */
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    try
    {
      paramParcel.writeString(this.thumbnailPath);
      paramParcel.writeString(this.fileName);
      paramParcel.writeString(this.nameDMS);
      paramParcel.writeString(this.contentPath);
      paramParcel.writeString(this.contentTitle);
      paramParcel.writeString(this.contentArtist);
      paramParcel.writeString(this.contentAlbum);
      paramParcel.writeString(this.contentDate);
      paramParcel.writeString(this.contentGenre);
      paramParcel.writeString(this.contentComposer);
      paramParcel.writeString(this.contentResolution);
      paramParcel.writeString(this.contentType);
      paramParcel.writeLong(this.contentSize);
      paramParcel.writeLong(this.contentDuration);
      paramParcel.writeLong(this.contentBitRate);
      paramParcel.writeLong(this.contentFps);
      paramParcel.writeString(this.contentDiscNumber);
      paramParcel.writeString(this.contentTrackNumber);
      paramParcel.writeString(this.contentStatus);
      paramParcel.writeString(this.downloadStoreAlbumArtPath);
      return;
    }
    catch (NullPointerException localNullPointerException)
    {
      // As in readFromParcel, a NullPointerException is printed and swallowed, leaving the parcel
      // with only the values written before it.
      localNullPointerException.printStackTrace();
    }
  }
}
