/*
 * Device GL stand-in for running under Robolectric, which has no GL driver: replaces the platform's
 * GL implementation, whose loading needs native code, with an empty class.
 */
package com.google.android.gles_jni;

public class GLImpl {
}
