/*
 * A Path that also carries the folder and file counters it was built from; changeExtension swaps
 * only the file name's extension, keeps both counters and returns a DCFPath.
 */
package com.htc.camera.io;

public class DCFPath extends Path {
	public final FileCounter directoryNumber;
	public final FileCounter fileNumber;

	public DCFPath(String directoryPath, String fileName, FileCounter directoryNumber, FileCounter fileNumber) {
		super(directoryPath, fileName);
		this.directoryNumber = directoryNumber;
		this.fileNumber = fileNumber;
	}
	
	@Override
	public DCFPath changeExtension(String newExtension) {
		return new DCFPath(this.directoryPath, changeExtension(this.fileName, newExtension), this.directoryNumber, this.fileNumber);
	}
}
