/*
 * Picks an EGL framebuffer configuration for a GL surface view. chooseConfig turns the size fields
 * and the two flags into an EGL_NONE-terminated attribute list and asks EGL for up to 20 matching
 * configs. It then returns the first one whose exact red, green, blue, alpha, depth and stencil
 * sizes equal a row of a fixed table. The matched row is kept in mChooseConfig, so callers can
 * read the chosen format through getChooseConfig once chooseConfig has run.
 */
package com.core;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class RenderConfig implements GLSurfaceView.EGLConfigChooser {
    private final static int EGL_OPENGL_ES2_BIT = 0x4;
    private final static int EGL_RENDERABLE_TYPE = 0x3040;

    /**
     * Requested sizes written into the attribute list. EGL treats them as minimums, so configs
     * with more bits also come back, and the table below does the exact filtering.
     */
    protected int redSize = 5;
    protected int greenSize = 6;
    protected int blueSize = 5;
    protected int alphaSize = 0;
    protected int stencilSize = 8;
    protected int depthSize = 16;
    protected int[] mConfigAttrs = null;
    /**
     * bES2 adds the renderable-type pair. bEnableAA adds a request for one sample buffer with two
     * samples.
     */
    protected boolean bES2 = true;
    protected boolean bEnableAA = false;
    /**
     * Holds the matched row in r, g, b, a, depth, stencil order. Until a match it is a fresh array
     * of six zeros.
     */
    protected int[] mChooseConfig = new int[6];

    public int[] getChooseConfig() {
        return mChooseConfig;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // The attribute list is built anew each time the view asks (again after a pause).
        mConfigAttrs = null;
        if (bES2) {
            if (null == mConfigAttrs) {
                mConfigAttrs = new int[]{EGL10.EGL_NONE};
            }
            int[] tempConfigAttrs = mConfigAttrs;
            // The minus one drops the old EGL_NONE terminator, which is written again after the
            // new pair. Starting from {EGL_NONE}, this gives a length of 3.
            mConfigAttrs = new int[3 + tempConfigAttrs.length - 1];
            int i = 0;
            for (; i < tempConfigAttrs.length - 1; i++) {
                mConfigAttrs[i] = tempConfigAttrs[i];
            }
            mConfigAttrs[i++] = EGL_RENDERABLE_TYPE;
            mConfigAttrs[i++] = EGL_OPENGL_ES2_BIT;
            mConfigAttrs[i++] = EGL10.EGL_NONE;
        }

        if (null == mConfigAttrs) {
            mConfigAttrs = new int[]{EGL10.EGL_NONE};
        }
        int[] tempConfigAttrs = mConfigAttrs;
        // Twelve entries hold six name/value pairs and one holds the terminator, plus four more
        // for the sample pairs. For example, with ES2 on and AA off the old list has length 3, so
        // 13 + 3 - 1 = 15: two copied entries, twelve size entries and one EGL_NONE.
        if (bEnableAA) {
            mConfigAttrs = new int[13 + 4 + tempConfigAttrs.length - 1];
        } else {
            mConfigAttrs = new int[13 + tempConfigAttrs.length - 1];
        }

        int i = 0;
        for (; i < tempConfigAttrs.length - 1; i++) {
            mConfigAttrs[i] = tempConfigAttrs[i];
        }
        // config attribute
        mConfigAttrs[i++] = EGL10.EGL_RED_SIZE;
        mConfigAttrs[i++] = redSize;
        mConfigAttrs[i++] = EGL10.EGL_GREEN_SIZE;
        mConfigAttrs[i++] = greenSize;
        mConfigAttrs[i++] = EGL10.EGL_BLUE_SIZE;
        mConfigAttrs[i++] = blueSize;
        mConfigAttrs[i++] = EGL10.EGL_ALPHA_SIZE;
        mConfigAttrs[i++] = alphaSize;
        mConfigAttrs[i++] = EGL10.EGL_STENCIL_SIZE;
        mConfigAttrs[i++] = stencilSize;
        mConfigAttrs[i++] = EGL10.EGL_DEPTH_SIZE;
        mConfigAttrs[i++] = depthSize;

        if (bEnableAA) {
            mConfigAttrs[i++] = EGL10.EGL_SAMPLE_BUFFERS;
            mConfigAttrs[i++] = 1;
            mConfigAttrs[i++] = EGL10.EGL_SAMPLES;
            mConfigAttrs[i++] = 2;
        }

        mConfigAttrs[i++] = EGL10.EGL_NONE;

        // get matching configs and their count
        EGLConfig[] configs = new EGLConfig[20];
        int[] num_configs = new int[1];
        // num_configs starts at 0, so if nothing is written to it the loop below is skipped and
        // null is returned.
        egl.eglChooseConfig(display, mConfigAttrs, configs, 20, num_configs);

        // config list
        int[][] configList = new int[][]{
                {8, 8, 8, 0, 24, 8},
                {8, 8, 8, 8, 24, 8},
                {8, 8, 8, 0, 16, 8},
                {8, 8, 8, 8, 16, 8},
                {5, 6, 5, 0, 24, 8},
                {5, 6, 5, 0, 16, 8},
        };

        int[] value = new int[1];

        // pick the first config that matches one of the listed formats
        EGLConfig retConfig = null;
        // EGL's order of configs decides the winner, not the order of configList. The rows are
        // distinct, so a config matches at most one row.
        for (i = 0; i < num_configs[0]; i++) {
            // r g b a depth stencil
            egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_RED_SIZE, value);
            int r = value[0];
            egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_GREEN_SIZE, value);
            int g = value[0];
            egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_BLUE_SIZE, value);
            int b = value[0];
            egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_ALPHA_SIZE, value);
            int a = value[0];
            egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_DEPTH_SIZE, value);
            int d = value[0];
            egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_STENCIL_SIZE, value);
            int s = value[0];

            for (int k = 0; k < 6; k++) {
                if (r == configList[k][0] && g == configList[k][1] && b == configList[k][2] && a == configList[k][3] && d == configList[k][4] && s == configList[k][5]) {
                    retConfig = configs[i];
                    // Stores a reference to the table row itself, not a copy.
                    mChooseConfig = configList[k];
                    System.out.println(">>> EGL Config R:" + r + " G:" + g + " B:" + b + " A:" + a + " D:" + d + " S:" + s);
                    break;
                }
            }

            if (null != retConfig) {
                break;
            }
        }
        // Null when no returned config matches any row exactly, for example one with 24-bit depth
        // but no stencil.
        return retConfig;
    }
}
