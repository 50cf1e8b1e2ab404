/*
 * Serializable wrapper around a list of FolderFirstPic entries, the object graph SealFolderPicTool
 * writes and reads as the first-picture cache.
 */
package com.mt.operate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListFolderFirstPic implements Serializable {
	private static final long serialVersionUID = -6980944331669065832L;
	
	public List<FolderFirstPic>	list_FirPic = new ArrayList<FolderFirstPic>();

	public List<FolderFirstPic> getList_FirPic() {
		return list_FirPic;
	}

	public void setList_FirPic(List<FolderFirstPic> list_FirPic) {
		this.list_FirPic = list_FirPic;
	}
	
}
