package com.htc.camera.io;

import android.os.SystemClock;

import com.htc.camera.LOG;
import com.htc.camera.Reference;
import com.htc.camera.Settings;
import com.htc.camera.debug.Debugger;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The utility for DCF(Design rule for Camera File system) related operations.
 */
public final class DCFUtility {
	
	
	
	//============================================================
	// FileNameChecker
	//============================================================
	
	/**
	 * A interface for checking if file name is taken.
	 */
	public interface FileNameChecker {
		
		
		
		/**
		 * Check whether the file name is taken.
		 * @param dirPath The directory path.
		 * @param dcfInfo The DCF information.
		 * @param fileCounter The file counter.
		 * @param format The file format.
		 * @return True if the file name is taken.
		 */
		public boolean isFileNameTaken(String dirPath, DCFInfo dcfInfo, FileCounter fileCounter, FileFormat format);
		
	}
	
	
	
	/**
	 * Registered instances accumulate for the life of the process, and nothing here removes them.
	 * Both lists are guarded by locking on the list itself.
	 */
	private static final ArrayList<DCFInfo> m_DCFInfos = new ArrayList<DCFInfo>();
	private static final ArrayList<FileNameChecker> m_ExtraFileNameCheckers = new ArrayList<FileNameChecker>();
	private static final FileUtility.FileEnumerationCallback m_EnumFilesForDirCounter = new DirectoryCounterCallback();
	private static final FileUtility.FileEnumerationCallback m_EnumFilesForFileCounter = new FileCounterMatcher();
	
	
	
