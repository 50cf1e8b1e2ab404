package com.mt.operate;

import java.util.ArrayList;
import java.util.List;

/**
 * One picture folder found in the media store: its path, name, newest picture and picture paths,
 * as MyPro.DirNumName fills it.
 */
public class ListFolderPic {
	public String mPath;
	public String mFolderName;
	public String mFirstPic;
	public long mLastModifyTime;
	public int mPicNum;
	/**
	 * The list starts empty, never null; all fields are public and set directly.
	 */
	public List<String> mImageList = new ArrayList<String>();
}
