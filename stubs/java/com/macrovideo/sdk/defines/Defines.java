// Stand-in for the camera SDK's constants (com.macrovideo.sdk.defines.Defines): size of the last frame.
package com.macrovideo.sdk.defines;

public class Defines {
	public static int _capWidth, _capHeight;
}
