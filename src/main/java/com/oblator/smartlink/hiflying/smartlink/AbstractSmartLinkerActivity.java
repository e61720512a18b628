package com.oblator.smartlink.hiflying.smartlink;

import android.app.Activity;

/** A screen that provisions through one linker; nothing in the app starts its two subclasses. */
public abstract class AbstractSmartLinkerActivity extends Activity {

    public abstract SmartLinkSession getLinker();
}
