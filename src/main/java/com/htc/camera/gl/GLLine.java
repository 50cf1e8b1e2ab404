/*
 * Declares GLLine as a Line subtype adding no members.
 */
package com.htc.camera.gl;

public class GLLine extends Line {
}
