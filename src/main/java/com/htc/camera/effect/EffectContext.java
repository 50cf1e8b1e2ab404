/*
 * Holds the effect and scene chosen for each camera (main and front) in photo and video use. It
 * also holds the default effect, scene and video scene classes taken from an EffectClassSet, and
 * two lock flags. Callers set the effects and scenes directly as public fields, and the clear
 * methods reset them without touching the defaults or the locks. The locks can be read and written
 * as booleans or as a packed int built from FLAG_EFFECT_LOCKED and FLAG_SCENE_LOCKED.
 */
package com.htc.camera.effect;

public class EffectContext
{
	public EffectContext()
	{
		this(null, FLAG_0);
	}
	
	/**
	 * Copies the set's primary, secondary and tertiary classes into the default effect, scene and
	 * video scene slots, and a null set leaves all three null. Only the two lock bits of flags are
	 * read.
	 */
	public EffectContext(EffectClassSet defaultEffects, int flags)
	{
		if (defaultEffects != null)
		{
			this.defaultEffectClass = defaultEffects.primaryEffectClass;
			this.defaultSceneClass = defaultEffects.secondaryEffectClass;
			this.defaultVideoSceneClass = defaultEffects.tertiaryEffectClass;
		}
		else
		{
			this.defaultEffectClass = null;
			this.defaultSceneClass = null;
			this.defaultVideoSceneClass = null;
		}
		this.isEffectLocked = ((flags & FLAG_EFFECT_LOCKED) != 0);
		this.isSceneLocked = ((flags & FLAG_SCENE_LOCKED) != 0);
	}
	
	public void clearEffects()
	{
		this.frontCameraEffect = null;
		this.frontVideoEffect = null;
		this.mainCameraEffect = null;
		this.mainVideoEffect = null;
	}
	
	public void clearEffectsAndScenes()
	{
		this.clearEffects();
		this.frontCameraScene = null;
		this.frontVideoScene = null;
		this.mainCameraScene = null;
		this.mainVideoScene = null;
	}
	
	public int getFlags()
	{
		// Packs the locks back into bits: both locked gives 2 | 8 = 10, and neither locked gives
		// 0.
		return (isEffectLocked ? FLAG_EFFECT_LOCKED : 0) | (isSceneLocked ? FLAG_SCENE_LOCKED : 0);
	}
	
	public void setFlags(int flags)
	{
		// Bits other than 2 and 8 are ignored, so setFlags(1) clears both locks.
		isEffectLocked = ((flags & FLAG_EFFECT_LOCKED) != 0);
		isSceneLocked = ((flags & FLAG_SCENE_LOCKED) != 0);
	}
	
	@Override
	public String toString()
	{
		return super.toString() + " {MainEffect:" + mainCameraEffect + ", MainScene:" + mainCameraScene
				+ ", MainVideoEffect:" + mainVideoEffect + ", MainVideoScene:" + mainVideoScene + ", FrontEffect:"
				+ frontCameraEffect + ", FrontScene:" + frontCameraScene + ", FrontVideoEffect:" + frontVideoEffect
				+ ", FrontVideoScene:" + frontVideoScene + ", DefaultEffect:" + defaultEffectClass + ", DefaultScene:"
				+ defaultSceneClass + ", DefaultVideoScene:" + defaultVideoSceneClass + ", EffectLock:" + isEffectLocked
				+ ", SceneLock:" + isSceneLocked + "}";
	}
	
	public EffectBase frontCameraEffect;
	public EffectBase frontVideoEffect;
	public EffectBase mainCameraEffect;
	public EffectBase mainVideoEffect;
	public EffectBase frontCameraScene;
	public EffectBase frontVideoScene;
	public EffectBase mainCameraScene;
	public EffectBase mainVideoScene;
	public Class<? extends EffectBase> defaultEffectClass;
	public Class<? extends EffectBase> defaultSceneClass;
	public Class<? extends EffectBase> defaultVideoSceneClass;
	public boolean isEffectLocked;
	public boolean isSceneLocked;
	
	private static final int FLAG_0 = 0;
	public static final int FLAG_EFFECT_LOCKED = 2;
	public static final int FLAG_SCENE_LOCKED = 8;
}
