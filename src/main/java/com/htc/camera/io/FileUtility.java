package com.htc.camera.io;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.htc.camera.CameraApplication;
import com.htc.camera.LOG;
import com.htc.camera.debug.Debugger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;

/**
 * File utility.
 */
public class FileUtility
{
	
	//////////////////////////////////////////////////////////////////////////
	// Constant
	//////////////////////////////////////////////////////////////////////////
	
	/** Methods of obtaining information of file count. */
	public enum InformationSource
	{
		/** Use cached file count if possible, or query from file system. */
		CacheOrFileSystem,
		/** Always query from file system. */
		FileSystem,
		/** Only use cached file count. */
		Cache
	}
	
	/**
	 * Callback interface for file enumeration.
	 */
	public interface FileEnumerationCallback
	{
		/**
		 * Callback triggered when got file info.
		 * @param file Name of file.
		 * @param param Parameter passed to {@link FileUtility#enumerateFiles(String, FileEnumerationCallback, Object)}.
		 * @return TRUE to continue enumerating file.
		 */
		boolean callback(String file, Object param);
	}
	
	
	//////////////////////////////////////////////////////////////////////////
	// Constant
	//////////////////////////////////////////////////////////////////////////
	
	/** Label for logging. */
	private static final String LOG_LABEL = "FileUtility";
	
	
	//////////////////////////////////////////////////////////////////////////
	// Variable
	//////////////////////////////////////////////////////////////////////////
	
	/** Cache of file count for each directory. (To avoid file count calculation is too slow.) */
	private final static Hashtable<String, Integer> m_FileCountCache = new Hashtable<String, Integer>();
	
	
	//////////////////////////////////////////////////////////////////////////
	//// Public Methods
	//////////////////////////////////////////////////////////////////////////
	
	/**
	 * Clear cached information related to given directory.
	 * @param directory Directory.
	 */
	public static void clearCachedFileCount(String directory)
	{
		// Every cache access locks the map itself, so the read-modify-write sequences here and in
		// updateCachedFileCount stay atomic together.
		synchronized(m_FileCountCache)
		{
			// check input
			if(m_FileCountCache.size() <= 0)
				return;
			
			// all cache?
			if(directory == null)
			{
				// A null directory means clear everything.
				LOG.V(LOG_LABEL, "clearCachedFileCount() - Clear all cached file count");
				m_FileCountCache.clear();
				return;
			}
			
			// remove cache
			String[] keys = new String[m_FileCountCache.size()];
			// Keys are copied into an array first so entries can be removed while looping without
			// disturbing the key set iteration.
			m_FileCountCache.keySet().toArray(keys);
			for(String key : keys)
			{
				// Prefix match, so clearing "/a/b" also clears "/a/bc" and every subdirectory key.
				if(key.indexOf(directory) == 0)
				{
					LOG.V(LOG_LABEL, "clearCachedFileCount() - Clear cached file count for '", key, "'");
					m_FileCountCache.remove(key);
				}
				
			}
		}
	}
	
	/**
	 * Close file and ignore exception related to this operation.
	 * @param closable File to close.
	 */
	public static void closeSilently(Closeable closable)
	{
		if(closable != null)
		{
			try
			{
				closable.close();
			}
			catch(Throwable ex)
			{
				LOG.W(LOG_LABEL, "closeSilently() - Exception occurs while trying to close file");
			}
		}
	}
	
	/**
	 * Create directory and its parents.
	 * @param path Directory path to be created. (with slash and without backslash)
	 * @return TRUE if successfully create directory.
	 */
	public static boolean createDirectories(String path)
	{
		// check input
		if(path == null)
		{
			// The null path is passed as the log label here, not LOG_LABEL.
			LOG.E(path, "createDirectories() - path = NULL");
			return false;
		}
		
		// create directories
		String[] directoryNames = path.split("/");
		// Each piece of the split path is appended behind a '/' and created in turn, parent before
		// child. For "a/b" this creates "/a" then "/a/b", so the result is always absolute; a
		// leading slash gives an empty first name and "/" is tried first, and a doubled slash
		// yields a repeated separator.
		StringBuilder directoryPath = new StringBuilder();
		for(int i = 0 ; i < directoryNames.length ; ++i)
		{
			// directory path
			directoryPath.append('/');
			directoryPath.append(directoryNames[i]);
			
			// create directory
			if(!createDirectory(directoryPath.toString()))
				return false;
		}
		return true;
	}
	
	/**
	 * Create directory.
	 * @param path Directory path to be created.
	 * @return TRUE if successfully create directory.
	 */
	public synchronized static boolean createDirectory(String path)
	{
		// check input
		if(path == null)
		{
			LOG.E(path, "createDirectory() - path = NULL");
			return false;
		}
		
		// create directory
		try
		{
			File dstDir = new File(path);
			if(!dstDir.exists())
			{
				// mkdir creates only the last level and fails if the parent is missing, which is
				// why createDirectories walks from the root.
				if(dstDir.mkdir())
				{
					LOG.V(LOG_LABEL, "createDirectory() - Create directory '" + path + "'");
					return true;
				}
				else
				{
					LOG.E(LOG_LABEL, "createDirectory() - Cannot create directory '" + path + "'");
					return false;
				}
			}
			else if(dstDir.isDirectory())
				return true;
			else
			{
				LOG.E(LOG_LABEL, "createDirectory() - '" + path + "' is not a directory");
				return false;
			}
		}
		catch(Throwable ex)
		{
			LOG.E(LOG_LABEL, "createDirectory() - Cannot create directory '" + path + "'", ex);
			return false;
		}
	}
	
