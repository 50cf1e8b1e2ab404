/*
 * Shows the thumbnail of the last captured media on a camera button, opens the album when it is
 * tapped, and pulses the button when a new thumbnail arrives. Camera events and property changes
 * send message 10001 to the ThumbnailController. The controller answers with 10001 carrying a
 * MediaInfo and a Bitmap, and handleMessage passes these to onThumbnailImageCreated, which stores
 * them and invalidates the button so ThumbnailDrawable redraws. Messages 10002, 10003 and 10005
 * update m_IsEnabled and m_IsEnableAfterLaunch, and the two together decide
 * PROPERTY_IS_BUTTON_ENABLED. Every request to show the button goes through the guards in
 * showThumbnailButton.
 */
package com.htc.camera.component;

import android.animation.Animator;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.htc.camera.CloseableHandle;
import com.htc.camera.HTCCamera;
import com.htc.camera.HandleList;
import com.htc.camera.ImageMediaItem;
import com.htc.camera.LOG;
import com.htc.camera.MediaItem;
import com.htc.camera.R;
import com.htc.camera.TakingPictureState;
import com.htc.camera.ToastComponent;
import com.htc.camera.UIState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.trigger.Trigger;
import com.htc.camera.actionscreen.ActionScreen;
import com.htc.camera.actionscreen.CommonActionScreen;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.IStorageManager;
import com.htc.camera.io.StorageUtils;
import com.htc.camera.media.ImageMediaInfo;
import com.htc.camera.media.MediaInfo;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.shoppingcamera.IShoppingCameraController;
import com.htc.camera.ui.ISwitchCameraCarouselUI;
import com.htc.camera.ui.IThumbnailImageButton;
import com.htc.camera.ui.ThumbnailImageEventArgs;
import com.htc.camera.zoe.IZoeController;
import com.htc.lib1.cc.widget.HtcIconButton;

/**
 * UI component that publishes PROPERTY_IS_BUTTON_ENABLED and PROPERTY_LAST_MEDIA_INFO and raises
 * EVENT_BUTTON_CLICKED through IThumbnailImageButton. Its fields are read and written from the
 * listeners, triggers and handleMessage below.
 */
public class ThumbnailUI extends BaseUIComponent implements IThumbnailImageButton {

    /**
     * Stack of appearance overrides. ThumbnailDrawable uses only the last handle's background and
     * image rect, and closing a handle removes it through restoreAppearance.
     */
    private final HandleList<AppearanceHandle> m_AppearanceHandles;
    /**
     * Set by a click that arrives while m_IsEnabled is false. Message 10002 clears it and replays
     * the click with startAlbum().
     */
    boolean m_HasPendingClickEvent;
    /**
     * False from message 10003, sent while a picture is being taken, until 10002 arrives.
     * clearThumbnailImage also sets it back to true.
     */
    private boolean m_IsEnabled;
    /**
     * Stays false until message 10005 arrives after launching ends. Until then, clicks on an
     * enabled button only log.
     */
    boolean m_IsEnableAfterLaunch;
    /**
     * Stops the first thumbnail after construction from pulsing. Any handled result clears it,
     * including one that arrives while the activity is paused.
     */
    boolean m_IsFirstThumbnail;
    /**
     * Read once in initializeOverride. When it and m_IsKeyguardSecure are both true, message 10011
     * to the controller carries true; otherwise it carries false.
     */
    boolean m_IsKeyguardLocked;
    boolean m_IsKeyguardSecure;
    /**
     * Comes from the Boolean in message 10003. A click on a disabled button shows the saving toast
     * only when this is true.
     */
    private boolean m_IsPhotoMode;
    private IShoppingCameraController m_ShoppingCameraController;
    ISwitchCameraCarouselUI m_SwitchCameraCarouselUI;
    /**
     * Bitmap owned by this component. clearThumbnailImage recycles it before a new one is stored,
     * and a paused activity recycles an incoming one at once.
     */
    private Bitmap m_ThumbnailImage;
    View m_ThumbnailButton;
    private ThumbnailDrawable m_ThumbnailDrawable;
    ThumbnailController m_ThumbnailController;
    private IZoeController m_ZoeController;
    /**
     * Non-null while either phase of the scale pulse is running, which stops a second pulse from
     * starting. Hiding the button cancels it.
     */
    ViewPropertyAnimator m_CurrentThumbAnimator;
    /**
     * Scale the pulse shrinks to, read from a resource fraction. The button is first set to
     * m_AnimationUpRatio, then animated to this value, then animated back to 1.0.
     */
    private float m_AnimationDownRatio;
    private float m_AnimationUpRatio;
    /**
     * Instance built in onThumbnailImageCreated and filled with copyFrom. Only clones of it are
     * handed out in events and properties.
     */
    private MediaInfo m_MediaInfo;
    private ToastComponent m_ToastManager;
    /**
     * Assumed true in the constructor, then replaced by the activity's permission check or by a
     * change in the permission property. Thumbnail requests are sent only while it is true.
     */
    boolean mHasPermission;
    private final android.animation.Animator.AnimatorListener m_FirstThumbAnimatorListener;
    /**
     * Makes sure the album trigger on the action screen's Closed state is added only once, however
     * many clicks happen.
     */
    private boolean m_IsAlbumTriggerAdded;
    /**
     * Lets the album trigger fire once per click. It is set in the click's runnable and cleared
     * when the trigger fires.
     */
    private boolean m_IsAlbumPendingOnClose;
    final android.animation.Animator.AnimatorListener m_SecondThumbAnimatorListener;
    
	    
    /**
     * Background Drawable of the button. It stretches the current background over the whole
     * bounds, then draws the thumbnail bitmap scaled into a fixed image rect, or a default icon
     * when there is no usable bitmap.
     */
    private final class ThumbnailDrawable extends Drawable {

