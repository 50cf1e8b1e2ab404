/*
 * Persists two folder-picture caches as Java-serialized files under MyData.strTempSDCardPath: a
 * ListFolderFirstPic at FOLDER_FIRST_PIC and a MapFolderAllPic at FOLDER_ALL_PIC. Each cache has a
 * save, a read and a delete method plus an existence check, and despite the .xml names the
 * contents are binary ObjectOutputStream data. Reads go through openCacheInput, which refuses any
 * class outside CACHE_CLASSES. Failures are printed through MTDebug.PrintError and reported as
 * false or null rather than thrown.
 */
package com.mt.operate;

import com.mt.mtgif.MyData;
import com.mt.tools.MTDebug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SealFolderPicTool {

    public final static  String  FOLDER_ALL_PIC = "/FolderAllPic.xml";
    public final static  String  FOLDER_FIRST_PIC = "/FolderFristPic.xml";
    public final static  String  FOLDER_LIST_FILE = "/listFloders.xml";

    /**
     * Class names the cache readers accept; giving a cached class a field of a new type, such as a
     * LinkedList, requires listing that class here, or every read of such a file fails and returns
     * null.
     */
    private static final Set<String> CACHE_CLASSES = new HashSet<String>(Arrays.asList(
    		ListFolderFirstPic.class.getName(),
    		FolderFirstPic.class.getName(),
    		MapFolderAllPic.class.getName(),
    		FolderAllPic.class.getName(),
    		ArrayList.class.getName(),
    		HashMap.class.getName(),
    		String.class.getName(),
    		String[].class.getName()));

    /**
     * resolveClass runs for each class descriptor before an instance is built, so an unlisted
     * class stops the read with InvalidClassException before any of its objects exist.
     */
    private static ObjectInputStream openCacheInput(InputStream in) throws IOException {
    	return new ObjectInputStream(in) {
    		@Override
    		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
    			if (!CACHE_CLASSES.contains(desc.getName())) {
    				throw new InvalidClassException(desc.getName(), "Unexpected class in cache file");
    			}
    			return super.resolveClass(desc);
    		}
    	};
    }
    
    /**
     * Returns true only when writing and flushing succeed. FileOutputStream truncates, so each
     * call replaces the previous cache, and a missing parent directory makes createNewFile throw,
     * which gives false.
     */
    public static boolean saveFolderFirstPic(ListFolderFirstPic pic) {
    	boolean flag = false;

    	try {
    		File	file = new File(MyData.strTempSDCardPath + FOLDER_FIRST_PIC);
    		if (file.exists() == false) {
    			file.createNewFile();
    		}
    		FileOutputStream fos = new FileOutputStream(MyData.strTempSDCardPath + FOLDER_FIRST_PIC);
    		ObjectOutputStream oos = new ObjectOutputStream(fos);
    		oos.writeObject(pic);
    		oos.flush();
    		flag = true;
    	} catch(Exception e) {
    		MTDebug.PrintError(e);
    		flag = false;
    	}

    	return flag;
    }
    
    /**
     * Returns null both when the file is absent and when reading fails, so callers cannot tell
     * these apart. For example, a file holding a MapFolderAllPic passes the class check but fails
     * the cast, and the caught ClassCastException gives null.
     */
    public static ListFolderFirstPic ReadFolderFirstPic() {
    	ListFolderFirstPic pic = new ListFolderFirstPic();
    	try {
    		if (new File(MyData.strTempSDCardPath + FOLDER_FIRST_PIC).exists()) {
    			FileInputStream fileInputStream = new FileInputStream(MyData.strTempSDCardPath + FOLDER_FIRST_PIC);
    			ObjectInputStream objectInputStream = openCacheInput(fileInputStream);
    			pic = (ListFolderFirstPic) objectInputStream.readObject();
    		} else {
    			pic = null;
    		}
			
    	} catch (Exception e) {
			MTDebug.PrintError(e);
			pic = null;
    	}
    	
    	return pic;
    }
    
    public static void DeleteFolderFirstPic() {
    	try {
    		File	file = new File(MyData.strTempSDCardPath + FOLDER_FIRST_PIC);
    		// The boolean from delete is ignored, so a missing file is a silent no-op.
    		file.delete();
    	} catch(Exception e) {
    		MTDebug.PrintError(e);
    	}

    	return ;
    }
    
    
    public static boolean saveFolderAllPic(MapFolderAllPic pic) {

    	boolean flag = false;
    	
    	try {
    		File	file = new File(MyData.strTempSDCardPath + FOLDER_ALL_PIC);
    		
    		if (file.exists() == false) {
    			file.createNewFile();
    		}
    		
    		FileOutputStream fos = new FileOutputStream(MyData.strTempSDCardPath + FOLDER_ALL_PIC);
    		ObjectOutputStream oos = new ObjectOutputStream(fos);
    		oos.writeObject(pic);
    		oos.flush();
    		flag = true;
    	} catch(Exception e) {
    		MTDebug.PrintError(e);
    		flag = false;

    	}
    	
    	return flag;
    }
    
    
    /**
     * Follows the same contract as ReadFolderFirstPic: null when the file is absent or the read
     * fails, with the result cast to MapFolderAllPic instead.
     */
    public static MapFolderAllPic ReadFolderPic() {
    	MapFolderAllPic pic = new MapFolderAllPic();
    	
    	try {
    		if (new File(MyData.strTempSDCardPath + FOLDER_ALL_PIC).exists()) {
    			FileInputStream fileInputStream = new FileInputStream(MyData.strTempSDCardPath + FOLDER_ALL_PIC);
    			ObjectInputStream objectInputStream = openCacheInput(fileInputStream);
    			pic = (MapFolderAllPic) objectInputStream.readObject();
    		} else {
    			pic = null;
    		}
    	} catch(Exception e) {
    		MTDebug.PrintError(e);
    		pic = null;
    	}
    	
    	return pic;
    }
    
    public static void DeleteFolderPic() {
    	
    	try {
    		File	file = new File(MyData.strTempSDCardPath + FOLDER_ALL_PIC);
    		file.delete();
    	} catch(Exception e) {
    		MTDebug.PrintError(e);
    	}

    	return ;
    }
    
  public static boolean checkFileExists(String strFile)
  {
	return new File(strFile).exists();
  }

  public static boolean checkAllPicExists()
  {
	  return new File(MyData.strTempSDCardPath + FOLDER_ALL_PIC).exists();
  }

  public static boolean checkFirstPicExists()
  {
	  return new File(MyData.strTempSDCardPath + FOLDER_FIRST_PIC).exists();
  }
  
  /**
   * Returns true when the path names an existing non-directory, even if delete itself returns
   * false; directories and missing paths give false. Print has an empty body, so on failure only
   * the stack trace appears.
   */
  public static boolean delSDFile(String strPath) {
  	boolean	flag = false;
  	
  	try { 
  		File file = new File(strPath);
  		if (file != null && file.exists() && !file.isDirectory()) {
  			file.delete();
    		flag = true;
  		}
  	} catch(Exception e) {
  		MTDebug.Print("ee", "删除文件出现异常");
  		MTDebug.PrintError(e);
  	} 
  	return flag;
  }
}