	/**
	 * Delete file.
	 * @param context The context to access database.
	 * @param contentUri URI of media content.
	 * @return TRUE if successfully delete file.
	 */
	public synchronized static boolean deleteFile(Context context, Uri contentUri)
	{
		// get file path
		String filePath = getFilePathFromContentURI(context, contentUri);
		
		// delete content
		ContentProviderClient contentClient = null;
		try
		{
			// try deleting file
			contentClient = context.getContentResolver().acquireUnstableContentProviderClient(contentUri);
			// The file path is read before the delete because the MediaStore row is gone
			// afterwards.
			contentClient.delete(contentUri, null, null);
			
			// update cached file count
			if(filePath != null)
				updateCachedFileCount(Path.getDirectoryPath(filePath), -1);
			
			// return success
			return true;
		}
		catch(Throwable ex)
		{
			LOG.E(LOG_LABEL, "deleteFile() - Cannot delete content '" + contentUri + "'", ex);
			return false;
		}
		finally
		{
			// Released in finally so the provider client is returned on both success and
			// exception.
			if(contentClient != null)
				contentClient.release();
		}
	}
	
	/**
	 * Delete file.
	 * @param filePath Media file path.
	 * @return TRUE if successfully delete file.
	 */
	public synchronized static boolean deleteFile(Path filePath)
	{
		// check parameter
		if(filePath == null)
		{
			Debugger.printArgumentNullLog("filePath");
			return false;
		}
		return deleteFile(filePath.getFullPath());
	}
	
	/**
	 * Delete file.
	 * @param filePath Path of file to delete.
	 * @return TRUE if successfully delete file.
	 */
	public static boolean deleteFile(String filePath)
	{
		return deleteFile(filePath, false);
	}
	
	/**
	 * Delete file.
	 * @param filePath Path of file to delete.
	 * @param scanFile TRUE to scan file to media store.
	 * @return TRUE if successfully delete file.
	 */
	public static boolean deleteFile(String filePath, boolean scanFile)
	{
		// check parameter
		if(filePath == null)
		{
			Debugger.printArgumentNullLog("filePath");
			// Unlike the Path overload, which returns FALSE, a null string throws.
			throw new IllegalArgumentException();
		}
		
		// log
		LOG.V(LOG_LABEL, "deleteFile() - File path: ", filePath);
		
		// delete file
		try
		{
			// get file
			File file = new File(filePath);
			
			// delete file
			if(file.exists())
			{
				if(file.delete())
				{
					// update cached file count
					updateCachedFileCount(Path.getDirectoryPath(filePath), -1);
					
					// scan file
					if(scanFile)
						MediaScannerConnection.scanFile(CameraApplication.current(), new String[]{ filePath }, null, null);
				}
				else
				{
					LOG.E(LOG_LABEL, "deleteFile() - Cannot delete file '" + filePath + "'");
					return false;
				}
			}
		}
		catch(Throwable ex)
		{
			LOG.E(LOG_LABEL, "deleteFile() - Cannot delete file '" + filePath + "'", ex);
			return false;
		}
		
		// success
		return true;
	}
	
	/**
	 * Enumerate all files under certain directory.
	 * @param directoryPath Directory to enumerate.
     * @param callback Callback.
	 * @param param Parameter pass to callback.
	 * @return TRUE if successfully enumerate files.
	 */
	public static boolean enumerateFiles(String directoryPath, FileEnumerationCallback callback, Object param)
	{
		String[] fileList = new File(directoryPath).list();
		if(fileList != null)
		{
			for(int i = 0 ; i < fileList.length ; ++i)
			{
                // Stops the whole enumeration and reports FALSE as soon as the callback returns
                // FALSE; the remaining names are never delivered.
                if(!callback.callback(fileList[i], param))
					return false;
			}
			return true;
		}
		// File.list() returns null for a missing path, a non-directory or an I/O error; all three
		// still report TRUE, so callers cannot tell them from an empty directory.
		LOG.W(LOG_LABEL, "enumerateFiles() - path=" + directoryPath + " is not a directory");
		return true;
	}
	
