/*
 * Describes the cameras as fixed enum constants. When a constant is built it looks up a legacy
 * Camera index and orientation, and checkUnsupportedSensor can retry that lookup. Sensor details
 * (largest picture size, its aspect ratio and the active array) are loaded from the camera2
 * CameraManager on first use. The aspect-ratio helpers weigh the sensor ratio against the screen
 * ratio and 4:3. Camcorder start offsets are parsed once from the media profiles file into a
 * static table keyed by the legacy index.
 */
package com.htc.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.htc.camera.imaging.Size;
import com.htc.camera.io.FileUtility;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Hashtable;

public enum CameraType {
    /**
     * The first argument picks the legacy facing to search for (0 or 1) or marks the camera
     * unsupported (2 and up); the second is compared with camera2 LENS_FACING in setupSensorInfo.
     */
    Main(0, 1),
    Main3D(2, 1),
    Front(1, 0),
    Front3D(3, 0);
    
    /**
     * Legacy camera index, or -1 when unsupported; it is also the key into the camcorder offset
     * table.
     */
    public int id;
    public boolean isSupported;
    /**
     * Set after the first parse attempt, whether or not it succeeded, so the file is read at most
     * once per process.
     */
    private static volatile boolean m_IsCamcorderStartOffsetRetrieved = false;
    public int orientation;
    public final int m_init_id;
    /**
     * Loaded together with m_SensorAspectRatio, whose null value means sensor info has not been
     * loaded yet.
     */
    private volatile Size m_MaxPhotoSize;
    private final int m_Facing;
    private volatile AspectRatio m_SensorAspectRatio;
    private volatile Size m_SensorSize;
    private static final Hashtable<Integer, Long> m_CamcorderStartOffsets;

    static {
        m_CamcorderStartOffsets = new Hashtable();
    }

    private CameraType(int _nInitId, int _nFacing) {
        boolean z = true;
        this.m_init_id = _nInitId;
        Camera.CameraInfo ci = new Camera.CameraInfo();
        switch (this.m_init_id) {
            case 0:
                this.id = findCameraInfo(0, ci);
                break;
            case 1:
                this.id = findCameraInfo(1, ci);
                break;
            case 2:
                this.id = -1;
                break;
            default:
                this.id = -1;
                break;
        }
        if (this.id < 0) {
            z = false;
        }
        this.isSupported = z;
        // ci still holds the matched camera's info, because the search returns right after filling
        // it.
        if (this.isSupported) {
            this.orientation = ci.orientation;
        } else {
            this.orientation = 0;
        }
        this.m_Facing = _nFacing;
    }

    private static int findCameraInfo(int nFacing, Camera.CameraInfo ci) {
        int nNumOfCameras = Camera.getNumberOfCameras();
        LOG.V("CameraType", "findCameraInfo() nNumOfCameras:", Integer.valueOf(nNumOfCameras));
        // Only legacy indices 1 and 0 are checked, in that order. With three cameras, index 2 is
        // never considered; with zero cameras the loop is skipped and -1 is returned.
        for (int i = Math.min(2, nNumOfCameras) - 1; i >= 0; i--) {
            Camera.getCameraInfo(i, ci);
            if (ci.facing == nFacing) {
                return i;
            }
        }
        LOG.E("CameraType", "findCameraInfo() facing " + nFacing + " not found");
        return -1;
    }

