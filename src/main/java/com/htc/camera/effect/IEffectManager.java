package com.htc.camera.effect;

import com.htc.camera.CloseableHandle;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.OneValueEventArgs;
import com.htc.camera.component.CameraComponent;
import com.htc.camera.event.Event;
import com.htc.camera.property.Property;

import java.util.List;

//==============================================================================
//  Interface for effect managers
//==============================================================================
public abstract class IEffectManager extends CameraComponent {
//==============================================================================


    //==============================
    //  Public Events
    //==============================
    public final Event<OneValueEventArgs<EffectBase>> effectAppliedEvent;
    public final Event<OneValueEventArgs<EffectBase>> effectCanceledEvent;
    
    
    //==============================
    //  Public Properties
    //==============================
    /**
     * Current effect property.
     * For common effects (effects except Scene Effects).
     * @see #currentScene
     */
    public final Property<EffectBase>         currentEffect;
    /**
     * Current scene effect property.
     * For PhotoScene.
     * @see #currentEffect
     */
    public final Property<EffectBase>         currentScene;
    /**
     * Current video scene effect property.
     * For VideoScene.
     */
    public final Property<EffectBase>         currentVideoScene;
    public final Property<List<EffectBase>>   effectList;
    public final Property<List<EffectBase>>   sceneList;
    public final Property<List<EffectBase>>   videosceneList;


    //==============================
    //  Constructor
    //==============================
    /**
     * Construct an effect manager.
     * @param id Unique ID of this component
     * @param persistent Specefies whether this component exists longer than a HTC camera activity
     * @param cameraActivity Current HTC camera activity
     *
     * @see CameraComponent
     */
    protected IEffectManager(String id, boolean persistent, HTCCamera cameraActivity) {
        // The component is bound to the camera thread; public setters check that they are called
        // on that thread.
        super(id, persistent, cameraActivity, cameraActivity.getCameraThread());
        
        // Every current effect and effect list starts as null until the manager fills it in.
        this.currentEffect        = new Property<EffectBase>("IEffectManager.CurrentEffect", 1, propertyOwnerKey, null);
        this.currentScene         = new Property<EffectBase>("IEffectManager.CurrentScene", 1, propertyOwnerKey, null);
        this.currentVideoScene    = new Property<EffectBase>("IEffectManager.currentVideoScene", 1, propertyOwnerKey, null);
        this.effectList           = new Property<List<EffectBase>>("IEffectManager.EffectList", 1, propertyOwnerKey, null);
        this.sceneList            = new Property<List<EffectBase>>("IEffectManager.SceneList", 1, propertyOwnerKey, null);
        this.videosceneList       = new Property<List<EffectBase>>("IEffectManager.VideoSceneList", 1, propertyOwnerKey, null);
        this.effectAppliedEvent   = new Event<OneValueEventArgs<EffectBase>>(this, "IEffectManager.EffectApplied");
        this.effectCanceledEvent  = new Event<OneValueEventArgs<EffectBase>>(this, "IEffectManager.EffectCanceled");
    }
    
    
    //==============================
    //  Deinitialization
    //==============================
    @Override
    protected void deinitializeOverride() {
        // Properties and events are destroyed before the base deinitialization runs.
        Property.destroyAllProperties(propertyOwnerKey);
        Event.destroyAllEvents(this);
        super.deinitializeOverride();
    }

    
    //==============================
    //  Public Methods
    //==============================
    /**
     * Find an effect in a specific effect-list by a specific name.
     * @param effects Effects to find effect in.
     * @param name Name of effect to find.
     * @return The effect found, otherwise null.
     *
     * @see #findEffect(Class)
     * @see #findEffectClass(String)
     */
    public final EffectBase findEffect(List<EffectBase> effects, String name) {
        EffectBase effect = null;
        if (effects != null && name != null) {
            // Scans from the end, so if several effects share a name the last one in the list
            // wins; null entries are skipped. Returns null for a null list or name.
            for (int i = effects.size() - 1; i >= 0; --i) {
                effect = effects.get(i);
                if (effect != null && name.equals(effect.getName())) {
                    break;
                }
                // Cleared on each miss, so a finished scan with no match returns null rather than
                // the last element checked.
                effect = null;
            }
        }
        return effect;
    }

    /**
     * Find an effect in the list of normal effects by a specific effect type.
     * @param typeOfEffect Type of effect.
     * @return The effect found, otherwise null.
     *
     * @see #findEffect(List, String)
     * @see #findEffectClass(String)
     */
    public abstract <T extends EffectBase> T findEffect(Class<T> typeOfEffect);

