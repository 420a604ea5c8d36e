package com.prirolia.kurumagogo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.security.ProviderInstaller;
import com.prirolia.waochi.lib.devicebridge.DeviceBridge;
import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;
import com.prirolia.waochi.lib.devicebridge.localnotification.LocalNotificationInterface;
import com.prirolia.waochi.lib.purchase.google.GooglePlayPurchaseManager;

import java.io.File;
import java.util.HashSet;

import jp.renrevex.apphelp.AppHelp;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class MainActivity extends DeviceBridgeActivity implements LocalNotificationInterface {

	@SuppressWarnings("ConstantConditions")
	protected boolean getDebugKanriYesConsumeFlag(){
		if(getString(R.string.isDebug).equals("1")){
			return DEBUG_KANRI_YES_COSUME_FLAG;
		}
		return DEBUG_KANRI_YES_COSUME_FLAG;
	}

	// 管理しない時のSKUコード
	protected String[] getSkuArrayKanriNo() {
		String[] ret = {};
		return ret;
	}

    @SuppressWarnings("ConstantConditions")
	protected String[] getSkuArrayKanriYes() {
		if(getString(R.string.isDebug).equals("1")){
			// Debug builds offer only the test SKU.
			String[] ret = {SKU_DEBUG};
			return ret;
		}else{
			String[] ret = {"com.prirolia.kurumagogo.car2","com.prirolia.kurumagogo.car3","com.prirolia.kurumagogo.car4","com.prirolia.kurumagogo.car5","com.prirolia.kurumagogo.car6"};
			return ret;
		}

	}

	@Override
	protected void appexit() {
		WBridge.appexit();

		LogD( "真っ黒け対応のために強制終了" );
		// The native exit runs first; killing the process afterwards ends it outright instead of
		// leaving the activity stack behind.
		android.os.Process.killProcess(android.os.Process.myPid());

	}
	public static AppHelp appHelp;
	private Handler mHandler = new Handler();
	private Runnable decor_view_settings = new Runnable() {
		@Override
		public void run() {
			hideSystemUI();
		}
	};

	public static void LogD(String message){
		// Logs only when the isDebug string resource is "1".
		if(DeviceBridgeActivity.getActivity().getString(R.string.isDebug).equals("1")){
			Log.d("AndroidJavaLog", message);
		}
	}

    /**
     * 管理登録してるときの購入消費を行うか
     * 一応どっちでもできるようにしておく
     */
    public static final boolean DEBUG_KANRI_YES_COSUME_FLAG = false;

	/**
	 *  // public key
	 */
	protected String getPublickKey(){
		return PUBLIC_KEY;
	};

	public static final String PUBLIC_KEY ="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzQvG1F7uh/4TAuxYpNAEJTiXCP1AvlUgdb9s6VtCjYZloSwPgyE8opAw1bGixfspzypVpMG0i8D0GCyn3UZF74/VXCNfNvScJnXYfkoqm1hvbH69SfBXB4tmaOO6KKzh+qWDqLBMT1Iyme6LolKdWWlmxlZXOYqzm5msLNSR32MLcZ957vtRQdPcmQe8pKvSyk95I/kXpQQTrj6FyRhe/WPkaq1FllznMFqFAP9GULW5AAxzYQBiXI3yY1NSsIXclPSnuTkv6NLHEPvSQU9yFe6/Nb1ab1ORj1ya2Sz7qO/ar3kCucJxMg+zQAYeEDnHrl3M2PIA4d0kItSWiXuUxwIDAQAB";
	// デバッグ用
	public static final String SKU_DEBUG = "android.test.purchased"; //接続テスト

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initChanel();

		// 古い端末ではセキュリティプロバイダを更新する
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			try {
				// A failure here is ignored, and startup goes on with the current provider.
				ProviderInstaller.installIfNeeded(this);
			} catch (Exception e) {}
		}

		//アプリ起動時にフルスクリーンモードにする
		hideSystemUI();

		String[] skulist = getSkuArrayKanriYes();

		// The set drops duplicate SKUs.
		HashSet<String> skuset = new HashSet<>();
		for(int i=0 ; i<skulist.length ; i++) {
			skuset.add(skulist[i]);
		}

		_purchasemanager  = new GooglePlayPurchaseManager();
		_purchasemanager.startSetup(this, getPublickKey(), skuset, null,getDebugKanriYesConsumeFlag());

		LogD("起動時傾きを設定保存:" + DeviceBridge.getNaturalOrientation() );

		//ログ表示のフラグ
        DeviceBridgeActivity.DEBUG_LOG = getString(R.string.isDebug).equals("1");

		initAppHelp();

		addFuchiView();

		// This is null when shared storage is unavailable; the externalDir key is then left unset.
		File dir = getExternalFilesDir(null);
		if(dir == null) {
			LogD("filesdir:なし");
		}
		else{
			Cocos2dxHelper.setStringForKey("externalDir",dir.getPath());
		}

		checkPermissions();
	}

	@Override
	public void onStart(){

		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean isTaskRoot() {
		// Always reports this activity as the task root.
		return true;
	}

	private void checkPermissions(){
		if(ActivityCompat.checkSelfPermission(this,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
			showRequestPermissionWriteExternalDir();
		}
	}

	// 権限リクエスト
	public static final int REQUEST_CODE_PERMISSION = 1;
	private void showRequestPermissionWriteExternalDir(){
		LogD("showRequestPermissionWriteExternalDir");
		if(ActivityCompat.shouldShowRequestPermissionRationale
				(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			LogD("show");
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("パーミッションの追加が必要です。");
			alert.setMessage("アプリ内で画像を保存します。");
			alert.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which){
							requestPermissions(
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									REQUEST_CODE_PERMISSION);
						}
					});
			AlertDialog dialog = alert.create();
			dialog.show();
		}else{
			LogD("showRequestPermission ok");
			requestPermissions(
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					REQUEST_CODE_PERMISSION);
		}

	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults){
		// Whatever the result, permission is checked again after 500 ms, and the request is shown
		// again while it is still not granted.
		if(requestCode == REQUEST_CODE_PERMISSION){
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				LogD("パーミッションゲット");
			}else{
				LogD("パーミッションが得られなかった");
			}
		}
		// 少し待ってから権限を再確認する
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run(){
				checkPermissions();
			}
		}, 500);
	}

	public static final String DILIHELP_CHANNEL_ID = "dilihelp_update";
	public static final String DILIHELP_CHANNEL_NAME = "更新情報";
	public void initChanel() {
		//通知Chanelの登録
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			NotificationChannel notificationChannel = notificationManager.getNotificationChannel(DILIHELP_CHANNEL_ID);

			//chanelが無ければ登録する。既に存在していたら変更しない。
			if (notificationChannel == null) {
				//inリリース含め、importance を 変える場合新しい ID をここに追加すると、良い。
				notificationChannel = new NotificationChannel(DILIHELP_CHANNEL_ID,
						DILIHELP_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
				// These settings take effect only when the channel is first created; an existing
				// channel keeps its own.
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				notificationChannel.enableVibration(true);
				notificationChannel.enableLights(true);
				notificationChannel.setShowBadge(false);
				notificationManager.createNotificationChannel(notificationChannel);
			}
		}
	}

	// ネクサスの場合のみ黒ふちを付ける
	private boolean _isFuchiIrukana() {
		// Bars are used only on API 19 and up, and only when the model name contains "nexus" in
		// any letter case.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return false;
		} else if(_model.toLowerCase().indexOf("nexus")!=-1) {
			return true;
		}
		else {
			return false;
		}
	}

	ImageView mFuchiView1 = null;
	ImageView mFuchiView2 = null;
	// 左右黒ふち
	public void addFuchiView() {

		if(!_isFuchiIrukana()) {
			return;
		}

		Point point = DeviceBridge.getSurfaceFramePoint();
		float width = point.x;
		float height = point.y;

		LogD("device real width:"+width);
		LogD("device real height:"+height);

		int devicewidth = point.x;
		int deviceheight = point.y;
		// 最大公約数を求める
		int kousuu=devicewidth;
		int kousuu2=deviceheight;
		// Euclid's algorithm: when the loop ends, kousuu2 holds the greatest common divisor. For
		// 1920x1080 the pairs run 1080/840, 840/240 and 240/120, giving 120.
		while(kousuu%kousuu2 != 0){
			int saisho = kousuu;
			kousuu = kousuu2;
			kousuu2 = saisho % kousuu2;
		}

		// Dividing by the GCD gives whole numbers (16 and 9 for 1920x1080), so the float ratio
		// equals 16.0f/9.0f exactly and the equality checks below can match.
		float kakudonowidth = (float)devicewidth / kousuu2 ;
		float kakudonoheight = (float)deviceheight / kousuu2 ;
		float hiritu = kakudonowidth / kakudonoheight;

		if( width > height ) { // 横持ちの場合
			if( hiritu==16.0f/9.0f || hiritu==4.0f/3.0f ) {
				LogD("addFuchiView ぴったりサイズ");
				return;
			}
		}
		else if( hiritu==9.0f/16.0f || hiritu==3.0f/4.0f ) {
			LogD("addFuchiView ぴったりサイズ");
			return;
		}
		LogD("比率:"+hiritu);

		float w1=0.0f,h1=0.0f; // 黒ふち1のサイズ
		float w2=0.0f,h2=0.0f; // 黒ふち2のサイズ
		float x2=0.0f,y2=0.0f; // 黒ふち2の位置
		// Removes earlier bars so that a repeated call does not stack them.
		if( mFuchiView1 != null ) {
			mFrameLayout.removeView(mFuchiView1);
			mFrameLayout.removeView(mFuchiView2);
		}

		mFuchiView1 = new ImageView( this );
		mFuchiView1.setImageResource( R.drawable.wcm_bar1 );

		mFuchiView2 = new ImageView( this );
		mFuchiView2.setImageResource( R.drawable.wcm_bar1 );

		if( width > height ) { // 横持ちの場合
			// (width/16*9) <= height
			float tmph = (width/16.0f)*9.0f;

			// Landscape: the bars fill the height left over by a 16:9 area, half above and half
			// below. For 2560x1600, tmph is 1440, each bar is 80 high, and the second starts at
			// y=1520.
			w1 = width;
			h1 = (float) Math.ceil((height - tmph)/2.0f);

			w2 = width;
			h2 = (float) Math.ceil((height - tmph)/2.0f);
			x2 = 0.0f;
			y2 = (height - tmph)/2.0f + tmph;
		}
		else {
			// (height/16*9) <= width
			float tmpw = (height/16.0f)*9.0f;

			// Portrait: the bars go left and right of a centred area height/16*9 wide, each taking
			// half of the leftover width.
			w1 = (float) Math.ceil((width - tmpw)/2.0f);
			h1 = height;

			w2 = (float) Math.ceil((width - tmpw)/2.0f);
			h2 = height;
			x2 = (width - tmpw)/2.0f + tmpw;
			y2 = 0.0f;

			// 画像を90度回転
			Matrix matrix = new Matrix();
			// The bar image is rotated before scaling, so the later resize to w1 by h1 applies to
			// the upright image.
			matrix.postRotate(90);

			Bitmap b1 = ((BitmapDrawable)mFuchiView1.getDrawable()).getBitmap();
			b1 = Bitmap.createBitmap(b1, 0, 0, b1.getWidth(), b1.getHeight(), matrix, false);
			mFuchiView1.setImageDrawable( new BitmapDrawable( b1 ));
			Bitmap b2 = ((BitmapDrawable)mFuchiView2.getDrawable()).getBitmap();
			b2 = Bitmap.createBitmap(b2, 0, 0, b2.getWidth(), b2.getHeight(), matrix, false);
			mFuchiView2.setImageDrawable( new BitmapDrawable( b2 ));
		}
		// createScaledBitmap rejects a zero width or height, so nothing is added when there is no
		// gap to fill.
		if( w1==0.0f || w2==0.0f || h1==0.0f || h2==0.0f ) return;

		Bitmap b1 = ((BitmapDrawable)mFuchiView1.getDrawable()).getBitmap();
		b1 = Bitmap.createScaledBitmap( b1, (int)w1, (int)h1, false );
		mFuchiView1.setImageDrawable( new BitmapDrawable( b1 ));

        Bitmap b2 = ((BitmapDrawable)mFuchiView2.getDrawable()).getBitmap();
		b2 = Bitmap.createScaledBitmap( b2, (int)w2, (int)h2, false );
		mFuchiView2.setImageDrawable( new BitmapDrawable( b2 ));

		mFuchiView1.setTranslationX(0.0f);
		mFuchiView1.setTranslationY(0.0f);
		mFuchiView1.setLayoutParams(new ViewGroup.LayoutParams( (int) Math.ceil(w1), (int) Math.ceil(h1) ));
		mFrameLayout.addView(mFuchiView1);

		mFuchiView2.setTranslationX(x2);
		mFuchiView2.setTranslationY(y2);
		mFuchiView2.setLayoutParams(new ViewGroup.LayoutParams( (int)Math.ceil(w2), (int) Math.ceil(h2) ));
		mFrameLayout.addView(mFuchiView2);
	}
	//Platform implement for Android
	public void hideSystemUI()
	{

		// API 19 and up uses sticky immersive mode, where swiped-in bars hide again by themselves;
		// older versions only get the fullscreen window flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Do it the KitKat way
			getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			return;
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);


	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);

		// 下のバーをもう一度かくす
		if( hasFocus ) {
			// Focus comes back after dialogs or the system shade, which can leave the bars shown.
			hideSystemUI();
		}
	}

    @Override
    public Class<?> getLocalNotificationReceiver() {
        return LocalNotificationReceiver.class;
    }


	protected void initAppHelp() {

		if(appHelp == null) {
			// Held in a static field with the application context, so it is built once per process
			// and not tied to this activity instance.
			appHelp = new AppHelp(getApplicationContext());
			appHelp.setSenderID("YOUR_SENDER_ID");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy(){

		super.onDestroy();
	}

	public Cocos2dxGLSurfaceView onCreateView() {
	    // RGB565 with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
	    Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
	    // TestCpp should create stencil buffer
	    glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

	    return glSurfaceView;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean ret = super.dispatchKeyEvent(event);

		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ||
				event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN){
			int action = event.getAction();

			if ( action == KeyEvent.ACTION_UP ){
				// Volume keys can bring the system bars back, so they are hidden again 500 ms
				// after the key is released. The event still goes to super first, and its result
				// is returned.
				mHandler.postDelayed(decor_view_settings, 500);
			}

		}

		return ret;
	}


	//////////// unityads //////////////////
	private final UnityAdsListener _unityAdsListener = new UnityAdsListener();
	public static UnityAdsListener getUnityAdsListener(){
		// Assumes the current activity is a MainActivity; the cast fails otherwise.
		return ((MainActivity)getActivity())._unityAdsListener;
	}
	public static String UnityAdsGameId_android = "YOUR_UNITY_GAME_ID";

	public static int AwesomeAdsPlacementID_android = 43073;

	public static native void returnCpp(int p0);
}
