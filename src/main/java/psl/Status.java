/*
 * Holds process-wide static state for an Android app that renders through a native GL view: the
 * activity, assets, display metrics, resource directories and render size are set by init and the
 * setters and then read from anywhere. On top of that it offers typed load and save over the
 * default SharedPreferences, a persistent play counter, file opening by a prefixed path, and a
 * statistics POST through HttpConnect that runs only when a network is connected. It also keeps a
 * pair of sizes and their ratios, set by setGrView or setGrViewChange, which rescale touch
 * coordinates. init must run first, because most methods dereference CONTEXT, ACTIVITY, APPINFO or
 * METRICS.
 */
package psl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.UUID;

import psl.net.HttpConnect;
import psl.view.PslView;

public class Status {

    public static Activity      ACTIVITY = null;    // シングルトン
    /**
     * After init this holds the same activity as ACTIVITY; the preference, file, toast and network
     * helpers all go through it.
     */
    public static Context       CONTEXT = null;     // コンテキスト
    public static ApplicationInfo APPINFO = null;
    public static AssetManager  ASSET = null;
    public static DisplayMetrics METRICS = null;
    public static Display       DISP = null;
    /**
     * Reseeded in init from the uptime clock, so values drawn before init follow the default
     * seeding.
     */
    public static Random        RAND = new Random();

    // GLSurfaceView
    public static PslView       PSL_VIEW = null;

    // App資源のディレクトリとファイル名
    public static String        RES_DIR;
    /**
     * PslView.create passes RES_DIR, DATA_DIR and WORK_DIR to the native pslInit, so setResDir and
     * these setters must run before a PslView is constructed.
     */
    public static String        DATA_DIR;
    public static String        WORK_DIR;

    // 描画ビューの幅 と 高さ
    public static float         RENDER_SW;
    /**
     * Filled by PslView.create from the first two floats returned by pslInit.
     */
    public static float         RENDER_SH;

    public final static int FP = ViewGroup.LayoutParams.FILL_PARENT;
    public final static int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

    //========================================================================
    // 初期化
    //========================================================================
    public static void init(Activity ac) {
        ACTIVITY = ac;
        CONTEXT = ac;

        ASSET = CONTEXT.getAssets();
        APPINFO = ac.getApplicationInfo();
        RAND.setSeed(SystemClock.uptimeMillis());
        METRICS = new DisplayMetrics();
        DISP = ac.getWindowManager().getDefaultDisplay();
        // Fills METRICS with the default display's pixel size, which the following setGrView uses
        // as both sizes, giving ratios of 1 until a later setGrView call.
        ac.getWindowManager().getDefaultDisplay().getMetrics(METRICS);
        setGrView();
    }

    //========================================================================
    // RenderViewの大きさを設定
    //========================================================================
    public static void setRenderViewSize(float w, float h) {
        RENDER_SW = w;
        RENDER_SH = h;
    }

    //========================================================================
    // アプリケーションリソースのディレクトリを設定
    //========================================================================
    public static void setResDir() {
        // sourceDir is the path of the installed package file.
        RES_DIR = APPINFO.sourceDir;
    }
    public static void setDataDir(String dataDir) {
        DATA_DIR = dataDir;
    }
    public static void setWorkDir(String workDir) {
        WORK_DIR = workDir;
    }

    //========================================================================
    // 文字列リソース取得
    //========================================================================
    public static String getString(int id) {
        return  ACTIVITY.getString(id);
    }

