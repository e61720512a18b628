/*
 * Keeps one process-wide list of scene entries that fragments add to, remove from, and search by
 * key id plus device id. getInstance creates the single manager lazily under a class lock, and the
 * constructor allocates the static list.
 */
package com.oblator.irswitch.scene;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SceneManager {
	
	private static SceneManager instance;
	
	public static List<SceneConfig> scenes;
	
	SceneManager() {
		scenes = new ArrayList<SceneConfig>();
	}
	
	public static SceneManager getInstance() {
		
		if (instance == null) {
			synchronized (SceneManager.class) {
				if (instance == null) {
					instance = new SceneManager();
				}
			}
		}
		return instance;
	}
	
	public void removeScene(int id, String deviceId) {
		
		if (scenes.size() <= 0) {
			return;
		}

		// Stops right after removing, since continuing the for-each loop over the changed list
		// would throw ConcurrentModificationException; only the first match goes.
		for (SceneConfig scene : scenes) {
			if ((scene.id == id) && scene.deviceName.equals(deviceId)) {
				scenes.remove(scene);
				break;
			}
		}
		Log.d("IRSWITCHSCENE", "remove one: " + scenes.size());
	}
	
	public void addScene(SceneConfig scene) {
		
		// An entry whose id and deviceName match an existing one is not added again.
		for (SceneConfig i : scenes) {
			if ((i.id == scene.id) && i.deviceName.equals(scene.deviceName)) {
				Log.d("IRSWITCHSCENE", "it has exits");
				return;
			}
		}
		
		scenes.add(scene);
		Log.d("IRSWITCHSCENE", "add one: " + scenes.size());
	}
	
	public SceneConfig findScene(int id, String deviceId) {
		for (SceneConfig scene : scenes) {
			if (scene.id == id && scene.deviceName.equals(deviceId)) {
				return scene;
			}
		}
		
		return null;
	}
	
}
