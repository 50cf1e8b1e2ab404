package com.htc.camera.ui;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.htc.camera.CloseableHandle;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.IComponent;

/**
 * Converts between relative camera coordinates and view coordinates, and manages the preview
 * cover.
 */
public interface IViewfinder extends IComponent
{
    // Properties

    /**
     * Indicates whether the preview cover is shown.
     */
    public static final PropertyKey<Boolean> PROPERTY_IS_PREVIEW_COVER_VISIBLE = new PropertyKey<>(
            "IsPreviewCoverVisible", Boolean.class, IViewfinder.class, false);

    /**
     * Indicates whether the preview source rectangle is changing with animation.
     */
    public static final PropertyKey<Boolean> PROPERTY_IS_RATIO_CHANGING = new PropertyKey<>(
            "IsRatioChanging", Boolean.class, IViewfinder.class, false);

    /**
     * Indicates whether the preview resource has been created and ready to be used.
     */
    public static final PropertyKey<Boolean> PROPERTY_IS_PREVIEW_RESOURCE_READY = new PropertyKey<>(
            "IsPreviewResourceReady", Boolean.class, IViewfinder.class, false);

    /**
     * Bounds of the preview area relative to its container.
     */
    public static final PropertyKey<Rect> PROPERTY_PREVIEW_BOUNDS = new PropertyKey<Rect>(
            "PreviewBounds", Rect.class, IViewfinder.class, new Rect());

    // Methods

    /**
     * Convert a point in relative camera coordinates into an absolute position inside the preview
     * area view.
     * 
     * @param relativeX The X coordinate of the touched position relative to the camera viewport. If
     *            the camera lens is oriented horizontally, the top left corner of the preview
     *            display will always be (0, 0), otherwise the bottom-left corner of the preview
     *            display is (0, 0).
     * @param relativeY The Y coordinate of the touched position relative to the camera viewport. If
     *            the camera lens is oriented horizontally, the top left corner of the preview
     *            display will always be (0, 0), otherwise the bottom-left corner of the preview
     *            display is (0, 0).
     * @param absoluteViewPosition [Out]TheX/Y-Coordinate of the touched position relative to the
     *            preview area. The top left corner of the preview area view will always be (0, 0).
     * @param flags NONE.
     */
    public boolean convertFromRelativePreviewPosition(float relativeX, float relativeY, Point absoluteViewPosition, int flags);

    /**
     * Convert a point from an absolute position inside the preview area view into relative camera
     * coordinates.
     * 
     * @param absoluteX The X coordinate of the absolute position inside the preview area view. The
     *            top left corner of the preview area view will always be (0, 0).
     * @param absoluteY The Y coordinate of the absolute position inside the preview area view. The
     *            top left corner of the preview area view will always be (0, 0).
     * @param relativePosition [Out]TheX/Y-Coordinate of the absolute position relative to the
     *            camera viewport. If the camera lens is oriented horizontally, the top left corner
     *            of the preview display will always be (0, 0), otherwise the bottom-left corner of
     *            the preview display is (0, 0).
     * @param flags NONE.
     * @return True, if successful.
     */
    public boolean convertToRelativePreviewPosition(float absoluteX, float absoluteY, PointF relativePosition, int flags);

    /**
     * Show preview cover to disguise the preview being reset. NOTE: If not immediately, the content
     * will remain on screen until the next EVENT_DRAW_OVERLAY event after the preview state
     * becomes IS_RUNNING.
     * 
     * @return A handle that must be disposed to remove the preview cover.
     */
    public CloseableHandle showPreviewCover(int flags);

    /**
     * Gets the preview resource locking media object.
     * 
     * @return The preview resource lock.
     */
    public Object getPreviewResourceLock();
}