	/**
	 * Get count of files under given directory.
	 * @param directory Directory of storage.
	 * @param maxFileCount Max count.
	 * @param infoSource Method of obtaining information of file count.
	 * @return Count of saved file.
	 */
	public static int getFileCount(final String directory, final int maxFileCount, InformationSource infoSource)
	{
		// check parameter
		if(directory == null)
		{
			Debugger.printArgumentNullLog("directory");
			throw new IllegalArgumentException();
		}
		
		// get from cache
		switch(infoSource)
		{
			case CacheOrFileSystem:
			// Both modes try the cache first; only a miss falls through, and for Cache a miss
			// yields -1 below.
			case Cache:
				synchronized(m_FileCountCache)
				{
					Integer cachedFileCount = m_FileCountCache.get(directory);
					if(cachedFileCount != null)
						return cachedFileCount;
				}
				break;
		}
		
		// check method of obtaining information
		if(infoSource == InformationSource.Cache)
			return -1;
		
		// get file count from file system
        // enumerate file
        final int[] fileCount = new int[1];
        // The counter travels as a one-element array through param because the anonymous callback
        // cannot assign to a local variable.
        enumerateFiles(directory, new FileEnumerationCallback() {
            @Override
            public boolean callback(String fileName, Object param) {
                int[] fileCount = (int[])param;
                // Counting stops once maxFileCount names were seen, so the result and the cached
                // value are capped. With 500 files and maxFileCount 100 the count is 100.
                if(fileCount[0] < maxFileCount)
                {
                    ++(fileCount[0]);
                    return true;
                }
                return false;
            }
        }, fileCount);
		
		// cache result
		synchronized(m_FileCountCache)
		{
			// The capped count is cached under this exact directory string, so a later lookup with
			// a trailing slash or other spelling misses the cache.
			m_FileCountCache.put(directory, fileCount[0]);
		}
		
		// return result
		return fileCount[0];
	}

    /**
     * Get corresponding file path in file system for given image/video content URI in MediaStore.
     * @param context The context to access ContentProvider.
     * @param contentUri Content URI of image or video.
     * @return Corresponding file path for given image/video content, return null if this content is not in MediaStore.
     */
    public static String getFilePathFromContentURI(Context context, Uri contentUri)
    {
        // check input
        if(context == null)
        {
            Debugger.printArgumentNullLog("context");
            throw new IllegalArgumentException();
        }
        if(contentUri == null)
        {
            Debugger.printArgumentNullLog("contentUri");
            throw new IllegalArgumentException();
        }

        // get file path
        ContentProviderClient contentClient = null;
        Cursor cursor = null;
        try
        {
            // open cursor
            contentClient = context.getContentResolver().acquireUnstableContentProviderClient(contentUri);
            // Only the "_data" column is requested, so column index 0 below is the file path.
            cursor = contentClient.query(contentUri, new String[]{ "_data" }, null, null, null);
            // An empty or null cursor means the content is not in MediaStore and yields null.
            if(cursor != null && cursor.getCount() > 0)
            {
                // move to first record
                cursor.moveToNext();

                // read file path
                return cursor.getString(0);
            }

            // this content is not in MediaStore
            return null;
        }
        catch(Throwable ex)
        {
            LOG.E(LOG_LABEL, "Exception occurred while querying file path", ex);
            return null;
        }
        finally
        {
            if(cursor != null)
                cursor.close();
            if(contentClient != null)
                contentClient.release();
        }
    }

	/**
	 * Check if the file or directory can be written.
	 * @param path Path of file or directory.
	 * @return True if writable.
	 */
	public static boolean isWritable(String path)
	{
		return (path != null && new File(path).canWrite());
	}
	
	/**
	 * Read integer from file.
	 * @param filePath File path.
	 * @return Read integer. NULL means read failed.
	 */
	public static Integer readInteger(String filePath)
	{
		// check input
		if(filePath == null)
		{
			Debugger.printArgumentNullLog("filePath");
			throw new IllegalArgumentException();
		}
		
		// read from file
		BufferedReader reader = null;
		Integer value = null;
		try
		{
			// check file
			File file = new File(filePath);
			if(!file.exists())
			{
				LOG.E(LOG_LABEL, "readInteger() - File '" + filePath + "' is not found");
				return null;
			}
			else if(file.isDirectory())
			{
				LOG.E(LOG_LABEL, "readInteger() - '" + filePath + "' is a directory");
				return null;
			}
			
			// Buffer size is 1 character, so only as much as readLine needs is pulled from the
			// file.
			reader = new BufferedReader(new FileReader(file), 1);
			// Only the first line is parsed. An empty file makes readLine return null and parseInt
			// throw, which is caught and gives a null result.
			value = Integer.parseInt(reader.readLine());
		}
		catch(Throwable ex)
		{
			LOG.E(LOG_LABEL, "readInteger() - Error", ex);
		}
		finally
		{
			closeSilently(reader);
		}
		return value;
	}
	
	/**
	 * Update cached file count.
	 * @param directory Directory.
	 * @param increment Increment.
	 */
	public static void updateCachedFileCount(String directory, int increment)
	{
		// check parameter
		if(directory == null)
		{
			Debugger.printArgumentNullLog("directory");
			throw new IllegalArgumentException();
		}
		
		// no need to update
		if(increment == 0)
			return;

		// update cache
		synchronized(m_FileCountCache)
		{
			// Only directories already cached are adjusted; an uncached one stays uncached so the
			// next query reads the file system.
			Integer cachedFileCount = m_FileCountCache.get(directory);
			if(cachedFileCount != null)
				m_FileCountCache.put(directory, cachedFileCount + increment);
		}
	}
	
}