    /**
     * Find effect type by a specific effect name.
     * @param effectName Name of effect to find effect type.
     * @return The effect type found, otherwise null.
     *
     * @see #findEffect(List, String)
     * @see #findEffect(Class)
     */
    public abstract <T extends EffectBase> Class<T> findEffectClass(String effectName);

    /**
     * Acquire an effect context to manage the application area of this effect.
     * @param effectContext Effect context for acquiring.
     *
     * @return A closeable handle to release the effect context.
     */
    public abstract CloseableHandle setEffectContext(EffectContext effectContext, int cameraType);

    /**
     * Set the current normal effect with a specific name.
     * @param effectName Name of new normal effect.
     * @return True if the new effect could be set successfully, otherwise false.
     *
     * @see #setCurrentEffect(Class, int)
     * @see #setCurrentScene(Class, int)
     * @see #setCurrentVideoScene(Class, int)
     */
    public final boolean setCurrentEffect(String effectName) {
        boolean succeeded = false;
        if (effectName == null) {
            LOG.E(TAG, "setCurrentEffect() - No effect name");
        }
        else {
            // The thread check happens only after the null name check, so a null name fails
            // without it.
            threadAccessCheck();
            EffectBase effect = findEffect(effectList.getValue(), effectName);
            if (effect != null) {
                // Looks up by name in the normal effect list but sets the effect by its class,
                // with no control flags.
                succeeded = setCurrentEffect(effect.getClass());
            }
            else {
                LOG.E(TAG, "setCurrentEffect() - Cannot find effect '" + effectName + "'");
            }
        }
        return succeeded;
    }
    
    /**
     * Set the current normal effect with a specific effect type.
     * @param typeOfNewEffect Type of new normal effect.
     * @param flags Control flags.
     * @return True if the new effect could be set successfully, otherwise false.
     *
     * @see #setCurrentEffect(String)
     * @see #setCurrentScene(Class, int)
     * @see #setCurrentVideoScene(Class, int)
     */
    public abstract <T extends EffectBase> boolean setCurrentEffect(Class<T> typeOfNewEffect, int flags);

    /**
     * Set the current normal effect with a specific effect type, with no control flags.
     * @param typeOfNewEffect Type of new normal effect.
     * @return True if the new effect could be set successfully, otherwise false.
     *
     * @see #setCurrentEffect(Class, int)
     */
    public final <T extends EffectBase> boolean setCurrentEffect(Class<T> typeOfNewEffect) {
        // Passes flags 0, meaning no control flags.
        return setCurrentEffect(typeOfNewEffect, 0);
    }
    
    /**
     * Set current scene effect with a specific effect type.
     * @param typeOfNewScene Type of new scene effect.
     * @param flags Control flags
     * @return True if the new effect could be set successfully, otherwise false.
     *
     * @see #setCurrentEffect(Class, int)
     * @see #setCurrentVideoScene(Class, int)
     */
    public abstract <T extends EffectBase> boolean setCurrentScene(Class<T> typeOfNewScene, int flags);
    
    /**
     * Set current scene effect with a specific effect type.
     * @param typeOfNewScene Type of new scene effect.
     * @return True if the new effect could be set successfully, otherwise false.
     *
     * @see #setCurrentEffect(Class, int)
     * @see #setCurrentVideoScene(Class, int)
     */
    public final <T extends EffectBase> boolean setCurrentScene(Class<T> typeOfNewScene) {
        // Passes flags 0, meaning no control flags.
        return setCurrentScene(typeOfNewScene, 0);
    }


    /**
     * Set current video scene effect with a specific effect type.
     * @param typeOfNewScene Type of new scene effect.
     * @param flags Control flags
     * @return True if the new effect could be set successfully, otherwise false.
     *
     * @see #setCurrentEffect(Class, int)
     * @see #setCurrentVideoScene(Class, int)
     */
    public abstract <T extends EffectBase> boolean setCurrentVideoScene(Class<T> typeOfNewScene, int flags);

    /**
     * Set current video scene effect with a specific effect type.
     * @param typeOfNewScene Type of new scene effect.
     * @return True if the new effect could be set successfully, otherwise false.
     *
     * @see #setCurrentEffect(Class, int)
     * @see #setCurrentVideoScene(Class, int)
     */
    public final <T extends EffectBase> boolean setCurrentVideoScene(Class<T> typeOfNewScene) {
        // Passes flags 0, meaning no control flags.
        return setCurrentVideoScene(typeOfNewScene, 0);
    }
}
