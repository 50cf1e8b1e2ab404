/*
 * Drives drag-and-drop in the camera menu pager after CameraMenuGestureListener starts a drag with
 * mDragPosition, mDropPosition and m_CurrentLongPressedView set. The callback branches on the view
 * id: the pager, the delete container, and the scroll-up and scroll-down containers. While the
 * drag moves it posts message 10002 with a {drag position, target position} pair after 400 ms, and
 * the scroll containers post 10004 or 10005. A drop either deletes the dragged mode or posts 10002
 * at once, and drag end restores the pager and the OPEN state. m_IsHandleDropEvent records whether
 * a drop already posted the final 10002.
 */
package com.htc.camera.component;

import android.view.DragEvent;
import android.view.View;

import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.MainCameraCaptureMode;
import com.htc.camera.capturemode.MainPhotoCaptureMode;
import com.htc.camera.capturemode.MainVideoCaptureMode;
import com.htc.camera.widget.ColorMultiplyImageView;
import com.htc.camera.widget.ColorMultiplyTextView;

import java.util.List;

class CameraMenuDragListener implements View.OnDragListener {
    private final CameraMenuUI menuUI;

    CameraMenuDragListener(CameraMenuUI menuUI) {
        this.menuUI = menuUI;
    }

    @Override
    public boolean onDrag(View viewProxy, DragEvent event) {
        // Every listed action returns true; only other actions fall through as false.
        boolean isConsumed = false;
        final int x = (int) event.getX(), y = (int) event.getY();

        switch (event.getAction()) {
            // Drag start shrinks the pager and clears m_CurrentLongPressedView after hiding it, so
            // it is hidden only once per drag.
            case android.view.DragEvent.ACTION_DRAG_STARTED:
                menuUI.shinkMenuViewPager();
                if (menuUI.m_CurrentLongPressedView != null) {
                    // Hide the long-pressed view while dragging.
                    menuUI.m_CurrentLongPressedView.setVisibility(View.INVISIBLE);
                    menuUI.m_CurrentLongPressedView = null;
                }
                menuUI.m_DragState = CameraMenuUI.DragState.DRAG_TO_REORDER;
                LOG.V(menuUI.TAG, "start drag (x: " + x + " ,y: " + y
                        + "), position: " + menuUI.pointToViewPosition(x, y, true));
                // Only the pager's start event with a valid dragged index sets m_IsHandleDropEvent
                // to false, which tells the drag-end branch whether a drop posted the final 10002.
                if (viewProxy.getId() == R.id.camera_menu_viewpager && menuUI.mDragPosition >= 0) {
                    menuUI.m_IsHandleDropEvent = false;
                    List<CaptureMode> captureModeList = menuUI.m_captureModeManager.captureModeList.getValue();
                    // The dragged item is fetched by mDragPosition and matched to a capture mode
                    // by name.
                    for (int i = 0; i < captureModeList.size(); i++) {
                        CaptureMode mode = captureModeList.get(i);
                        CameraMenuUI.MenuItem item = ((CameraMenuUI.MenuItem) menuUI.m_CameraMenuViewPagerAdapter.getItem(menuUI.mDragPosition));
                        if (mode.getName().equals(item.mItemName)) {
                            // Show the delete zone only when more than one mode exists, outside service mode,
                            // and for user-defined modes or modes that are not one of the main modes.
                            if (captureModeList.size() > 1 && !menuUI.getCameraActivity().isServiceMode() &&
                                    (mode.isUserDefined() || (!(mode instanceof MainCameraCaptureMode)
                                            && !(mode instanceof MainPhotoCaptureMode) && !(mode instanceof MainVideoCaptureMode)))) {
                                ((ColorMultiplyImageView) menuUI.m_DeleteIconContainer.findViewById(R.id.camera_menu_delete_img)).applyColorMultiplication(false);
                                ((ColorMultiplyTextView) menuUI.m_DeleteIconContainer.findViewById(R.id.camera_menu_delete_txt)).applyColorMultiplication(false);
                                ((ColorMultiplyTextView) menuUI.m_DeleteIconContainer.findViewById(R.id.camera_menu_delete_txt)).setAutoResizeText();
                                menuUI.rotateView(menuUI.m_DeleteIconContainer, menuUI.getUIRotation(), 0);
                                menuUI.showUI(menuUI.m_DeleteIconContainer, true, false);
                            }
                            // The search ends at the first matching mode, whether or not the
                            // delete zone was shown.
                            break;
                        }
                    }
                }
                isConsumed = true;
                break;

            case android.view.DragEvent.ACTION_DRAG_LOCATION:
                int location = menuUI.pointToViewPosition(x, y, false);
                LOG.V(menuUI.TAG, "location estimate (x: " + x + " ,y: " + y + "), position: " + location + " m_IsAnimating: " + menuUI.m_IsAnimating);

                // Location is tracked on the pager only, and not while m_IsAnimating is set.
                if (viewProxy.getId() == R.id.camera_menu_viewpager && !menuUI.m_IsAnimating) {
                    // -1 and the value 99 both fall back to getNearestViewPosition.
                    if (location == -1 || location == 99) {
                        location = menuUI.getNearestViewPosition(x, y, false);
                        if (location == -1) {
                            isConsumed = true;
                            break; // no item near the drag point
                        }
                    }
                    LOG.V(menuUI.TAG, "previous drag location: " + menuUI.mDragPosition + " mDropPosition: " + menuUI.mDropPosition + " current location: " + location);
                    if (menuUI.mDropPosition != location) { // Only react when the drop target changes
                        // m_IsAnimationFilter alternates on each target change. The first change
                        // posts 10002 after 400 ms and stores the target. The next change cancels
                        // that message without storing, and the following location event posts
                        // again. Example: target 3 is posted, moving to 4 cancels it while
                        // mDropPosition stays 3, and the next event at 4 posts {drag, 4}.
                        if (menuUI.m_IsAnimationFilter) {
                            menuUI.m_IsAnimationFilter = false;
                            menuUI.removeMessages(menuUI, 10002);
                        } else {
                            menuUI.m_IsAnimationFilter = true;
                            menuUI.sendMessage(menuUI, 10002, 0, 0, new Object[] {menuUI.mDragPosition, location}, 400L);
                            menuUI.mDropPosition = location;
                        }
                    }
                }
                isConsumed = true;
                break;
            case android.view.DragEvent.ACTION_DRAG_ENTERED:
                // Entering any view other than the pager clears the filter and cancels a pending
                // 10002.
                if (viewProxy.getId() != R.id.camera_menu_viewpager) {
                    menuUI.m_IsAnimationFilter = false;
                    menuUI.removeMessages(menuUI, 10002);
                    // Entering the delete zone cancels both scroll messages and switches on its
                    // color multiplication, which ACTION_DRAG_EXITED switches off.
                    if (viewProxy.getId() == R.id.delete_container) {
                        menuUI.removeMessages(menuUI, 10004);
                        menuUI.removeMessages(menuUI, 10005);
                        ((ColorMultiplyImageView) viewProxy.findViewById(R.id.camera_menu_delete_img)).applyColorMultiplication(true);
                        ((ColorMultiplyTextView) viewProxy.findViewById(R.id.camera_menu_delete_txt)).applyColorMultiplication(true);
                    } else if (viewProxy.getId() == R.id.scroll_up_container) {
                        // Entering a scroll container sets mDropPosition to -1, cancels the
                        // opposite scroll message and posts its own after 400 ms. The -1 makes a
                        // later drop on the pager use the drag position.
                        menuUI.mDropPosition = -1;
                        menuUI.removeMessages(menuUI, 10005);
                        menuUI.sendMessage(menuUI, 10004, 400L);
                    } else if (viewProxy.getId() == R.id.scroll_down_container) {
                        menuUI.mDropPosition = -1;
                        menuUI.removeMessages(menuUI, 10004);
                        menuUI.sendMessage(menuUI, 10005, 400L);
                    }
                }
                isConsumed = true;
                break;

            case android.view.DragEvent.ACTION_DRAG_ENDED:
                LOG.V(menuUI.TAG, "drag end position x: " + x + " ,y: " + y + " mDragPosition: " + menuUI.mDragPosition + " mDropPosition: " + menuUI.mDropPosition);
                // Drag end hides the delete zone in every case.
                menuUI.showUI(menuUI.m_DeleteIconContainer, false, false);
                // If no drop posted the final message, 10002 is posted at once with the drag
                // position as both source and target. The flag is then set so later end events in
                // the same drag do not post it again.
                if (!menuUI.m_IsHandleDropEvent) {
                    menuUI.m_IsAnimationFilter = false;
                    menuUI.removeMessages(menuUI, 10002);
                    menuUI.mDropPosition = menuUI.mDragPosition;
                    menuUI.sendMessage(menuUI, 10002, 0, 0, new Object[] {menuUI.mDragPosition, menuUI.mDropPosition}, 0L);
                    menuUI.m_IsHandleDropEvent = true;
                }
                // 10003 is posted on every drag end; DRAGGING falls back to OPEN, while any other
                // state is kept.
                menuUI.sendMessage(menuUI, 10003);
                if (menuUI.mMenuState == CameraMenuUI.MenuState.DRAGGING) {
                    menuUI.mMenuState = CameraMenuUI.MenuState.OPEN;
                }
                menuUI.expendMenuViewPager();
                isConsumed = true;
                break;

            case android.view.DragEvent.ACTION_DRAG_EXITED:
                LOG.V(menuUI.TAG, "exit position: " + menuUI.mDropPosition);
                if (viewProxy.getId() == R.id.delete_container) {
                    ((ColorMultiplyImageView) viewProxy.findViewById(R.id.camera_menu_delete_img)).applyColorMultiplication(false);
                    ((ColorMultiplyTextView) viewProxy.findViewById(R.id.camera_menu_delete_txt)).applyColorMultiplication(false);
                }
                isConsumed = true;
                break;

            case android.view.DragEvent.ACTION_DROP:
                LOG.V(menuUI.TAG, "drop position: " + menuUI.mDropPosition);
                // A drop starts as DROP_TO_REORDER with any pending 10002 cancelled; the branch
                // then depends on the target view.
                menuUI.m_DragState = CameraMenuUI.DragState.DROP_TO_REORDER;
                menuUI.m_IsAnimationFilter = false;
                menuUI.removeMessages(menuUI, 10002);
                CaptureMode mode = null;
                // On the delete zone, the mode whose name matches the dragged item is found,
                // mDropPosition is pinned to the drag position, and the item leaves the adapter
                // before the manager deletes the mode.
                if (viewProxy.getId() == R.id.delete_container && menuUI.mDragPosition >= 0) {
                    menuUI.m_DragState = CameraMenuUI.DragState.DROP_TO_DELETE;
                    CameraMenuUI.MenuItem item = (CameraMenuUI.MenuItem) menuUI.m_CameraMenuViewPagerAdapter.getItem(menuUI.mDragPosition);

                    List<CaptureMode> captureModeList = menuUI.m_captureModeManager.captureModeList.getValue();
                    for (int i = 0; i < captureModeList.size(); i++) {
                        if (mode == null && captureModeList.get(i).getName().equals(item.mItemName)) {
                            mode = captureModeList.get(i);
                            break;
                        }
                    }
                    menuUI.mDropPosition = menuUI.mDragPosition;
                    menuUI.m_CameraMenuViewPagerAdapter.deleteItem(item);
                    menuUI.m_CameraMenuViewPagerAdapter.notifyDataSetChanged();
                    menuUI.updateCaptureModes();
                    menuUI.updatePageIndicatorState();
                    menuUI.m_captureModeManager.deleteCaptureMode(mode);
                } else if (viewProxy.getId() == R.id.camera_menu_viewpager) {
                    // -1 means a scroll container was entered last, so the item is posted back to
                    // its own position; dragging index 4 posts {4, 4}.
                    if (menuUI.mDropPosition == -1) {
                        menuUI.mDropPosition = menuUI.mDragPosition;
                        menuUI.sendMessage(menuUI, 10002, 0, 0, new Object[] {menuUI.mDragPosition, menuUI.mDragPosition}, 0L);
                    } else {
                        menuUI.sendMessage(menuUI, 10002, 0, 0, new Object[] {menuUI.mDragPosition, menuUI.mDropPosition}, 0L);
                    }
                } else {
                    // A drop on any other view cancels pending scroll messages and returns the
                    // item to its own position.
                    if (menuUI.hasMessages(menuUI, 10004)) {
                        menuUI.removeMessages(menuUI, 10004);
                    }
                    if (menuUI.hasMessages(menuUI, 10005)) {
                        menuUI.removeMessages(menuUI, 10005);
                    }
                    menuUI.mDropPosition = menuUI.mDragPosition;
                    menuUI.sendMessage(menuUI, 10002, 0, 0, new Object[] {menuUI.mDragPosition, menuUI.mDragPosition}, 0L);
                }
                // Marks the drop as handled so ACTION_DRAG_ENDED does not post a second 10002.
                menuUI.m_IsHandleDropEvent = true;
                menuUI.expendMenuViewPager();
                isConsumed = true;
                break;

            default:
                break;
        }
        return isConsumed;
    }
}
