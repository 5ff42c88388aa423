package psl.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import psl.Status;

/**
 * The view is its own renderer: onSurfaceCreated and onDrawFrame run on the GL thread, while the
 * touch and focus callbacks run on the UI thread.
 */
public class PslView extends GLSurfaceView implements GLSurfaceView.Renderer
{
    boolean             m_close = false;
    boolean             m_onResume = false;
    int                 m_surfaceCreate = 0;
    EGLConfig           m_eglConfig;
    float               m_fRenderWidth = 0;
    float               m_fRenderHeight = 0;
    float               m_fViewWidth = 0;
    float               m_fViewHeight = 0;

    public PslView(Context context) {
        super(context);
        create();
    }

    public PslView(Context context, AttributeSet attr) {
        super(context, attr);
        create();
    }

    static {
        // Loads libGame before any native method of this class can be called.
        System.loadLibrary("Game");
    }

    /**
     * Status.ASSET, RES_DIR, DATA_DIR and WORK_DIR must be set before construction because pslInit
     * receives them here. fRet[0] and fRet[1] are the render width and height.
     */
    public void create() {
        // 必須
        Status.PSL_VIEW = this;
        String lang = Locale.getDefault().getLanguage();
        float[] fRet = pslInit(Status.ASSET, Status.RES_DIR, Status.DATA_DIR, Status.WORK_DIR, lang);
        m_fRenderWidth = fRet[0];
        m_fRenderHeight = fRet[1];
        Status.setRenderViewSize(m_fRenderWidth, m_fRenderHeight);

        // GLのセットアップ
        setVisibility(View.INVISIBLE);
        // The client version must be set before setRenderer.
        setEGLContextClientVersion(2);
        setRenderer(this);
        setFocusable(true);
        requestFocus();
    }

    public void close() {
        m_close = true;
    }
    
    public boolean isClose() {
        return m_close;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Recomputes the fitted size on every focus change, which also resets the Status touch
        // ratios.
        int[] ret = Status.setGrViewChange(m_fRenderWidth, m_fRenderHeight, getWidth(), getHeight());
        m_fViewWidth = ret[0];
        m_fViewHeight = ret[1];
        LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(
                ret[0],
                ret[1]
        );
        // CENTER takes effect inside a LinearLayout parent.
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
        setVisibility(View.VISIBLE);
        pslFocusChanged(hasFocus);
     }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the native state when the view leaves the window.
        pslDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // getAction includes pointer index bits, so secondary-pointer events match no case and are
        // ignored. A cancelled gesture is released like an up. Coordinates go to native as
        // truncated view pixels, without correctionMotionEvent.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pslTouch(true, (int)event.getX(), (int)event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                pslTouch(true, (int)event.getX(), (int)event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                pslTouch(false, (int)event.getX(), (int)event.getY());
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
        }
        // super is not called and every event is consumed, so this view's touch listeners and
        // onTouchEvent never run.
        return true;
    }

    /**
     * Called when the surface is created or recreated.
     * <p/>
     * Called when the rendering thread starts and whenever the EGL context is
     * lost. The EGL context will typically be lost when the Android device
     * awakes after going to sleep.
     * <p/>
     * <p/>
     * Since this method is called at the beginning of rendering, as well as
     * every time the EGL context is lost, this method is a convenient place to
     * put code to create resources that need to be created when the rendering
     * starts, and that need to be recreated when the EGL context is lost.
     * Textures are an example of a resource that you might want to create here.
     * <p/>
     * <p/>
     * Note that when the EGL context is lost, all OpenGL resources associated
     * with that context will be automatically deleted. You do not need to call
     * the corresponding "glDelete" methods such as glDeleteTextures to manually
     * delete these resources.
     *
     * @param gl
     * @param config the EGLConfig of the created surface. Can be used to
     *   create matching pbuffers.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The sizes come from the last onWindowFocusChanged and are 0 before it. This also runs
        // after EGL context loss, so the native side recreates its GL resources here.
        pslCreated(m_fViewWidth, m_fViewHeight);
        m_onResume = true;
    }
    /**
     * Called when the surface changed size.
     * <p/>
     * Called after the surface is created and whenever the OpenGL ES surface
     * size changes.
     *
     * @param gl
     * @param width
     * @param height
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }
    /**
     * Called to draw the current frame.
     *
     * @param gl the GL interface. Use <code>instanceof</code> to
     *           test if the interface supports GL11 or higher interfaces.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        pslDraw();
    }
    private native float[] pslInit(AssetManager am, String resDir, String dataDir, String workDir, String lang);
    private native void pslCreated(float fWidth, float fHeight);
    private native void pslTouch(boolean bTouch, int x, int y);
    private native void pslFocusChanged(boolean bFocus);
    private native void pslDraw();
    private native void pslDestroy();
    public native void pslInputEnd(String strWord);

}
