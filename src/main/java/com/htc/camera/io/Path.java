package com.htc.camera.io;

import com.htc.camera.debug.Debugger;

/**
 * Represent a file path.
 */
public class Path implements Comparable<Path>
{

	/**
	 * Initialize a new instance of file path.
	 * @param directoryPath Path to directory.
	 * @param fileName Name of file.
	 */
	public Path(String directoryPath, String fileName)
	{
		this.directoryPath = directoryPath;
		this.fileName = fileName;
	}

	/**
	 * Initialize a new instance of file path.
	 * @param fullPath Full path to file.
	 */
	public Path(String fullPath)
	{
		this.directoryPath = Path.getDirectoryPath(fullPath);
		this.fileName = Path.getFileName(fullPath);
	}
	
	/** Path to directory */
	public final String directoryPath;
	/** Name of file */
	public final String fileName;

	/**
	 * Change extension of a file name.
	 * @param fileName Full path to file.
	 * @param newExtension New extension ("." included).
	 * @return Full path to new file with changed extension.
	 */
	public static String changeExtension(String fileName, String newExtension)
	{
		if(fileName != null)
		{
			int index = fileName.lastIndexOf('.');
			// When newExtension is null the existing extension is removed; a dot inside a
			// directory name also counts as the last dot if the file name has none.
			if(index >= 0)
				fileName = (newExtension != null) ? (fileName.substring(0, index) + newExtension) : fileName.substring(0, index);
			else if(newExtension != null)
				fileName = (fileName + newExtension);
		}
		return fileName;
	}

	/**
	 * Change extension of file path.
	 * @param newExtension New extension ("." included).
	 * @return File path with changed extension.
	 */
	public Path changeExtension(String newExtension)
	{
		return new Path(directoryPath, changeExtension(fileName, newExtension));
	}

	/**
	 * Combine 2 parts of paths.
	 * @param pathPart1 1st part of paths.
	 * @param pathPart2 2nd part of paths.
	 * @return Combined path.
	 */
	public static String combine(String pathPart1, String pathPart2)
	{
		// check parameter
		if(pathPart1 == null || pathPart1.length() == 0)
			return pathPart2;

		// combine
		return (pathPart1.charAt(pathPart1.length() - 1) == '/') ? (pathPart1 + pathPart2) : (pathPart1 + "/" + pathPart2);
	}

	/**
	 * Combine multiple parts of paths.
	 * @param firstPart First part of paths.
	 * @param otherParts Other paths to combine.
	 * @return Combined path.
	 */
	public static String combine(String firstPart, String... otherParts)
	{
		// check parameter
		if(otherParts.length == 0)
			return firstPart;

		// combine
		StringBuilder builder = new StringBuilder(firstPart);
		for(String path : otherParts)
		{
			if(path != null)
			{
				// A separator is added only when the builder is non-empty, so an empty first part
				// does not produce a leading '/'; null parts are skipped entirely.
				if(builder.length() > 0 && builder.charAt(builder.length() - 1) != '/')
					builder.append('/');
				builder.append(path);
			}
		}
		
		// complete
		return builder.toString();
	}

	/**
	 * Compare with other Path.
	 * @param another Other Path for comparison.
	 * @return Positive value if current Path is bigger than another or another is null, negative value if current is smaller, otherwise 0.
	 */
	@Override
	public int compareTo(Path another)
	{
		if(another != null)
		{
			// Ordering is plain string order of the combined full path, matching equals, so "/a/b"
			// and "/a/" + "b" compare as equal.
			return this.getFullPath().compareTo(another.getFullPath());
		}
		// A null argument sorts before every Path.
		return 1;
	}
	
	/**
	 * Check if current Path equals to another Path or not.
	 * @param obj Object for comparison.
	 * @return True if the object is Path and represents the same Path with current Path, otherwise is False.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof Path)
		{
			// Two Paths built from different splits compare equal when they combine to the same
			// string; hashCode is derived from the same string to match.
			return this.getFullPath().equals(((Path)obj).getFullPath());
		}
		return false;
	}
	
	/**
	 * Get hash code of current Path.
	 * @return Hash code based on full path.
	 */
	@Override
	public int hashCode()
	{
		String fullPath = this.getFullPath();
		return (fullPath != null) ? fullPath.hashCode() : 0;
	}
	
	/**
	 * Get directory path.
	 * @param filePath File path.
	 * @return Directory path.
	 */
	public static String getDirectoryPath(String filePath)
	{
		// check parameter
		if(filePath == null)
		{
			Debugger.printArgumentNullLog("fullPath");
			throw new IllegalArgumentException("'fullPath' is null");
		}

		// root
		int length = filePath.length();
		// An empty path is treated as root, so new Path("") gets directory "/" and file name "".
		if(length == 0 || filePath.equals("/"))
			return "/";

		// search
		for(int i = length - 2 ; i >= 0 ; --i)
		{
			// Scanning starts at length - 2 so that a trailing '/' is ignored; for "/a/b/" the
			// slash at index 2 is found and "/a" is returned.
			if(filePath.charAt(i) == '/')
				return (i > 0) ? filePath.substring(0, i) : "/";
		}

		// no directory
		return "";
	}
	
	/**
	 * Get extension of file name (including ".").
	 * @param fileName File name.
	 * @return Extension name (including ".") for valid file name, otherwise it is empty string.
	 */
	public static String getExtension(String fileName)
	{
		if(fileName == null)
		{
			Debugger.printArgumentNullLog("path");
			throw new IllegalArgumentException();
		}
		int index = fileName.lastIndexOf(".");
		// Returns everything from the last '.', so a dot in a directory name yields a suffix
		// containing '/'.
		return (index >= 0) ? fileName.substring(index) : "";
	}

	/**
	 * Get file name from path.
	 * @param filePath Path of file.
	 * @return File name of specify file.
	 */
	public static String getFileName(String filePath)
	{
		// check parameter
		if(filePath == null)
		{
			Debugger.printArgumentNullLog("path");
			throw new IllegalArgumentException("'path' is null");
		}
		
		// search
		int length = filePath.length();
		// Starts at length - 2 so a trailing '/' is skipped; for "/a/b/" this returns "b", cutting
		// off the final slash.
		for(int i = length - 2 ; i >= 0 ; --i)
		{
			if(filePath.charAt(i) == '/')
				return filePath.substring(i + 1, (filePath.charAt(length - 1) == '/') ? (length - 1) : length);
		}
		
		// complete
		return filePath;
	}
	
	/**
	 * Get full path of Path.
	 * @return Full path of this Path instance.
	 */
	public final String getFullPath()
	{
		return Path.combine(directoryPath, fileName);
	}

	/**
	 * Get file name from path without extension.
	 * @param filePath Path of file.
	 * @return File name of specify file without extension.
	 */
	public static String getFileNameWithoutExtension(String filePath)
	{
		// get file name
		String fileName = Path.getFileName(filePath);
		
		// remove extension
		int index = fileName.lastIndexOf(".");
		return (index >= 0) ? fileName.substring(0, index) : fileName;
	}
	
	/**
	 * Get file path.
	 * @return File path.
	 */
	@Override
	public String toString()
	{
		return this.getFullPath();
	}

}
