/*
 * Narrows the base provider's photo resolutions to one: the largest whose pixel count is at most
 * 10 * 1024 * 1024 (10,485,760), or the smallest size when none qualifies. The base list is sorted
 * by area with the private comparator and then scanned upward. The single choice is returned in a
 * new list, which is empty when the base list is empty.
 */
package com.htc.camera.ufocus;

import com.htc.camera.CameraType;
import com.htc.camera.DefaultPhotoResolutionProvider;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.Resolution;
import com.htc.camera.ResolutionOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SingleLensPhotoResolutionProvider extends DefaultPhotoResolutionProvider
{
    private static final String TAG = "UFocusSingleLensPhotoResolutionProvider";


    public SingleLensPhotoResolutionProvider(HTCCamera camera)
    {
        super(camera);
    }

    /**
     * Gets a list holding the single supported photo resolution.
     */
    @Override
    public List<Resolution> getResolutionList(CameraType cameraType, ResolutionOptions flags)
    {
        List<Resolution> originalList = super.getResolutionList(cameraType, flags);

        // Return list
        List<Resolution> returnList = new ArrayList<Resolution>();

        if (!originalList.isEmpty())
        {
            // Sort to make the ascending order of supported size.
            // Then pick the largest resolution not exceeding 10M pixels.
            Collections.sort(originalList, new ResolutionAreaComparator());

            // The smallest resolution in the original list is the fallback.
            Resolution lastValidResolution = originalList.get(0);
            LOG.V(TAG, "getResolutionList() - item[" + 0 + "] = "
                    + lastValidResolution.getWidth() + "x" + lastValidResolution.getHeight());
            // Starts at index 1 because index 0 is already the fallback. A later entry replaces it
            // only when within the limit, and ascending order makes the last replacement the
            // largest.
            for (int i = 1; i < originalList.size(); i++)
            {
                LOG.V(TAG, "getResolutionList() - item[" + i + "] = "
                        + originalList.get(i).getWidth() + "x" + originalList.get(i).getHeight());

                // Example with sorted areas 640x480 (307,200), 3264x2448 (7,990,272) and 4160x3120
                // (12,979,200): i=1 keeps 3264x2448, i=2 exceeds the limit, so 3264x2448 is
                // returned. With only 4160x3120 present, it is returned as the fallback.
                if (originalList.get(i).getWidth() * originalList.get(i).getHeight() <= 10 * 1024 * 1024)
                {
                    lastValidResolution = originalList.get(i);
                }
            }
            returnList.add(lastValidResolution);
            LOG.V(TAG, "getResolutionList() - lastValidResolution " + lastValidResolution.getWidth()
                    + "x" + lastValidResolution.getHeight());
        }
        else
        {
            LOG.E(TAG, "getResolutionList() - originalList is empty");
        }
        // An empty base list yields an empty list, not null.
        return returnList;
    }

    private static class ResolutionAreaComparator implements Comparator<Object>
    {

        @Override
        public int compare(Object left, Object right)
        {
            return compareArea((Resolution) left, (Resolution) right);
        }

        /**
         * Orders by width times height alone, so sizes of equal area compare as 0; because
         * Collections.sort is stable, they keep their base order.
         */
        public int compareArea(Resolution left, Resolution right)
        {
            int result = -1;
            if ((left != null) && (right != null))
            {
                if (left.getHeight() * left.getWidth() < right.getHeight() * right.getWidth())
                {
                    result = -1;
                }
                else if (left.getHeight() * left.getWidth() == right.getHeight() * right.getWidth())
                {
                    result = 0;
                }
                else
                {
                    result = 1;
                }
            }
            else
            {
                LOG.W(TAG, "compare() - Failed to campare.");
            }
            return result;
        }
    }
}