    /**
     * Parses the file on the first call. It then returns the offset for the type's legacy index,
     * or 0 when that index has no entry, including -1.
     */
    private static synchronized long getCamcorderStartOffset(CameraType cameraType) {
        long j;
        synchronized (CameraType.class) {
            FileReader fileReader = null;
            BufferedReader bufferedReader;
            if (!m_IsCamcorderStartOffsetRetrieved) {
                bufferedReader = null;
                try {
                    fileReader = new FileReader("/system/etc/media_profiles.xml");
                    bufferedReader = new BufferedReader(fileReader, 2048);
                    String line = bufferedReader.readLine();
                    while (line != null) {
                        try {
                            // Only a line that opens a CamcorderProfiles element is parsed, so its
                            // attributes must be on that same line.
                            if (line.matches("[\\s]*\\<CamcorderProfiles[\\s].+")) {
                                int nPart1;
                                int index = line.indexOf(" cameraId=\"");
                                // 11 is the length of the prefix (space, cameraId, equals sign,
                                // quote), so the substring runs from after the opening quote to
                                // the next quote (char 34): cameraId="1" gives 1.
                                nPart1 = Integer.parseInt(line.substring(index + 11, line.indexOf(34, index + 11)));
                                index = line.indexOf(" startOffsetMs=\"");
                                long offset = 0;
                                if (index >= 0) {
                                    // 16 is the length of the startOffsetMs prefix, counted the
                                    // same way; if the attribute is missing, the offset stays 0.
                                    offset = Long.parseLong(line.substring(index + 16, line.indexOf(34, index + 16)));
                                }
                                LOG.V("CameraType", "getCamcorderStartOffset() - Camera ID = ", Integer.valueOf(nPart1), ", offset = ", Long.valueOf(offset));
                                m_CamcorderStartOffsets.put(Integer.valueOf(nPart1), Long.valueOf(offset));
                            }
                        } catch (Throwable th) {
                            // A malformed line is logged and skipped; the finally still reads the
                            // next line, so one bad entry does not stop the scan.
                            LOG.E("CameraType", "getCamcorderStartOffset() - Fail to parse : " + line, th);
                        } finally {
                            line = bufferedReader.readLine();
                        }
                    }
                } catch (Throwable t) {
                    LOG.E("CameraType", "getCamcorderStartOffset() - Fail to retrieve camcorder start offset", t);
                } finally {
                    FileUtility.closeSilently(bufferedReader);
                    FileUtility.closeSilently(fileReader);
                    // Set even on failure, so a missing file is not retried and every later lookup
                    // returns 0.
                    m_IsCamcorderStartOffsetRetrieved = true;
                }
            }
            Long val = m_CamcorderStartOffsets.get(Integer.valueOf(cameraType.id));
            if (val != null) {
                j = val.longValue();
            } else {
                j = 0;
            }
        }
        return j;
    }

    public long getCamcorderStartOffset() {
        return getCamcorderStartOffset(this);
    }

    /**
     * When the sensor and screen ratios differ, returns the narrower of the two: a 4:3 sensor with
     * a 16:9 screen gives 4:3. When they match, returns the narrower of that ratio and 4:3.
     */
    public final AspectRatio getRegularAspectRatio() {
        AspectRatio targetRatio = AspectRatio.Ratio_4x3;
        AspectRatio widerRatio = getSensorAspectRatio();
        AspectRatio screenRatio = ScreenResolution.CURRENT.aspectRatio;
        if (widerRatio != screenRatio) {
            if (!widerRatio.isWiderThan(screenRatio)) {
                return widerRatio;
            }
            return screenRatio;
        } else if (!widerRatio.isWiderThan(targetRatio)) {
            return widerRatio;
        } else {
            return targetRatio;
        }
    }

    public final AspectRatio getSensorAspectRatio() {
        setupSensorInfo();
        return this.m_SensorAspectRatio != null ? this.m_SensorAspectRatio : AspectRatio.Unknown;
    }

    public final Size getSensorSize() {
        setupSensorInfo();
        return this.m_SensorSize != null ? this.m_MaxPhotoSize.clone() : new Size();
    }

    /**
     * Picks the wider ratio instead: a 4:3 sensor with a 16:9 screen gives 16:9. When sensor and
     * screen match, returns the wider of that ratio and 4:3.
     */
    public final AspectRatio getWideAspectRatio() {
        AspectRatio defaultRatio = AspectRatio.Ratio_4x3;
        AspectRatio widerRatio = getSensorAspectRatio();
        AspectRatio screenRatio = ScreenResolution.CURRENT.aspectRatio;
        if (widerRatio != screenRatio) {
            if (!widerRatio.isWiderThan(screenRatio)) {
                return screenRatio;
            }
            return widerRatio;
        } else if (widerRatio.isWiderThan(defaultRatio)) {
            return widerRatio;
        } else {
            return defaultRatio;
        }
    }

