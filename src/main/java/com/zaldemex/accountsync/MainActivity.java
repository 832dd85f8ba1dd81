/*
 * Entry activity that hosts the account-sync web UI in a WebView and ties it to the iAutoLink
 * service. onCreate checks the network, builds the WebView and the splash screen, and registers a
 * listener. Once the service is bound, afterConnectService either opens the index through toIndex
 * with the account's certification info or shows a login dialog. The static IS_FINISHED flag is
 * shared across instances: onDestroy sets it, onCreate clears it, and onStart finishes the
 * activity when it is set. The back key is redirected so that leaving a sub-page returns to the
 * local index page instead of stepping back through history.
 */
package com.zaldemex.accountsync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zaldemex.accountsync.dialog.MainDialogFactory;
import com.zaldemex.accountsync.listener.IautoRequestListener;
import com.zaldemex.accountsync.service.ConfigService;
import com.zaldemex.accountsync.service.MainService;
import com.zaldemex.accountsync.util.ASLogger;
import com.zaldemex.accountsync.util.ASResources;
import com.zaldemex.accountsync.util.AndroidAppUtil;
import com.zaldemex.accountsync.util.ClearUtil;
import com.zaldemex.iautolink.aidl.AutoLinkServiceIF;
import com.zaldemex.iautolink.aidl.CertificationInfo;
import com.zaldemex.iautolink3.R;

/**
 * 帐号同步程序入口类
 */
public class MainActivity extends Activity {
    /**主页面Webview */
    private WebView mWebView = null;

    /** 是否已经完全退出程序 */
    public static boolean IS_FINISHED = false;

    /**定义服务接口，实现供界面调用 */
    private MainService mainService = null;

    /**请求平台回调 监听器 */
    private IautoRequestListener mRequestListener = null;

    /**帐号信息，和iAutoLink关联 */
    private CertificationInfo info = null;

    private boolean isToLogin = false;

    /**
     * 检查网络，初始化WebView并连接iAutoLink服务
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static flag outlives instances in the same process, so it is cleared here before
        // onStart checks it. Otherwise a previous instance's onDestroy would make this new one
        // finish at once.
        IS_FINISHED=false;
        //去掉窗口背景
        getWindow().setBackgroundDrawable(null);

        //隐藏主标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ASLogger.info(" on create .......... ");

        ASLogger.info("init as resource .......... ");
        // Runs before the network check, so resources are initialized even when onCreate stops
        // early.
        ASResources.initASResources(this);

        //检测当前网络状态
        ASLogger.info("check network .......... ");
        // Without a network the method returns right after the dialog. No content view, WebView or
        // service listener is set up, and mWebView stays null, which onKeyDown guards against.
        if(!AndroidAppUtil.isNetworkConnected(this)) {
            MainDialogFactory.noConnectDialog(this);
            return;
        }

        ASLogger.info("setContentView..........");
        // requestWindowFeature above must come before setContentView, or the no-title feature
        // cannot be applied.
        setContentView(R.layout.account_activity_main);

        ASLogger.info("init webview..........");
        initWebview();
        //启动画面
        MainDialogFactory.startSplashDialog(this);

        ASLogger.info("check Service is Bind .......... ");
        // If the service is not yet bound, only the iAutoLink kit is started, and
        // afterConnectService is not called from onCreate. If it is bound, the account check runs
        // immediately.
        if(!initAutoLinkServiceIF()){
            AutoLinkServiceIF.startIAutoLinkKit(this);
        }else{
            ASLogger.info("after connect Service .......... ");
            afterConnectService();
            ASLogger.info(" on create success .......... ");

        }
    }

    /**
     * {@inheritDoc}
     * 运行在主线程中
     */
    @Override
    protected void onStart() {
        super.onStart();
        ASLogger.info("on start ........... ");
        // ClearUtil.execute runs on every start and again in onDestroy.
        ClearUtil.execute();
        // True here only if IS_FINISHED was set after this instance's onCreate cleared it; the
        // activity then closes itself.
        if(IS_FINISHED){
            finish();
        }else {
            ASLogger.info(" on start success .......... ");
        }
    }

    @SuppressLint("NewApi")
    private final void initWebview(){
        mWebView = (WebView)findViewById(R.id.webView);
        WebSettings settings = mWebView.getSettings();

        // Jelly Bean及以上：禁止file scheme下的JS跨域访问
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        // KITKAT及以上：采用宽视口和概览模式，可调试构建中开启WebView调试
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            // WebView remote debugging is turned on only for debuggable builds; release builds
            // skip it.
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        //允许第三方Cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);

        }

        // The default agent is logged and then replaced by a fixed desktop Chrome string, so pages
        // receive that string instead of the device's.
        String userAgent = settings.getUserAgentString();
        ASLogger.info("Agent:"+userAgent);
        String targetUserAgent = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36";
        settings.setUserAgentString(targetUserAgent);

