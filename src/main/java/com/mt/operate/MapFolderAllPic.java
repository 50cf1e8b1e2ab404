/*
 * Serializable wrapper around a string-keyed HashMap of FolderAllPic records, written and read by
 * SealFolderPicTool as the all-pictures cache.
 */
package com.mt.operate;

import java.io.Serializable;
import java.util.HashMap;

public class MapFolderAllPic implements Serializable {
	private static final long serialVersionUID = 7513440155904828847L;

	public HashMap<String,FolderAllPic> mSealFolderPic;
	
	public HashMap<String,FolderAllPic> getmSealFolderPic() {
		return mSealFolderPic;
	}


	public void setmSealFolderPic(HashMap<String, FolderAllPic> mSealFolderPic) {
		this.mSealFolderPic = mSealFolderPic;
	}


	/**
	 * Deserialization does not run this constructor; the map comes from the stream instead.
	 */
	public MapFolderAllPic()
	{
		mSealFolderPic = new HashMap<String,FolderAllPic>();
	}

}