    public boolean isMainCamera() {
        if (this == Main || this == Main3D) {
            return true;
        }
        return false;
    }

    public boolean isFrontCamera() {
        if (this == Front || this == Front3D) {
            return true;
        }
        return false;
    }

    public boolean is3DCamera() {
        if (this == Main3D || this == Front3D) {
            return true;
        }
        return false;
    }

    /**
     * Double-checked lazy load: the volatile m_SensorAspectRatio is read without the lock and
     * again under it, so only one thread queries CameraManager. If no camera matches m_Facing,
     * nothing is set and the query repeats on the next call.
     */
    private void setupSensorInfo() {
        if (this.m_SensorAspectRatio == null) {
            synchronized (this) {
                if (this.m_SensorAspectRatio == null) {
                    try {
                        LOG.V("CameraType", "setupSensorInfo(", this, ") - Start");
                        CameraManager manager = (CameraManager) CameraApplication.current().getSystemService("camera");
                        String[] cameraIds = manager.getCameraIdList();
                        // Checked from the last camera ID to the first
                        for (int i = cameraIds.length - 1; i >= 0; i--) {
                            String id = cameraIds[i];
                            CameraCharacteristics camInfo = manager.getCameraCharacteristics(id);
                            int facing = camInfo.get(CameraCharacteristics.LENS_FACING).intValue();
                            LOG.V("CameraType", "setupSensorInfo() - Check camera ID : ", id, ", facing : ", Integer.valueOf(facing));
                            if (camInfo.get(CameraCharacteristics.LENS_FACING).intValue() == this.m_Facing) {
                                // Sizes for output format 256 are sorted by area, largest first,
                                // so index 0 becomes the maximum picture size and sets the aspect
                                // ratio.
                                android.util.Size[] picSizeArray = camInfo.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(256);
                                if (picSizeArray == null || picSizeArray.length <= 0) {
                                    LOG.E("CameraType", "setupSensorInfo() - Empty picture size list");
                                    // An empty list throws and leaves the type unloaded; a
                                    // CameraAccessException is wrapped the same way below.
                                    throw new RuntimeException("Fail to get sensor information for " + this);
                                }
                                Arrays.sort(picSizeArray, new CameraType$1(this));
                                this.m_MaxPhotoSize = new Size(picSizeArray[0].getWidth(), picSizeArray[0].getHeight());
                                this.m_SensorAspectRatio = AspectRatio.getAspectRatio(this.m_MaxPhotoSize);
                                LOG.V("CameraType", "setupSensorInfo() - Max picture size : ", this.m_MaxPhotoSize);
                                LOG.V("CameraType", "setupSensorInfo() - Sensor aspect ratio : ", this.m_SensorAspectRatio);
                                Rect activeSensorArraySize = camInfo.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                                this.m_SensorSize = new Size(activeSensorArraySize);
                                break;
                            }
                        }
                        LOG.V("CameraType", "setupSensorInfo(", this, ") - End");
                    } catch (CameraAccessException e) {
                        LOG.E("CameraType", "setupSensorInfo() - Fail to get sensor information for " + this, e);
                        throw new RuntimeException("Fail to get sensor information for " + this, e);
                    }
                }
            }
        }
    }

    /**
     * Repeats the constructor's legacy lookup only for a constant that is currently unsupported;
     * supported constants return at once.
     */
    public void checkUnsupportedSensor() {
        boolean z = true;
        if (this.isSupported) {
            LOG.V("CameraType", "checkUnsupportedSensor() sensor id " , m_init_id , " is initilized" );
            return;
        }

        LOG.V("CameraType", "checkUnsupportedSensor()" );
        Camera.CameraInfo ci = new Camera.CameraInfo();
        switch (this.m_init_id) {
            case 0:
                this.id = findCameraInfo(0, ci);
                break;
            case 1:
                this.id = findCameraInfo(1, ci);
                break;
            case 2:
                this.id = -1;
                break;
            default:
                this.id = -1;
                break;
        }
        if (this.id < 0) {
            z = false;
        }
        this.isSupported = z;
        if (this.isSupported) {
            this.orientation = ci.orientation;
        } else {
            this.orientation = 0;
        }
    }
}
