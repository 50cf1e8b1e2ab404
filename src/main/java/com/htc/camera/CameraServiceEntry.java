/*
 * Subclass of HTCCamera that adds no members.
 */
package com.htc.camera;

public class CameraServiceEntry extends HTCCamera {

}
