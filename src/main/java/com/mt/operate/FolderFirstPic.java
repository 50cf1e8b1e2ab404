/*
 * Serializable record describing one folder: its name, path, first picture, that picture's path,
 * picture count and last-modified time. ListFolderFirstPic holds a list of these for
 * SealFolderPicTool to cache on disk.
 */
package com.mt.operate;

import java.io.Serializable;

public class FolderFirstPic implements Serializable {
	private static final long serialVersionUID = -5328773444148779747L;

	public String mFirstPic;
	public String mFolderName;
	public String mPath;
	public 	long	mLastModifyTime;
	public String FirstPicPath;
	public int  PicCount;
		
	public String getFirstPicPath() {
		return FirstPicPath;
	}

	public void setFirstPicPath(String firstPicPath) {
		FirstPicPath = firstPicPath;
	}

	public long getmLastModifyTime() {
		return mLastModifyTime;
	}

	public void setmLastModifyTime(long mLastModifyTime) {
		this.mLastModifyTime = mLastModifyTime;
	}

	public int getPicCount() {
		return PicCount;
	}
	public void setPicCount(int picCount) {
		PicCount = picCount;
	}

}