    //========================================================================
    // データ読み込み
    //========================================================================
    public static String loadData(String key, String defStr) {
        // Each overload opens the default preferences again and returns the default when the key
        // is absent; reading a key stored with another type throws ClassCastException.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CONTEXT);
        return sp.getString(key, defStr);
    }
    public static int loadData(String key, int defInt) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CONTEXT);
        return sp.getInt(key, defInt);
    }
    public static float loadData(String key, float defFlt) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CONTEXT);
        return sp.getFloat(key, defFlt);
    }
    public static boolean loadData(String key, boolean defBool) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CONTEXT);
        return sp.getBoolean(key, defBool);
    }

    //========================================================================
    // データ保存
    //========================================================================
    public static void saveData(String key, String defStr) {
        // The second argument is the value that gets stored, not a default; commit writes
        // synchronously and its success flag is ignored.
        PreferenceManager.getDefaultSharedPreferences(CONTEXT).edit().putString(key,defStr).commit();
    }
    public static void saveData(String key, int defInt) {
        PreferenceManager.getDefaultSharedPreferences(CONTEXT).edit().putInt(key, defInt).commit();
    }
    public static void saveData(String key, float defFlt) {
        PreferenceManager.getDefaultSharedPreferences(CONTEXT).edit().putFloat(key, defFlt).commit();
    }
    public static void saveData(String key, boolean defBool) {
        PreferenceManager.getDefaultSharedPreferences(CONTEXT).edit().putBoolean(key, defBool).commit();
    }

    //========================================================================
    // File処理関係
    //========================================================================
    static String[] getTargetStorage(String path) {
        // Splits on ':' into a storage prefix and a name, e.g. "in:save.dat" gives
        // {"in","save.dat"} and "img.png" gives {"as","img.png"}. StringTokenizer skips empty
        // tokens, so "in::a" also gives two parts and a path of only colons gives null.
        List<String> listStr = new ArrayList<String>();

        StringTokenizer tok = new StringTokenizer(path, ":");
        while( tok.countTokens() > 0 ) {
            listStr.add(tok.nextToken());
        }
        if (listStr.size() == 0) {
            return null;
        } else if (listStr.size() == 1) {
            return new String[] { "as", listStr.get(0) };
        }
        return listStr.toArray(new String[]{});
    }

    public static InputStream openReadFile(String path) {
        InputStream in = null;
        // The path must hold at least one non-colon character, because file[0] is read without a
        // null check.
        String[] file = getTargetStorage(path);
        try {
            if (file[0].equals("in")) {
                in = CONTEXT.openFileInput(file[1]);
            } else if (file[0].equals("as")) {
                in = CONTEXT.getAssets().open(file[1]);
            } else if (file[0].equals("sd")) {
                // 未実装 メモリーカード
            }
        } catch (IOException e) {}
        // Stays null on an IOException or a prefix other than "in" or "as", so callers must check
        // the result.
        return in;
    }

    //========================================================================
    // デバッグフラグ
    //========================================================================
    public static boolean isDebug() {
        // Reads the debuggable flag of the installed package at run time, not BuildConfig.DEBUG.
        if ((APPINFO.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            return false;
        } else {
            return true;
        }
    }

    //========================================================================
    // ログはデバッグ時のみ
    //========================================================================
    public static void Log(String msg) {
        if (isDebug()) {
            // Messages go out at debug level under the tag "pml" and are dropped entirely when the
            // package is not debuggable.
            Log.d("pml", msg);
        }
    }

    //========================================================================
    // メッセージは常に表示
    //========================================================================
    public static void Msg(String msg) {
        // Shown whatever the debug flag says.
        Toast.makeText(CONTEXT, msg, Toast.LENGTH_SHORT).show();
    }

    //========================================================================
    // 利用カウント (初回は1)
    //========================================================================
    public static int playCount() {

        // The first call turns a missing count of 0 into 1 and creates an id from a random UUID,
        // "_" and the current millis; later calls keep that id and return 2, 3 and so on. Both
        // values go out in one commit.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CONTEXT);
        SharedPreferences.Editor edit = sp.edit();

        String pemo_id;
        int pemo_num;

        pemo_id = sp.getString("pemo_id", null);
        pemo_num = sp.getInt("pemo_num", 0);
        pemo_num++;
        if (pemo_id == null) {
            pemo_id = UUID.randomUUID() + "_" + System.currentTimeMillis();
            edit.putString("pemo_id", pemo_id);
        }

        edit.putInt("pemo_num", pemo_num);
        edit.commit();

        return pemo_num;
    }
    public static void sendPlayStatus(String ads, String ext) {
        // With no connected network nothing is sent.
        if (Status.isNetwork()) {
            String appVer = "";
            try {
                PackageInfo packageInfo = Status.CONTEXT.getPackageManager().getPackageInfo(Status.CONTEXT.getPackageName(), PackageManager.GET_META_DATA);
                // If the package lookup fails, appVer keeps its empty value and is sent as "ver=".
                appVer = packageInfo.versionName;
            }catch(PackageManager.NameNotFoundException e) {
            }
            WindowManager wm = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CONTEXT);
            // Read without incrementing; if playCount never ran, concatenation sends the literal
            // "pemoid=null" and "plnum=0".
            String pemo_id = sp.getString("pemo_id", null);

            int pemo_num = sp.getInt("pemo_num", 0);
            String lang = Locale.getDefault().getLanguage();

            HttpConnect http = new HttpConnect();
            // The call blocks until the response is read, and the response is discarded.
            // HttpConnect splits each pair at the first '=', so an '=' inside ext stays part of
            // its value.
            http.connect("POST", ads,
                    "pemoid=" + pemo_id,
                    "plnum=" + pemo_num,
                    "ap=" + CONTEXT.getPackageName(),
                    "lang=" + lang,
                    "scw=" + display.getWidth(),
                    "sch=" + display.getHeight(),
                    "os=" + Build.VERSION.RELEASE,
                    "hard=" + Build.MODEL,
                    "ver=" + appVer,
                    "ext=" + ext);
        }

    }

    //========================================================================
    // pixel to DP
    //========================================================================
    public static float PxToDip(float px) {
        // Divides by the density factor, e.g. 300 px at density 2.0 gives 150 dp.
        return px / CONTEXT.getResources().getDisplayMetrics().density;
    }

    //========================================================================
    // DP to pixel
    //========================================================================
    public static float DipToPx(float rdp) {
        return rdp * CONTEXT.getResources().getDisplayMetrics().density;
    }
    public static float DispSc(float rdp) {
        // Scales against the high density bucket of 240 dpi, e.g. densityDpi 480 and rdp 10 give
        // 20.
        return (float)METRICS.densityDpi/DisplayMetrics.DENSITY_HIGH*rdp;
    }

    //========================================================================
    // ネットにつながっているか
    //========================================================================
    public static boolean isNetwork() {

        ConnectivityManager connec = (ConnectivityManager)CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no default network, which counts as offline.
        NetworkInfo ni = connec.getActiveNetworkInfo();
        if (ni != null) {
            if (ni.isConnected()) {
               return true;
            }
        }
        return false;
    }

    //========================================================================
    // ダイジェスト
    //========================================================================
    public static String DigestMD5(String strKey) {
        String ret = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            // getBytes uses the platform default charset, so non-ASCII keys hash differently if
            // that charset differs.
            byte[] digest = md.digest(strKey.getBytes());

            // バイト配列を16進数の文字列に変換します。
            ret = new BigInteger(1, digest).toString(16);
            // Left-pads to 32 hex digits, two per byte of the 16-byte MD5; ret stays null if the
            // algorithm is unavailable.
            while(ret.length() < 32) {
                ret = "0" + ret;
            }
        }
        catch (NoSuchAlgorithmException e) {

        }
        return ret;
    }
    public static String DigestSHA256(String strKey) {
        String ret = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");

            byte[] digest = md.digest(strKey.getBytes());
            // バイト配列を16進数の文字列に変換します。
            ret = new BigInteger(1, digest).toString(16);
            // Pads to 64 digits for the 32-byte SHA-256 digest.
            while(ret.length() < 64) {
                ret = "0" + ret;
            }
        }
        catch (NoSuchAlgorithmException e) {

        }
        return ret;
    }
    //========================================================================
    // タッチイベントの位置補正
    //========================================================================
    //---------- 画面サイズ - viewサイズ ----------------
    public static float viewW = 0;
    /**
     * Whatever the field comments say, setGrViewChange stores the render size here and the fitted
     * pixel size in sizeW and sizeH, so the ratios map pixels to render units.
     */
    public static float viewH = 0;
    public static float sizeW = 0;     // 論理的な幅 比率計算にも利用
    public static float sizeH = 0;     // 論理的な高さ 比率計算にも利用
    public static float sizeWPer = 0;  // 幅の比率 viewW / sizeW
    public static float sizeHPer = 0;  // 高さの比率 viewH / sizeH

    static RectF rectF = new RectF();
    static Rect rect = new Rect();
    static Display grDisp;


    //========================================================================
    // 画面のサイズを指定 横持ち、縦持ちに関わらず、画面サイズを指定
    //========================================================================
    public static void setGrView() {
        // Uses the display pixel size as both sizes, so both ratios become 1.
        setGrView(METRICS.widthPixels , METRICS.heightPixels);
    }
    public static void setGrView(float w, float h) {
        setGrView(w, h, w, h);
    }
    /**
     * A zero w or h gives infinite or NaN ratios under float division.
     */
    public static void setGrView(float vw, float vh, float w, float h) {
        viewW = vw;
        viewH = vh;
        sizeW = w;
        sizeH = h;

        sizeWPer = viewW/sizeW;
        sizeHPer = viewH/sizeH;
    }
    /**
     * Returns the second size passed to setGrView, truncated to int.
     */
    public static int getViewWidth() {
        return (int)sizeW;
    }
    public static int getViewHeight() {
        return (int)sizeH;
    }
    //========================================================================
    // 縦横比を保ったまま w, h に収まる表示サイズを求めて設定
    //========================================================================
    public static int[] setGrViewChange(float vw, float vh, float w, float h) {
        // Builds two candidates: fit width (rw=w, rh=w*vh/vw) and fit height (w_rw=h*vw/vh,
        // w_rh=h). E.g. render 480x800 in a 1080x1920 view gives rh=1800, which fits, and
        // w_rw=1152, which overflows, so 1080x1800 is chosen and sizeWPer becomes 480/1080.
        float h_w = vh/vw;
        float w_h = vw/vh;
        float rw= w;
        float rh= w*h_w;
        float w_rw= h*w_h;
        float w_rh= h;
        int[] ret;
        // A width-fitted candidate that is taller than h is rejected in favour of the height fit.
        if (rh > h) {
            ret = new int[] { (int)w_rw, (int)w_rh };
            setGrView(vw, vh, w_rw, w_rh);
        } else if (w_rw > w) {
            ret = new int[] { (int)rw, (int)rh };
            setGrView(vw, vh, rw, rh);
        } else {
            // Reached only when both candidates fit, which happens when the aspect ratios match;
            // the larger area wins and ties go to the height fit.
            if ((rw * rh) > (w_rw * w_rh)) {
                ret = new int[] { (int)rw, (int)rh };
                setGrView(vw, vh, rw, rh);
            } else {
                ret = new int[] { (int)w_rw, (int)w_rh };
                setGrView(vw, vh, w_rw, w_rh);
            }
        }
        return ret;
    }

    public static float getPosX(float move, float scale) {
        // Maps move across 0..viewW onto the range that keeps a box of width viewW*scale inside
        // the view, returning its centre, e.g. viewW 480 and scale 0.5 give 120 for move 0 and 360
        // for move 480.
        float perX=move/viewW;
        return (viewW-(viewW*scale))*perX+((viewW*scale)*0.5f);
    }

    public static float getPosY(float move, float scale) {
        float perY=move/viewH;
        return (viewH-(viewH*scale))*perY+((viewH*scale)*0.5f);
    }

    public static float getDistancePer(float value, float now) {
        // Cubic ease-out of now over 0..value: 0 at now 0, 1 at now equal to value, and 0.875 at
        // value 10, now 5; value must be nonzero.
        return (float)(1 - Math.pow(value - now, 3) / Math.pow(value, 3));
    }
    public static void correctionMotionEvent(MotionEvent event) {
        // Multiplies by the ratios from setGrView, e.g. x 540 times 480/1080 gives 240, then
        // truncates toward zero.
        int x = (int)(event.getX()*Status.sizeWPer);
        int y = (int)(event.getY()*Status.sizeHPer);
        event.setLocation(x, y);
    }
}
