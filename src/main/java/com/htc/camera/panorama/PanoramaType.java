/*
 * Kind of panorama in use: None, SweepPanorama or PanoramaPlus.
 */
package com.htc.camera.panorama;

public enum PanoramaType
{
    None,
    SweepPanorama,
    PanoramaPlus
}
