package com.zalnofen.manager;

/** The type of BaseApplication's lifecycle-callbacks field; the application never assigns it. */
public class AppActivityLifecycleCallbacks {
}
