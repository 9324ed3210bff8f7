/*
 * Hosts a web page in an Android WebView and bridges it to native features. After injection it
 * sets up a location client whose successful fixes are cached in mLocation. After the views are
 * bound it registers the messaging API, asks for permissions, configures the WebView and installs
 * two clients. The chrome client handles file picking; the bridge client parses each JavaScript
 * message and routes it through NavHelper. It then loads the start URL and checks for updates in
 * the background. Native results arrive as EventArgs on the event bus and go back to named
 * JavaScript handlers, and permission results resume the step that asked for them.
 */
package cc.dalrara.app.ui.acts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import cc.dalrara.app.R;
import cc.dalrara.app.bizs.SysBiz;
import cc.dalrara.app.entities.LocationDesc;
import cc.dalrara.app.entities.UpdateInfo;
import cc.dalrara.app.entities.WebViewJson;
import cc.dalrara.app.event.EventArgs;
import cc.dalrara.app.external.base.BaseActivity;
import cc.dalrara.app.external.json.JsonHelper;
import cc.dalrara.app.external.utils.MyUtils;
import cc.dalrara.app.external.utils.StringUtils;
import cc.dalrara.app.ui.dialogs.UpdateDialog;
import cc.dalrara.app.ui.services.UpdateService_;
import cc.dalrara.app.utils.NavHelper;
import cc.dalrara.app.utils.WVJBWebViewClient;
import cc.dalrara.app.utils.WebChromeClientExtension;
import cc.dalrara.app.weixin.Constants_wx;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

@SuppressLint("SetJavaScriptEnabled")
@EActivity(R.layout.act_webview)
public class WebView extends BaseActivity{
	
	private final static String TAG = "WebView";
	/**
	 * Static so the static helpers such as Web_tiaozhuan can reach it; it holds the view of the
	 * most recently bound instance.
	 */
	@ViewById
	public static android.webkit.WebView wv_web;
	
	/**
	 * Handler names passed to mClient.callHandler; each string, spelling included, is the name the
	 * page sees, so changing one breaks the matching page handler.
	 */
	private static final String CALLBACK_SCAN = "scanResultCallback";
	private static final String CALLBACK_ALIPAY = "alipayResultCallback";
	private static final String CALLBACK_ISWECHATINSTALLED = "isWechatInstalledCallback";
	private static final String CALLBACK_WECHATPAY = "wechatPayCallback";
	private static final String CALLBACK_MACADDRESS = "getMacAddressCallbcak";
	private static final String CALLBACK_LOCATIONS = "locationsCallbcak";
	
	/**
	 * Request code for the startup batch in checkPermission; its result starts location whether or
	 * not anything was granted.
	 */
	private final static int PermissionRequest = 10000;

	/**
	 * Loaded only when Splash.webDestroy is true; otherwise the page comes from
	 * Splash.tiaozhuan_wy.
	 */
	@Extra
	String url;
    

    public AMapLocationClient mLocationClient = null;
    /**
     * Stays null until the first successful fix, and Event_Location forwards nothing while it is
     * null.
     */
    public LocationDesc mLocation;
    
    @Bean
    NavHelper mNavHelper;
    
    @Bean
    SysBiz mSysBiz;
    
