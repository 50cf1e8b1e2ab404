package com.htc.camera.component;

import com.htc.camera.base.EventArgs;

/**
 * The component event arguments.
 */
public class ComponentEventArgs extends EventArgs
{
  //============================================================
  // Constructors
  //============================================================

  /**
   * Constructor
   * @param component Related component
   */
  public ComponentEventArgs(Component component)
  {
    // May be null; no check is made.
    this.component = component;
  }

  /**
   * Related component.
   */
  public final Component component;
}