	//============================================================
	// Operations
	//============================================================
	
	
	/**
	 * Check whether the file name is taken. (Check if the file exists.)<br>
	 * @param dirPath The path of the directory.
	 * @param dcfInfo The DCF information.
	 * @param fileCounter The file counter.
	 * @param fileFormat The file format.
	 * @return True if the file name is taken. This indicates that the file exists.<br>
	 * False if the file name is not taken. This indicates that the file does not exist, or the file path is invalid.
	 */
	public static boolean checkFileExistence(String dirPath, DCFInfo dcfInfo, FileCounter fileCounter, FileFormat fileFormat) {
		
		
		
		// If file exists
		if(new File(Path.combine(dirPath, DCFUtility.getFileName(dcfInfo, fileCounter, fileFormat))).exists())
		{
			
			
			// Returns the result
			return true;
			
			
		}
		
		// If file does not exist
		else
		{
			
			
			// Check each extra file name checker
			synchronized(m_ExtraFileNameCheckers) {
			
				// For each extra file name checker
				for(int x=m_ExtraFileNameCheckers.size()-1; x>=0; x--)
				{
					
					
					// Check file name
					if(m_ExtraFileNameCheckers.get(x).isFileNameTaken(dirPath, dcfInfo, fileCounter, fileFormat)) {
						
						
						// Returns the result
						return true;
						
						
					}
					
					
				}
				
				
			}
			
			
			// Returns the result
			return false;
			
			
		}
		
		
	}
	
	
	/**
	 * Find latest directory counter for given DCF information.
	 * @param dcimPath The "DCIM" directory path.
	 * @param dcfInfo The DCF information.
	 * @return The found directory counter.
	 * Return -1 if failed.
	 */
	public static final int findLatestDirectoryCounter(String dcimPath, DCFInfo dcfInfo) {
		
		
		
		// The directory counter starts at 99, one below the first valid directory. The enumeration
		// callback is expected to raise it through the shared array; any throwable gives -1.
		try
		{
			
			
			// Create directory counter
			int[] directoryCounter = new int[] { 99 };
			
			
			// Create arguments
			Object[] arguments = new Object[] { dcfInfo, directoryCounter };
			
			
			// Enumrate files
			FileUtility.enumerateFiles(dcimPath, m_EnumFilesForDirCounter, arguments);
			
			
			// Return directory counter
			return directoryCounter[0];
			
			
		}
		
		
		// Catch exception
		catch(Throwable ex)
		{
			
			
			// Log error
			LOG.E(DCFUtility.class.getSimpleName(), "findLatestDirectoryCounter() - Cannot find directory counter", ex);
			
			
			// Return error
			return -1;
			
			
		}
		
		
	}
	
	
	/**
	 * Find latest main file counter for given DCF information.
	 * @param dirPath The path of the directory.
	 * @param dcfInfo The DCF information.
	 * @return The found file counter.
	 * Return -1 if failed.
	 */
	public static int findLatestMainFileCounter(String dirPath, DCFInfo dcfInfo) {
		
		
		
		// The file counter starts at 0 when no matching file is found; any throwable gives -1.
		try
		{
			
			
			// Create files counter
			int[] fileCounter = new int[] { 0 };
			
			
			// Create arguments
			Object[] arguments = new Object[] { dcfInfo, fileCounter };
			
			
			// Enumrate files
			FileUtility.enumerateFiles(dirPath, m_EnumFilesForFileCounter, arguments);
			
			
			// Return file counter
			return fileCounter[0];
			
			
		}
		
		
		// Catch exception
		catch(Throwable ex)
		{
			
			
			// Log error
			LOG.E(DCFUtility.class.getSimpleName(), "findLatestMainFileCounter() - Cannot find file counter", ex);
			
			
			// Return error
			return -1;
			
			
		}
		
		
	}
	
	
	public static boolean findNextDirAndFileCounters(Settings settings, String storageDirectory, DCFInfo dcfInfo, FileFormat fileFormat, Reference<Integer> directoryCounter, Reference<Integer> fileCounter) {
		
		// Defaults to cached file counts, which is cheaper but may be stale.
		return findNextDirAndFileCounters(settings, storageDirectory, dcfInfo, fileFormat, FileUtility.InformationSource.Cache, directoryCounter, fileCounter);
		
	}
	
	
	/**
	 * Returns true with the next free directory and file counters in the references. Settings are
	 * only read here; callers must persist the new counters themselves.
	 */
	public static boolean findNextDirAndFileCounters(Settings settings, String storageDirectory, DCFInfo dcfInfo, FileFormat fileFormat, FileUtility.InformationSource source, Reference<Integer> directoryCounter, Reference<Integer> fileCounter) {
		
		
		
		// Any exception, including a null dcfInfo or settings, is logged and reported as false
		// instead of being thrown.
		try
		{
			
			
			// Initialize value
			int __directoryCounter = DCFUtility.getCounterFromPreference(settings, dcfInfo.dirCounterPrefKey, 100, dcfInfo.maxDirectoryCounter);
			int __fileCounter = DCFUtility.getCounterFromPreference(settings, dcfInfo.fileCounterPrefKey, 0, dcfInfo.maxFileCounter);
			// Directory names are the decimal counter followed by dirFreeChar, e.g. counter 100
			// gives "100" plus that suffix.
			String directoryPath = Path.combine(storageDirectory, __directoryCounter + dcfInfo.dirFreeChar);
			
			
			// Check if the directory can still save files
			long startTime = SystemClock.elapsedRealtime();
			// The count is capped at 9999 and may come from a cache rather than the file system,
			// depending on the source; 9999 or more files marks the directory as full regardless
			// of the file counter.
			int directoryFileCount = FileUtility.getFileCount(directoryPath, 9999, source);
			LOG.V(DCFUtility.class.getSimpleName(), "findNextDirAndFileCounters() - File count in '" + directoryPath + "' is " + directoryFileCount + ", cost " + (SystemClock.elapsedRealtime() - startTime) + " ms");
			// Advance past the counter stored in settings. If that overflows the per-directory
			// limit, or the directory already holds 9999 or more files, roll to the next directory
			// and restart at 1; e.g. stored 100/9999 with a max of 9999 gives 101/1.
			if(++__fileCounter>dcfInfo.maxFileCounter || directoryFileCount>=9999)
			{
				if(__directoryCounter<dcfInfo.maxDirectoryCounter)
				{
					__directoryCounter++;
					__fileCounter = 1;
				}
				else
				{
					LOG.E(DCFUtility.class.getSimpleName(), "findNextDirAndFileCounters() - No more directory and file counters");
					return false;
				}
			}
			
			
			// Find next available numbers
			directoryPath = Path.combine(storageDirectory, __directoryCounter + dcfInfo.dirFreeChar);
			// Fall back to a directory scan only when the name built from the stored counters is
			// already taken, either on disk or by a registered checker; otherwise the counters
			// from settings are used without scanning.
			if(DCFUtility.checkFileExistence(directoryPath, dcfInfo, new FileCounter(__fileCounter), fileFormat))
			{
				
				
				// Find latest directory counter
				LOG.W(DCFUtility.class.getSimpleName(), "findNextDirAndFileCounters() - Scan for latest directory and file counters");
				__directoryCounter = findLatestDirectoryCounter(storageDirectory, dcfInfo);
				if(__directoryCounter<0)
				{
					LOG.E(DCFUtility.class.getSimpleName(), "findNextDirAndFileCounters() - Cannot find latest directory counter");
					return false;
				}
				// Clamp the scan result to the first valid directory number. The scan seeds 99, so
				// 99 here means no matching directory was found.
				if(__directoryCounter<100)
					__directoryCounter = 100;
					
					
					// Find latest file counter
					directoryPath = Path.combine(storageDirectory, __directoryCounter + dcfInfo.dirFreeChar);
					__fileCounter = findLatestMainFileCounter(directoryPath, dcfInfo);
					if(__fileCounter<0)
					{
						LOG.E(DCFUtility.class.getSimpleName(), "findNextDirAndFileCounters() - Cannot find latest file counter");
						return false;
					}
					LOG.W(DCFUtility.class.getSimpleName(), "findNextDirAndFileCounters() - Latest directory counter = " + __directoryCounter + ", file counter = " + __fileCounter);
					
					
					// Move to next number
					while(true)
					{
						
						
						// Check if the directory can still save more files
						long time = SystemClock.elapsedRealtime();
						int count = FileUtility.getFileCount(directoryPath, 9999, source);
						LOG.V(DCFUtility.class.getSimpleName(), "findNextDirAndFileCounters() - File count in '" + directoryPath + "' is " + count + ", cost " + (SystemClock.elapsedRealtime() - time) + " ms");
						// The increment comes before the check, so the loop runs at most once per
						// directory. After a roll-over the file counter is reset to 0, and the
						// next pass raises it to 1 before checking the new directory's file count.
						if(++__fileCounter>dcfInfo.maxFileCounter || count>=9999)
						{
							if(__directoryCounter < dcfInfo.maxDirectoryCounter)
							{
								__directoryCounter++;
								__fileCounter = 0;
							}
							else
							{
								
								
								// Missing more directory and file number to use
								LOG.E(DCFUtility.class.getSimpleName(), "findNextDirAndFileCounters() - No more directory and file counters");
								return false;
								
								
							}
							directoryPath = Path.combine(storageDirectory, __directoryCounter + dcfInfo.dirFreeChar);
							continue;
						}
						break;
						
						
					}
				
				
			}
			
			
			// Create parent directory
			if(!FileUtility.createDirectory(storageDirectory))
			{
				LOG.E(DCFUtility.class.getSimpleName(), "findNextDirAndFileCounters() - Cannot create directory '" + storageDirectory + "'");
				return false;
			}
			
			
			// Create directory
			if(!FileUtility.createDirectory(directoryPath))
			{
				LOG.E(DCFUtility.class.getSimpleName(), "findNextDirAndFileCounters() - Cannot create directory '" + directoryPath + "'");
				return false;
			}
			
			
			// Return directory and file counters if found
			LOG.W(DCFUtility.class.getSimpleName(), "findNextDirAndFileCounters() - Directory counter = " + __directoryCounter + ", file counter = " + __fileCounter);
			// Outputs are written only on success; on any false return both references keep their
			// previous values.
			directoryCounter.target = __directoryCounter;
			fileCounter.target = __fileCounter;
			return true;
			
			
		}
		
		
		// Catch exception
		catch(Throwable ex) {
			
			
			// Log error
			LOG.E(DCFUtility.class.getSimpleName(), "findNextDirAndFileCounters() - Cannot find next available counters", ex);
			return false;
			
			
		}
		
		
	}
	
	
	/**
	 * Find next possible available ZOE hybrid image's directory and file counters.
	 * @param storage The storage.
	 * @param dcfInfo The DCF information.
	 * @param directoryCounter The directory counter returned.
	 * @param fileCounter The file counter returned.
	 * @return True if the counter has been found.
	 */
	public static boolean findNextZoeCounters(Settings settings, IStorage storage, DCFInfo dcfInfo, Reference<Integer> directoryCounter, Reference<Integer> fileCounter) {
		
		// ZOE lookups default to the cache-or-file-system source, but the inner calls below use
		// the cache-only overload, so this source is not passed on.
		return findNextZoeCounters(settings, storage, dcfInfo, FileUtility.InformationSource.CacheOrFileSystem, directoryCounter, fileCounter);
		
	}
	
	
	/**
	 * Find next possible available ZOE hybrid image's directory and file counters.
	 * @param storage The storage.
	 * @param dcfInfo The DCF information.
	 * @param source The source of information.
	 * @param directoryCounter The directory counter returned.
	 * @param fileCounter The file counter returned.
	 * @return True if the counter has been found.
	 */
	public static boolean findNextZoeCounters(Settings settings, IStorage storage, DCFInfo dcfInfo, FileUtility.InformationSource source, Reference<Integer> directoryCounter, Reference<Integer> fileCounter) {
		
		
		// Find possible counters
		String dcimPath = DCFUtility.getDcimPath(storage);
		// The photo's counters are found first, then the matching .mp4 name at those same counters
		// is checked, because a ZOE photo and video share one base name.
		if(!DCFUtility.findNextDirAndFileCounters(settings, dcimPath, dcfInfo, FileFormat.Jpeg, directoryCounter, fileCounter))
		{
			LOG.E(DCFUtility.class.getSimpleName(), "findNextZoeCounters() - Cannot find available ZOE photo file counters");
			return false;
		}
		// These copies keep the photo's counters. The second search below overwrites the
		// references, and the photo check further on uses the new values.
		FileCounter dirCounter = new FileCounter(directoryCounter.target);
		FileCounter fCounter = new FileCounter(fileCounter.target);
		
		
		// Check if the video file path is free
		String videoFilePath = DCFUtility.getFilePath(dcfInfo, storage, dirCounter, fCounter, FileFormat.Mpeg4);
		try
		{
			// An exception during the existence check is only logged and falls through to the
			// retry.
			if(!new File(videoFilePath).exists())
				return true;
		}
		catch(Throwable ex)
		{
			LOG.E(DCFUtility.class.getSimpleName(), "findNextZoeCounters() - Fail to check ZOE video file path '" + videoFilePath + "'", ex);
		}
		
		
		// Find counters for video file
		if(!DCFUtility.findNextDirAndFileCounters(settings, dcimPath, dcfInfo, FileFormat.Mpeg4, directoryCounter, fileCounter))
		{
			LOG.E(DCFUtility.class.getSimpleName(), "findNextZoeCounters() - Cannot find available ZOE video file counters");
			return false;
		}
		
		
		// Check if the photo file path is free
		String photoFilePath = DCFUtility.getFilePath(dcfInfo, storage, new FileCounter(directoryCounter.target), new FileCounter(fileCounter.target), FileFormat.Jpeg);
		try
		{
			// This check uses the values just returned for the video, not the photo-pass
			// counters saved earlier.
			if(!new File(photoFilePath).exists())
				return true;
		}
		catch(Throwable ex)
		{
			LOG.E(DCFUtility.class.getSimpleName(), "findNextZoeCounters() - Fail to check ZOE photo file path '" + photoFilePath + "'", ex);
		}
		
		
		// Fail
		LOG.E(DCFUtility.class.getSimpleName(), "findNextZoeCounters() - Fail to find counters");
		return false;
		
		
	}
	
	
	/**
	 * Get counter value stored in settings. If the counter is not stored in
	 * the settings or the key is invalid, the returned counter will be set to
	 * minimum counter value.<br>
	 * @param settings The settings.
	 * @param key The key.
	 * @param minValue The minimum value.
	 * @param maxValue The maximum value.
	 * @return The counter value.
	 */
	private static int getCounterFromPreference(Settings settings, String key, int minValue, int maxValue) 
	{
		int counter = minValue;
		try {
			if (key != null) {
				// Stored values below minValue are ignored and replaced by minValue; values above
				// maxValue are clamped to it. A null key or a read failure also yields minValue.
				int counterFromPrefs = settings.getInt(key, minValue);
				if (counterFromPrefs >= minValue)
					counter = counterFromPrefs > maxValue ? maxValue : counterFromPrefs;
			}
		}
		catch(Throwable ex) {
			LOG.E(DCFUtility.class.getSimpleName(), "getCounterFromPreference() - Cannot read counter from preference", ex);
		}
		return counter;
	}
	
	
	/**
	 * Get path of "DCIM" directory
	 * @param storage The storage.
	 * @return The path.
	 */
	public static String getDcimPath(IStorage storage) {
		return Path.combine(storage.getProperty(IStorage.PROPERTY_DIRECTORY), "DCIM");
	}
	
	
	/**
	 * Get directory name for given DCF information.<br>
	 * @param dcfInfo The DCF information.
	 * @param dirCounter The directory counter.
	 * @return The directory name.
	 */
	public static String getDirectoryName(DCFInfo dcfInfo, FileCounter dirCounter) {
		// Return directory name
		return "" + dirCounter.mainCounter + dcfInfo.dirFreeChar;
	}
	
	
	/**
	 * Get directory path for given DCF information.<br>
	 * @param dcfInfo The DCF information.
	 * @param storage The storage.
	 * @param dirCounter The directory counter.
	 * @return The directory path.
	 */
	public static String getDirectoryPath(DCFInfo dcfInfo, IStorage storage, FileCounter dirCounter) {
		// Return directory path
		return getDirectoryPath(dcfInfo, getDcimPath(storage), dirCounter);
	}
	
	
	/**
	 * Get directory path for given DCF information.
	 * @param dcfInfo The DCF information.
	 * @param dcimPath The "DCIM" path.
	 * @param dirCounter The directory counter.
	 * @return The directory path.
	 */
	public static String getDirectoryPath(DCFInfo dcfInfo, String dcimPath, FileCounter dirCounter) {
		// Return directory path
		return Path.combine(dcimPath, getDirectoryName(dcfInfo, dirCounter));
	}
	
	
	/**
	 * Get file name.
	 * @param dcfInfo The DCF information.
	 * @param fileCounter The file counter.
	 * @param fileFormat The file format.
	 * @return The file name.
	 */
	public static String getFileName(DCFInfo dcfInfo, FileCounter fileCounter, FileFormat fileFormat) {
		
		
		
		// Add file tag string
		StringBuilder builder = new StringBuilder(32);
		builder.append(dcfInfo.fileTag);
		
		
		// Add main file counter
		int mainCounter = fileCounter.mainCounter;
		// Zero-padding works by adding a power of ten and dropping the leading digit: 37 becomes
		// 10037, giving "0037", when maxFileCounter is 1000 or more; with a smaller max it becomes
		// 1037, giving "037". Counters of 10000 or more are appended as they are.
		if(mainCounter<10000)
		{
			// The padding width is chosen by maxFileCounter, not by the counter, so a main counter
			// of 1000 or more with a max below 1000 would lose its leading digit.
			int times = dcfInfo.maxFileCounter<1000? 1000: 10000;
			mainCounter += times;
			String mainCounterString = String.format(Locale.US, "%d", mainCounter);
			builder.append(mainCounterString.substring(1));
		}
		else
			builder.append(mainCounter);
		
		
		// Add sub file counter
		if(dcfInfo.subCounterDigits>0)
		{
			int digits = dcfInfo.subCounterDigits;
			int times = 1;
			// times becomes 10 raised to subCounterDigits; e.g. 2 digits with subCounter 5 gives
			// 105, written as "05".
			while(digits>0)
			{
				times *= 10;
				digits--;
			}
			builder.append('_');
			String subCounterString = String.format(Locale.US, "%d", times + fileCounter.subCounter);
			builder.append(subCounterString.substring(1));
		}
		
		
		// Add filename extension
		if(fileFormat!=null)
			builder.append(fileFormat.fileNameExtension);
		
		
		// Returns file name
		return builder.toString();
		
		
	}
	
	
	/**
	 * Get file path for given DCF information.
	 * @param dcfInfo The DCF information.
	 * @param storage The storage.
	 * @param dirCounter The directory counter.
	 * @param fileCounter The file counter.
	 * @param fileFormat The file format.
	 * @return The file path.
	 */
	public static String getFilePath(DCFInfo dcfInfo, IStorage storage, FileCounter dirCounter, FileCounter fileCounter, FileFormat fileFormat) {
		
		return getFilePath(dcfInfo, getDcimPath(storage), dirCounter, fileCounter, fileFormat);
		
	}
	
	
	/**
	 * Get file path for given DCF information.
	 * @param dcfInfo The DCF information.
	 * @param dcimPath The "DCIM" path.
	 * @param dirCounter The directory counter.
	 * @param fileCounter The file counter.
	 * @param fileFormat The file format.
	 * @return The file path.
	 */
	public static String getFilePath(DCFInfo dcfInfo, String dcimPath, FileCounter dirCounter, FileCounter fileCounter, FileFormat fileFormat) {
		
		// Return file path
		return Path.combine(getDirectoryPath(dcfInfo, dcimPath, dirCounter), getFileName(dcfInfo, fileCounter, fileFormat));
		
	}
	
	
	/**
	 * Check if the "DCIM" directory is writeable.
	 * @param storage The storage.
	 * @return True if the "DCIM" directory is writeable.
	 */
	public static boolean isDcimDirectoryWritable(IStorage storage) {
		
		
		// Check arguments
		if(storage==null)
		{
			Debugger.printArgumentNullLog("storage");
			return false;
		}
		
		
		// Check if "DCIM" directory writable
		return FileUtility.isWritable(Path.combine(storage.getProperty(IStorage.PROPERTY_DIRECTORY), "DCIM"));
		
		
	}
	
	
	/**
	 * Register DCF information.
	 * @param dcfInfo The DCF information.
	 */
	public static void registerDCFInfo(DCFInfo dcfInfo) {
		
		
		// Check argument
		if(dcfInfo==null)
			Debugger.printArgumentNullLog("dcfInfo");
		
		// Add information
		else
		{
			synchronized(m_DCFInfos) {
				m_DCFInfos.add(dcfInfo);
			}
		}
		
		
	}
	
	
	/**
	 * Register extra file name checker.
	 * @param checker The checker.
	 */
	public static void registerFileNameChecker(FileNameChecker checker) {
		
		
		// Add filename checker
		if(checker!=null)
		{
			synchronized (m_ExtraFileNameCheckers) {
				m_ExtraFileNameCheckers.add(checker);
			}
		}
		
		
	}
	
	
	/**
	 * Restore file counter for given DCF information.<br>
	 * If the given file counter is smaller than or equal to the minimum value, the
	 * directory counter will be decreased by one, and the file counter will be set to
	 * the maximum limitation.<br>
	 * If the given directory counter is smaller than or equal to the minimum value,
	 * the file counter will not be restored, and the related preferece key will be removed.
	 * @param settings The settings.
	 * @param dcfInfo The DCF information.
	 */
	public static void restoreFileCounter(Settings settings, DCFInfo dcfInfo) {
		
		
		// Check file counter preference key
		if(dcfInfo.fileCounterPrefKey==null)
			LOG.W(DCFUtility.class.getSimpleName(), "restoreFileCounter() - No file counter preference");
		
		// Restore counters
		else
		{
			
			
			// Restore file counter
			int fileCounter = DCFUtility.getCounterFromPreference(settings, dcfInfo.fileCounterPrefKey, 1, dcfInfo.maxFileCounter) - 1;
			// If decrementing reaches below 1, step back into the previous directory at its
			// maximum file counter. At directory 100 there is nothing earlier, so the file counter
			// key is removed and the next lookup starts from the beginning.
			if(fileCounter<1)
			{
				
				
				// Restore directory counter
				if(dcfInfo.dirCounterPrefKey!=null)
				{
					int directoryCounter = DCFUtility.getCounterFromPreference(settings, dcfInfo.dirCounterPrefKey, 100, dcfInfo.maxDirectoryCounter);
					if(directoryCounter > 100)
					{
						directoryCounter--;
						fileCounter = dcfInfo.maxFileCounter;
						LOG.V(DCFUtility.class.getSimpleName(), "restoreFileCounter() - Restore directory counter to ", directoryCounter, " and file counter to ", fileCounter);
						// Only the directory key is written here; the file counter is saved below.
						settings.set(dcfInfo.dirCounterPrefKey, directoryCounter);
					}
					else
					{
						fileCounter = 0;
						LOG.W(DCFUtility.class.getSimpleName(), "restoreFileCounter() - Reach minimum file and directory counters");
					}
				}
				else
				{
					fileCounter = 0;
					LOG.W(DCFUtility.class.getSimpleName(), "restoreFileCounter() - Reach minimum file counter, but no directory counter preference");
				}
				
				
			}
			
			
			// Save file counter to settings
			if(fileCounter<=0)
				settings.remove(dcfInfo.fileCounterPrefKey);
			else
				settings.set(dcfInfo.fileCounterPrefKey, fileCounter);
			
			
		}
		
		
	}
	
	
}
