/*
 * Runs the "G_SplitToning_Mono" GPU effect with a single colour-strength parameter. The strength
 * is kept in a field. While the effect is not applied, the value is only stored and is read the
 * next time getAppliedGpuEffectInfo builds the effect info. While it is applied, setColorStrength
 * also pushes the new parameter to the GPU at once.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.imaging.ImageUtility;

public final class SplitToningMonoEffect extends GpuEffectBase implements EffectMenuItem
{
	//============================================================================================================================
	// Construction - SplitToningMonoEffect
	//============================================================================================================================
	
	public SplitToningMonoEffect(HTCCamera camera)
	{
		super("splittoning_mono", camera);
	}
	
	//============================================================================================================================
	// Data - Private - SplitToningMonoEffect
	//============================================================================================================================
	
	// GPU parameters
	private int m_ColorStrength;
	
	//============================================================================================================================
	// Effects - GpuEffectBase
	//============================================================================================================================

	@Override
	protected GpuEffectInfo getAppliedGpuEffectInfo()
	{
		// Built from the current field, so a strength set before applying is the one used.
		return new GpuEffectInfo(
				"G_SplitToning_Mono",
				new GpuEffectParameters[]
				{
					this.getColorStrengthParameters(m_ColorStrength),
				});
	}

	//============================================================================================================================
	// Properties - SplitToningMonoEffect
	//============================================================================================================================

	public int getColorStrength()
	{
		return m_ColorStrength;
	}

	private GpuEffectParameters getColorStrengthParameters(int colorStrength)
	{
		// The strength goes in the first value slot of "GE-param0", with the other three slots at
		// 0.
		return new GpuEffectParameters("GE-param0", colorStrength, 0, 0, 0, true);
	}

	@Override
	protected void resetParametersOverride()
	{
		// When applied, the reset goes through setColorStrength so the GPU also receives 0;
		// otherwise only the field changes.
		if (this.isApplied())
		{
			this.setColorStrength(0);
		}
		else
		{
			m_ColorStrength = 0;			
		}
	}

	public void setColorStrength(int colorStrength)
	{
		// The field is updated first so a later getAppliedGpuEffectInfo sees the same value. No
		// range check is made.
		m_ColorStrength = colorStrength;
		if (this.isApplied())
		{
			this.setGpuEffectParameters(this.getColorStrengthParameters(colorStrength));
		}
	}

    //============================================================================================================================
    // Menu Item - SplitToningMonoEffect
    //============================================================================================================================

	@Override
	public int getTitleRes()
	{
		return R.string.ui_effect_splittoning_mono;
	}

    @Override
    public Drawable getMenuIcon(ImageUtility.ImageUsage usage)
    {
    	// No icon is supplied for this menu item, so callers receive null.
    	return null;
    }
}
