/*
 * Runs a native game engine from the cmg library inside an Android activity. Lifecycle, key,
 * billing, permission and sign-in events go out to the native izActivity* methods, and native code
 * calls back into the methods here to drive overlay views, downloads, audio, storage and account
 * state. onCreate stacks the views: the game view, then a FrameLayout overlay that holds the
 * full-screen HTML layout, one reusable EditText and an optional sliding WebView. View work
 * requested through these methods is sent as a Message or posted as a Runnable to mHandler, which
 * onCreate builds on the main thread. The requesting side writes shared fields (layout fractions,
 * text, colours, web-view slide values) before sending, and the handler reads them when it runs.
 */
package jp.zalvino;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.i;
import com.facebook.login.m;
import com.facebook.login.o;
import com.facebook.w;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import jp.gungho.cmg.R;

/**
 * Implements the focus, editor-action and system-UI listeners itself. createTextView hands this
 * activity to the one EditText as both its focus listener and its editor-action listener. The
 * protected billing callbacks near the end override InAppBillingActivity and pass each event on to
 * native code.
 */
public class IzActivity extends InAppBillingActivity
        implements View.OnFocusChangeListener, TextView.OnEditorActionListener, View.OnSystemUiVisibilityChangeListener {
    // *****************************************************************
    //
    //       C O N S T S
    //
    // *****************************************************************
    private static final int MSG_ADD_WEB_VIEW = 5;
    /**
     * Message codes for mHandler.handleMessage. Every group (web view, movie, edit text) shares
     * one switch, so each value must stay distinct across all of them.
     */
    private static final int MSG_DEL_WEB_VIEW = 6;
    private static final int MSG_SET_WEB_VIEW_POS = 7;
    private static final int MSG_FULLHTML_CLOSE = 8;
    private static final int MSG_INIT_WITH_TITLE = 9;
    private static final int MSG_FULLHTML_OPEN = 10;

    /**
     * These two are public, and mHandler is handed to cMoviePlayer in onCreate. Code 3 runs
     * moviePlayer with the URL carried in msg.obj, and code 4 runs _releasePlayer, both on the
     * main thread.
     */
    public static final int MSG_PLAY_MOVIE = 3;
    public static final int MSG_RELEASE_MOVIE = 4;
    public static final String MOVIEPLAYER_URLKEY = "MOVIE_URL";

    private static final int MSG_CREATE_EDITTEXT = 1;
    private static final int MSG_SET_EDITTEXT_POS = 2;
    private static final int MSG_SET_EDITTEXT_BACK_COLOR = 13;
    private static final int MSG_SET_EDITTEXT_FONT_COLOR = 14;
    private static final int MSG_SHOW_SOFT_KEYBOARD = 11;
    private static final int MSG_HIDE_SOFT_KEYBOARD = 12;
    private static final int MSG_SET_FOCUS_CHANGE = 15;
    /**
     * Guards changes to mReqCount. The posted text-field runnables also hold it while they touch
     * mTextView, so a count change and the view change it tracks happen together.
     */
    private static final Object LOCK = new Object();

    private static final int GOOGLE_REQUEST_CODE = 2;
    private static final int LINE_REQUEST_CODE = 1;
    private static final String LINE_CHANNEL_ID = "YOUR_LINE_CHANNEL_ID";
    private static final String GOOGLE_SERVER_CLIENT_ID = "YOUR_GOOGLE_SERVER_CLIENT_ID";
    private final static int REQUEST_CODE_CAMERA_PERMISSION = 1;

    /**
     * Hides the navigation bar in sticky immersive mode. The flags are applied again in onCreate,
     * whenever the window regains focus and on every EditText focus change, because the system can
     * bring the bars back after those events.
     */
    private final static int SYSTEMUIMODE =
              View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public int prevX;
    // *****************************************************************
    //
    //       V A R S
    //
    // *****************************************************************
    // ----- drawing core variables -----
    private IzGameView mDrawView;
    /**
     * Overlay above the game view. The EditText, the HTML layout and the WebView are all added to
     * it, so they draw on top of the game.
     */
    public FrameLayout mOverView;
    private Thread  mUIThread;
    private Handler mHandler;
    private boolean mLoopFlag;
    private IzActivity mActivity;
    private EditText mTextView;
    private boolean mVisible;
    private boolean mEnable;
    /**
     * Edit-text geometry stored as fractions of the game view. X and W are scaled by its width,
     * and Y and H by its height minus mStatusBarHeight. createTextView and positionTextView both
     * read the stored values.
     */
    private float mLayoutX,mLayoutY,mLayoutW,mLayoutH;
    /**
     * A negative value makes createTextView compute a size that fits. Any other value is used
     * directly as a pixel size.
     */
    private float mFontSize;
    private String mTextData;
    private String mTextHint;
    private boolean mIsEdit;
    private int mInputType;
    private int mMaxLength;
    private float mAdjY;
    /**
     * Counts queued edit-text requests that have not yet run on the main thread. Each request
     * method adds one before queuing, and the handler or runnable subtracts one after its work, so
     * getRequestUICount reads 0 once all have finished. The field is volatile because that getter
     * reads it without the lock.
     */
    private volatile int mReqCount;
    private ClipboardManager mClipboard;
    private String mClipText;
    private com.facebook.e mFbCallbackManager;
    private com.facebook.a_2 mFbAccessToken;
    private String mLineAccessToken;
    private String mLineUserName;
    private com.google.android.gms.auth.api.signin.c mGoogleSignInClient;
    private String mGoogleIdToken;
    private String mGoogleUserName;
    private cMoviePlayer mMoviePlayer;
    private BgDownloadManager mBgDlMan;
    private int mEditTextBackColor;
    private int mEditTextFontColor;
    /**
     * Holds -1 until updateStatusBarHeight first measures it. After that the first measured value
     * is kept.
     */
    private int mStatusBarHeight;
    private int mSystemLang;
    /**
     * Pixel height of the area hidden by the soft keyboard. positionTextView measures it,
     * showSoftKeyBoard resets it to 0, and textFieldIsEditing treats any value above 0 as editing.
     */
    private float mKeyboardHeight;
    private WebView mUiWebView;
    private Rect webBounds;
    private int webViewStartLine;
    /**
     * Slide state for the WebView. webViewStartLine is the off-screen top margin (game-view height
     * + 4), webViewYtgt is the top margin to reach, webViewY is the eased float position and
     * webViewPos_y is that position rounded.
     */
    private float webViewY;
    private float webViewPos_y;
    private int webViewYtgt;
    private FullHtmlView mHTMLVIEW;
    /**
     * Becomes true only in onPageFinished when no load error was recorded. Until then
     * webViewPosUpd does not animate the view.
     */
    private boolean bWebLoaded;
    /**
     * Set false whenever the fatal-error dialog is prepared, and true by its OK button. Native
     * code polls it through _izFatalErrorDialogIsOkPushed.
     */
    private boolean bAlertOk;
    private AlertDialog.Builder mAlertDialog;
    private int mWebErrorCode;
    private String mWebViewUrl;
    /**
     * When true, losing focus hides the keyboard, and positionTextView leaves focus alone. When
     * false, positionTextView requests focus and the Done action hides the keyboard itself. It
     * starts as true and is set as-is by setEditTextEnableAutoHide.
     */
    private boolean mEditTextDisableAutoHide;
    private InputFilter[] mAsciiFilter = new InputFilter[]{new AlphanumericFilter()};
    /**
     * Product ids collected by addProductItem for requestProductInfo. A new empty list replaces it
     * in onCreate and after every product-info success or failure.
     */
    private ArrayList<String> mProductList;

    // *****************************************************************
    //
    //          L I F E   C Y C L E
    //
    // *****************************************************************
    static {
        //ライブラリのロード
        System.loadLibrary("cmg");
    }

    /**
     * Resets every field before super.onCreate, then tells native code the activity exists, then
     * builds the view stack, the download manager, the handler, the movie player and the sign-in
     * clients, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mDrawView = null;
        mOverView = null;
        mTextView = null;
        mUIThread = null;
        mHandler  = null;
        mLoopFlag = false;
        // This starts the field far off-screen to the left. With a 1080 px wide view, -2000 gives
        // a left margin of -2,160,000 px, so a field created before textFieldSetPosition cannot be
        // seen.
        mLayoutX  = -200f*10f;
        mLayoutY  = 0;
        mLayoutW  = 0;
        mLayoutH  = 0;
        mActivity = null;
        mVisible  = false;
        mEnable    = false;
        mTextData  = null;
        mTextHint  = null;
        mFontSize  = 0;
        mIsEdit    = false;
        mInputType = 0;
        mMaxLength = 0;
        mAdjY      = 0;
        mReqCount  = 0;
        mClipboard = null;
        mClipText  = null;
        mFbCallbackManager = null;
        mFbAccessToken     = null;
        mLineAccessToken = null;
        mLineUserName    = null;
        mGoogleSignInClient = null;
        mGoogleIdToken      = null;
        mGoogleUserName     = null;
        mMoviePlayer        = null;
        mUiWebView          = null;
        // -1 is the "not measured yet" marker that updateStatusBarHeight checks.
        mStatusBarHeight    = -1;
        mKeyboardHeight     = 0;
        mEditTextDisableAutoHide = true;
        super.onCreate(savedInstanceState);

        super.setTheme(R.style.AppTheme);
        // Gives addProductItem a list to add to before any billing request is made.
        clearProductList();
        mActivity = this;
        getWindow().getDecorView().setSystemUiVisibility(SYSTEMUIMODE);
        // Native code runs here before mHandler, the views and the download manager exist.
        // Anything it calls at this point must not use methods that send to mHandler or call
        // mBgDlMan.
        izActivityOnCreate(this);

        mDrawView = new IzGameView(this);
        // The game view is added first, so the overlay added next draws above it.
        addContentView(mDrawView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mOverView = new FrameLayout(this);
        addContentView(mOverView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The EditText is created once here but not attached to anything. createTextView adds it
        // to the overlay, and textFieldDelete removes it while keeping the same object for reuse.
        mTextView = new EditText(mActivity);


        mHTMLVIEW = new FullHtmlView(this,mActivity);
        // The full-screen HTML layout fills the overlay. It sits below any EditText or WebView
        // added later, because those are added after it.
        mOverView.addView(mHTMLVIEW.layout,new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Starts the background download manager so that the mtdl* methods have a running
        // instance.
        mtdlInit();

        DisplayMetrics dm = getDisplayMetrics();//取得
        outputDebugMessage("widthPixels   : " + String.valueOf(dm.widthPixels));
        outputDebugMessage("heightPixels  : " + String.valueOf(dm.heightPixels));
        outputDebugMessage("xdpy          : " + String.valueOf(dm.xdpi));
        outputDebugMessage("density       : " + String.valueOf(dm.density));
        outputDebugMessage("scaledDensity : " + String.valueOf(dm.scaledDensity));
        outputDebugMessage("densityDpi    : " + String.valueOf(dm.densityDpi));

        outputDebugMessage("width         : " + String.valueOf(mDrawView.getWidth()));
        outputDebugMessage("height        : " + String.valueOf(mDrawView.getHeight()));

        String lang = Locale.getDefault().getLanguage();
        // 0 means Japanese and anything else means 1. The value is fixed here and returned by
        // getSystemLocal.
        if(lang.equals("ja")) { mSystemLang  = 0; }
        else                  { mSystemLang  = 1; }

        // Builds the one shared dialog builder that _izFatalErrorDialog fills in and shows.
        mAlertDialog = _createAlertDialog();

        // This handler is created on the main thread during onCreate, so handleMessage and every
        // Runnable posted to it run there. Each view change requested by the other methods reaches
        // the views through it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CREATE_EDITTEXT:
                    {
                        createTextView();
                        // The count is lowered only after the field is built, so a caller that
                        // sees 0 knows the view exists.
                        synchronized (LOCK) { mReqCount--; }
                    }
                    break;

                    case MSG_SET_EDITTEXT_POS:
                    {
                        positionTextView(msg.getData());
                        synchronized (LOCK) { mReqCount--; }
                    }
                    break;
                    // mMoviePlayer is assigned just after this handler is built. Movie messages
                    // therefore depend on onCreate having finished.
                    case MSG_PLAY_MOVIE: {
                        mMoviePlayer.moviePlayer((String)msg.obj);
                    }
                    break;

                    case MSG_RELEASE_MOVIE:
                    {
                        mMoviePlayer._releasePlayer();
                    }
                    break;

                    case MSG_ADD_WEB_VIEW: {
                        // Checked again here because addWebView checks on the calling thread
                        // before this message runs. Two quick calls could both queue a message,
                        // and this check keeps the overlay to one WebView.
                        if(mUiWebView==null){
                            mUiWebView = new WebView(getApplicationContext());
                            mUiWebView.setVisibility(View.GONE);
                            mUiWebView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                    // The view is shown only when no error was recorded during the
                                    // load. A failed page stays GONE, and bWebLoaded stays false.
                                    if(mWebErrorCode==0){
                                        bWebLoaded = true;
                                        view.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                    // Only the URL given to addWebView loads inside the view. Any
                                    // other page start is handed to an external ACTION_VIEW
                                    // activity and the WebView stops loading.
                                    if(url.equals(mWebViewUrl))
                                    {
                                        super.onPageStarted(view, url, favicon);
                                    }
                                    else
                                    {
                                        Intent outerIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                                        startActivity(outerIntent);
                                        view.stopLoading();
                                    }
                                }


                                // Every navigation the page asks for goes to an external activity.
                                // Returning true keeps the WebView on its current page.
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view,
                                                                        WebResourceRequest request) {
                                    Intent outerIntent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                                    startActivity(outerIntent);
                                    // Do not load on WebView
                                    return true;
                                }

                                @Override
                                public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
                                    super.onReceivedError(view, request, error);
                                    // The error code is kept so that onPageFinished, which follows
                                    // an error, will not reveal the view.
                                    mWebErrorCode =  error.getErrorCode();
                                }
                            });

                            bWebLoaded = false;
                            // Reset for the new view before it is attached, so an error left from
                            // an earlier view cannot block this one.
                            mWebErrorCode = 0;
                            mOverView.addView(mUiWebView, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));

                            if(mDrawView !=null)
                            {
                                bWebLoaded = false;
                                Bundle extras = msg.getData();
                                // The bundle carries ints, and they are read into floats only to
                                // be cast back when the margins and size are set.
                                float x      = extras.getInt ("x");
                                float y      = extras.getInt ("y");
                                float width  = extras.getInt ("w");
                                float height = extras.getInt ("h");
                                // The view starts just below the bottom of the game view, so it
                                // begins hidden. With a view height of 1920 the start line is
                                // 1924. The y from the bundle becomes the target top that
                                // webViewPosUpd eases toward.
                                webViewStartLine = mDrawView.getHeight()+4;
                                webBounds = new Rect((int)x,(int)y,(int)width,(int)height);
                                webViewYtgt = (int)y;
                                webViewY     = webViewStartLine;
                                webViewPos_y = webViewY;
                                mUiWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                                // The view stays GONE until onPageFinished sees a clean load, even
                                // though it is already positioned.
                                mUiWebView.setVisibility(View.GONE);
                                mUiWebView.setBackgroundColor(Color.BLACK);
                                mUiWebView.getSettings().setBuiltInZoomControls(true);
                                mUiWebView.getSettings().setJavaScriptEnabled(true);
                                // Sets a fixed starting zoom of 100 percent so the page does not
                                // pick its own initial scale.
                                mUiWebView.setInitialScale(100);


                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                        (int)width,
                                        (int)height);
                                params.gravity        = Gravity.LEFT | Gravity.TOP;
                                params.leftMargin   = (int)x;
                                // The top margin starts at the hidden start line, not at y. Later
                                // MSG_SET_WEB_VIEW_POS messages lower it as the slide runs.
                                params.topMargin    = webViewStartLine;

                                mUiWebView.setLayoutParams(params);

                                String url = extras.getString("url");
                                mUiWebView.loadUrl(url);
                            }
                        }
                    }
                    break;

                    case MSG_DEL_WEB_VIEW:
                    {
                        if(mUiWebView!=null) {
                            mUiWebView.setVisibility(View.GONE);
                            mOverView.removeView(mUiWebView);
                            // Setting the field to null lets addWebView create a fresh view next
                            // time. It also makes queued position messages do nothing.
                            mUiWebView=null;
                        }
                    }
                    break;

                    case MSG_SET_WEB_VIEW_POS:
                    {
                        // A slide queued before a removal was handled has no view left to move.
                        if(mUiWebView==null) break;
                        Bundle extras = msg.getData();
                        int  y       = extras.getInt("y");
                        // Only the top margin changes. The left margin, size and gravity set when
                        // the view was added stay as they were.
                        ViewGroup.MarginLayoutParams  params  = (ViewGroup.MarginLayoutParams)mUiWebView.getLayoutParams();
                        params.topMargin   = y;
                        mUiWebView.setLayoutParams(params);
                    }
                    break;

                    case MSG_FULLHTML_CLOSE:
                    {
                        if(mHTMLVIEW!= null) mHTMLVIEW.close();
                    }
                    break;

                    case MSG_FULLHTML_OPEN:
                    {
                        if(mHTMLVIEW!= null) {
                            // The frame is taken from the game view's current size each time it
                            // opens, so it follows any size change since the last open.
                            mHTMLVIEW.setFrame(0,0,mDrawView.getWidth(),mDrawView.getHeight());
                            mHTMLVIEW.open();
                        }
                    }
                    break;

                    case MSG_INIT_WITH_TITLE:
                    {
                        Bundle extras = msg.getData();
                        if(mHTMLVIEW!= null) {
                            // The HTML view receives the URL, title and the labels for its back
                            // and close buttons, exactly as cFULLHTML_initWithTitle packed them.
                            mHTMLVIEW.initWithTitle(
                                    extras.getString("url"),
                                    extras.getString("title"),
                                    extras.getString("back"),
                                    extras.getString("close")
                            );
                        }
                    }
                    break;


                    case MSG_SHOW_SOFT_KEYBOARD:
                        showSoftKeyBoard();
                        break;

                    case MSG_HIDE_SOFT_KEYBOARD:
                        hideSoftKeyBoard();
                        break;


                    case MSG_SET_EDITTEXT_BACK_COLOR:
                        if(mTextView!=null) {
                            // This colour is replaced by white the next time createTextView runs,
                            // so it has to be set again after each create.
                            mTextView.setBackgroundColor(mEditTextBackColor);
                        }
                        break;

                    case MSG_SET_EDITTEXT_FONT_COLOR:
                        if(mTextView!=null) {
                            mTextView.setTextColor(mEditTextFontColor);
                            // The shift is arithmetic, so only a zero alpha byte gives 0. For
                            // example 0x00FFFFFF >> 24 is 0 and hides the caret, while 0xFF000000
                            // >> 24 is -1 and keeps it visible. Fully transparent text therefore
                            // also hides the caret.
                            int alpha = (mEditTextFontColor >> 24);
                            if(alpha==0) {
                                mTextView.setCursorVisible(false);
                            }
                            else {
                                mTextView.setCursorVisible(true);
                            }
                        }
                        break;
                    case MSG_SET_FOCUS_CHANGE:
                        if(mDrawView !=null) {
                            // Passes the auto-hide flag to the game view so that the game view's
                            // focus handling matches the setting.
                            mDrawView.setFocusChangeEnable(mEditTextDisableAutoHide);
                        }
                        break;
                }
            }

            // Sizes, places and sets up the one EditText from the fields createEditText stored.
            // Width is mLayoutW of the game-view width, and height is mLayoutH of the height below
            // the status bar. A negative font size is fitted first to the height, then to the
            // width of 14 full-width characters. The view is then removed and added again with new
            // margins, and its hint, listeners, length filter, text and input type are set. It
            // ends by forcing black text on white.
            private void createTextView() {
                int  font_size_ratio = 75;
                // フォントサイズの比率

                // メインビューに対して、テキストビューのサイズを設定
                float renderWidth   = mLayoutW * mDrawView.getWidth();
                float renderHeight = mLayoutH * (mDrawView.getHeight()-mStatusBarHeight);

                outputDebugMessage("fontsize : " + String.valueOf(mFontSize));
                outputDebugMessage("hint     : " + String.valueOf(mTextHint));
                outputDebugMessage("data     : " + String.valueOf(mTextData));

                if(mTextView==null) return;
                mTextView.setEnabled(true);

                if(mFontSize < 0)
                {
                    int prefer_font_size = IzActivity.this.mSystemLang == 0 ? 44 : 44;

                    // The font is capped at 75 percent of the field height. For example, a 40 px
                    // tall field gives 30, which is below the 44 px start, so 30 is used.
                    int estimate_font_height = (int )( renderHeight * (font_size_ratio / 100f));
                    prefer_font_size = estimate_font_height > prefer_font_size ? prefer_font_size : estimate_font_height;

                    // The stored size is the height-capped value, taken before the width shrinking
                    // below.
                    mFontSize = prefer_font_size;

                    String   target_str  = "";
                    for (int idx = 0; idx < 14; ++idx) {
                        target_str += "あ";
                    }

                    Paint textPaint = new Paint();
                    textPaint.setTextSize(prefer_font_size);
                    float text_width  = textPaint.measureText(target_str);

                    int minimum_font_size = 32;
                    // Shrinks one pixel at a time until 14 full-width characters fit the field
                    // width. The size never goes below 32 once shrinking starts: from 44 it steps
                    // down to 31, then resets to 32 and stops. A start size of 30 that is already
                    // too wide jumps straight to 32.
                    while (renderWidth < text_width) {
                        if (prefer_font_size < minimum_font_size) {
                            prefer_font_size = minimum_font_size;
                            break;
                        }
                        prefer_font_size--;
                        textPaint.setTextSize(prefer_font_size);
                        text_width = textPaint.measureText(target_str);
                    }

                    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, prefer_font_size);
                }
                else
                {
                    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
                }

                int line_height = mTextView.getLineHeight();
                mAdjY = 0;
                line_height *= 2;

                // 大きさを決定する。

                mTextView.measure(0, 0);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)renderWidth,  (int)renderHeight);
                params.leftMargin = (int)(mLayoutX * mDrawView.getWidth());
                // Places the top below the status bar. For example, with mLayoutY 0.5, a view
                // height of 1920 and a status bar of 60, the margin is 0.5 × 1860 + 60 = 990.
                params.topMargin  = (int)(mLayoutY * (mDrawView.getHeight()-mStatusBarHeight)+mStatusBarHeight);
                params.bottomMargin = 0;
                params.rightMargin  = 0;


                // A second add without a delete sets up the same field again.
                mOverView.removeView(mTextView);
                mOverView.addView(mTextView, params );

                if(mTextHint !=null) mTextView.setHint(mTextHint);

                // This activity handles focus and editor actions, so onFocusChange and
                // onEditorAction control the keyboard and mIsEdit for this field.
                mTextView.setOnFocusChangeListener( mActivity );

                mTextView.setOnEditorActionListener(mActivity);

                // A positive maxLength installs a length filter. Zero or a negative value clears
                // all filters, which also removes any filter left from an earlier create.
                if(mMaxLength > 0)
                {
                    mTextView.setFilters( new InputFilter[] { new InputFilter.LengthFilter(mMaxLength) });
                }
                else
                {
                    mTextView.setFilters( new InputFilter[0] );
                }

                if( mTextData !=null ) mTextView.setText(mTextData);
                mTextView.setCursorVisible(true);
                mTextView.setInputType(mInputType);
                outputDebugMessage("create text OK");
                // These colours replace whatever setEditTextBackColor and setEditTextFontColor
                // applied. Callers must set custom colours after each create.
                mTextView.setTextColor(Color.BLACK);
                mTextView.setBackgroundColor(Color.WHITE);
            }

            // Moves the field to new fractions while keeping the size stored by the last create.
            // For example, x 0.1 and y 0.5 on a 1080 × 1920 view with a 60 px status bar give a
            // left of 108 and a top of 0.5 × 1860 + 60 = 990.
            private void positionTextView(Bundle extras) {
                // サイズ変更
                float full_width  = mDrawView.getWidth();
                float full_height = mDrawView.getHeight()-mStatusBarHeight;
                float x      = extras.getFloat("x");
                float y      = extras.getFloat("y") * full_height;
                y += mStatusBarHeight;
                float width  = mLayoutW;
                float height = mLayoutH;
                width = full_width * width;
                height = full_height * height;
                x = full_width * x;
                mTextView.setWidth((int)width);
                mTextView.setHeight((int) height);

                mTextView.setPadding(0, 0, 0, 0);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        (int) width,
                        (int) height
                );

                params.gravity = Gravity.LEFT | Gravity.TOP;
                params.leftMargin = (int) x;
                params.topMargin = (int) y;
                mTextView.setLayoutParams(params);
                mTextView.setGravity(Gravity.CENTER);

                // With auto-hide off, moving the field also gives it focus, so typing can start
                // without a tap.
                if( mEditTextDisableAutoHide == false ) {
                    if( mTextView.hasFocus()==false ) {
                        mTextView.requestFocus();
                    }
                }

                Rect rect= new Rect(0,0,0,0);

                mDrawView.getWindowVisibleDisplayFrame(rect);
                float full_screen_height  = mDrawView.getHeight() - mActivity.getmStatusBarHeight();
                float current_screen_height  = rect.height();
                // The keyboard height is the view height below the status bar minus the visible
                // frame height. For example, 1920 - 60 = 1860, and with a visible frame of 1100
                // this gives 760. A negative result is clamped to 0.
                mKeyboardHeight = full_screen_height - current_screen_height;
                if( mKeyboardHeight < 0 ) mKeyboardHeight = 0;
            }
        };

        // The player receives the handler, so it relies on the movie codes handled above.
        mMoviePlayer = new cMoviePlayer(this,getApplicationContext(),mHandler);

        mClipboard = (ClipboardManager)mActivity.getSystemService(CLIPBOARD_SERVICE);

        mLoopFlag = true;
        // The three callbacks below report to native code. a() reports a cancel, a(i) reports
        // error -1, and a(o) first stores com.facebook.a_2.a() in mFbAccessToken and then reports
        // a login. onActivityResult feeds mFbCallbackManager with every activity result.
        mFbCallbackManager = com.facebook.e.a_2.a();
        m.a().a(
                mFbCallbackManager,
                new com.facebook.g<o>() {
                    @Override
                    public void a() {
                        izActivityOnSocialCancelled(this);
                    }

                    @Override
                    public void a(i exception) {
                        izActivityOnSocialError(this, -1);
                    }

                    @Override
                    public void a(o loginResult) {
                        mFbAccessToken = com.facebook.a_2.a();
                        izActivityOnSocialLoggedIn(this);
                    }
                }
        );

        // The options are built from GOOGLE_SERVER_CLIENT_ID. The client made from them is used by
        // loginGoogle and logoutGoogle.
        GoogleSignInOptions gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.f)
                .a(GOOGLE_SERVER_CLIENT_ID)
                .b()
                .d();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = com.google.android.gms.auth.api.signin.a_2.a(this, gso);

        // Starts the advertising-id lookup early. isAdReady tells native code when the result can
        // be read.
        AdIdFetcher.startFetch(getApplicationContext());
    }

    /**
     * Lets native code poll for the OK press after _izFatalErrorDialog. It stays false until the
     * button is tapped.
     */
    boolean _izFatalErrorDialogIsOkPushed()
    {
        return bAlertOk;
    }

    /**
     * Can be called from any thread, because the extra thread only posts the show call to the main
     * thread. It returns before the dialog appears. bAlertOk is cleared first, so a poll made
     * right after the call cannot see an earlier OK. Each show builds a new dialog from the shared
     * builder, showing the latest message.
     */
    void _izFatalErrorDialog(String message)
    {
        bAlertOk = false;
        mAlertDialog.setMessage(message);
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAlertDialog.show();
                    }
                });
            }
        }.start();
    }

    /**
     * Resolves a relative path inside the app's private files directory, dropping one trailing
     * slash. For example, "save/" becomes "<filesDir>/save", and "save//" keeps one slash.
     */
    public String _validatePath(String path)
    {
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return getApplicationContext().getFilesDir().getPath() + "/" + trimmed;
    }

    /**
     * If the path is a directory, each direct entry is counted. Files are deleted, and sub-folders
     * are handled by calling this method again with the relative sub-path. A path that is not a
     * directory is deleted as a file and returns 0. The returned count covers this level only,
     * because the recursive call's result is not added.
     */
    int _deleteFilesInFolderMain(String path)
    {
        int count = 0;
        File dir = new File(_validatePath(path));
        if (dir.isDirectory()) {
            String[] names = dir.list();
            for (int idx = 0; idx < names.length; idx++) {
                count++;
                File child = new File(dir, names[idx]);
                if (child.isDirectory()) {
                    // paths are resolved against the files directory, so pass the sub folder relative to it
                    _deleteFilesInFolderMain(path + "/" + names[idx]);
                } else {
                    child.delete();
                }
            }
        } else {
            dir.delete();
        }
        return count;
    }

    /**
     * Returns true only when the path exists and is a directory. A plain file gives false.
     */
    boolean _izFileIsExistPath(String path)
    {
        String fullPath = _validatePath(path);
        boolean ret = false;
        try {
            File file = new File(fullPath);
            if (file.exists()) {
                ret = file.isDirectory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns true for files and directories alike. Any exception is logged and reported as false.
     */
    boolean _izFileIsExists(String path)
    {
        String fullPath = _validatePath(path);
        boolean ret = false;
        try {
            ret = new File(fullPath).exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Creates one level only. It returns false when the folder already exists or its parent is
     * missing.
     */
    boolean _izFilePathMkDir(String path)
    {
        String fullPath = _validatePath(path);
        boolean ret = false;
        try {
            ret = new File(fullPath).mkdir();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Not cancelable, so the only way out is OK, which is what sets bAlertOk.
     */
    private AlertDialog.Builder _createAlertDialog()
    {
        bAlertOk = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("FATAL ERROR");
        builder.setMessage("");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IzActivity.this.bAlertOk = true;
                Log.d("ALERT","OK");
            }
        });

        return builder;
    }

    /**
     * Stores the size, text, hint, font, length limit and input type, then queues creation. x and
     * y are not stored, so the field appears at the last position set by textFieldSetPosition, or
     * off-screen if none was set.
     */
    private void createEditText( float x, float y, float width, float height, float fontSize, String data, String hint, int maxLength, int inputType)
    {
        // メインビューに対して、テキストビューのサイズを設定
        mLayoutW = width;
        mLayoutH = height;
        mTextHint    = hint;
        mTextData    = data;
        mFontSize    = fontSize;
        mInputType   = inputType;
        mMaxLength   = maxLength;

        // The count goes up before the message is sent, so the handler's decrement can never run
        // first and take the count below 0.
        synchronized (LOCK) { mReqCount++; }

        Message msg = Message.obtain(mHandler,MSG_CREATE_EDITTEXT,"create");
        mHandler.sendMessage(msg);

    }

    private DisplayMetrics getDisplayMetrics()
    {
        // ディスプレイのプロパティを取得
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = this.getWindowManager();
        Display disp = wm.getDefaultDisplay();
        disp.getMetrics(dm);
        return dm;
    }


    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    private void hideSoftKeyBoard(){
        // キーボード表示を制御するためのオブジェクト
        InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        // キーボードを閉じる
        if(getCurrentFocus()!=null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
        }
    }

    private void showSoftKeyBoard()
    {
        // キーボード表示を制御するためのオブジェクト
        InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        // Focus and a caret at the end of the text come first, so the keyboard opens on this field
        // with the existing text kept.
        mTextView.requestFocus();
        mTextView.setSelection( mTextView.getText().length() );

        imm.showSoftInput(mTextView,0);
        // Reset so textFieldIsEditing reads false until the next positionTextView measures the
        // keyboard.
        mKeyboardHeight = 0;
    }

    /**
     * Measures once, taking the top of the decor view's visible frame as the bar height. Later
     * calls return early because the value is no longer negative.
     */
    private void updateStatusBarHeight() {

        if( mStatusBarHeight < 0 ) {
            Rect rect = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);

            mStatusBarHeight = rect.top;
            outputDebugMessage("SystemBarHeight:" + String.valueOf(mStatusBarHeight) );
        }
    }
    @Override
    protected void onStart() {
        // Native code is notified before the framework's own handling. onStop, onResume,
        // onRestart, onConfigurationChanged and onDestroy use the same order.
        izActivityOnStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        izActivityOnStop(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        outputDebugMessage("### onResume TOP");
        izActivityOnResume(this);
        super.onResume();
        if(mDrawView!=null) {
            mDrawView.onResume();
        }
        outputDebugMessage("### onResume END");
    }

    @Override
    protected void onPause() {
        // Pause is not forwarded to native code. Only the game view is paused, before the
        // framework pauses the activity.
        outputDebugMessage("### onPause TOP");
        if(mDrawView!=null) {
            mDrawView.onPause();
        }
        super.onPause();
        outputDebugMessage("### onPause END");
    }

    @Override
    protected void onRestart() {
        izActivityOnRestart(this);
        super.onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        izActivityOnConfigurationChanged(this);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        izActivityOnDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        outputDebugMessage("onBackPressed");
    }

    /**
     * While the full-screen HTML view is running, the Back key-down goes only to that view and
     * returns false. Back key-up and every other key go through the normal dispatch, so onKeyUp
     * still reports Back to native code.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean  ret = true;

        int keyCode = event.getKeyCode();
        int action  = event.getAction();

        if(cFULLHTML_isRunning()==true && keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN) {
            ret = false;
            mHTMLVIEW.onBackKey();
        }
        else
        {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }


    /**
     * Back is always forwarded to native code and reported as handled, so the default Back
     * behaviour does not run from here. Other keys take the normal path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        outputDebugMessage("keydown");
        boolean    ret = true;
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            izActivityOnKeyDown(this, keyCode);

        }
        else
        {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Mirrors onKeyDown for key-up: Back goes to native code and other keys take the normal path.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        outputDebugMessage("keyUp");
        boolean ret = true;
        if ( keyCode == KeyEvent.KEYCODE_BACK) {
            izActivityOnKeyUp(this, keyCode);
        }
        else
        {
            ret = super.onKeyUp(keyCode, event);
        }

        return  ret;
    }
    // *****************************************************************
    //
    //       functions
    //
    // *****************************************************************
    void mtdlInit()
    {
        if(mBgDlMan!=null) {
            mBgDlMan.halt();
            mBgDlMan=null;
        }
        mBgDlMan = new BgDownloadManager(this);
        mBgDlMan.start();
    }

    void mtdlStartStartDownload()
    {
    }

    /**
     * enqueue takes size before offset, the reverse of this method's parameter order.
     */
    void mtdlAddDownload(int urlIdx,String url,String filepath,int offset,int size)
    {
        mBgDlMan.enqueue(urlIdx,url,filepath,size,offset);
    }

    /**
     * Sizes the manager's list for the given number of downloads before entries are added.
     */
    void mtdlBuildList(int cnt){
        mBgDlMan.allocate(cnt);
    }

    void mtdlFreeList (){
        mBgDlMan.release();
    }

    int mtdlGetLeftFiles(){
        return mBgDlMan.getLeftFiles();
    }

    int mtdlWaitRunning(){
        return mBgDlMan.getBusy();
    }

    float mtdlGetLeftPercentf(){
        return mBgDlMan.getLeftRatio();
    }

    int mtdlErrorCheck(){
        return mBgDlMan.checkErrors();
    }

    float mdtlGetEstimatedSeconds(){
        return mBgDlMan.averageSample();
    }

    public cMoviePlayer getMoviePlayer()
    {
        return mMoviePlayer;
    }

    /**
     * Runs on the calling thread. Opening, closing and title setup, by contrast, go through
     * mHandler.
     */
    void cFULLHTML_init()
    {
        if(mHTMLVIEW!=null) {
            mHTMLVIEW.init();
        }
    }

    /**
     * Opening waits for the main thread, where the HTML frame is sized to the game view.
     */
    void cFULLHTML_flipIn()
    {
        if(mHTMLVIEW!=null) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_FULLHTML_OPEN;
            mHandler.sendMessage(msg);
        }
    }

    void cFULLHTML_release()
    {
        if(mHTMLVIEW!=null) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_FULLHTML_CLOSE;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Reads the HTML view's state directly. dispatchKeyEvent uses it to send Back to that view.
     */
    boolean cFULLHTML_isRunning()
    {
        if(mHTMLVIEW== null) {return false;}
        else
        {
            return mHTMLVIEW.isRunning();
        }
    }

    /**
     * The strings are packed into the bundle under the keys that the MSG_INIT_WITH_TITLE case
     * reads.
     */
    void cFULLHTML_initWithTitle(String url,String title,String okBtn,String closeBtn)
    {
        if(mHTMLVIEW!=null)
        {
            Message msg = mHandler.obtainMessage();
            Bundle extras = new Bundle();
            extras.putString("url",   url);
            extras.putString("title", title);
            extras.putString("back",  okBtn);
            extras.putString("close", closeBtn);
            msg.what = MSG_INIT_WITH_TITLE;
            msg.setData(extras);
            mHandler.sendMessage(msg);
        }
    }


    /**
     * reset() first returns the player to the idle state that setDataSource requires. prepare() is
     * synchronous and blocks until the player is ready. The asset descriptor is closed after
     * prepare, or when setting up the player fails.
     */
    void playBgmByMediaPlayer(MediaPlayer mp,String resName,boolean isLoop,float vol){

        AssetFileDescriptor afd = null;
        try{
            mp.reset();
            afd = IzActivity.this.getApplicationContext().getAssets().openFd(resName);
            mp.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
            mp.setLooping(isLoop);
            mp.setVolume(vol,vol);
            mp.prepare();
        }catch(IOException e){
            e.printStackTrace();
        }finally{
            try{
                if(afd != null) afd.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }

    }



    /**
     * Plays from the path or URL given as resName rather than from an asset, so no file descriptor
     * needs closing. Any IOException is logged and the player is left unprepared.
     */
    void playBgmByMediaPlayerExtdl(MediaPlayer mp,String resName,boolean isLoop,float vol){
        try{
            mp.reset();
            mp.setDataSource( resName );
            mp.setLooping(isLoop);
            mp.setVolume(vol,vol);
            mp.prepare();
        }catch(IOException e){
            e.printStackTrace();
        }
    }


    /**
     * The player is released and must not be used again after this call.
     */
    void stopBgm(MediaPlayer mp){
        mp.stop();
        mp.reset();
        mp.release();
    }


    /**
     * FontMetrics.top is negative (above the baseline), so negating it gives the distance from the
     * top down to the baseline. For example, a top of -37.1 gives 37.1.
     */
    float izFontGetBottom(Paint  font){
        return 0 - font.getFontMetrics().top;
    }

    /**
     * Tries sizes from fontSize - 20 up to fontSize - 1 and keeps the one whose rounded line
     * height (bottom minus top) comes closest to fontSize without going over. For example, if
     * sizes 30, 31 and 32 give heights 35, 36 and 38 and size 33 gives 41 for a target of 40, the
     * result is 32. If no size fits, fontSize is returned unchanged.
     */
    int izFontGetSysSize(int fontSize){
        int  ret =  fontSize;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int  diffMin = 1000000;
        for ( int f = -20; f < 0; ++f) {
            int withOffset = fontSize + f;
            paint.setTextSize(withOffset);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            int gap = fontSize - (int)((metrics.bottom - metrics.top) + 0.5f);
            if ( gap >= 0 ) {
                if ( diffMin > gap ) {
                    diffMin = gap;
                    ret = withOffset;
                } else if ( diffMin < gap ) {
                    break;
                }
            }
        }
        return ret;
    }


    /**
     * Reports whether the lookup started in onCreate has finished. getAAID and
     * getAdTrackingEnabled return AdIdFetcher's values.
     */
    boolean isAdReady()
    {
        return AdIdFetcher.isFetchDone();
    }

    String getAAID()
    {
        return AdIdFetcher.getAdvertisingId();
    }

    int getAdTrackingEnabled()
    {
        return AdIdFetcher.isLimitAdTracking();
    }


    /**
     * Reports only whether the data directory could be obtained. No space is measured here.
     */
    boolean getLeftSpaceFileSystemForPath(){
        boolean ret = false;

        try{
            File fsPath = Environment.getDataDirectory();
            if(fsPath!=null){
                ret = true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the bytes the app can still use on the data partition, as block size times available
     * blocks. For example, 4096 × 1,000,000 = 4,096,000,000. It returns 0 on any failure.
     */
    long getLeftSpaceSystemFreeSize(){
        long size=0;

        try{
            File fsPath = Environment.getDataDirectory();
            if(fsPath!=null){
                StatFs statFs = new StatFs(fsPath.getPath());
                long blockSize  = statFs.getBlockSizeLong();
                long freeBlocks = statFs.getAvailableBlocksLong();
                size = blockSize * freeBlocks;
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return size;
    }

    /**
     * Returns the total size of the data partition, as block size times block count. It returns 0
     * on any failure.
     */
    long getLeftSpaceSystemSize(){
        long size=0;
        try{
            File fsPath = Environment.getDataDirectory();
            if(fsPath!=null){
                StatFs statFs = new StatFs(fsPath.getPath());
                long blockSize  = statFs.getBlockSizeLong();
                long blockCount = statFs.getBlockCountLong();
                size = blockSize * blockCount;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return size;
    }


    boolean izSndIsPlayingOtherAudio(){
        return false;
    }

    boolean izSndRequestAudioForcus(){
        return false;
    }


    /**
     * Moves the WebView a quarter of the remaining distance toward its target on each call and
     * returns how far it now sits above the start line. For example, with a start of 1924 and a
     * target of 200, the first call gives 1493 and the second 1169.75, which rounds to 1170 and
     * returns 754. A negative updPos sets the target back to the start line and removes the view
     * once it gets there. Before the page loads, a negative value removes the view at once, and
     * any other value does nothing. With no view it returns 0.
     */
    int webViewPosUpd(int updPos){
        short ret = 0;
        if(mUiWebView != null) {
            if( bWebLoaded == false ) {
                if( updPos < 0 ) {
                    delWebView();
                }
            }
            else
            {
                if( updPos < 0 )
                {
                    webViewYtgt = (short)webViewStartLine;
                }

                webViewY = webViewY +(webViewYtgt - webViewY) / 4.0f;
                webViewPos_y = (int)(webViewY+0.5f);
                if( webViewPos_y == webViewYtgt ) { webViewYtgt = (short)webViewPos_y; }

                if( updPos < 0 && webViewPos_y >= webViewStartLine )
                {
                    delWebView();
                }
                else
                {
                    // The offset is computed before the message is sent, so the returned value and
                    // the queued margin describe the same position.
                    ret = (short)(webViewStartLine - webViewPos_y);

                    Bundle extras = new Bundle();
                    extras.putInt   ("y", (int)webViewPos_y);
                    Message msg = mHandler.obtainMessage();
                    msg.setData(extras);
                    msg.what = MSG_SET_WEB_VIEW_POS;
                    mHandler.sendMessage(msg);
                }
            }
        }
        return ret;
    }

    /**
     * The view is created only when none exists. mWebViewUrl is set to the URL that onPageStarted
     * allows to load inside the view. When a view already exists the call only clears the URL and
     * the loaded flag.
     */
    void addWebView(int x, int y, int width, int height, String url)
    {
        mWebViewUrl = null;
        bWebLoaded = false;
        if(mUiWebView==null)
        {
            Message msg = mHandler.obtainMessage();
            Bundle extras = new Bundle();
            extras.putInt("x",x);
            extras.putInt("y",y);
            extras.putInt("w",width);
            extras.putInt("h",height);
            extras.putString("url",url);
            mWebViewUrl = url;
            msg.what = MSG_ADD_WEB_VIEW;
            msg.setData(extras);
            mHandler.sendMessage(msg);
        }
    }


    /**
     * The check runs on the calling thread, and the removal runs later on the main thread, where
     * the field is checked again.
     */
    void delWebView()
    {
        if(mUiWebView!=null)
        {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_DEL_WEB_VIEW;
            mHandler.sendMessage(msg);
        }
    }

    void clearProductList()
    {
	mProductList  = new ArrayList<String>();
    }

    /**
     * Ends the process at once, so onPause, onStop and onDestroy do not run and native code gets
     * no shutdown notice.
     */
    void finishApp()
    {
        System.exit(0);
    }

    void afTrackTest()
    {
    }

    void afTrackPurchase(String productId,String currency,float revenue)
    {
    }

    void afTrackTutorialCompletion()
    {
    }
    // *****************************************************************
    //
    //           I z Activity   C A L L B A C K
    //
    // *****************************************************************
    // java to cxx
    public native void izActivityOnStart                    (Object thiz);
    /**
     * Resolved from the cmg library loaded in the static block. Each one receives this activity as
     * thiz, and the lifecycle ones are called from the matching overrides above.
     */
    public native void izActivityOnStop                     (Object thiz);
    public native void izActivityOnRestart                  (Object thiz);
    public native void izActivityOnConfigurationChanged     (Object thiz);
    public native void izActivityOnCreate                   (Object thiz);
    public native void izActivityOnResume                   (Object thiz);

    public native void izActivityOnKeyDown                  (Object thiz,int keyCode);
    public native void izActivityOnKeyUp                    (Object thiz,int keyCode);

    public native void izActivityOnDestroy                  (Object thiz);
    public native void izActivityOutputDebugMessage         (Object thiz,String message);
    public native void izActivityOnSocialLoggedIn           (Object thiz);
    public native void izActivityOnSocialCancelled          (Object thiz);
    public native void izActivityOnSocialError              (Object thiz, int errorId);
    public native void izActivityOnQRCode                   (Object thiz, String code);
    public native void izActivityOnProductIdReceived        (Object thiz, String productId, String title, String description, String price, String priceCurrencyCode, long priceAmountMicros);
    public native void izActivityOnProductIdSuccess         (Object thiz);
    public native void izActivityOnProductIdFailure         (Object thiz);
    public native void izActivityOnQueryOwnedItem           (Object thiz, String productId, String transactionData, String token, String purchaseId);
    public native void izActivityOnTransactionSuccess       (Object thiz, String productId, String transactionData, String token, String purchaseId);
    public native void izActivityOnTransactionFailure       (Object thiz, int failure, int transaction);
    public native void izActivityOnTransactionRestore       (Object thiz);
    public native void izActivityOnFinishQueryOwnedItem     (Object thiz);
    public native void izActivityOnCameraPermission         (Object thiz, int result);
    public native int  izCrcCalc                              (byte[] data,int crcPass);
    public native String getAfDevKey                        ();
    public native String getUserAgent                       ();

    /**
     * On regaining focus, the status-bar height is measured (first time only) and the immersive
     * flags are reapplied. The system can clear those flags while another window has focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if( hasFocus == false ) {
            outputDebugMessage("onWindowFocusChanged : lost focus");
        }
        else
        {
            updateStatusBarHeight();
            outputDebugMessage("onWindowFocusChanged : get focus");
            getWindow().getDecorView().setSystemUiVisibility(SYSTEMUIMODE);
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        updateStatusBarHeight();
    }

    /**
     * A non-null event is a key press: Enter key-down hides the keyboard, ends editing and is
     * consumed. A null event is an IME action, which ends editing. Done moves focus to the game
     * view, and returns false so the default handling still runs. Any other action is consumed.
     * Done hides the keyboard itself only when auto-hide is off, because with auto-hide on the
     * focus loss makes onFocusChange hide it.
     */
    @Override
    public boolean onEditorAction(TextView textView, int action, KeyEvent event) {
        boolean ret = false;

        if (event != null) {
            if ((event.getAction() & 0xff) == KeyEvent.ACTION_DOWN
                    && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
            {
                InputMethodManager imm =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                if (imm != null)
                {
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                }

                mIsEdit = false;
                ret = true;
            }
        }
        else
        {
            mIsEdit = false;
            if (action == EditorInfo.IME_ACTION_DONE) {
                if( mEditTextDisableAutoHide == false ) {
                    InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm1.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                }
                // Making the game view focusable before requesting focus lets it take focus away
                // from the EditText.
                mDrawView.setFocusable(true);
                mDrawView.setFocusableInTouchMode(true);
                mDrawView.requestFocus();

                return false;
            }
            ret = true;
        }

        return ret;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        if ( hasFocus == true ) {
            mIsEdit= true;
        }else{
            // With auto-hide on, losing focus closes the keyboard and ends editing. With it off,
            // the keyboard and mIsEdit are left as they were.
            if( mEditTextDisableAutoHide == true )
            {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                mIsEdit             = false;
            }
        }

        // Every focus change reapplies immersive mode, because showing or hiding the keyboard can
        // bring the system bars back.
        updateStatusBarHeight();
        getWindow().getDecorView().setSystemUiVisibility(SYSTEMUIMODE);


        System.out.printf("%s : focus %s\n", view.getClass().getSimpleName(), (hasFocus ? "yes" : "no"));
    }


    /**
     * Only the camera request code is handled here. Native code gets PERMISSION_AUTHORIZED's
     * ordinal (0) only when exactly one permission was returned, it is CAMERA and it was granted.
     * Otherwise it gets PERMISSION_DENIED's ordinal (1). Other codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int result   = PermissionResult.PERMISSION_DENIED.ordinal();
        boolean done = false;

        if( requestCode != REQUEST_CODE_CAMERA_PERMISSION ) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        else
        {
            done = permissions.length == 1 && permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED ;

            if( done == true ) result = PermissionResult.PERMISSION_AUTHORIZED.ordinal();

            izActivityOnCameraPermission(this, result);
        }
    }

    public boolean shouldShowCameraPermissionRationale()
    {
        boolean allowed = android.support.v4.a.a_2.a(this, Manifest.permission.CAMERA);

        if( allowed == true )
        {
            return false;
        }
        else
        {
            return !allowed;
        }
    }
    // *****************************************************************
    //
    //           A C T I V I T Y  C A L L B A C K S -> I Z A C T I V I T Y
    //
    // *****************************************************************
    @Override
    protected void onFinishQueryOwnedItem() {
        // Each billing callback below passes its arguments straight to the matching native method
        // with this activity as thiz.
        izActivityOnFinishQueryOwnedItem(this);
    }

    @Override
    protected void onQueryOwnedItem(String productId, String transactionData, String token, String purchaseId) {
        izActivityOnQueryOwnedItem(this, productId, transactionData, token, purchaseId);
    }

    @Override
    protected void onProductInfoReceived(String productId, String price, long micros, String currency, String title, String description) {
        outputDebugMessage(">    onProductInfoReceived");
        // The native call takes title and description first and the micros last, as
        // priceAmountMicros.
        izActivityOnProductIdReceived(this, productId, title, description, price, currency, micros);
        // The base class receives the product info after native code has it, in its own argument
        // order.
        super.onProductInfoReceived(productId, price, micros, currency, title, description);
    }

    @Override
    protected void onProductInfoSuccess() {
        izActivityOnProductIdSuccess(this);
        // Clearing after both success and failure means the next request starts from an empty
        // list, so addProductItem must be called again for each request.
        clearProductList();
    }

    @Override
    protected void onProductInfoFailure() {
        izActivityOnProductIdFailure(this);
        clearProductList();
    }

    @Override
    protected void onTransactionRestore() {
        izActivityOnTransactionRestore(this);
    }

    @Override
    protected void onTransactionSuccess(String productId,
                                        String transactionData,
                                        String token,
                                        String purchaseId)
    {
        izActivityOnTransactionSuccess(this, productId, transactionData, token,  purchaseId);
    }

    @Override
    protected void onTransactionFailure(int resultId, int transactionId) {
        izActivityOnTransactionFailure(this, resultId, transactionId);
    }

    /**
     * Null messages are dropped here, so native code never receives a null string.
     */
    @Override
    protected void outputDebugMessage(String message) {
        if( message!= null ) {
            izActivityOutputDebugMessage(this, message);
        }
    }

    public String createUUID()
    {
        return  UUID.randomUUID().toString();
    }

    /**
     * Nanoseconds since boot, including deep sleep. The value only moves forward, which suits
     * elapsed-time measurement.
     */
    public long currentNsec()
    {
        return SystemClock.elapsedRealtimeNanos();
    }

    /**
     * Login state for each service is simply whether its token field is non-null. The logout
     * methods clear those fields.
     */
    public boolean isLoggedInFacebook() {
        return mFbAccessToken != null;
    }

    public boolean isLoggedInGoogle() {
        return mGoogleIdToken != null;
    }

    public boolean isLoggedInLine() {
        return mLineAccessToken != null;
    }

    /**
     * True only after positionTextView has measured a keyboard. showSoftKeyBoard resets the height
     * to 0, so this reads false just after the keyboard is raised.
     */
    public boolean textFieldIsEditing() {
        return (mKeyboardHeight>0);
    }

    public void loginFacebook() {
        m.a().a(this, Arrays.asList("public_profile"));
    }

    /**
     * The result comes back to onActivityResult under GOOGLE_REQUEST_CODE. A failure to start is
     * only logged, and native code gets no event.
     */
    public void loginGoogle() {
        try {
            startActivityForResult(mGoogleSignInClient.a(), GOOGLE_REQUEST_CODE);
        } catch (Exception e) {
            Log.e( "ERROR", e.toString() );
        }
    }



    /**
     * The result comes back to onActivityResult under LINE_REQUEST_CODE. A failure to start is
     * only logged, and native code gets no event.
     */
    public void loginLine() {
        try {
            Intent loginIntent = com.linecorp.linesdk.auth.b.a(getApplicationContext(), LINE_CHANNEL_ID);
            startActivityForResult(loginIntent, LINE_REQUEST_CODE);
        } catch(Exception e) {
            Log.e( "ERROR", e.toString() );
        }
    }

    /**
     * The token is cleared before the call below, so isLoggedInFacebook is already false.
     */
    public void logoutFacebook() {
        mFbAccessToken = null;
        m.a().b();
    }

    /**
     * Only the stored token and name are cleared. No call reaches the sign-in library.
     */
    public void logoutLine() {
        mLineAccessToken = null;
        mLineUserName    = null;
    }

    public void logoutGoogle() {
        mGoogleSignInClient.b();
        mGoogleIdToken = null;
        mGoogleUserName = null;
    }


    /**
     * Every result, whatever its request code, is first checked for a QR result and then passed to
     * mFbCallbackManager. The LINE and Google branches run only for their own request codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        com.google.a.e.a.b qrResult = com.google.a.e.a.a_2.a(requestCode, resultCode, data);
        if (qrResult != null) {
            izActivityOnQRCode(this,qrResult.a() );
        }

        if (mFbCallbackManager != null) {
            mFbCallbackManager.a(requestCode, resultCode, data);
        }

        if (requestCode == LINE_REQUEST_CODE) {
            com.linecorp.linesdk.auth.LineLoginResult result = com.linecorp.linesdk.auth.b.a(data);
            // SUCCESS stores the token and display name, then reports a login. CANCEL reports a
            // cancel. Any other status is logged and reported as error -1.
            switch (result.a()) {

                case SUCCESS:
                    mLineAccessToken = result.c().a().a();
                    mLineUserName    = result.b().a();
                    izActivityOnSocialLoggedIn(this);
                    break;

                case CANCEL:
                    Log.e("ERROR", "LINE Login Canceled by user!!");
                    izActivityOnSocialCancelled(this);
                    break;

                default:
                    Log.e("ERROR", "Login FAILED!");
                    Log.e("ERROR", result.d().toString());
                    izActivityOnSocialError(this, -1);
            }
        }

        if (requestCode == GOOGLE_REQUEST_CODE) {
            com.google.android.gms.d.e<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.a_2.a(data);
            try {
                // On success the id token and display name are stored before native code is told.
                // It can therefore read them through getGoogleAccessToken and getGoogleUserName
                // straight away.
                GoogleSignInAccount account = task.a(com.google.android.gms.common.api.b.class);
                mGoogleIdToken = account.b();
                mGoogleUserName = account.e();
                izActivityOnSocialLoggedIn(this);
            } catch (com.google.android.gms.common.api.b e) {
                Log.e("ERROR", "signInResult:failed code=" + e.a());

                int errorId = e.a();
                // 12501: the user cancelled the sign-in
                if( e.a() == 12501 )
                {
                    izActivityOnSocialCancelled(this);
                }
                else
                {
                    izActivityOnSocialError(this, errorId);
                }
            }
        }



    }

    public void openQRCode() {
        com.google.a.e.a.a_2 integrator = new com.google.a.e.a.a_2(this);
        ArrayList<String> codeFormats = new ArrayList<String>();
        codeFormats.add("QR_CODE");
        integrator.a(false);
        integrator.b(codeFormats);
    }

    public int getProductInfoResult()
    {
        return getProductInfoGetterResult();
    }

    public void openApplicationDetailSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * The text goes into a field, and the posted runnable reads that field when it runs. Two quick
     * calls can therefore both copy the second text.
     */
    public void copyToClipboard(String text) {
        mClipText = text;
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mClipboard != null)
                    mClipboard.setPrimaryClip(ClipData.newPlainText("LABEL", mClipText));
            }
        });
    }

    /**
     * Native code can poll this until it reads 0, meaning every queued text-field request has run
     * on the main thread.
     */
    public int getRequestUICount()
    {
        return mReqCount;
    }

    /**
     * Uses a text input type with the filter variation and no suggestions. Nothing happens before
     * onCreate has made mTextView.
     */
    public void textFieldAdd(float x, float y, float w, float h, float fontSize, String text, String hint, int maxLength, boolean singleLine) {
        if( mTextView != null ) {
            createEditText(x, y, w, h, fontSize, text, hint, maxLength,
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
    }

    /**
     * Same as textFieldAdd but with a number-only input type.
     */
    public void textFieldNumberAdd(float x, float y, float w, float h, float fontSize, String text, String hint, int maxLength) {
        if( mTextView != null ) {
            createEditText(x, y, w, h, fontSize, text, hint, maxLength, InputType.TYPE_CLASS_NUMBER);
        }
    }

    /**
     * Reads the view's current text directly on the calling thread.
     */
    public String textFieldGetText()
    {
        return mTextView != null ? mTextView.getText().toString() : null;
    }

    /**
     * Only removes the view from the overlay. mTextView keeps the same object, so a later
     * textFieldAdd attaches it again.
     */
    public void textFieldDelete() {
        synchronized (LOCK) { mReqCount++; }

        this.mHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        synchronized (LOCK) {
                            if (mTextView != null) {
                                mOverView.removeView(mTextView);
                                outputDebugMessage("delete success.");
                            }

                            mReqCount--;
                        }
                    }
                }
        );
    }

    /**
     * The fractions are stored for later creates, and the same values travel in the message for
     * the move done now.
     */
    public void textFieldSetPosition(float x, float y) {
        mLayoutX = x;
        mLayoutY = y;
        synchronized (LOCK) { mReqCount++; }
        Bundle extras = new Bundle();
        extras.putFloat("x",x);
        extras.putFloat("y",y);
        Message msg = Message.obtain(mHandler,MSG_SET_EDITTEXT_POS,"setPos");
        msg.setData(extras);
        mHandler.sendMessage(msg);
    }

    /**
     * The URL goes in msg.obj, which the MSG_PLAY_MOVIE case passes to the player.
     */
    public void moviePlayerInit(String url){
        Message msg = Message.obtain(mHandler,MSG_PLAY_MOVIE,url);
        mHandler.sendMessage(msg);
    }

    public String getSystemCountry(){
        return Locale.getDefault().getCountry();
    }


    /**
     * The colour is applied to the current field. createTextView replaces it with white on the
     * next create.
     */
    public void setEditTextBackColor( int color )
    {
        mEditTextBackColor = color;
        Message msg = Message.obtain(mHandler,MSG_SET_EDITTEXT_BACK_COLOR,"fontcolor");
        mHandler.sendMessage(msg);
    }

    /**
     * The colour is applied to the current field, and a zero alpha also hides the caret.
     * createTextView replaces it with black on the next create.
     */
    public void setEditTextFontColor( int color )
    {
        mEditTextFontColor = color;
        Message msg = Message.obtain(mHandler,MSG_SET_EDITTEXT_FONT_COLOR,"fontcolor");
        mHandler.sendMessage(msg);
    }

    /**
     * The argument is stored as-is in mEditTextDisableAutoHide. The message then passes the same
     * value to the game view.
     */
    public void setEditTextEnableAutoHide( boolean enable )
    {
        mEditTextDisableAutoHide = enable;
        Message msg = Message.obtain(mHandler,MSG_SET_FOCUS_CHANGE,"focuschange");
        mHandler.sendMessage(msg);
    }

    public void raiseKeyBoard(){
        Message msg = Message.obtain(mHandler,MSG_SHOW_SOFT_KEYBOARD,"raiseKeyBoard");
        mHandler.sendMessage(msg);
    }

    public void eraseKeyBoard(){
        Message msg = Message.obtain(mHandler,MSG_HIDE_SOFT_KEYBOARD,"eraseKeyBoard");
        mHandler.sendMessage(msg);
    }

    /**
     * The runnable reads mEnable when it runs, so when calls pile up the latest value wins.
     */
    public void textFieldSetEnable(boolean enable){
        mEnable =enable;
        synchronized (LOCK) { mReqCount++; }
        this.mHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        synchronized (LOCK) {
                            if (mTextView != null) {
                                mTextView.setEnabled(mEnable);
                            }
                            mReqCount--;
                        }
                    }
                }
        );
    }

    /**
     * INVISIBLE keeps the field's place in the layout, and VISIBLE shows it again. The count drops
     * whether or not the view exists.
     */
    public void textFieldSetVisible(boolean visible){
        synchronized (LOCK) { mReqCount++; }
        mVisible =visible;
        outputDebugMessage("textFieldSetVisible TOP");
        Runnable action = new Runnable() {
            public void run() {
                synchronized (LOCK) {
                    if (mTextView != null) {
                        if (mVisible) {
                            mTextView.setVisibility(View.VISIBLE);
                        } else {
                            mTextView.setVisibility(View.INVISIBLE);
                        }
                        mReqCount--;
                        outputDebugMessage("textFieldSetVisible END");
                    } else {
                        mReqCount--;
                    }
                }
            }
        };

        this.mHandler.post(action);
    }


    /**
     * str must be non-null because length() is called on it. An empty string is stored as null,
     * which clears the field and also means the next create sets no text.
     */
    void textFieldSetText(String str){
        synchronized (LOCK) { mReqCount++; }
        if( str.length() == 0 ) {
            mTextData = null;
        }
        else
        {
            mTextData = str;
        }

        this.mHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        synchronized (LOCK) {
                            if (mTextView != null) {
                                mTextView.setText(mTextData);
                            }
                            mReqCount--;
                        }
                    }
                }
        );
    }

    /**
     * Ids are prefixed with the package name. For example, "gem100" becomes "<package>.gem100".
     */
    public void addProductItem(String itemName)
    {
	if( mProductList != null )
	{
		mProductList.add(getPackageName() + "." + itemName);
        	Log.d("inselOS","ADD PRODUCT  : " + getPackageName() + "." + itemName);
	}
    }

    /**
     * Sends the collected ids to the base class under ITEM_ID_LIST. The outcome arrives through
     * onProductInfoReceived, then onProductInfoSuccess or onProductInfoFailure.
     */
    public void requestProductInfo()
    {
	if( mProductList != null)
        {
                Bundle itemList = new Bundle();
                itemList.putStringArrayList("ITEM_ID_LIST", mProductList);
                requestPurchaseItemList(itemList);
        }
    }

    public void queryOwnedProducts()
    {
        queryOwnedItem();
    }

    public void consumeProduct(String purchaseID)
    {
        consumeItem(purchaseID);
    }

    /**
     * startActivity throws ActivityNotFoundException when no installed app can view the URI.
     */
    public void openUrlByBrowser(String url) {
        Uri uri = Uri.parse(url);

        if (null != uri) {
            Intent intent =new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    /**
     * Uses REQUEST_CODE_CAMERA_PERMISSION, which is the code onRequestPermissionsResult checks
     * before reporting to native code.
     */
    public void requestCameraPermission() {
        String permission = Manifest.permission.CAMERA;

        android.support.v4.a.a_2.a(this, new String[] { permission }, REQUEST_CODE_CAMERA_PERMISSION);
    }

    /**
     * Returns only PERMISSION_AUTHORIZED's ordinal (0) or PERMISSION_DENIED's ordinal (1).
     * PERMISSION_NOT_DETERMINED is never produced here.
     */
    public int checkCameraPermission() {

        int  permissionRet;
        int  result = PermissionResult.PERMISSION_DENIED.ordinal();

        permissionRet = android.support.v4.b.b.a(this, Manifest.permission.CAMERA);
        if( permissionRet == PackageManager.PERMISSION_GRANTED ) {
            result = PermissionResult.PERMISSION_AUTHORIZED.ordinal();
        }
        return result;
    }

    public float getKeyboardHeight()
    {
        return mKeyboardHeight;
    }

    public String getGoogleAccessToken() {
        return mGoogleIdToken;
    }

    public String getGoogleUserName() {
        return mGoogleUserName;
    }


    public String getLineAccessToken() {
        return mLineAccessToken;
    }

    public String getLineUserName() {
        return mLineUserName;
    }


    public String getFacebookAccessToken() {
        return isLoggedInFacebook() ? mFbAccessToken.b() : null;
    }

    public String getFacebookUserName() {
        return isLoggedInFacebook() ? w.a().c() : null;
    }

    public int getSystemLocal(){
        return  mSystemLang;
    }

    public String getSystemLaunguge(){
        return  Locale.getDefault().getLanguage();
    }

    public int getmStatusBarHeight(){
        return mStatusBarHeight;
    }

    /**
     * Sets the process-wide http.agent property, which affects Java URL connections that read it.
     * A null agent leaves the property unchanged.
     */
    public void setUserAgent(String userAgent)
    {
        if(userAgent!=null)
        {
            outputDebugMessage("setUserAgent:" + userAgent);
            System.setProperty("http.agent", userAgent);
        }
    }


    /**
     * Native code receives these as ordinals: 0 authorized, 1 denied and 2 not determined.
     * Reordering the constants changes those values.
     */
    enum PermissionResult
    {
        PERMISSION_AUTHORIZED,
        PERMISSION_DENIED,
        PERMISSION_NOT_DETERMINED,
    }

    /**
     * Keeps an inserted chunk only when every character is an ASCII letter or digit, and drops the
     * whole chunk otherwise. For example, "ab1" is kept, and "a b" becomes an empty string.
     */
    class AlphanumericFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String pattern = "^[a-zA-Z0-9]+$";
            return source.toString().matches(pattern) ? source : "";
        }
    }
}
