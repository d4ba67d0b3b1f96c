/*
 * Reads the GPU renderer name by building a temporary EGL display, context and offscreen pbuffer
 * surface, making them current, and querying GL_RENDERER. initialize() performs the steps in order
 * and stops at the first failure with a log, leaving model() as the empty string. The EGL handles
 * are kept in fields so that terminate() can unbind and release whatever initialize() created.
 * Because a current context belongs to the calling thread, terminate() should run on the thread
 * that called initialize(). finalize() logs an error if any handle was never reset.
 */
package com.galnotra.sdk.base;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLES10;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GPUProbe {
    public static final String TAG = "GPUProbe";
    Context androidContext = null;
    /**
     * These three handles start at their EGL "none" values; terminate() and finalize() compare
     * against exactly these values.
     */
    EGLContext context = EGL10.EGL_NO_CONTEXT;
    EGLDisplay display = EGL10.EGL_NO_DISPLAY;
    EGL10 egl = null;
    /**
     * Stays "" unless every EGL step succeeds.
     */
    private String model = "";
    EGLSurface surface = EGL10.EGL_NO_SURFACE;

    public GPUProbe(Context androidContext) {
        this.androidContext = androidContext;
    }

    public String model() {
        return this.model;
    }

    public void initialize() {
        Log.i("GPUProbe", "initialize()");
        if (this.androidContext == null) {
            Log.w("GPUProbe", "Instantiated with null Context. Unable to probe GPU info");
            return;
        }
        try {
            // Returns before any EGL call when reqGlEsVersion is below 65536.
            if (((ActivityManager) this.androidContext.getSystemService("activity")).getDeviceConfigurationInfo().reqGlEsVersion < 65536) {
                Log.w("GPUProbe", "GLES is not supported on this device. Unable to probe GPU details");
                return;
            }
            this.egl = (EGL10) EGLContext.getEGL();
            if (this.egl == null) {
                Log.w("GPUProbe", "EGLContext returned a null EGL instance");
                return;
            }
            this.display = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (this.display == EGL10.EGL_NO_DISPLAY) {
                Log.w("GPUProbe", "No display found");
                return;
            }
            // Receives the EGL version from eglInitialize. It is reused as the output of the
            // context query below, whose first element is appended to that failure log.
            int[] iArr = new int[2];
            if (!this.egl.eglInitialize(this.display, iArr)) {
                Log.w("GPUProbe", "EGL initialization failed");
                return;
            }
            EGLConfig[] eGLConfigArr = new EGLConfig[1];
            // Asks for at most one config; only eGLConfigArr[0] is used afterward, for both the
            // context and the surface.
            if (!this.egl.eglChooseConfig(this.display, new int[]{12344}, eGLConfigArr, 1, null)) {
                Log.w("GPUProbe", "Failed to choose an EGLConfig");
                return;
            }
            // Handles from this point on are stored before they are checked, so terminate() can
            // release those that were created even if a later step fails.
            this.context = this.egl.eglCreateContext(this.display, eGLConfigArr[0], EGL10.EGL_NO_CONTEXT, new int[]{12344});
            if (this.context == EGL10.EGL_NO_CONTEXT) {
                Log.w("GPUProbe", "Failed to create an EGLContext");
            } else if (!this.egl.eglQueryContext(this.display, this.context, 12328, iArr)) {
                Log.w("GPUProbe", "Test query of the EGL context failed" + iArr[0]);
            } else {
                // An offscreen surface gives eglMakeCurrent something to bind, which glGetString
                // needs before it can return a value.
                this.surface = this.egl.eglCreatePbufferSurface(this.display, eGLConfigArr[0], new int[]{12375, 1, 12374, 1, 12344});
                if (this.surface == EGL10.EGL_NO_SURFACE) {
                    Log.w("GPUProbe", "Failed to create EGL surface");
                } else if (!this.egl.eglMakeCurrent(this.display, this.surface, this.surface, this.context)) {
                    Log.w("GPUProbe", "Failed to make the EGL surface current");
                } else {
                    // Only reached when the context is current on this thread.
                    this.model = GLES10.glGetString(GLES10.GL_RENDERER);
                }
            }
        } catch (Exception e) {
            // Exceptions are only printed, and any handles already created stay in the fields for
            // terminate().
            e.printStackTrace();
        }
    }

    public void terminate() {
        Log.i("GPUProbe", "terminate()");
        // Does nothing if no display was obtained; this also covers a null egl, since the display
        // then stays EGL_NO_DISPLAY.
        if (this.display != EGL10.EGL_NO_DISPLAY) {
            // Unbinds only when this probe's context is current on the calling thread, before the
            // surface and context are destroyed.
            if (this.context != EGL10.EGL_NO_CONTEXT && this.context.equals(this.egl.eglGetCurrentContext())) {
                this.egl.eglMakeCurrent(this.display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            }
            // Destroys the surface only if one exists, and warns only when that destroy returns
            // false.
            if (!(this.surface == EGL10.EGL_NO_SURFACE || this.egl.eglDestroySurface(this.display, this.surface))) {
                Log.w("GPUProbe", "eglDestroySurface failed");
            }
            // Reset even when destruction failed, so a second terminate() call and finalize() see
            // the "none" values.
            this.surface = EGL10.EGL_NO_SURFACE;
            if (!(this.context == EGL10.EGL_NO_CONTEXT || this.egl.eglDestroyContext(this.display, this.context))) {
                Log.w("GPUProbe", "eglDestroyContext failed");
            }
            this.context = EGL10.EGL_NO_CONTEXT;
            // Also runs when initialize() stopped after getting the display, for example when
            // eglInitialize failed.
            if (!this.egl.eglTerminate(this.display)) {
                Log.w("GPUProbe", "eglTerminate failed");
            }
            this.display = EGL10.EGL_NO_DISPLAY;
        }
    }

    public void finalize() {
        // Logs when any handle still differs from its "none" value, meaning initialize() got at
        // least a display and terminate() did not run afterward.
        if (!(this.display == EGL10.EGL_NO_DISPLAY && this.surface == EGL10.EGL_NO_SURFACE && this.context == EGL10.EGL_NO_CONTEXT)) {
            Log.e("GPUProbe", "Instance is being destroyed but terminate was never called");
        }
    }
}
