/*
 * Exercises ImageUtility's size, bounds, camera-area, rotation and EXIF helpers under Robolectric
 * with a plain Application, so Bitmap and Rect behave as on a device. Each test feeds hand-built
 * values and checks the exact results, with no shared state.
 */
package com.htc.camera.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Size selection, stretching, camera-area mapping and rotation as the camera code uses them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageUtilityTest
{
    @Test
    public void nearestSizeKeepsDirection()
    {
        List<Size> sizes = Arrays.asList(new Size(640, 360), new Size(1280, 720), new Size(1920, 1080));
        // With the flag true, the nearest listed size at least as large is expected: 1280x720 for
        // a 1200x700 request. With false it is the nearest size not larger, 640x360, and with true
        // and nothing as large as 4000x3000 the result is null.
        assertEquals(new Size(1280, 720), ImageUtility.findNearestSize(new Size(1200, 700), sizes, true));
        assertEquals(new Size(640, 360), ImageUtility.findNearestSize(new Size(1200, 700), sizes, false));
        assertNull(ImageUtility.findNearestSize(new Size(4000, 3000), sizes, true));
    }

    @Test
    public void ratioStretchFitsOrFills()
    {
        // A 16:9 size stretched into a 1920x1920 bound is limited by width: 1920 / 1280 = 1.5, and
        // 720 x 1.5 = 1080.
        assertEquals(new Size(1920, 1080), ImageUtility.getRatioStretchSize(new Size(1920, 1920), new Size(1280, 720)));
        // a 4:3 preview centred in a 16:9 container
        assertEquals(new Rect(240, 0, 1680, 1080), ImageUtility.getRatioStretchBounds(new Rect(0, 0, 1920, 1080), new Size(640, 480), false));
        // Filling scales by width, 1920 / 640 = 3, giving 1920x1440 centred at top (1080 - 1440) /
        // 2 = -180. Fitting, above, scales by height, 1080 / 480 = 2.25, giving width 1440 and
        // left (1920 - 1440) / 2 = 240.
        assertEquals(new Rect(0, -180, 1920, 1260), ImageUtility.getRatioStretchBounds(0, 0, 1920, 1080, 640, 480, true));
    }

    @Test
    public void cameraAreaMapping()
    {
        Rect area = ImageUtility.mapToCameraArea(new RectF(0.375f, 0.375f, 0.625f, 0.625f));
        // The centred square maps to a square symmetric about zero, and mapping it back must give
        // the same RectF exactly.
        assertEquals(new Rect(-250, -250, 250, 250), area);
        assertEquals(new RectF(0.375f, 0.375f, 0.625f, 0.625f), ImageUtility.mapFromCameraArea(area));
    }

    @Test
    public void rotationSwapsSides()
    {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A 360 degree turn is expected to return the same instance, not a copy.
        assertSame(bitmap, ImageUtility.rotateBitmap(bitmap, 360));
        Bitmap rotated = ImageUtility.rotateBitmap(bitmap, 90, true);
        assertEquals(30, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
    }

    @Test
    public void jpegOrientationFromExif()
    {
        // SOI, APP1 "Exif" with a big-endian IFD holding Orientation = 6 (rotate 90), EOI
        byte[] jpeg = { (byte)0xFF, (byte)0xD8, (byte)0xFF, (byte)0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
            'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0,
            (byte)0xFF, (byte)0xD9 };
        assertEquals(90, ImageUtility.getJpegImageOrientation(jpeg));
        // Three bytes with no JPEG start marker give 0 rather than an exception.
        assertEquals(0, ImageUtility.getJpegImageOrientation(new byte[] { 1, 2, 3 }));
    }

    @Test
    public void exifTagValuesKeepSign()
    {
        for(ByteOrder order : new ByteOrder[] { ByteOrder.LITTLE_ENDIAN, ByteOrder.BIG_ENDIAN })
        {
            // "Exif" APP1 body: TIFF header, IFD0 holding a width (type 3), then tags 1 to 3 of types 1, 6 and 8
            ByteBuffer exif = ByteBuffer.allocate(68).order(order);
            exif.put(new byte[] { 'E', 'x', 'i', 'f', 0, 0 }).put(order == ByteOrder.LITTLE_ENDIAN ? (byte)'I' : (byte)'M');
            // get(6) reads back the byte just written, so the byte-order mark becomes II or MM.
            // The IFD offset 8 counts from that mark and lands just past the 8-byte TIFF header.
            exif.put(exif.get(6)).putShort((short)42).putInt(8).putShort((short)4);
            exif.putShort((short)0x100).putShort((short)3).putInt(1).putShort((short)4000).putShort((short)0);
            // Writing at position minus 4 puts the byte at the start of the 4-byte value field,
            // where TIFF keeps short values in either byte order. 200 as an unsigned BYTE must
            // stay 200, while the same 0xFF as an SBYTE below must read as -1.
            exif.putShort((short)1).putShort((short)1).putInt(1).putInt(0).put(exif.position() - 4, (byte)200);
            exif.putShort((short)2).putShort((short)6).putInt(1).putInt(0).put(exif.position() - 4, (byte)-1);
            exif.putShort((short)3).putShort((short)8).putInt(1).putShort((short)-1).putShort((short)0);
            Map<Integer, Integer> values = new HashMap<>();
            ExifTagEnumerator enumerator = new ExifTagEnumerator(exif.array());
            while(enumerator.read())
                values.put(enumerator.currentTagId(), enumerator.getTagDataInteger()[0]);
            assertEquals(order.toString(), 4000, (int)values.get(0x100));
            assertEquals(200, (int)values.get(1));
            assertEquals(-1, (int)values.get(2));
            assertEquals(-1, (int)values.get(3));
        }
    }
}