    /**
     * Runs before afterViews, so the location client exists by the time checkPermission may call
     * startLocation; it also sets the static context that returnBitMap uses to decode the fallback
     * icon.
     */
    @AfterInject
	void afterInject() {
    	
    	context = this;
    	
		// 初始化定位 定位功能 回调给H5
		mLocationClient = new AMapLocationClient(this);
		mLocationClient.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation location) {
				// Error code 0 marks a good fix; failed fixes leave the previous coordinates in
				// place, so the page gets the last good position.
				if (location != null && location.getErrorCode() == 0){
					// 调用 地址 回调给H5
					if (mLocation == null){
						mLocation = new LocationDesc();
					}
					mLocation.Latitude = location.getLatitude();
					mLocation.Longitude = location.getLongitude();
				}
			}
		});
		
		// 设置定位参数
		AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式，Battery_Saving为低功耗模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); 
		// 设置定位间隔,单位毫秒
		mLocationOption.setInterval(1000);
		// 设置是否需要显示地址信息
		mLocationOption.setNeedAddress(true);
		// Configuring does not start updates; startLocation does that once the permission step
		// finishes, and then fixes arrive about every 1000 ms.
		mLocationClient.setLocationOption(mLocationOption);
	}

	@AfterViews
	void afterViews() {
		
		// wxApi is the instance that wechatShare_fx sends share requests through.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		
		Constants_wx.wx_api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		Constants_wx.wx_api.registerApp("YOUR_WECHAT_APP_ID");
		
		// The permission request is asynchronous, so page setup and loading continue while the
		// dialog is shown.
		checkPermission();
		
		WebSettings settings = wv_web.getSettings();
		// 设置默认编码
		settings.setDefaultTextEncodingName("utf-8");
		// 设置支持JavaScript
		settings.setJavaScriptEnabled(true);
		// 设置开启DOM缓存（LocalStorage）
		settings.setDomStorageEnabled(true);
		// 设置开启数据库存储功能
		settings.setDatabaseEnabled(true);
		// 设置开启GPS定位功能
		settings.setGeolocationEnabled(true);
		// 设置字体缩放倍数
		settings.setTextZoom(100);
		
		wv_web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wv_web.getSettings().setJavaScriptEnabled(true);
		wv_web.getSettings().setSupportZoom(true);
		wv_web.getSettings().setBuiltInZoomControls(true);
		wv_web.getSettings().setUseWideViewPort(true);
		wv_web.getSettings().setLoadWithOverviewMode(true);
		wv_web.getSettings().setAppCacheEnabled(true);
		wv_web.getSettings().setDomStorageEnabled(true);
		
		// Exposes this object to page scripts under the global name "weixin".
		wv_web.addJavascriptInterface(new Constants_wx.weixin_weiyi(),"weixin");// 微信支付接口API
		
		// The three openFileChooser overloads keep a single-Uri callback under request code 4;
		// onShowFileChooser keeps a Uri-array callback under code 5; onActivityResult completes
		// whichever one is pending.
		wv_web.setWebChromeClient(new WebChromeClientExtension(new WebChromeClient()) {
			
			@Override
			public void onReceivedTitle(android.webkit.WebView view, String title) {
				super.onReceivedTitle(view, title);
				Log.d("TZ", "当前title 1");
			}
			
			// For Android 3.0+
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				Log.d("NewWebViewAct", "A2");
				mUploadMessage_4 = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				WebView.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE_4);
			}

			// For 3.0+ Devices
			@Override
			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				Log.d("NewWebViewAct", "A3.0");
				mUploadMessage_4 = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				WebView.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE_4);
			}

			// For Android 4.1
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				Log.d("NewWebViewAct", "A4.4B");
				mUploadMessage_4 = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				WebView.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE_4);
			}
			
			// For Android 5.0
			@Override
	        public boolean onShowFileChooser(android.webkit.WebView webView, ValueCallback<Uri[]> filePathCallback,
	                                         WebChromeClient.FileChooserParams fileChooserParams) {
	        	mUploadMessage_5 = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
	            // If no activity can handle the intent, the callback gets null at once so the
	            // page's file input is not left waiting; returning true tells the WebView this
	            // client owns the callback.
	            try {
	            	WebView.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE_5);
	            } catch (ActivityNotFoundException e) {
	            	filePathCallback.onReceiveValue(null);
	                e.printStackTrace();
	            }
	            return true;
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Grants location to the requesting origin without remembering it, since the last
				// argument is false, so the prompt repeats on later requests.
				callback.invoke(origin, true, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});
		
		// Called for each message the page sends through the bridge.
		mClient = new WVJBWebViewClient(wv_web, new WVJBWebViewClient.WVJBHandler() {
			@Override
            public void request(Object data, WVJBWebViewClient.WVJBResponseCallback callback) {
				
				if (data != null){
					// Cleared first so that an unparsable message or one with an empty type leaves
					// no stale action for a later permission retry.
					mCurrentJson = null;
					String json = data.toString();
					try{
						WebViewJson webViewJson = JsonHelper.fromJson(json, WebViewJson.class);
						if (webViewJson != null && !StringUtils.isEmpty(webViewJson.type)){
							mCurrentJson = webViewJson;
							// The raw JSON is kept so the 3000 permission result can re-run the
							// same action with its original data.
							mCurrentData = json;
							mNavHelper.go(WebView.this, webViewJson.type, json);
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
            }
        });
		mClient.enableLogging();
		wv_web.setWebViewClient(mClient);
		
		// Remote debugging of page contents is turned on only on API 19 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			android.webkit.WebView.setWebContentsDebuggingEnabled(true);
		}
		
		// Chooses between the extra url and the URL that Splash kept from a push.
		if (Splash.webDestroy){
			wv_web.loadUrl(url);
		}else{
			Log.d("TZ","推送进入 初始化Web控件"+Splash.tiaozhuan_wy+"---"+wv_web);
			wv_web.loadUrl(Splash.tiaozhuan_wy);
		}
		
		checkUpdate();
	}
    
    /**
     * The id TAG lets onDestroy cancel a still-running check through BackgroundExecutor.cancelAll.
     */
    @Background(id = TAG)
    protected void checkUpdate() {
    	UpdateInfo updateInfo = mSysBiz.checkUpdate();
    	if (updateInfo != null){
    		int versionCode = MyUtils.getVersionNum(this);
    		// Example: a server VersionNum of 12 against an installed 11 shows the dialog; 11 or
    		// lower does nothing.
    		if (updateInfo.VersionNum > versionCode){
    			showUpdate(updateInfo);
    		}
    	}
    }
    
    private WebViewJson mCurrentJson = null; // JS回调的实体
    private String mCurrentData = null; // JS发来的消息原文, 授权后重试时使用

	/**
	 * Runs on the UI thread because checkUpdate calls it from a background thread.
	 */
	@UiThread
	protected void showUpdate(final UpdateInfo updateInfo) {
		// The width is a fixed fraction of the screen width; for example, 1080 px gives 794 px
		// after the int cast truncates.
		Dialog noticeDialog = new UpdateDialog.Builder(baseActivity)
				.setWidth((int)(MyUtils.getScreenWidth(baseActivity) * 0.7358490566037735))
				.setVersionNum(updateInfo.VersionCode)
				.setContent(updateInfo.Description)
				.setOKButton(null, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 开始下载
						startUpdateService(updateInfo);
					}
				})
				.setCancelButton(null, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// For a forced update, cancelling closes this activity instead of just the
						// dialog.
						if (updateInfo.Force) { 
							finish();
						}
						dialog.dismiss();
					}
				})
				.create();
		// Touching outside does not dismiss the dialog, so the user has to pick a button.
		noticeDialog.setCanceledOnTouchOutside(false);
		noticeDialog.show();
	}
	
	private UpdateInfo mUpdateInfo = null;
	/**
	 * Saves the info so the 2001 permission result can call this again after storage access is
	 * granted.
	 */
	private void startUpdateService(UpdateInfo updateInfo) {
		if (updateInfo != null){
			mUpdateInfo = updateInfo;
			//检查存储权限
			if (MyUtils.checkPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				UpdateService_.intent(baseActivity).update(mUpdateInfo.Link).start();
			}else{
				// Request code 2001 is handled in onRequestPermissionsResult.
				MyUtils.requestPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 2001);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupts a pending checkUpdate so it does not post a dialog after the activity is
		// gone.
		BackgroundExecutor.cancelAll(TAG, true);
		if (mLocationClient != null){
			mLocationClient.stopLocation(); //停止定位
			mLocationClient.onDestroy(); //销毁定位客户端
		}
	}
	
	private final static int FILECHOOSER_RESULTCODE_4 = 4;
	private final static int FILECHOOSER_RESULTCODE_5 = 5;
    private ValueCallback<Uri> mUploadMessage_4;
    private ValueCallback<Uri[]> mUploadMessage_5;
    
	@Override
	@SuppressWarnings("null")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 4 serves the single-Uri callbacks; a cancelled or failed pick delivers null
		// so the page can try again.
		if (requestCode == FILECHOOSER_RESULTCODE_4){
			try {
				if (null == mUploadMessage_4 || null == data) {
					if (mUploadMessage_4 != null) {
						mUploadMessage_4.onReceiveValue(null);
					}
					mUploadMessage_4 = null;
					return;
				}
				// A result other than RESULT_OK sends null even when the intent carries data.
				Uri result = (resultCode != RESULT_OK) ? null : data.getData();
				mUploadMessage_4.onReceiveValue(result);
				mUploadMessage_4 = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Request code 5 serves the array callback; a missing intent or Uri delivers null, and
		// otherwise exactly one Uri is passed.
		if (requestCode == FILECHOOSER_RESULTCODE_5) {
			if (null == mUploadMessage_5 || null == data) {
				if (mUploadMessage_5 != null) {
					mUploadMessage_5.onReceiveValue(null);
				}
				mUploadMessage_5 = null;
				return ;
			}
			Uri result = data.getData();
			if (null == result) {
				mUploadMessage_5.onReceiveValue(null);
				mUploadMessage_5 = null;
				return ;
			}
			Uri[] uris = new Uri[]{result};
			try {
			    mUploadMessage_5.onReceiveValue(uris);
			    mUploadMessage_5 = null;
			} catch (Exception e) {
                e.printStackTrace();
			}
		}
	}
	/**
	 * Time of the last back press that showed the exit toast.
	 */
	private long mExitTime = 0;
	@Override
	public void onBackPressed() {
		// Example: a press at t=0 shows the toast; a second press at 1500 ms exits; a press at
		// 2500 ms shows the toast again. onKeyDown gets back first, so this is reached only when
		// the page has no history.
		if (System.currentTimeMillis() - mExitTime > 2000) {
			showToastShort(R.string.exitApp);
			mExitTime = System.currentTimeMillis();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode){
			// Location starts even if the request was denied.
			case PermissionRequest:{
				startLocation();
				break;
			}
			// Codes 1000 and 3000 are not requested in this class; on grant they re-run the last
			// bridged action: 1000 without data, 3000 with the saved raw message.
			case 1000: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (mCurrentJson != null){
						mNavHelper.go(this, mCurrentJson.type, null);
					}
				} else {
					showToastLong(getString(R.string.permission_deny_camera));
				}
				break;
			}
			case 3000: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (mCurrentJson != null){
						mNavHelper.go(this, mCurrentJson.type, mCurrentData);
					}
				} else {
					showToastLong(getString(R.string.permission_deny_wifi));
				}
				break;
			}
			// Result of the storage request made in startUpdateService; on grant the saved update
			// is retried.
			case 2001: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (mUpdateInfo != null){
						startUpdateService(mUpdateInfo);
					}
				} else {
					showToastLong(getString(R.string.permission_deny_storage));
				}
				break;
			}
			default:{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}
	
  //=============================================================事件部分

	@Override
	protected void registerEvent() {
		super.registerEvent();
		// Registration is what lets onEvent receive posted EventArgs; unRegisterEvent undoes it.
		eventBus.register(this);
	}

	@Override
	protected void unRegisterEvent() {
		super.unRegisterEvent();
		eventBus.unregister(this);
	}
	
	/**
	 * Runs on the UI thread because callHandler talks to the WebView; each case needs mClient to
	 * be non-null and sends nothing otherwise.
	 */
	@UiThread
	@SuppressLint("NewApi")
	public void onEvent(EventArgs e) {
		if (e == null) {
			return;
		}
		EventArgs.EventType what = e.getEventType();
		switch (what) {
			case Event_ScanResult: // 扫描二维码返回
				if (mClient != null){
					mClient.callHandler(CALLBACK_SCAN, e.getObject().toString());
				}
				break;
			case Event_AlipayResult: // 支付宝返回
				if (mClient != null){
					// Boolean results go to the page as the strings "true" or "false".
					boolean succeed = (Boolean)e.getObject();
					if(succeed){
						mClient.callHandler(CALLBACK_ALIPAY, "true");
					}else{
						mClient.callHandler(CALLBACK_ALIPAY, "false");
					}
				}
				break;
			case Event_IsWechatInstalled: // 判断是否安装了微信
				if (mClient != null){
					boolean isWechatInstalled = (Boolean)e.getObject();
					mClient.callHandler(CALLBACK_ISWECHATINSTALLED, isWechatInstalled ? "true" : "false");
				}
				break;
			case Event_WechatPay: // 微信支付返回
				if (mClient != null){
					boolean wechatPayOK = (Boolean)e.getObject();
					mClient.callHandler(CALLBACK_WECHATPAY, wechatPayOK ? "true" : "false");
				}
				break;
			case Event_MacAddress: // Mac地址返回
				if (mClient != null){
					mClient.callHandler(CALLBACK_MACADDRESS, e.getObject());
				}
				break;
			case Event_Location: // 返回地址
				if (mClient != null && mLocation != null){
					// The location goes to the page as the JSON of mLocation, holding Latitude and
					// Longitude.
					mClient.callHandler(CALLBACK_LOCATIONS, JsonHelper.toJson(mLocation));
				}
				break;
		}
	}

	/**
	 * Share state shared by the static helpers: returnBitMap fills the _z fields and bitmap_log,
	 * then posts message 1, and wechatShare_fx reads them.
	 */
	public static Context  context;
	public static String wxmc_ = "", wxnr_ = "", wxdz_ = "", wxlog_ = "";
	public static String wxmc_z, wxnr_z, wxdz_z;
	public static int flag_z;
	public static Bitmap bitmap_log;

	private GoogleApiClient client;
	
	WVJBWebViewClient mClient;
	
	public static IWXAPI wxApi;

	/**
	 * Message 1 makes hr run wechatShare_fx on the handler's thread, after the worker thread has
	 * written the share fields.
	 */
	private static Handler hr = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				wechatShare_fx();
			}
		}
	};

	@SuppressWarnings("deprecation")
	// 加载网址
	public static void Web_tiaozhuan(String url) {
		wv_web.loadUrl(url);
	}

	// 判断sdcard权限、GPS定位权限和读取手机状态权限
	private void checkPermission() {
		// Collects only the permissions not yet held and requests them in one batch; if none are
		// missing, location starts at once.
		List<String> permission = new ArrayList<String>();
		if (!MyUtils.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			permission.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if (!MyUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (!MyUtils.checkPermission(this, Manifest.permission.READ_PHONE_STATE)) {
			permission.add(Manifest.permission.READ_PHONE_STATE);
		}
		if (permission.size() > 0) {
			ActivityCompat.requestPermissions(this,permission.toArray(new String[permission.size()]),PermissionRequest);
		} else {
			startLocation();
		}
	}
	
//================================================地图
	private void startLocation() {
		if (mLocationClient != null){
			mLocationClient.startLocation();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here so onStart and onStop have a client for the app-indexing calls.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	public Action getIndexApiAction() {
		Thing object = new Thing.Builder().setName("WebView Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
				.build();
		return new Action.Builder(Action.TYPE_VIEW).setObject(object).setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
	}

	@Override
	public void onStart() {
		super.onStart();
		client.connect();
		// The indexing view action starts after connecting; onStop ends it before disconnecting,
		// in reverse order.
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	@Override
	public void onStop() {
		super.onStop();
		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
	}

	/**
	 * 界面的返回键，后退的功能
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first moves through the page history and falls through to the default handling only
		// when there is no earlier page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 判断是否有上一个页面
			if (wv_web.canGoBack()) {
				//如果有上一个页面,就回退
				wv_web.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
//==============================================微信分享

	// 微信分享弹框
	private static void wechatShare_fx() {
		// The share maps wxdz_z to the page link, wxnr_z to the title and wxmc_z to the
		// description.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = wxdz_z;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = wxnr_z;
		msg.description = wxmc_z;
		msg.setThumbImage(bitmap_log);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// A flag of 0 posts to the timeline scene; any other value goes to the session scene.
		req.scene = flag_z == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}
	
	/**
	 * 微信分享
	 */
	public static void wechatShare(final int flag, final String wxdz, final String wxmc, final String wxnr,final String url) throws IOException {
		// Loads the thumbnail first; the share itself is sent later through hr.
		returnBitMap(flag, wxdz, wxmc, wxnr, url);
	}

	/**
	 * 得到bitMap
	 */
	public static void returnBitMap(final int flag, final String wxdz, final String wxmc,
			final String wxnr, final String url) {
		// Runs on a new thread because it may download an image over the network.
		Thread x = new Thread(new Runnable() {
			public void run() {
				URL myFileUrl = null;
				try {
					myFileUrl = new URL(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				// A URL that does not parse, or that has none of ".jpg", ".png", ".JPG" or ".PNG"
				// in it, uses the bundled icon; for example "a.jpeg" contains no ".jpg" and gets
				// the icon.
				if (myFileUrl == null || url.indexOf(".jpg") == -1
						&& url.indexOf(".png") == -1
						&& url.indexOf(".JPG") == -1
						&& url.indexOf(".PNG") == -1) {
					bitmap_log = BitmapFactory.decodeResource( context.getResources(), R.drawable.icon);
					wxdz_z = wxdz;
					wxmc_z = wxmc;
					wxnr_z = wxnr;
					flag_z = flag;
					Message msg_jp = new Message();
					msg_jp.what = 1;
					hr.sendMessage(msg_jp);
				} else {
					// Downloads and decodes the image; if decoding gives null, the icon is used
					// instead.
					try {
						HttpURLConnection conn = (HttpURLConnection) myFileUrl .openConnection();
						conn.setDoInput(true);
						conn.connect();
						InputStream is = conn.getInputStream();
						bitmap_log = BitmapFactory.decodeStream(is);
						is.close();
						bitmap_log = bitmap_log == null ? BitmapFactory.decodeResource(context.getResources(), R.drawable.icon)
								: createBitmapThumbnail(bitmap_log, false);
						wxdz_z = wxdz;
						wxmc_z = wxmc;
						wxnr_z = wxnr;
						flag_z = flag;
						Message msg_jp = new Message();
						msg_jp.what = 1;
						hr.sendMessage(msg_jp);
					} catch (IOException e) {
						// On an I/O error no message is posted, so no share is sent.
						e.printStackTrace();
					}
				}
			}
		});
		x.start();
	}
	/**
	 * 适应微信分享
	 */
	public static Bitmap createBitmapThumbnail(Bitmap bitMap,boolean needRecycle) {
		// Scales the image to exactly 80 by 80 without keeping its aspect ratio; for example, 400
		// by 200 scales by 0.2 and 0.4.
		int width = bitMap.getWidth();
		int height = bitMap.getHeight();
		float newWidth = 80;
		float newHeight = 80;
		// 计算缩放比例
		float scaleWidth = newWidth / width;
		float scaleHeight = newHeight / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newBitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height,matrix, true);
		// returnBitMap passes false, so the downloaded source bitmap is not recycled here.
		if (needRecycle)
			bitMap.recycle();
		return newBitMap;
	}

}
