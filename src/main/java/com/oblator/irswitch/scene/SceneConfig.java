/*
 * Holds one scene entry: a key id, its device, and type and mode values.
 */
package com.oblator.irswitch.scene;

public class SceneConfig {
	public int type;
	public String deviceName;
	public int mode;
	public int id;
}
