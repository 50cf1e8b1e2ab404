/*
 * Serializable record of a folder's thumbnail path array and last-modified time, stored as the
 * values of MapFolderAllPic's map.
 */
package com.mt.operate;

import java.io.Serializable;

public class FolderAllPic implements Serializable {
	/**
	 * Changing this value makes cache files written earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1257755553835145078L;

	public String[]	mSmallPic;
	public long	mLastModifyTime;
	public String[] getmSmallPic() {
		return mSmallPic;
	}
	public void setmSmallPic(String[] mSmallPic) {
		this.mSmallPic = mSmallPic;
	}
	
	public long getmLastModifyTime() {
		return mLastModifyTime;
	}
	public void setmLastModifyTime(long mLastModifyTime) {
		this.mLastModifyTime = mLastModifyTime;
	}
	
}
