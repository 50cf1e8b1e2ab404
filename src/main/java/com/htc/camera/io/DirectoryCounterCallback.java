/*
 * Finds the highest directory counter during a file enumeration by reading each name's leading
 * digits and accepting it only if it is above the current best, at most the DCF maximum, and
 * followed exactly by dirFreeChar. The data argument must be an Object array holding the DCFInfo
 * first and a one-element int array, the shared counter, second.
 */
package com.htc.camera.io;

import com.htc.camera.LOG;

final class DirectoryCounterCallback implements FileUtility.FileEnumerationCallback 
{
    @Override
    public boolean callback(String path, Object data)
    {
        // initialize
        DCFInfo dcfInfo = (DCFInfo)((Object[])data)[0];
        int[] counter = (int[])((Object[])data)[1];
        String dcf = dcfInfo.dirFreeChar;

        // parse
        int length = path.length();
        int index;
        for(index = 0; index < length; ++index)
        {
            // get char
            char ch = path.charAt(index);

            // check char
            if(!Character.isDigit(ch))
                break;
        }

        // check length
        if(index == 0)
            return true;

        // parse number
        int number;
        try
        {
            // The prefix holds only digits, so this throws mainly when the run exceeds int range,
            // such as 99999999999; that name is skipped.
            number = Integer.parseInt(path.substring(0, index));
        }
        catch (NumberFormatException ex)
        {
            LOG.E("DCFUtility", "callback() - Invalid number format");
            return true;
        }
         
        // check number
        if(number <= counter[0] || number > dcfInfo.maxDirectoryCounter)
            return true;

        // check char
        if(!path.substring(index, length).equals(dcf))
            return true;
        
        // update counter
        counter[0] = number;
        // Returns false only once the maximum counter itself is found, since nothing higher can be
        // accepted; every skipped name returns true.
        return (number != dcfInfo.maxDirectoryCounter);
    }
}
