package com.htc.camera.component;

/**
 * Indicates the category of component used in {@link ComponentFactory}.
 */
public enum ComponentCategory
{
  /**
   * Category a builder reports; createComponents builds every builder of one category together.
   */
  Launch,

  Realtime,

  Normal,

  OnDemand,
  
  //permission feature
  Launch_Before_Grant_Permission
}
