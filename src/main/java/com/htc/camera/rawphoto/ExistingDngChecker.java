/*
 * Lets DCF file naming treat a name as taken when a DNG file with that name already exists in the
 * target folder.
 */
package com.htc.camera.rawphoto;

import com.htc.camera.io.DCFInfo;
import com.htc.camera.io.DCFUtility;
import com.htc.camera.io.FileCounter;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.Path;

import java.io.File;

final class ExistingDngChecker implements DCFUtility.FileNameChecker {

    @Override
    public boolean isFileNameTaken(String dcfFolder, DCFInfo dcfInfo, FileCounter fileCounter, FileFormat fileFormat) {
        // The name is built with a null third argument and the DNG extension appended, so only the
        // .dng file is checked.
        String fileName = Path.combine(dcfFolder, DCFUtility.getFileName(dcfInfo, fileCounter, null)) + FileFormat.Dng.fileNameExtension;
        return new File(fileName).exists();
    } 
    
}
