/*
 * A GLSurfaceView that asks for an OpenGL ES 2.0 context with 8-bit RGBA and a 24-bit depth
 * buffer, and acts as its own renderer. It forwards surface creation, resize, each frame, touches
 * and pause to native methods. Renderer callbacks and the queued pause run on the GL thread, while
 * touch callbacks run on the UI thread. ConfigChooser picks the EGLConfig, and ContextFactory
 * creates the context using EglContextHolder.contextAttribs.
 */
package jp.zalvino;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class IzGameView extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * Chooses an EGLConfig in two stages. EGL first narrows the configs to ES2-renderable ones
     * with at least 8 bits per RGB channel. chooseMatchingConfig then looks for an exact color
     * match among those with enough depth and stencil.
     */
    private static class ConfigChooser
            implements GLSurfaceView.EGLConfigChooser {

        private static int es2RenderableType = android.opengl.EGL14.EGL_OPENGL_ES2_BIT;

        /**
         * Minimum requirements passed to eglChooseConfig, which treats the sizes as lower bounds.
         * The list must end with EGL_NONE.
         */
        private static int[] configAttribs = {
                android.opengl.EGL14.EGL_RED_SIZE, 8,
                android.opengl.EGL14.EGL_GREEN_SIZE, 8,
                android.opengl.EGL14.EGL_BLUE_SIZE, 8,
                android.opengl.EGL14.EGL_RENDERABLE_TYPE, es2RenderableType,
                android.opengl.EGL14.EGL_NONE
        };

        /**
         * Requested sizes: the four color sizes must match exactly, while depth and stencil are
         * lower bounds.
         */
        protected int redSize;
        protected int greenSize;
        protected int blueSize;
        protected int alphaSize;
        protected int depthSize;
        protected int stencilSize;

        /**
         * One-element output buffer reused by every getConfigAttrib call.
         */
        private int[] attribBuffer = new int[1];

        public ConfigChooser(int redSize, int greenSize, int blueSize,
                             int alphaSize, int depthSize, int stencilSize) {
            this.redSize = redSize;
            this.greenSize = greenSize;
            this.blueSize = blueSize;
            this.alphaSize = alphaSize;
            this.depthSize = depthSize;
            this.stencilSize = stencilSize;
        }

        /**
         * Returns defaultValue (0 at every call site) when the query fails. Such a config then
         * counts as having no depth or stencil and is skipped unless zero was requested.
         */
        private int getConfigAttrib(EGL10 egl, EGLDisplay display,
                                    EGLConfig config, int attribute, int defaultValue) {
            if (egl.eglGetConfigAttrib(display, config, attribute,
                    attribBuffer)) {
                return attribBuffer[0];
            }
            return defaultValue;
        }

        public EGLConfig chooseMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
            // Without the exact color sizes: the first config with enough depth and stencil, else
            // the first one.
            EGLConfig closest = null;

            // すべてのEGLConfig名を列挙する。
            for (EGLConfig config : configs) {
                int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);

                Log.w("java", "choose config .\n");

                Log.w("java", String.format("choose config depth format %d %d\n", d, s));

                // このコンフィグに、従来の定義内容と同じものがあるかを確認する。
                if ((d < depthSize) || (s < stencilSize)) {
                    continue;
                }
                if (closest == null) {
                    closest = config;
                }

                int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);

                Log.w("java", String.format("choose config color format %d %d %d %d\n", r, g, b, a));

                // Example with the request 8,8,8,8,24,0: a config with depth 16 is skipped. A
                // 24-depth RGB565 config becomes the fallback, and the first 24-depth RGBA8888
                // config is returned at once.
                if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize)) {
                    Log.w("java", "choose config...success\n");
                    return config;
                }
            }
            Log.w("java", "choose config...failure\n");
            // configs is never empty here, because chooseConfig throws before calling this when no
            // config matched.
            return closest != null ? closest : configs[0];
        }

        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

            Log.w("java", "choose config...\n");

            // Configが何個あるかを、まず確かめる。
            int[] num_config = new int[1];
            // The first call passes a null array and only counts the matches. The second call
            // fills an array of exactly that size.
            egl.eglChooseConfig(display, configAttribs, null, 0,
                    num_config);

            int numConfigs = num_config[0];

            // When no ES2 config with 8-bit RGB exists, this throws on the GL thread instead of
            // returning null.
            if (numConfigs <= 0) {
                Log.w("java", "choose config...error\n");
                throw new IllegalArgumentException("No configs match configSpec");
            }

            // 作業領域上に、EGLConfigの配列を用意する。
            EGLConfig[] configs = new EGLConfig[numConfigs];

            // すべてのEGLConfigを取得する。
            egl.eglChooseConfig(display, configAttribs, configs, numConfigs,
                    num_config);

            // EGLConfigが都合のいいconfigかを確認する。
            return chooseMatchingConfig(egl, display, configs);
        }
    }

    /**
     * Creates the rendering context without sharing (EGL_NO_CONTEXT), then logs any EGL errors
     * left by the call.
     */
    private static class ContextFactory implements
            GLSurfaceView.EGLContextFactory {

        private static void checkEglError(String prompt, EGL10 egl) {
            int error;
            // eglGetError resets the error state after each read, so the loop logs every pending
            // error and ends at EGL_SUCCESS.
            while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
                Log.e("java", String.format("%s : EGL error 0x%x", prompt, error));
            }
        }

        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {

            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT,EglContextHolder.contextAttribs);
            checkEglError("checking", egl);
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display,
                                   EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // インタフェイス
    ////////////////////////////////////////////////////////////////////////////////////////////

    public IzGameView(Context context) {
        super(context);
        // コンテキストをセットする。
        setEGLContextClientVersion(2);
        Log.w("java", "setup OpenGL ES2.0 context\n");
        // The context factory and config chooser must be set before setRenderer, which starts the
        // GL thread.
        setEGLContextFactory(new ContextFactory());
        // コンフィグを設定する。
        Log.w("java", "setup OpenGL ES2.0 config\n");
        // Arguments are red, green, blue, alpha, depth and stencil sizes.
        setEGLConfigChooser(new ConfigChooser(8, 8, 8, 8, 24, 0));
        // 自分自身を、レンダラーとして登録する。
        setRenderer(this);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread. The native side receives the view and the Surface from its
        // SurfaceHolder.
        izGameViewOnCreated(this, getSurface());
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        izGameViewOnChanged(this, getSurface(), width, height);
    }

    public void onDrawFrame(GL10 gl) {
        izGameViewOnDrawFrame(this, getSurface());
    }

    public Surface getSurface() {
        return getHolder().getSurface();
    }

    //
    // タッチ入力
    //
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean ret = false;
        int action = ev.getAction();
        int pointerNum = ev.getPointerCount();
        int pointerIndex = 0;
        float x = 0;
        float y = 0;
        int pointerId = 0;
        float pressure = 0;
        // The pointer index packed into the action word. It matters for ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP and is 0 for ACTION_DOWN and ACTION_UP.
        int actionIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        // 複数のタッチが同時に来るので、ポインタごとに処理する。

        for (pointerIndex = 0; pointerIndex < pointerNum; ++pointerIndex) {
            pointerId = ev.getPointerId(pointerIndex);
            x = ev.getX(pointerIndex);
            y = ev.getY(pointerIndex);
            pressure = ev.getPressure(pointerIndex);

            // Down and up are reported only for the pointer at actionIndex, while move and cancel
            // are reported for every pointer. Example: a second finger down gives pointerNum 2 and
            // actionIndex 1, so only index 1 calls izGameViewOnTouchBegan.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (actionIndex == pointerIndex) {
                        izGameViewOnTouchBegan(this, pointerNum, pointerId, x, y, pressure);
                    }
                    ret = true;
                    break;

                case MotionEvent.ACTION_UP:
                    if (actionIndex == pointerIndex) {
                        izGameViewOnTouchEnded(this, pointerNum, pointerId, x, y, pressure);
                    }
                    ret = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // タッチ移動
                    izGameViewOnTouchMoved(this, pointerNum, pointerId, x, y, pressure);
                    ret = true;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // タッチキャンセル
                    izGameViewOnTouchCancelled(this, pointerNum, pointerId, x, y, pressure);
                    ret = true;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // ポインタ押下
                    if (actionIndex == pointerIndex) {
                        izGameViewOnTouchBegan(this, pointerNum, pointerId, x, y, pressure);
                    }
                    ret = true;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // ポインタリリース
                    if (actionIndex == pointerIndex) {
                        izGameViewOnTouchEnded(this, pointerNum, pointerId, x, y, pressure);
                    }
                    ret = true;
                    break;

                // Other actions leave ret false, so the event is not consumed.
                default:
                    // その他
                    break;
            }
        }

        // On the first finger down, and only while focusChangeEnabled, the view makes itself
        // focusable and takes focus.
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN && focusChangeEnabled) {
            // ダウンされたので、タッチしたらイベントが取れるように
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();
        }
        return ret;
    }

    public void onPause() {
        // Queued so the native pause handler runs on the GL thread, not the UI thread that called
        // onPause.
        this.queueEvent(new Runnable() {
            public void run() {
                izActivityOnPause(IzGameView.this);
            }
        });

        super.onPause();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // インタフェイス外
    ////////////////////////////////////////////////////////////////////////////////////////////

    // フォーカス変更が自動的に生じるかどうか
    void setFocusChangeEnable(boolean state) {
        // Passing false stops onTouchEvent from taking focus on ACTION_DOWN.
        focusChangeEnabled = state;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // JNIブリッジ
    ////////////////////////////////////////////////////////////////////////////////////////////

    public native void izGameViewOnCreated(Object gameView, Object surface);

    public native void izGameViewOnChanged(Object gameView, Object surface, int width, int height);

    public native void izGameViewOnDrawFrame(Object gameView, Object surface);

    /**
     * Touch callbacks arrive on the UI thread, not the GL thread. Coordinates are pixels relative
     * to this view.
     */
    public native void izGameViewOnTouchBegan(Object gameView, int pointerNum, int pointerId, float x, float y, float pressure);

    public native void izGameViewOnTouchMoved(Object gameView, int pointerNum, int pointerId, float x, float y, float pressure);

    public native void izGameViewOnTouchCancelled(Object gameView, int pointerNum, int pointerId, float x, float y, float pressure);

    public native void izGameViewOnTouchEnded(Object gameView, int pointerNum, int pointerId, float x, float y, float pressure);
    ////////////////////////////////////////////////////////////////////////////////////////////
    // インスタンス変数
    ////////////////////////////////////////////////////////////////////////////////////////////

    // フォーカス移動処理する
    private boolean focusChangeEnabled = true;
    /**
     * Reached only through the event queued in onPause, so it runs on the GL thread.
     */
    public native void izActivityOnPause(Object gameView);
}
