/*
 * Event data a handler fills through setResult; hasResult distinguishes a null result that was set
 * from no result at all.
 */
package com.htc.camera;

import com.htc.camera.event.EventArgs;

public class QueryEventArgs<TResult> extends EventArgs
{

	private boolean m_HasResult;
	private TResult m_Result;

	public final TResult getResult()
	{
		return m_Result;
	}

	public final boolean hasResult()
	{
		return m_HasResult;
	}

	public final void setResult(TResult result)
	{
		m_Result = result;
		m_HasResult = true;
	}

}