        private Drawable m_DefaultBackground;
        private final Rect m_ThumbnailBounds;
        
        public ThumbnailDrawable(Resources resources) {
          
        	super();
       
            // The image rect comes from dimensions given as offset plus size. For example, left 10
            // and width 60 give right 70.
            m_ThumbnailBounds = new Rect();
            m_DefaultBackground = resources.getDrawable(R.drawable.thumbnail_button_bg_normal);
            m_ThumbnailBounds.left = resources.getDimensionPixelOffset(R.dimen.thumbnail_image_left);
            m_ThumbnailBounds.top = resources.getDimensionPixelOffset(R.dimen.thumbnail_image_top);
            m_ThumbnailBounds.right = m_ThumbnailBounds.left + resources.getDimensionPixelOffset(R.dimen.thumbnail_image_width);
            m_ThumbnailBounds.bottom = m_ThumbnailBounds.top + resources.getDimensionPixelOffset(R.dimen.thumbnail_image_height);
            m_DefaultIconDrawable = resources.getDrawable(R.drawable.control_camera_icon_album_countreel_background);
            // The default icon's bounds are fixed here to the same image rect, so the icon never
            // fills the whole button.
            m_DefaultIconDrawable.setBounds(m_ThumbnailBounds);
        }

        private Drawable m_DefaultIconDrawable;

        public void draw(Canvas canvas) {
            
        	LOG.W(TAG, "ThumbnailDrawable.draw() - start");
            Rect originalBounds = getBounds();
        
            Drawable d;
            
            // With no appearance handle the default background is used; otherwise the newest
            // handle's background replaces it, and a null background draws nothing.
            if (m_AppearanceHandles.isEmpty()) {
            
            	d = m_DefaultBackground;
            	
            } else {
            
            	d = m_AppearanceHandles.getLast().background;
            	
            }
            
            if (d != null) {
            
            	d.setBounds(originalBounds);
                d.draw(canvas);
                
            }
            
            Rect dstRect;
            
            // The image rect follows the same rule: the newest appearance handle's rect replaces
            // the default one.
            if (m_AppearanceHandles.isEmpty()) {
            
            	dstRect = m_ThumbnailBounds;
            	
            } else {
            
            	dstRect = m_AppearanceHandles.getLast().thumbnailImageBounds;
            	
            }
            
            if (m_ThumbnailImage != null) {
            
            	// Drawing a recycled bitmap throws on Android, so the default icon is drawn
            	// instead.
            	if (m_ThumbnailImage.isRecycled()) {
                
            		LOG.W(TAG, "ThumbnailDrawable.draw() - Recycled");
            		
            		m_DefaultIconDrawable.draw(canvas);
                    
                } else {
                
                	LOG.V(TAG, "ThumbnailDrawable.draw() - Draw thumbnail image");
                    
                	// The whole bitmap is scaled into dstRect with no regard to aspect ratio. For
                	// example, a 320×240 image drawn into a 60×60 rect is squeezed horizontally.
                	Rect srcRect = new Rect(0, 0, m_ThumbnailImage.getWidth(), m_ThumbnailImage.getHeight());
                    
                    // The filter flag smooths the bitmap when it is scaled down.
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                    
                    canvas.drawBitmap(m_ThumbnailImage, srcRect, dstRect, paint);

                }

            } else {
            
            	LOG.V(TAG, "ThumbnailDrawable.draw() - No thumbnail image to draw");
                
                m_DefaultIconDrawable.draw(canvas);
            
            }
            
            LOG.W(TAG, "ThumbnailDrawable.draw() - end");
        
        }
        
        /**
         * Translucency is reported as unknown, and alpha and colour filters are ignored.
         */
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }

        public void setAlpha(int alpha) {

        }

        public void setColorFilter(ColorFilter cf) {

        }

        /**
         * The button's intrinsic size always follows the default background, even while an
         * appearance handle replaces what is drawn.
         */
        public int getIntrinsicWidth() {
            return m_DefaultBackground.getIntrinsicWidth();
        }

