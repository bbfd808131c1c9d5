package jp.zalvino;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

/**
 * EGLコンテキストを保持するシングルトン
 */
public class EglContextHolder {

    // EGLコンテキストを保持するシングルトンのインスタンス
    private static EglContextHolder instance = new EglContextHolder();
    // GLES API Versionを指定している部分
    // OpenGLES1.xを明示して使いたい場合 : 12440, 1
    // OpenGLES2.xを使う場合 : 12440, 2
    public static final int[] contextAttribs;
    private EGLContext eglContext = null;
    /**
     * Must stay declared above the static block, because the block reads it and Java runs static
     * initializers in textual order.
     */
    private static int clientVersion = 12440;

    /**
     * OpenGLES2.xを使う場合の設定
     */
    static {
        // The attribute list ends with EGL_NONE.
        contextAttribs = new int[] {clientVersion, 2, EGL10.EGL_NONE};
    }

    private EglContextHolder() {
    }

}
