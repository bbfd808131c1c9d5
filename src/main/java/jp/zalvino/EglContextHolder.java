/*
 * Holds one eagerly created instance and a shared EGL attribute list that asks for an OpenGL ES 2
 * client context.
 */
package jp.zalvino;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

/**
 * EGLコンテキストを保持するシングルトン
 */
public class EglContextHolder {

    // EGLコンテキストを保持するシングルトンのインスタンス
    private static EglContextHolder instance = new EglContextHolder();
    // GLES API Versionを指定している部分
    // OpenGLES1.xを明示して使いたい場合 : EGL_CONTEXT_CLIENT_VERSION, 1
    // OpenGLES2.xを使う場合 : EGL_CONTEXT_CLIENT_VERSION, 2
    public static final int[] contextAttribs;
    private EGLContext eglContext = null;
    private static int clientVersion = EGL14.EGL_CONTEXT_CLIENT_VERSION;

    /**
     * OpenGLES2.xを使う場合の設定
     */
    static {
        // Pairs the client-version key with 2 and ends the list with EGL_NONE, as EGL attribute
        // lists require.
        contextAttribs = new int[] {clientVersion, 2, EGL10.EGL_NONE};
    }

    private EglContextHolder() {
    }

}