        public int getIntrinsicHeight() {
          
        	return m_DefaultBackground.getIntrinsicHeight();
        
        }

    }

    /**
     * Closable token for one appearance override. Closing it calls restoreAppearance, which
     * removes it from m_AppearanceHandles.
     */
    private final class AppearanceHandle extends CloseableHandle {

        public Drawable background;
        
        protected void onClose(int flags) {
            restoreAppearance(this);
        }

        protected AppearanceHandle() {
            
        	super(null);
        
        }

        public Rect thumbnailImageBounds;

    }

    /**
     * A queued 10004 hide is removed first, so it cannot undo this call later. A request to show
     * gives up while the activity is paused; while the settings menu or effect panel is not
     * Closed; while the capture UI is closed and the action screen is neither Opening nor Opened;
     * during single-shot mode while a picture is Starting or TakingPicture; or while the shopping
     * camera is active.
     */
    final void showThumbnailButton(boolean visible, boolean animate) {
        
    	removeMessages(10004);
        
    	if (visible) {
            
        	HTCCamera camera = getCameraActivity();
            
        	if (camera.isActivityPaused.getValue().booleanValue() || !camera.settingsMenuState.isValueEquals(com.htc.camera.UIState.Closed) || !camera.effectPanelState.isValueEquals(com.htc.camera.UIState.Closed) || (!camera.isCaptureUIOpen.getValue().booleanValue() && !camera.actionScreenState.equals(com.htc.camera.UIState.Opening) && !camera.actionScreenState.equals(com.htc.camera.UIState.Opened)) || (m_ZoeController != null && m_ZoeController.isSingleShotMode.isTrue() && (camera.takingPictureState.equals(com.htc.camera.TakingPictureState.Starting) || camera.takingPictureState.equals(com.htc.camera.TakingPictureState.TakingPicture))) || (m_ShoppingCameraController != null && m_ShoppingCameraController.isShoppingCameraActive.getValue().booleanValue()))
            
        	{
        		return;
        	}
        	
        } else if (m_CurrentThumbAnimator != null) {
            
        	m_CurrentThumbAnimator.cancel();
            
        	m_CurrentThumbAnimator = null;
            
        	m_ThumbnailButton.setScaleX(1.0F);
            
        	m_ThumbnailButton.setScaleY(1.0F);
        
        }
        
        showUI(m_ThumbnailButton, visible, animate);
    }

    // Re-runs the preview-started trigger's show, subject to the checks in showThumbnailButton().
    final void updateThumbnailVisibility() {
        if (getCameraActivity().isPreviewStarted.getValue().booleanValue())
            showThumbnailButton(true, false);
    }

    /**
     * Refuses to open the album while the activity is idle or paused.
     */
    final boolean startAlbum() {
    	return startAlbum(false);
    }

    /**
     * Returns false only when the activity is idle or paused and allowDuringIdleState is false.
     * Otherwise a MediaItem first tries a launch with the quick_view extras, and an ImageMediaItem
     * tries one with is_panorama_plus. Either returns true when its launch succeeds; if not, it
     * falls through to the plain activity.startAlbum. A null m_MediaInfo matches neither check and
     * goes straight to the plain call.
     */
    final boolean startAlbum(boolean allowDuringIdleState) {

        boolean result = true;
        
        HTCCamera activity = getCameraActivity();
        
        if (activity.isIdleOrPaused() && !allowDuringIdleState)
        
        	result = false;
        
        else
        {
            
        	if (m_MediaInfo instanceof MediaItem)
            {
                LOG.V(TAG, "Start album by due to Zoe file");
                Intent intent = new Intent();
                intent.putExtra("quick_view_type", "zoe");
                intent.putExtra("quick_view_orientation", m_MediaInfo.orientation);
                if (getCameraActivity().startAlbum(intent, m_MediaInfo))
                	return result;
            }
            
        	if (m_MediaInfo instanceof ImageMediaItem)
            {
                LOG.V(TAG, "Start album with Panorama+ file");
                Intent intent = new Intent();
                intent.putExtra("is_panorama_plus", true);
                if (getCameraActivity().startAlbum(intent, m_MediaInfo))
                	return result;
            }
            result = activity.startAlbum(m_MediaInfo);
        }
        return result;
    }

    /**
     * Starts the pulse only when the button exists and is visible, the activity is not paused, and
     * no pulse is running.
     */
    private void startThumbnailUpdateAnimation(boolean isRecording) {
        
    	if (m_ThumbnailButton != null && m_ThumbnailButton.getVisibility() == View.VISIBLE && !getCameraActivity().isActivityPaused.getValue().booleanValue() && m_CurrentThumbAnimator == null)
        {
    		m_ThumbnailButton.setScaleX(m_AnimationUpRatio);
    		m_ThumbnailButton.setScaleY(m_AnimationUpRatio);
    		
            ViewPropertyAnimator animator = m_ThumbnailButton.animate();
    		animator.scaleX(m_AnimationDownRatio);
    		animator.scaleY(m_AnimationDownRatio);
    		// Each phase lasts 150 ms, so the whole pulse takes about 300 ms because
    		// m_FirstThumbAnimatorListener chains the phase back to 1.0.
    		animator.setDuration(150L);
    		animator.setListener(m_FirstThumbAnimatorListener);
    		animator.start();
                    
           m_CurrentThumbAnimator = animator;
            
        }

    }

    /**
     * Drops the current thumbnail. invalidate only schedules a redraw, so the draw that follows
     * sees the nulled fields and shows the default icon. It also sets m_IsEnabled to true but
     * leaves the published property unchanged.
     */
    final void clearThumbnailImage() {
        
    	LOG.V(TAG, "clearThumbnailImage()");
        
    	if (m_ThumbnailButton instanceof HtcIconButton) {            
        	
    		LOG.V(TAG, "clearThumbnailImage() - Invalidate thumbnail button");
            
    		m_ThumbnailButton.invalidate();
        }
        
    	if (m_ThumbnailImage != null) {
            m_ThumbnailImage.recycle();
        }
        m_ThumbnailImage = null;
        m_MediaInfo = null;
        m_IsEnabled = true;
    }

    /**
     * Without media permission it only tells any linked controller false. With permission, a
     * missing controller is fetched by name from the camera thread, linked, told true and sent the
     * keyguard state. After that, thumbnail request 10001 is sent.
     */
    final void createThumbnailImage() {
        
    	mHasPermission = getCameraActivity().isMediaProviderPermisionGranted();
        if (!mHasPermission) {
            
        	LOG.V(TAG, "createThumbnailImage() : no permission");
            
        	if (m_ThumbnailController != null) {
            	m_ThumbnailController.triggerPermission(false);
            }
        
        } else {
            
        	if (m_ThumbnailController == null) {
        		// Wait until the thumbnail controller has been registered on the camera thread
                int retryCount = 50;
                for (; retryCount > 0; retryCount--) {
                    
                	m_ThumbnailController = (ThumbnailController)getCameraThread().getComponent("Thumbnail Controller");
                    if (m_ThumbnailController != null) {
                    
                    	m_ThumbnailController.link(this);
                        m_ThumbnailController.triggerPermission(true);
                        if (m_ThumbnailController != null) {
                        	
                        	if (m_IsKeyguardLocked && m_IsKeyguardSecure) {
                            
                        		// Same keyguard message as in initializeOverride. It carries true
                        		// only when the keyguard is both locked and secure.
                        		sendMessage(m_ThumbnailController, 10011, 0, 0, Boolean.valueOf(true), true);
                            }
                        	else {
                        		sendMessage(m_ThumbnailController, 10011, 0, 0, Boolean.valueOf(false), true);
                        	}
                        }
                        break;
                    }
                    
                    try {
                        Thread.sleep(30L);
                    	}
                    catch (InterruptedException interruptedexception) {
                    
                    	LOG.E(TAG, "createThumbnailImage() - Sleep has been interrupted");
                    }
                }
             }
             
        	if (m_ThumbnailController != null) {
        		
        		m_ThumbnailController.triggerPermission(true);
        		
                // The controller replies with its own 10001, handled in handleMessage with a
                // [MediaInfo, Bitmap] payload.
                sendMessage(m_ThumbnailController, 10001);
            } 
        	else {
        		
        		LOG.W(TAG, "No thumbnail controller to create thumbnail image");
        	}
        }
        
    }

    /**
     * Recycles the bitmap and forgets the controller. The next createThumbnailImage with
     * permission looks the controller up again.
     */
    @Override
    protected void deinitializeOverride() {
        clearThumbnailImage();
        m_ThumbnailController = null;
        super.deinitializeOverride();
    }

    /**
     * The button is reported enabled only if the caller enables it and no capture has disabled it
     * through m_IsEnabled.
     */
    @Override
    public void setEnableInActivePreview(boolean enable) {
        setReadOnlyProperty(PROPERTY_IS_BUTTON_ENABLED, enable && m_IsEnabled);
    }

    @Override
    protected void handleMessage(Message msg) {
        
    	switch (msg.what) {

        case 10001:
        	// Payload from the controller: element 0 is the MediaInfo and element 1 is the Bitmap,
        	// which may be null.
        	Object obj[] = (Object[])msg.obj;
            // If another 10001 is still queued, this result is already stale. Its bitmap is
            // recycled and only the newest one is shown; for example, after two quick captures
            // only the second thumbnail is drawn.
            if (hasMessages(10001)) {
                Bitmap tempBitmap = (Bitmap)obj[1];
                if (tempBitmap != null) {
                	tempBitmap.recycle();
                }
                break;
            }
            
        	onThumbnailImageCreated((MediaInfo)obj[0], (Bitmap)obj[1]);
        	// Setting thumbnailUpToDate to true enters the trigger added in
        	// onMonitoredComponentAdded, which hides the button and publishes the media info.
        	if (m_ThumbnailController != null)
        		m_ThumbnailController.thumbnailUpToDate.setValue(true);
       
        	break;

        case 10002:
            // Clears the capture block but publishes m_IsEnableAfterLaunch, so the button stays
            // disabled until launching has ended. A click stored while it was disabled is replayed
            // here, and startAlbum() still refuses while the activity is idle or paused.
            m_IsEnabled = true;
            setReadOnlyProperty(PROPERTY_IS_BUTTON_ENABLED, 
            	m_IsEnableAfterLaunch);
           
            if (m_HasPendingClickEvent) {
                
            	m_HasPendingClickEvent = false;
                startAlbum();
            
            }
            break;
            
        case 10003:
            m_IsEnabled = false;
            // The message's Boolean decides whether later clicks on the disabled button show the
            // saving toast.
            m_IsPhotoMode = (Boolean)msg.obj;
            setReadOnlyProperty(PROPERTY_IS_BUTTON_ENABLED, false);
            break;
            
        case 10004:
            // Animated hide. Any showThumbnailButton call removes a pending 10004.
            showThumbnailButton(false, true);
            break;

        case 10005:
            
        	// The mirror of 10002: once launching is over, the published state follows
        	// m_IsEnabled.
        	m_IsEnableAfterLaunch = true;
            setReadOnlyProperty(PROPERTY_IS_BUTTON_ENABLED,
            	m_IsEnabled);
        
        	break;
        
        default:
            super.handleMessage(msg);
        
        	break;
        
        }
    }

    /**
     * Wires the component in order: look up the controllers and button, install the drawable, add
     * the listeners, read the keyguard state, create the thumbnail if permission is already
     * granted, and add the property callbacks last.
     */
    @Override
    protected void initializeOverride() {
    	
        HTCCamera cameraActivity;
        super.initializeOverride();
        m_ZoeController = getUIComponent(IZoeController.class);
        m_ShoppingCameraController = getComponent(IShoppingCameraController.class);
        m_ThumbnailButton = getCameraActivity().findViewById(R.id.thumbnail_button_panel);
        m_ThumbnailDrawable = new ThumbnailDrawable(getCameraActivity().getResources());

        // onThumbnailImageCreated checks that this drawable is still the background and logs an
        // error when it is not.
        m_ThumbnailButton.setBackground(m_ThumbnailDrawable);
        LOG.W(TAG, "initializeOverride() - Background of thumbnail button is prepared");
        m_ThumbnailButton.setOnClickListener(new android.view.View.OnClickListener() {
            
        	public void onClick(View view) {
                onThumbnailButtonClicked();
            }

        });
        m_ThumbnailButton.setOnTouchListener(new android.view.View.OnTouchListener() {
            
        	public boolean onTouch(View v, MotionEvent x) {
                // Every touch re-checks visibility. Returning false leaves the event to the normal
                // click handling, so onThumbnailButtonClicked still runs.
                updateThumbnailVisibility();
                return false;
            }

       });
        // getFraction with base 1 turns the resource into a plain ratio; for example, 90% becomes
        // 0.9.
        m_AnimationDownRatio = getResources().getFraction(R.dimen.anim_first_ratio, 1, 1);
        m_AnimationUpRatio = getResources().getFraction(R.dimen.anim_second_ratio, 1, 1);
        registerListeners();
        cameraActivity = getCameraActivity();
        // A new intent drops the old thumbnail and requests a fresh one.
        cameraActivity.addEventHandler(HTCCamera.EVENT_NEW_INTENT, (sender, key, args) -> {
        		
                clearThumbnailImage();
                createThumbnailImage();
        });
        
        if (m_ZoeController != null) {
            
        	m_ZoeController.isSingleShotMode.addChangedCallback(new PropertyChangedListener<Object>() {
                
            	public void onPropertyChanged(Property<Object> sender, PropertyChangedEventArgs<Object> e) {
                    if (((Boolean)e.newValue).booleanValue()) {
                        updateThumbnailVisibility();
                    }
                }

           });
        
        }
        
        if (m_ShoppingCameraController != null)
        {
        	m_ShoppingCameraController.isShoppingCameraActive.addChangedCallback(new PropertyChangedListener<Object>() {
            
        		public void onPropertyChanged(Property<Object> sender, PropertyChangedEventArgs<Object> e) {
                    
        			if (((Boolean)e.newValue).booleanValue()) {
                       // While the shopping camera is active the button is hidden at once, and
                       // showThumbnailButton refuses to show it.
                       showThumbnailButton(false, false);
                    }
                }
            });
        }
        // The keyguard state is read here and sent to the controller as 10011.
        // createThumbnailImage sends the same message when it links a controller later.
        m_IsKeyguardLocked = ((KeyguardManager)getCameraActivity().getSystemService("keyguard")).isKeyguardLocked();
        m_IsKeyguardSecure = ((KeyguardManager)getCameraActivity().getSystemService("keyguard")).isKeyguardSecure();
        LOG.V(TAG, new Object[] { "initializeOverride() - isKeyguardLocked:", Boolean.valueOf(m_IsKeyguardLocked), " isKeyguardSecure:", Boolean.valueOf(m_IsKeyguardSecure) });
        if (m_ThumbnailController != null) {
        	if (m_IsKeyguardLocked && m_IsKeyguardSecure) {
        		sendMessage(m_ThumbnailController, 10011, 0, 0, Boolean.valueOf(true), true);
            }
        	else {            	
        		sendMessage(m_ThumbnailController, 10011, 0, 0, Boolean.valueOf(false), true);
            }
        }
        mHasPermission = cameraActivity.isMediaProviderPermisionGranted();
        // A permission granted before this component existed raises no change: link now.
        if (mHasPermission)
        	createThumbnailImage();
       
        setupPropertyChangedCallbacks();
    }

    @Override
    protected void onEnteringFakeUIRotation(UIRotation toRotation, UIRotation duringRotation)
    {
        // When the fake rotation gives no target, the button is left as it is.
        if (toRotation != null)
        	rotateView(m_ThumbnailButton, toRotation, 0);
    }

    @Override
    protected void onExitingFakeUIRotation(UIRotation fromRotation, UIRotation duringRotation)
    {    	
        rotateView(m_ThumbnailButton, fromRotation, duringRotation);
    }

    /**
     * Attaches one listener to the first CommonActionScreen seen. Monitoring stops right after, so
     * no second screen gets a listener.
     */
    @Override
    protected void onMonitoredComponentAdded(Component component)
    {
        super.onMonitoredComponentAdded(component);
        if ((component instanceof CommonActionScreen)) {
        	((CommonActionScreen)component).isUIHidden.addChangedCallback(new PropertyChangedListener<Object>() {
                
            	// The listener's own flag makes sure the thumbnailUpToDate trigger is added only
            	// once, on the first isUIHidden change after the controller is known.
            	private boolean m_IsTriggerAdded;

            	public void onPropertyChanged(Property<Object> sender, PropertyChangedEventArgs<Object> e) {
                	if (!m_IsTriggerAdded && m_ThumbnailController != null) {
                	m_IsTriggerAdded = true;
                	((BaseUIComponent) (ThumbnailUI.this)).legacyTriggers.add(new Trigger(m_ThumbnailController.thumbnailUpToDate, Boolean.valueOf(true)) {
                        
                    	protected void onEnter() {
                           
                    		showThumbnailButton(false, true);
                            // Publishes a clone, or null, so outside code cannot change
                            // m_MediaInfo.
                            setReadOnlyProperty(IThumbnailImageButton.PROPERTY_LAST_MEDIA_INFO, ((m_MediaInfo != null) ? m_MediaInfo.clone() : null));
                        
                    	}
                    
                    });
                	}
                    // Runs on every isUIHidden change, whether or not the trigger was added.
                    updateThumbnailVisibility();
                }
            });

        	stopMonitoringComponent(CommonActionScreen.class);
        
        }
    }

    /**
     * Ignores taps while the activity is paused, the action screen is Closing, a picture is
     * Starting, TakingPicture or Processing, or recording is Starting, Started or Stopping. It
     * then raises EVENT_BUTTON_CLICKED with a clone of the media info, and any handler that marks
     * the event handled stops the album from opening.
     */
    final void onThumbnailButtonClicked() {
    	
        HTCCamera cameraActivity = getCameraActivity();
        
        if (cameraActivity.isActivityPaused.getValue().booleanValue() || cameraActivity.actionScreenState.getValue() == UIState.Closing)
        
        	return;
       
        switch (cameraActivity.takingPictureState.getValue())
        {
        case Starting:
        case TakingPicture:
        case Processing:
            return;
        default:
            break;
        }

        switch (cameraActivity.recordingState.getValue())
        {
        case Started:
        case Starting:
        case Stopping:
            return;
        default:
            break;
        }

        ThumbnailImageEventArgs eventArgs = new ThumbnailImageEventArgs(m_MediaInfo != null ? m_MediaInfo.clone() : null);
        raiseEvent(IThumbnailImageButton.EVENT_BUTTON_CLICKED, eventArgs);
        if (eventArgs.isHandled())
        {
            LOG.W(TAG, "onThumbnailButtonClicked() - Click event has been handled");
            return;
        }
        // When the action screen is closed, an enabled button opens the album only after launching
        // has ended. A disabled one stores the click for message 10002.
        if (!cameraActivity.isActionScreenOpen())
        {
            if (m_IsEnabled)
            {
                if (m_IsEnableAfterLaunch)
                {
                    startAlbum();
                }
                else
                {
                    LOG.W(TAG, "m_IsEnableAfterLaunch false");
                }
            }
            else
            {
                m_HasPendingClickEvent = true;
                LOG.W(TAG, "m_IsEnabled false");
                if (m_IsPhotoMode)
                {
                    if (m_ToastManager == null)
                    {
                        // The toast component is looked up on first use and cached. If it is
                        // missing, no toast is shown.
                        m_ToastManager = getUIComponent(ToastComponent.class);
                    }
                    if (m_ToastManager != null)
                    {
                        m_ToastManager.showToast(R.string.saving_image_and_wait);
                    }
                }
            }
        }
        else
        {
            // When the action screen is open, the album is opened through the screen's
            // performAction. If the screen is not a CommonActionScreen, nothing happens.
            final ActionScreen actionScreen = getUIComponent(ActionScreen.class);
            if (actionScreen instanceof CommonActionScreen)
                ((CommonActionScreen)actionScreen).performAction(new Runnable() {

                    public void run() {
                        
                    	// If the screen has not reached Closed yet, the album waits for a trigger
                    	// on its Closed state.
                    	if (!getCameraActivity().actionScreenState.equals(UIState.Closed))
                        {
                    		m_IsAlbumPendingOnClose = true;
                    		if (!m_IsAlbumTriggerAdded) {
                    		m_IsAlbumTriggerAdded = true;
                    		legacyTriggers.add(new Trigger(actionScreen.state, UIState.Closed) {
                               
                           		protected void onEnter() {
                                   
                           			if (!m_IsAlbumPendingOnClose)
                           				return;
                           			m_IsAlbumPendingOnClose = false;
                           			// Passes true so the idle-or-paused check does not block the
                           			// deferred launch.
                           			startAlbum(true);
                                }
                            });
                    		}
                        } else
                        {
                            startAlbum(true);
                        }
                    }
            });
        }
    }

    /**
     * Stores a thumbnail result from the controller. While the activity is paused the bitmap is
     * recycled and dropped. Otherwise the old thumbnail is cleared, the new bitmap and media info
     * are stored, the button is redrawn, it may pulse, and a clone is published.
     */
    private void onThumbnailImageCreated(MediaInfo mediaInfo, Bitmap thumbnailImage) {
        
    	boolean isRecording = true;
    	
    	String path;
    	
    	// The old path must be read now, because clearThumbnailImage below sets m_MediaInfo to
    	// null.
    	if (m_MediaInfo != null) {
    		path = m_MediaInfo.getFullPath();
    	}
    	else {
    		path = null;
    	}
    	
    	
        if (mediaInfo != null)
            LOG.V(TAG, new Object[] {"onThumbnailImageCreated('", mediaInfo.getFullPath(), "', ", thumbnailImage, ")" });
        
        
        HTCCamera cameraActivity = getCameraActivity();
        
        boolean isSameFile;
        
        if (path != null && mediaInfo != null && path.equals(mediaInfo.getFullPath())) {
        	isSameFile = true;
        }
        else {
        	isSameFile = false;
        }
        
        
        boolean isShutterSound;
        
        // A null bitmap marks a result with no image, and it only stops the pulse.
        if (thumbnailImage == null) {
        	isShutterSound = true;
        }
        else {
        	isShutterSound = false;
        }
        
        
        if (cameraActivity.isActivityPaused.getValue().booleanValue()) {
        
        	LOG.V(TAG, "onThumbnailImageCreated() - Activity is paused");
        
        	if (thumbnailImage != null)
                thumbnailImage.recycle();
            
        	m_IsFirstThumbnail = false;
        
        }
        else
        {
           
        	clearThumbnailImage();
            
        	m_ThumbnailImage = thumbnailImage;
            
        	if (mediaInfo != null)
            {
            	// Builds a fresh instance of the first class in this chain that matches, then
            	// fills it with copyFrom.
            	if (mediaInfo instanceof MediaItem) {
            		m_MediaInfo = new MediaItem();
            	}
                else if (mediaInfo instanceof ImageMediaItem) {
                	m_MediaInfo = new ImageMediaItem();
                }
                else if (mediaInfo instanceof ImageMediaInfo) {
                	 m_MediaInfo = new ImageMediaInfo();
                }
                else {
                	m_MediaInfo = new MediaInfo();
                }
                	
                m_MediaInfo.copyFrom(mediaInfo);
            } 
            else
                m_MediaInfo = new MediaInfo();
            
            // A missing file format defaults to Jpeg.
            if (m_MediaInfo.fileFormat == null)
            
            	m_MediaInfo.fileFormat = FileFormat.Jpeg;
            
            // Invalidating the view redraws ThumbnailDrawable with the new bitmap.
            m_ThumbnailButton.invalidate();
            
            if (m_ThumbnailButton instanceof com.htc.lib1.cc.widget.HtcIconButton)
            {
               
            	LOG.V(TAG, "onThumbnailImageCreated() - Invalidate thumbnail button");
                if (m_ThumbnailButton.getBackground() != m_ThumbnailDrawable)
                {
                	LOG.E(TAG, "onThumbnailImageCreated() - Unexpected thumbnail button background found");
                	LOG.E(TAG, (new StringBuilder()).append("onThumbnailImageCreated() - Current background : ").
                			append(m_ThumbnailButton.getBackground())
                			.toString());
                	
                	LOG.E(TAG, (new StringBuilder()).append("onThumbnailImageCreated() - Expected background : ").
                			append(m_ThumbnailDrawable)
                			.toString());
                }
            }
            
            // isRecording stays true only while recording is Started, Starting or Stopping.
            switch (cameraActivity.recordingState.getValue())
            {
            case Started:
            case Starting:
            case Stopping:
                break;
            default:
            	isRecording = false;
            	break;
            }

            // For example, the first result after launch never pulses, while a later capture with
            // a new path, a non-null bitmap and no recording does.
            if (!isRecording && !m_IsFirstThumbnail && !isSameFile && !isShutterSound)
                startThumbnailUpdateAnimation(isRecording);

            m_IsFirstThumbnail = false;
            setReadOnlyProperty(PROPERTY_LAST_MEDIA_INFO, m_MediaInfo.clone());
        }
    }

    @Override
    protected void onUIRotationChanged(UIRotation oldRotation, UIRotation newRotation) {
        rotateView(m_ThumbnailButton, newRotation);
    }

    /**
     * Requests a thumbnail after the media scanner finishes and whenever storage becomes
     * available, in both cases only with permission. The storage case also needs a controller and
     * no service mode. A camera restart clears the thumbnail and hides the button.
     */
    private void registerListeners() {

    	HTCCamera cameraActivity = getCameraActivity();
        cameraActivity.mediaScannerFinishedEvent.addHandler(new EventHandler<EventArgs>() {
        
        	public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs args) {
                
        		if (mHasPermission) {
                    
                    LOG.V(TAG, "MSG_THUMBNAIL_CREATE_GENERIC 1");
                   
                    sendMessage(m_ThumbnailController, 10001);
                }
            }

        });
        
        IStorageManager storageManager = getComponent(IStorageManager.class);
        
        if (storageManager != null) {
            storageManager.addPropertyChangedCallback(IStorageManager.PROPERTY_STORAGE, (sender, key, e) -> {
                    if (StorageUtils.isAvailable(e.newValue) && !getCameraActivity().isServiceMode() && m_ThumbnailController != null && mHasPermission)
                    {
                        LOG.V(TAG, "MSG_THUMBNAIL_CREATE initializeOverride");
                        sendMessage(m_ThumbnailController, 10001);
                    } 
           });
        
        }
        cameraActivity.restartingCameraEvent.addHandler(new EventHandler<EventArgs>() {
            
        	public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs args) {

            	clearThumbnailImage();
                showThumbnailButton(false, false);
            }

        });
        
    }

    /**
     * Only the last handle affects drawing, so the button is redrawn only when that handle is
     * removed. Removing an older handle changes nothing on screen.
     */
    private void restoreAppearance(AppearanceHandle oldHandle) {
        
    	if (m_AppearanceHandles.isLastHandle(oldHandle)) {
            m_AppearanceHandles.remove(oldHandle);
            if (m_ThumbnailButton != null)
                m_ThumbnailButton.invalidate();
        } 
        
    	else {
    		m_AppearanceHandles.remove(oldHandle);
    	}
    	
    }

    /**
     * Hooks the button's visibility, enabled state and thumbnail requests to the activity's
     * properties and triggers.
     */
    private void setupPropertyChangedCallbacks() {
       
    	HTCCamera cameraActivity = getCameraActivity();
        
        cameraActivity.actionScreenState.addChangedCallback(new PropertyChangedListener<Object>() {
            
        	public void onPropertyChanged(Property<Object> sender, PropertyChangedEventArgs<Object> e) {
                // Visibility is not re-checked while the action screen is closing, matching the
                // click guard in onThumbnailButtonClicked().
                if (e.newValue != e.oldValue && !getCameraActivity().actionScreenState.equals(UIState.Closing))
                	updateThumbnailVisibility();
            }
        });
        
        // Shared by cameraMode and cameraType: any real change hides the button with animation.
        final PropertyChangedListener<Object> showThumbnailCallback = new PropertyChangedListener<Object>() {
            
        	public void onPropertyChanged(Property<Object> sender, PropertyChangedEventArgs<Object> e) {
                if (!e.oldValue.equals(e.newValue))
                    showThumbnailButton(false, true);
            }

        };
        
        cameraActivity.cameraMode.addChangedCallback(showThumbnailCallback);
        cameraActivity.cameraType.addChangedCallback(showThumbnailCallback);
        // Every change of the preview state re-checks visibility.
        cameraActivity.addPropertyChangedCallback(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE,
        		(sender, key, e) -> updateThumbnailVisibility());
        cameraActivity.isActivityPaused.addChangedCallback(new PropertyChangedListener<Object>() {            
        	public void onPropertyChanged(Property<Object> sender, PropertyChangedEventArgs<Object> e) {
                // A pause re-runs the visibility check, and a resume clears the stored bitmap and
                // media info.
                if (e.newValue != e.oldValue)
                    if (((Boolean)e.newValue).booleanValue()) {
                    
                    	updateThumbnailVisibility();
                    } 
                    else {                
                    	clearThumbnailImage();
                    
                    }
            }
        });
        cameraActivity.isCaptureUIOpen.addChangedCallback(new PropertyChangedListener<Object>() {
            
        	public void onPropertyChanged(Property<Object> sender, PropertyChangedEventArgs<Object> e) {
                // Only the capture UI opening re-checks visibility; closing it is ignored here.
                if (e.newValue != e.oldValue && ((Boolean)e.newValue).booleanValue()) {
                              
                	updateThumbnailVisibility();
                }
            }
        });
        
        // Each time the preview starts, a thumbnail is requested and the button is shown without
        // animation, subject to the guards.
        legacyTriggers.add(new Trigger(cameraActivity.isPreviewStarted, Boolean.valueOf(true)) {
            
        	protected void onEnter() {
                LOG.V(TAG, "IsPreviewStartedCallback MSG_THUMBNAIL_IMAGE_CREATE");                    
                sendMessage(m_ThumbnailController, 10001);   
                showThumbnailButton(true, false);
            }
        });
        // Clicks open the album only once launching is over.
        legacyTriggers.add(new Trigger(cameraActivity.isLaunching, Boolean.FALSE) {
        	protected void onEnter() {
        		sendMessage(ThumbnailUI.this, 10005);
        	}
        });

        cameraActivity.takingPictureState.addChangedCallback(new PropertyChangedListener<Object>() {
            
        	public void onPropertyChanged(Property<Object> sender, PropertyChangedEventArgs<Object> e) {
        		Object newValue = e.newValue;
                if (newValue != e.oldValue) {
                    
                	// Ready shows the button again once a capture is done; taking a picture clears
                	// the old thumbnail and disables the button in photo mode.
                	if (newValue.equals(TakingPictureState.Ready)) {
                        
                		showThumbnailButton(true, true);
                    
                	} 
                	else if (newValue.equals(TakingPictureState.TakingPicture)) {
                        
                		clearThumbnailImage();
                        sendMessage(ThumbnailUI.this, 10003, 0, 0, Boolean.valueOf(true), true);
                   } 
                	else {
                    	// Every state other than Ready and TakingPicture also sends 10003, so
                    	// m_IsEnabled stays false until 10002 arrives.
                    	sendMessage(ThumbnailUI.this, 10003, 0, 0, Boolean.valueOf(true), true);
                   }
               }
           }
        });
        cameraActivity.MediaProviderPermisionGranted.addChangedCallback(new PropertyChangedListener<Object>() {
            
        	public void onPropertyChanged(Property<Object> sender, PropertyChangedEventArgs<Object> e) {
                // Stores the new permission and calls createThumbnailImage, which either reports
                // false or links the controller and sends 10001. When permission is granted,
                // another 10001 follows here.
                if (e.newValue != e.oldValue) {
                    
                	LOG.V(TAG, "MediaProvider Permission granted---2.");
                    
                	ThumbnailUI.this.mHasPermission = ((Boolean)e.newValue).booleanValue();

                    ThumbnailUI.this.createThumbnailImage();
                    
                	if (mHasPermission) {
                        
                		LOG.V(TAG, "MSG_THUMBNAIL_CREATE_GENERIC 3");
                		
                    	sendMessage(m_ThumbnailController, 10001);
                    }
                } 
            }
        });


        // Leads to onMonitoredComponentAdded once a CommonActionScreen exists.
        startMonitoringComponent(CommonActionScreen.class);
        
    }
    
    /**
     * Starts with the first-thumbnail flag set, the button enabled and permission assumed, until
     * initializeOverride reads the real permission.
     */
    public ThumbnailUI(HTCCamera activity) {
        
    	super("Thumbnail UI", true, activity, 0);

    	m_AppearanceHandles = new HandleList<AppearanceHandle> ();
        
    	m_IsFirstThumbnail = true;
        
    	m_IsEnabled = true;

    	mHasPermission = true;
        
    	m_FirstThumbAnimatorListener = new android.animation.Animator.AnimatorListener() {

    		public void onAnimationStart(Animator animation) {
            }

    		public void onAnimationRepeat(Animator animation) {
            }
            
    		// The end of the first phase starts the second phase back to scale 1.0 for 150 ms and
    		// stores it, so m_CurrentThumbAnimator stays non-null for the whole pulse.
    		public void onAnimationEnd(Animator animation) {
    			ViewPropertyAnimator animator = m_ThumbnailButton.animate();
                animator.scaleX(1.0F);
                animator.scaleY(1.0F);
                animator.setDuration(150L);
                animator.setListener(m_SecondThumbAnimatorListener);
                
                animator.start();
                m_CurrentThumbAnimator = animator;
            }

    		public void onAnimationCancel(Animator animation) {
            }

        };
        
        m_SecondThumbAnimatorListener = new android.animation.Animator.AnimatorListener() {
           
        	public void onAnimationRepeat(Animator arg0) {
            }

            public void onAnimationStart(Animator arg0) {
            }

            public void onAnimationCancel(Animator animator) {
            }

            // The end of the second phase clears the animator, which lets the next thumbnail start
            // a new pulse.
            public void onAnimationEnd(Animator animator) {
            
            	m_CurrentThumbAnimator = null; 
            
            }
        };
    
    }
}
