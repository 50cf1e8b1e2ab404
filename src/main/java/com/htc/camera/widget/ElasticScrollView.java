package com.htc.camera.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.ScrollView;

import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IAudioManager;
import com.htc.camera.LOG;
import com.htc.camera.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ElasticScrollView extends ScrollView {

	public interface OnAdjustItemsListener {
		void onAdjustItems();
	}
	
	public interface OnScrollStoppedListener {
		void onScrollStopped();
	}
	
	public interface OnScrollRestartListener {
        void onScrollRestart();
    }
	 
	//a inner linear layout which holds all the elements
	private LinearLayout mLayout = null;
	OnScrollStoppedListener mOnScrollStoppedListener = null;
	OnScrollRestartListener mOnScrollRestartListener = null;
	private OnAdjustItemsListener mOnAdjustItemsListener = null;

	ScrollStatus mScrollStatus = ScrollStatus.SCROLL_STATUS_STOPPED;
	/**
	 * Evaluated during field initialization, before the view has any content or layout, so the
	 * start value is whatever the base class reports then; it is later replaced by every
	 * updateScrollYAndScrollTo target.
	 */
	private int mUpdatedScrollY = computeVerticalScrollOffset();

	OverScroller mScroller;
	
	private GestureDetector mGestureDetector;
	private Point mFingerDownPoint = new Point(0, 0);
	
	List<Integer> mItemMiddlePositionY;
	static final int SCREEN_MIDDLE_POSITION_Y = (DisplayDevice.SCREEN_HEIGHT)/2;
	static final int SCROLL_TO_NEXT_MODE_THRESHOLD = (DisplayDevice.SCREEN_HEIGHT)/5;

	public int getItemCount() {
		bindLayout();
		// remove the dummy items on head & tail, the real count should equal to childCount - 2
		return (mLayout != null) ? mLayout.getChildCount()-2 : 0;
	}

	/**
	 * Item count including the dummy items on head and tail
	 * @return int - item count including the dummy items
	 */
	final int getRealItemCount() {
		bindLayout();
		return (mLayout != null) ? mLayout.getChildCount() : 0;
	}
	
	public View getItemAt(int index) {
		bindLayout();
		if (mLayout == null) {
			return null;
		} else if (index < 0 || index >= getItemCount()) {
			return null;
		} else {
			return mLayout.getChildAt(index+1);
		}
	}
	
	private View getRealItemAt(int index) {
		bindLayout();
		if (mLayout == null) {
			return null;
		} else if (index < 0 || index >= getRealItemCount()) {
			return null;
		} else {
			return mLayout.getChildAt(index);
		}
	}
	
	public void setOnScrollStoppedListener(OnScrollStoppedListener listener) {
		mOnScrollStoppedListener = listener;
	}
	
    public void setOnScrollRestartListener(OnScrollRestartListener listener) {
        mOnScrollRestartListener = listener;
    }
	
	public void setOnAdjustItemsListener(OnAdjustItemsListener listener) {
		mOnAdjustItemsListener = listener;
	}

	public boolean isScrollStopped() {
		return (mScrollStatus == ScrollStatus.SCROLL_STATUS_STOPPED);
	}

	private Field mScrollerField;
	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCommonSettings();
	}
	private IAudioManager mAudioManager;
	
	private void setCommonSettings() {
		
		this.setSmoothScrollingEnabled(true);
		this.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		
		mItemMiddlePositionY = new ArrayList<Integer>();

		// construct the GestureDetector
		mGestureDetector = new GestureDetector(getContext(), mOnGestureListener);

		// hook to replace the OverScroller instance
		try {
			// Swaps ScrollView's private "mScroller" field for an OverScroller with a 3.0
			// decelerate curve, so smoothScrollTo eases out sharply. If the field is missing or
			// inaccessible, the exception is only logged, mScroller stays null and later calls on
			// it will throw.
			mScrollerField = ScrollView.class.getDeclaredField("mScroller");
			mScrollerField.setAccessible(true);
			mScroller = new OverScroller(getContext(),
					new DecelerateInterpolator(3.0f));
			mScrollerField.set(this, mScroller);
		} catch (NoSuchFieldException e) {
			LOG.W(TAG, "setCommonSettings() - " + e.toString());
		} catch (IllegalAccessException e) {
			LOG.W(TAG, "setCommonSettings() - " + e.toString());
		} catch (IllegalArgumentException e) {
			LOG.W(TAG, "setCommonSettings() - " + e.toString());
		}
		mAudioManager = ((HTCCamera)getContext()).getComponentManager().getComponent(IAudioManager.class);
	}
	
    private void bindLayout() {
		
		if (mLayout == null) {
			mLayout = (LinearLayout) this.getChildAt(0);
		}
	}

    /**
     * Has no effect in this class.
     * 
     * @param numberOfItemsOnPage
     *            how many items are visible in the visible bounds of
     *            this scroll view
     */
    public void setItemsPerPage(int numberOfItemsOnPage) {
    }
    
	class Pair {
		//item index in LinearLayout
		public int index;
		//distance from item middle position to center of the screen
		public int distance;
		
		public Pair(int idx, int dist) {
			index = idx;
			distance = dist;
		}
	}

	private View createDummyItem() {
		View child = new View(this.getContext());
		// A screen-high spacer lets the first and last real items scroll up to the screen center.
		child.setMinimumHeight(DisplayDevice.SCREEN_HEIGHT);
		return child;
	}
	
	public void addItem(List<View> itemList, 
			LinearLayout.LayoutParams itemParams, 
			int itemSize) {

		//get layout view for the first time
		bindLayout();
		
		//dummy item on the head
		mLayout.addView(createDummyItem());

		//add items to view
		for(int i = 0; i < itemList.size(); i++) {
			mLayout.addView(itemList.get(i), itemParams);
		}

		//dummy item on the tail
		mLayout.addView(createDummyItem());
		
		mItemSize = itemSize;
		
		// Positions depend on mItemSize, which must be set before this call.
		updateItemMiddlePositions();
	}
	
	public void removeAllItems() {
		bindLayout();
		mLayout.removeAllViews();
		mItemMiddlePositionY.clear();
	}
	
	@Override
	protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		alignNearestScreenCenterItem();

		if (mOnAdjustItemsListener != null) {
			mOnAdjustItemsListener.onAdjustItems();
		}
	}
	
    /**
     * Must be rerun whenever children or mItemSize change, since the nearest-item search and all
     * scroll targets read this list rather than the live layout.
     */
    public void updateItemMiddlePositions() {
		int childCount = this.getRealItemCount();
		mItemMiddlePositionY.clear();
		
		int screenHeight = DisplayDevice.SCREEN_HEIGHT;
		int middleYPosition = 0;
		for (int i = 0 ; i < childCount; i++) {
			if (i == 0) { // dummy item on head
				middleYPosition = screenHeight/2;
			} else if (i == (childCount-1)) { // dummy item on tail
				// Positions assume a full screen-high dummy on top and uniform mItemSize items.
				// Example with screen height 1920 and item size 200: the head middle is 960, item
				// 1 is 1920+100=2020, item 2 is 2220, and with three items the tail (i=4) is
				// 1920+600+960=3480.
				middleYPosition = screenHeight + (i-1)*mItemSize + screenHeight/2;
			} else {
				middleYPosition = screenHeight + (i-1)*mItemSize + mItemSize/2;
			}
		
			mItemMiddlePositionY.add(middleYPosition);
		}
	}

	public List<Integer> getItemMiddlePositions() {
		if (mItemMiddlePositionY.size() == 0) {
			return null;
		}
		// Exclude the dummy item on top & tail, that are both in mLayout
		// but not the real items 
		return mItemMiddlePositionY.subList(1, mItemMiddlePositionY.size() -1);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {

		if (mOnAdjustItemsListener != null) {
			mOnAdjustItemsListener.onAdjustItems();
		}
		
		super.onScrollChanged(l, t, oldl, oldt);
		
		// Finishing early once the final Y is reached keeps a trailing overscroll tail from
		// delaying the stop notice.
		if (mScroller.isFinished() || (t == mScroller.getFinalY())) {
			if (!mScroller.isFinished()) {
				mScroller.forceFinished(true);
			}
			
			// Notify the scroll end not only for the scrolling touched by user's finger
			mOnScrollStoppedListener.onScrollStopped();
			mScrollStatus = ScrollStatus.SCROLL_STATUS_STOPPED;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// handle touch event from parent and dispatch it to children
		// besides, handle the touch event by ourselves
		handleTouchEvent(ev);
	    mGestureDetector.onTouchEvent(ev);
	    super.dispatchTouchEvent(ev);

	    return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consumes events so the base class never performs its own free scrolling; movement comes
		// only from the item-step logic.
		return true;
	}
	
	private void handleTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		
			case MotionEvent.ACTION_DOWN:
				mFingerDownPoint.set((int)ev.getX(0), (int)ev.getY(0));
				break;
			
			case MotionEvent.ACTION_MOVE:
				// Stop the current scrolling when more than one finger touches the screen.
				if (ev.getPointerCount() > 1) {
					mOnScrollStoppedListener.onScrollStopped();
				}
				break;
			
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
	            //reset the begin Y of the last handled swipe
	            mStaleBeginY = -1;
	            mFingerDownPoint.set(0, 0);
	            mOnScrollStoppedListener.onScrollStopped();
			default:
				break;
		}
	}
	
	public int getCurrentDistanceFromCenter(int index) {
		// +1 because of dummy item on head

		if (index+1 > getItemCount()) {
			return Integer.MAX_VALUE;
		} else {
			return Math.abs(mItemMiddlePositionY.get(index+1) 
					- computeVerticalScrollOffset() - SCREEN_MIDDLE_POSITION_Y);
		}
	}
	
	public View getNearestScreenMiddleItem() {
		if(getItemCount() == 0)
			return null;
		int nearest_index = getRealNearestScreenCenterItemIdxInfo().index;
		
		//skip the dummy items on head and tail
		if (nearest_index < 1 ) { 
			nearest_index += 1;
		} else if (nearest_index > getRealItemCount()-2) { 
			nearest_index -= 1;
		}
		 
		LOG.V(TAG, "getNearestScreenMiddleItem() - item index: "+nearest_index);
		return getRealItemAt(nearest_index);
	}

	/**
	 * Finds the item nearest to the screen middle, dummy items included
	 * @return Pair - nearest item index and distance of current center item to screen hor middle line
	 */
	final Pair getRealNearestScreenCenterItemIdxInfo () {
		// Uses the last requested target rather than the live scroll offset, so mid-animation
		// lookups resolve against where the view is heading; a second swipe therefore advances
		// from the pending target.
		int currScrollY = mUpdatedScrollY;
		int minDist = Integer.MAX_VALUE;
		int dist;
		int min_list_id = -1;
		
		for (int i = 0; i < mItemMiddlePositionY.size(); i++) {
			dist = Math.abs(mItemMiddlePositionY.get(i) - currScrollY - SCREEN_MIDDLE_POSITION_Y);
			if (dist < minDist) {
				minDist = dist;
				min_list_id = i;
			}
		}
		LOG.V(TAG, "getRealNearestScreenCenterItemIdxInfo() - "+
					"nearest index: "+min_list_id+" with distance: "+minDist+", scrollOffset: "+currScrollY);
		return new Pair(min_list_id, minDist);
	}
	
	//Scroll distance to nearest middle screen item
	//align the screen with the nearest screen center item
	private void alignNearestScreenCenterItem() {
		Pair pair = getRealNearestScreenCenterItemIdxInfo();
		
	    // Exact center on a real item means nothing to do; only notify listeners so this layout
	    // pass does not trigger another scroll.
	    if ((pair.index >= 1 && pair.index <= getRealItemCount() - 2 ) && (pair.distance == 0)) {
			LOG.V(TAG, "alignNearestScreenCenterItem() - SCROLL_STATUS_STOPPED");
			mScrollStatus = ScrollStatus.SCROLL_STATUS_STOPPED;
			if (mOnScrollStoppedListener != null) {
				mOnScrollStoppedListener.onScrollStopped();
			}
		} else if (pair.index < 0) {
			LOG.W(TAG, "alignNearestScreenCenterItem() - index < 0");
		} else if (pair.index < 1 ) {// dummy item on head
			// Nearest is the head dummy, so snap to the first real item; the target offset is that
			// item's middle minus half the screen, which puts its middle on screen center.
			int dis = (mItemMiddlePositionY.get(pair.index+1) - SCREEN_MIDDLE_POSITION_Y);
			LOG.V(TAG, "alignNearestScreenCenterItem() - scroll to index: "+(pair.index+1)+
						" with distance: "+dis);
			updateScrollYAndScrollTo(dis, true);
		} else if (pair.index > getRealItemCount()-2) {	 // dummy item on tail 
			int dis = (mItemMiddlePositionY.get(pair.index-1) - SCREEN_MIDDLE_POSITION_Y);
			LOG.V(TAG, "alignNearestScreenCenterItem() - scroll to index: "+(pair.index-1)+
					" with distance: "+dis);
	        updateScrollYAndScrollTo(dis, true);
		} else {
			LOG.V(TAG, "alignNearestScreenCenterItem() - scroll to index: "+(pair.index)+
					" with distance: "+(mItemMiddlePositionY.get(pair.index) - SCREEN_MIDDLE_POSITION_Y));
	        updateScrollYAndScrollTo(mItemMiddlePositionY.get(pair.index) - SCREEN_MIDDLE_POSITION_Y, true);
		} 
	}
	
	private int mItemSize;
	//scrolls to the next item in the given direction: 1 is down, 0 is up
	public void scrollToNextItem(final int direction) {
		
		post(new Runnable() {
			@Override
			public void run() {
				// Posted so it runs after any pending layout; with one item or none there is
				// nothing to step to, but listeners still hear a stop so callers waiting on it are
				// released.
				if(getItemCount() <= 1) { // less item count
					LOG.V(TAG, "scrollToNextItem() - less than or equal to 1 item");
					if (mOnScrollStoppedListener != null) {
						mOnScrollStoppedListener.onScrollStopped();
					}
					return;
				}
			
		        Pair pair = getRealNearestScreenCenterItemIdxInfo();
		    	LOG.V(TAG, "scrollToNextItem() - min item index:" + pair.index);
		        
				//calculate the scroll length
		        int to_next_item_indx = 0;
		        int toNextItemScrollDistance = 0;
		        
		        if (direction == 1) { // down
		        	to_next_item_indx = pair.index + 1;
		        	
			    	// Stepping onto the tail dummy is refused by stepping back, so the last real
			    	// item is reused and no sound is played.
			    	if (to_next_item_indx > getRealItemCount() - 2) {
			    		to_next_item_indx -= 1;
			    	} else {
						playCarouselSound();
			    	}
			    	
			    	LOG.V(TAG, "scrollToNextItem() - next item index:" + to_next_item_indx);
			    	toNextItemScrollDistance = mItemMiddlePositionY.get(to_next_item_indx) - SCREEN_MIDDLE_POSITION_Y;
			        updateScrollYAndScrollTo(toNextItemScrollDistance, true);
			    	
		        } else { // up
		        	to_next_item_indx = pair.index - 1;
		        	LOG.V(TAG, "scrollToNextItem() - next item index:" + to_next_item_indx);
		        	// Index 0 is the head dummy; at the first item the scroll is cancelled and the
		        	// status reset so the next swipe is accepted.
		        	if (to_next_item_indx > 0) { // never scroll to the dummy item on head
						playCarouselSound();
			        	toNextItemScrollDistance = mItemMiddlePositionY.get(to_next_item_indx) - SCREEN_MIDDLE_POSITION_Y;
				        updateScrollYAndScrollTo(toNextItemScrollDistance, true);
		        	} else {
		        		mScrollStatus = ScrollStatus.SCROLL_STATUS_STOPPED;
		        	}
		        }
			}
		});
	}

	public void scrollItemToCenter(View target, boolean animate) {
		if (mOnScrollRestartListener != null) {
		           mOnScrollRestartListener.onScrollRestart();
		       }
	    int index = -1;
		for (int i = 0; i < getItemCount(); i++) {
			
            // Matching is by view id, so items must have distinct ids; the first match wins, and
            // an unmatched target leaves index -1 and no scroll.
            if(getItemAt(i).getId() == target.getId()) {
				LOG.V(TAG, "scrollItemToCenter() - target is " + target.getId());
				index = i + 1; // 0 is the dummy item on top
				playCarouselSound();
    			break;
    		}
		}
		if (index >= 0) {
			int dis = (mItemMiddlePositionY.get(index) - SCREEN_MIDDLE_POSITION_Y);
			updateScrollYAndScrollTo(dis, animate);
		}
	}
	
    float mStaleBeginY = -1.0f;

	private GestureDetector.SimpleOnGestureListener mOnGestureListener = 
		new GestureDetector.SimpleOnGestureListener() {
			
		@Override
		public void onShowPress(MotionEvent e) {
			LOG.V(TAG, "onShowPress()");
			mOnScrollStoppedListener.onScrollStopped();
			mScrollStatus = ScrollStatus.SCROLL_STATUS_STOPPED;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			LOG.V(TAG, "onLongPress()");
			mOnScrollStoppedListener.onScrollStopped();
			mScrollStatus = ScrollStatus.SCROLL_STATUS_STOPPED;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// a swipe longer than the threshold scrolls to the next item,
			// each swipe (by its begin Y) is handled only once

			float dist = 0;
			// While a step is in progress further swipes are ignored. The status is cleared back
			// to stopped by the posted scroll runnable or by scroll end.
			if (mScrollStatus != ScrollStatus.SCROLL_STATUS_SCROLLING) { 
				//not allow swipe to next item when this view is scrolling
				float begin_y = e1.getY(0);

				// A gesture keeps the same down Y for all its onScroll calls, so storing it
				// ensures one swipe moves at most one item. It is reset to -1 on up or cancel.
				if (begin_y != mStaleBeginY) {
				      mOnScrollRestartListener.onScrollRestart();
					dist = begin_y - e2.getY(0);
					// Positive dist means the finger moved up, which scrolls toward the next item
					// below. The threshold is a fifth of the screen height, e.g. 384 px for 1920.
					if (dist > (SCROLL_TO_NEXT_MODE_THRESHOLD)) {
							LOG.V(TAG, "onScroll() - start=" + begin_y 
		    					+ ", end=" + e2.getY(0) + ", dist=" + (begin_y - e2.getY(0)) + " -> DIRECTION_DOWN");	    				
					mStaleBeginY = begin_y;
		    			mScrollStatus = ScrollStatus.SCROLL_STATUS_SCROLLING;
						scrollToNextItem(1);

					} else if (dist < (-SCROLL_TO_NEXT_MODE_THRESHOLD) ) {
						LOG.V(TAG, "onScroll() - start=" + begin_y 
			    					+ ", end=" + e2.getY(0) + ", dist=" + (begin_y - e2.getY(0)) + " -> DIRECTION_UP");	    				
						mStaleBeginY = begin_y;
		    			mScrollStatus = ScrollStatus.SCROLL_STATUS_SCROLLING;
						scrollToNextItem(0);
					
					} else {
						LOG.V(TAG, "onScroll() - start=" + begin_y 
		    					+ ", end=" + e2.getY(0) + ", dist=" + (begin_y - e2.getY(0)) + " -> DIRECTION_NONE");	    								
					}
				}
			}
			return false;
		}
	};
	
	/**
	 * Update scroll Y offset and call scrollTo to really
	 * animate the scrolling task
	 * @param distance - the target scroll Y
	 * @param smooth - whether to scroll smoothly when no scrolling is running
	 */
	final void updateScrollYAndScrollTo(final int distance, final boolean smooth) {
		//ensure the UI thread to execute the scrollTo()
		mUpdatedScrollY = distance;
		post(new Runnable() {
			@Override
			public void run() {
				// Smooth scrolling only starts when no animation is running; otherwise it jumps
				// directly, so a pending fling does not fight the new target.
				if (smooth && mScroller.isFinished()) {
			        smoothScrollTo(0, distance);
			    } else {
			        scrollTo(0, distance);
			    } 

				// Status is marked stopped as soon as the scroll is issued, not when it finishes;
				// the actual end is reported from onScrollChanged.
				mScrollStatus = ScrollStatus.SCROLL_STATUS_STOPPED;
				
				if (mOnScrollStoppedListener != null) {
					if (mScroller.isFinished()) {
						mOnScrollStoppedListener.onScrollStopped();
					}
				}
				
				postInvalidate();
			}
		});
	}
	
	
	enum ScrollStatus {
		SCROLL_STATUS_STOPPED,
		SCROLL_STATUS_SCROLLING
	}
	
	private static final String TAG = "ElasticScrollView";

	final void playCarouselSound(){		
		if(getVisibility() == View.VISIBLE){

			// The sound is loaded once on first use and the handle is reused afterwards; nothing
			// plays while the view is hidden.
			if(mPlayCarouselSoundHandle == null)
				mPlayCarouselSoundHandle = mAudioManager.loadSoundToMemory(R.raw.widget_menu_btn);

			mAudioManager.playInMemorySound(mPlayCarouselSoundHandle, 0, false);
		}
	}
	private Handle mPlayCarouselSoundHandle = null;
}