        // ConfigService finishes WebView setup after the user agent has been set.
        ConfigService configService=new ConfigService(this, mWebView);
        configService.initWebview();
    }

    /**
     * 注册网络状态监听器
     * @return 服务是否已绑定
     * @category initAutoLinkServiceIF
     */
    private final boolean initAutoLinkServiceIF(){
        // The listener is created once and reused. onDestroy nulls it, so a later call builds a
        // fresh one bound to the current activity.
        if(null == mRequestListener){
            mRequestListener = new IautoRequestListener(MainActivity.this);
        }

        AutoLinkServiceIF.registerNetStateListener(mRequestListener);

        ASLogger.debug("register service listener success ........ ");
        // The listener is registered whether or not the service is bound; the return value only
        // reports the bound state.
        return AutoLinkServiceIF.isBindService();
    }

    public final void afterConnectService() {
        //获取帐号信息
        info = getCertificationInfo();
        ASLogger.debug(" get info .................... ");
        // For a certified account, the server URL from the service replaces
        // AppConfig.IAUTO_SERVER_URL before the index loads. Otherwise the login dialog is shown.
        if (info.isCertifiedOK()) {
            ASLogger.debug(" iauto link login , the server is " + AutoLinkServiceIF.getServerUrl());
            AppConfig.IAUTO_SERVER_URL = AutoLinkServiceIF.getServerUrl();
            toIndex(info);
        }else {
            ASLogger.debug(" iauto link is not login  ..................");
            MainDialogFactory.loginDialog(this);
        }
    }

    /**
     * {@inheritDoc}
     * 主界面退出时，注销监听器并断开iAutoLink服务连接
     */
    @Override
    protected void onDestroy() {
        ASLogger.info(" on destroy ..................... ");
        // Tear-down order: unregister and drop the listener, close the service socket, mark the
        // app finished, and release references before the framework's onDestroy.
        AutoLinkServiceIF.unregisterNetListener(mRequestListener);
        mRequestListener = null;
        AutoLinkServiceIF.disconnectSocket();
        IS_FINISHED=true;
        mainService=null;
        info=null;
        ClearUtil.execute();
        super.onDestroy();
        ASLogger.info("on destroy success ........ ");
    }

    /**
     * Back key: with no history the activity finishes. With history, and a current URL that does
     * not contain index.html, the local index page is loaded instead of going back; for example,
     * history [index.html, a.html] at index 1 loads the index. If the current page is the index,
     * the key falls through to the default handling. Settings and menu keys are consumed without
     * action.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        ASLogger.debug("keyCode: "+keyCode);
        if (mWebView != null) {
            ASLogger.debug("canGoBack: "+
                    mWebView.canGoBack());
            if (event.getKeyCode()
                    == KeyEvent.KEYCODE_BACK) {
                if (!mWebView.canGoBack()) {
                    finish();
                    return true;
                } else {
                    //不在首页时，返回键回到首页
                    WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
                    ASLogger.debug("getCurrentIndex: "+mWebBackForwardList.getCurrentIndex());
                    if (mWebBackForwardList.getCurrentIndex() > 0) {
                        String curUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex()).getUrl();
                        // Any URL containing index.html counts as the main page, including a
                        // remote page with that name.
                        boolean isMain = curUrl.contains(AppConstant.MAIN_HTML);
                        if (!isMain) {
                            ASLogger.info("curUrl is " + curUrl);
                            // loadUrl adds a new history entry rather than moving back, so the
                            // index becomes the current item.
                            mWebView.loadUrl("file:///android_asset/accountsync/" + AppConstant.MAIN_HTML);
                            return true;
                        }
                    }
                }
            }else if(event.getKeyCode()==KeyEvent.KEYCODE_SETTINGS||event.getKeyCode()==KeyEvent.KEYCODE_MENU){
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ASLogger.debug("event: "+event.getAction());
        return super.onTouchEvent(event);
    }

    /**
     *
     * <p>
     * <pre>
     * 功能说明：去历程界面
     * 参数说明：
     * 返回类型：@param info
     * </pre>
     *
     */
    public void toIndex(CertificationInfo info) {
        this.info = info;
        // A new MainService is built on every call, replacing any earlier one.
        mainService = new MainService(mWebView, this);
        //判断UI文件是否已经存在了
        if(mainService.isUiIsRead()){
            ASLogger.info("ui already exists..........");
            //设置session
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainService.setSessionToken(info, false);
                }
            });

            ASLogger.info("setSessionToken success ..........");
        }else{
            //加载页面
            ASLogger.info("init index ui..........");
            // When the UI files are not yet present, service(info) loads the page instead of only
            // setting the session token.
            mainService.service(info);
            ASLogger.info("init index ui success ..........");
        }
    }

    /**
     *
     * <p>
     * <pre>
     * 功能说明：获取帐号信息
     * 参数说明：
     * 返回类型：@return
     * </pre>
     *
     */
    public static CertificationInfo getCertificationInfo() {
        // Static pass-through to the service; afterConnectService calls isCertifiedOK on its
        // result.
        return AutoLinkServiceIF.getCertificationInfo();
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu has no entries.
        return true;
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public boolean isToLogin() {
        return isToLogin;
    }

    public void setToLogin(boolean isToLogin) {
        this.isToLogin = isToLogin;
    }
}
