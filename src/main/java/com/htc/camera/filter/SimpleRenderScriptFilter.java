/*
 * Abstract RenderScriptFilter that adds no members of its own.
 */
package com.htc.camera.filter;

public abstract class SimpleRenderScriptFilter extends RenderScriptFilter
{
}
