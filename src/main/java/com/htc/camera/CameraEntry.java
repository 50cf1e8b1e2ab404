/*
 * Subclass of HTCCamera that adds no members.
 */
package com.htc.camera;

public class CameraEntry extends HTCCamera {

}
