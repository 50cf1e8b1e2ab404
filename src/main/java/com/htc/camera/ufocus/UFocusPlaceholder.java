/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.htc.camera.ufocus;

class UFocusPlaceholder
{

}
