/*
 * Base for the photo booth camera component. It exposes observable state for whether the booth is
 * active, whether its countdown is enabled, and which pattern is current, defaulting to one shared
 * grid pattern. Subclasses must implement setCurrentPattern. Entering and exiting the mode are
 * empty hooks. A static, lazily built list holds one pattern from each factory.
 */
package com.htc.camera.photopattern;

import com.htc.camera.CameraThread;
import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.property.BooleanProperty;
import com.htc.camera.property.Property;

import java.util.ArrayList;

public abstract class IPhotoBoothController extends ServiceCameraComponent {
    /**
     * One shared instance serves as the default value of currentPattern and as the source of
     * PhotoBoothResolutionProvider's initial size mode.
     */
    public static final PhotoBoothPattern DEFAULTPATTERN = new GridPhotoBoothPattern();
    public final BooleanProperty isPhotoBoothActive = new BooleanProperty("IPhotoBoothController.isPhotoBoothActive",
            3, propertyOwnerKey, false);
    public final BooleanProperty isPhotoBoothCountDownEnable = new BooleanProperty("IPhotoBoothController.isPhotoBoothCoundDownEnable",
            3, propertyOwnerKey, false);
    public final Property<PhotoBoothPattern> currentPattern = new Property<PhotoBoothPattern>("IPhotoBoothController.currentPattern",
            3, propertyOwnerKey, DEFAULTPATTERN);
    /**
     * Publishes the inherited property owner key that these properties were created with.
     */
    public final Object mPropertyOwnerKey = propertyOwnerKey;

    protected IPhotoBoothController(String tag, boolean debugEnabled, HTCCamera ownerCamera, boolean isSelfCamera) {
        super(tag, debugEnabled, ownerCamera, isSelfCamera);
    }

    protected IPhotoBoothController(String tag, boolean debugEnabled, CameraThread thread, boolean isSelfCamera) {
        super(tag, debugEnabled, thread, isSelfCamera);
    }

    /**
     * Stays null until the first getSupportedPattern call, then holds the cached list for every
     * later call.
     */
    protected static ArrayList<PhotoBoothPattern> m_AllPatterns = null;

    private final static PhotoBoothPatternFactory<?>[] m_PatternFactories;

    static {
        // The array order sets the order of the supported list: grid, film, then square.
        m_PatternFactories = new PhotoBoothPatternFactory<?>[]{
                new GridPatternFactory(),
                new FilmPatternFactory(),
                new SquarePatternFactory()
        };
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void enterPhotoBoothMode(int sessionId,PhotoBoothPattern p){

    }

    public void exitPhotoBoothMode(int sessionId){

    }

    public abstract void setCurrentPattern(PhotoBoothPattern p);

    /**
     * A factory that throws is logged and skipped, so the list can hold fewer patterns than
     * factories, or none.
     */
    public static ArrayList<PhotoBoothPattern> getSupportedPattern() {
        if (m_AllPatterns == null) {
            ArrayList<PhotoBoothPattern> patternList = new ArrayList<PhotoBoothPattern>();
            for (int i = 0; i < m_PatternFactories.length; i++) {
                PhotoBoothPatternFactory<?> factory = m_PatternFactories[i];
                try {

                    PhotoBoothPattern pattern =  factory.createPattern();
                    // Square pattern is not offered on MTK platforms
                    if (DisplayDevice.isMTKPlatform() && pattern instanceof  SquarePhotoBoothPattern){
                        continue;
                    }
                    patternList.add(pattern);
                } catch (Throwable e) {
                    LOG.E("IPhotoBoothController", "Cannot create pattern by factory '" + factory.getClass().getSimpleName() + "'", e);

                }
            }
            // Cached even when some factories failed, so later calls do not retry them.
            m_AllPatterns = patternList;
        }
        return m_AllPatterns;
    }

}
