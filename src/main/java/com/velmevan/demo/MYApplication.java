/*
 * Holds state for the whole app. It sets up xUtils and stores the application Context statically,
 * and it keeps the activities registered through addActivity so finishActivities can close them
 * together. onCreate also sets the six private flags to their defaults.
 */
package com.velmevan.demo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.xutils.x;

public class MYApplication extends Application{
	/**
	 * The list holds strong references to every activity added, until finishActivities clears it.
	 */
	private ArrayList<Activity> activities = new ArrayList<Activity>();

	public boolean visible;
	public boolean enabled;
	public String label;

	private boolean flagA;
	private boolean flagB;
	private boolean flagC;
	private boolean flagD;
	private boolean flagE;
	private boolean flagF;


	private static Context appContext;

	public void addActivity(Activity a) {
		activities.add(a);
	}

	/**
	 * Activities that are null or already finishing are skipped, and the list is emptied
	 * afterwards whatever their state.
	 */
	public void finishActivities() {
		for (Activity a : activities) {
			if (a != null && !a.isFinishing()) {
				Log.d("JPush", "--:" + a.getPackageName());
				a.finish();
			}
		}
		activities.clear();
	}

	public void setFlagA(boolean a) {
		flagA = a;
	}
	public void setFlagB(boolean b) {
		flagB = b;
	}
	public void setFlagC(boolean c) {
		flagC = c;
	}
	public void setFlagD(boolean d) {
		flagD = d;
	}
	public void setFlagE(boolean e) {
		flagE = e;
	}
	public void setFlagF(boolean f) {
		flagF = f;
	}

	@Override
	public void onCreate()
	 {
		 Log.d("JPush", "[MYApplication] onCreate");
		 // The static context is only set here, so getAppContext returns null until the
		 // Application's onCreate has run.
		 MYApplication.appContext = getApplicationContext();
		 x.Ext.init(this);    // 初始化xUtils
		 x.Ext.setDebug(false); // 是否输出debug日志
		 setFlagA(false);
		 setFlagC(false);
		 setFlagE(false);
		 setFlagD(false);
		 setFlagB(false);
		 // Of the six flags, F starts true and the rest start false.
		 setFlagF(true);
	 	 super.onCreate();
	 }
	public static Context getAppContext() {
		return MYApplication.appContext;
	}
}
