/*
 * Hosts a Cocos2d-x game surface and connects it to in-app billing, news banners, an offerwall
 * gift service, a live button, Flurry analytics and a little-endian binary TCP protocol that keeps
 * the player's gem balance on a game server. Most public static methods work through the `_this`
 * instance and shared static fields such as `totalGem`, `purState`, `itemType` and `last_buy_seq`.
 * A purchase runs through `purchase`, the billing request, the observer or `onActivityResult`, and
 * then `sendItemBuyResult`, which reports the outcome and stores the new gem total. Every server
 * exchange opens a new connection. All but the gem-change call send the same 246-byte identity
 * packet first, and every exchange reads a 17-byte reply that holds a result byte and a gem count.
 */
package com.rentevo.toyshot.glo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.flurry.android.FlurryAgent;
import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.news.GvNews;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvUtils;
import com.rentevo.lib.views.GvViewController;
import com.rentevo.nexus2.cpi.RentevoGift;
import com.rentevo.nexus2.cpi.RentevoGiftListener;
import com.rentevo.nexus2.cpi.GiftData;
import com.rentevo.nexus2.live.RentevoLive;
import com.rentevo.nexus2.live.RentevoLiveButton;
import com.rentevo.toyshot.glo.dungeons.BillingService;
import com.rentevo.toyshot.glo.dungeons.Consts;
import com.rentevo.toyshot.glo.dungeons.PurchaseObserver;
import com.rentevo.toyshot.glo.dungeons.ResponseHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements the gift listener so the offerwall service can deliver rewards to `onGetGift` and
 * failures to `onGetGiftFailed`, once `onCreate` has registered this instance with
 * `setGiftListener`.
 */
public class toyshotglo extends Cocos2dxActivity implements RentevoGiftListener {
	
	private static final String TAG = "toyshotglo";
	static {
        // Runs once when the class is first initialized, so all three native libraries are loaded
        // before `onCreate` executes.
        System.loadLibrary("cocosdenshion");
        System.loadLibrary("box2d");
        System.loadLibrary("game");
    }
	
	/**
	 * Every packet sent to the server carries this constant. The local variable of the same name
	 * in `onCreate` hides it and is used only for the news connection.
	 */
	private static final String app_ver = "1.0.3";
	
	private Cocos2dxGLSurfaceView mGLView;
    
    /**
     * Set in `onCreate`. Every static method below dereferences it, so any call made before
     * `onCreate` throws a NullPointerException.
     */
    public static toyshotglo _this;    
    /**
     * Created during field initialization, on the thread that builds the activity. The runnables
     * posted through it therefore run on that thread, in the order of their due times.
     */
    public Handler handler = new Handler();    
    String prefMy = "prefMy";
     
    /**
     * The host can be overridden with the `toyshot.host` system property. The port is fixed.
     */
    private String host = System.getProperty("toyshot.host", "203.0.113.10");
    private int port = 10111;
    int sendian = 0;
    int Rendian = 0;
    
    /**
     * Parallel arrays indexed by `itemType`. For example, index 2 selects product id
     * `tsaf_1300jewel`, item name `gem1300`, price 5 and amount 1300.
     */
    String[] pids = 
		      {"tsaf_200jewel",
			   "tsaf_700jewel",
			   "tsaf_1300jewel",
			   "tsaf_3000jewel",
			   "tsaf_11000jewel",
			   "tsaf_20000jewel"
		      };
    
	String[] itemName =
		      {"gem200",
			   "gem700",
			   "gem1300",
			   "gem3000",
			   "gem11000",
			   "gem20000"
		      };

	int[] itemPrice = {1,3,5,10,30,50};
	int[] itemAmount = {200,700,1300,3000,11000,20000};
	/**
	 * Indexed by `gem_spend_type`. A type outside 0..2 makes `sendGemIndecrease` throw inside its
	 * try block, so the call returns 1.
	 */
	String[] gem_spend_description = {"buy item", "buy stage", "earned gem"};
	
	public static int purState = -1;//-1 구매중 0 성공 1 실페 
	public static int isReviewOk = -1; //-1 준비완료 1예 0아니오
	/**
	 * Set by `purchase` and read by `sendItemData` and `sendItemBuyResult` to choose the item
	 * fields. It returns to 0 once a result has been sent or a purchase has failed.
	 */
	int itemType = 0;
	
	/**
	 * Filled from the extras of a canceled billing result. When there is no Intent, the values
	 * from the previous failure stay in place.
	 */
	int err_code = 0;
	int sub_err_code = 0;
	
	public UnlockReceiver unlockReceiver;
	int giftState = -1;//-1 준비중 0지급완료
	int giftGemCnt = 0;
	int presentGemCount = 0;
	int presentState = -1;//-1 준비중 0지급완료 1 없음
	
	/**
	 * Restored from preferences in `onStart`, and replaced by the sequence in `sendItemData`'s
	 * second reply. It is written back to preferences only on a RESULT_OK activity result, and it
	 * is sent in the identity packets of `initTotalGemCnt` and `sendItemData`.
	 */
	static int last_buy_seq = 0;
	static int result_buy_seq = 0;
	
	/**
	 * The client's copy of the gem balance. It changes only when a server reply's result byte
	 * equals 1.
	 */
	static int totalGem = 0;
	/**
	 * Remembers the last banner layout requested, so `hideGv` can hide the banners that `showGv`
	 * chose.
	 */
	static int bannerType = 0;
	
	ProgressDialog dialog;
	/**
	 * `socket` is shared by the instance exchanges and closed in `onStop`. `getPresent` uses
	 * `preSocket` instead, so closing its own connection leaves `socket` alone.
	 */
	Socket socket;
	Socket preSocket;
	
	/**
	 * Written into purchase packets as decimal text padded with NULs to 20 bytes, so stage 12
	 * becomes "12" followed by 18 zero bytes.
	 */
	public static int now_stage = 0; //구입시 전송할 레벨정보
	
	/**
	 * Holds the offerwall button's main-screen layout after `onCreate` rewrites it.
	 * `setGiftInMain` and `showGv` restore the button to this value after `setGiftIntShop` has
	 * moved it.
	 */
	ViewGroup.LayoutParams giftBase;
	
	private DungeonsPurchaseObserver mDungeonsPurchaseObserver;
    private BillingService mBillingService;
    
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    private static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;
    
    /**
     * Banner address ids. `onCreate` registers them, and `showGv` and `hideGv` choose among them
     * by `bannerType`.
     */
    static final int NEWBANNER_ADDRESS1 = 1078;
    static final int NEWBANNER_ADDRESS2 = 1079;
    static final int NEWBANNER_ADDRESS3 = 1080;
	
    static int gem_spend_type = 0;
    
    /**
     * Order matters here. The layout must be set before the GL view and the text field are looked
     * up, and `_this` must be assigned before the view controller and news calls that receive it.
     */
    protected void onCreate(Bundle savedInstanceState){
    	// force landspace
    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        super.onCreate(savedInstanceState);
        String packageName = getApplication().getPackageName();

        // Passes the runtime package name up to the Cocos2d-x base activity.
        super.setPackageName(packageName);

        //Note : You should call setContentView() before using GLSurfaceView or EditText.
        setContentView(R.layout.game_demo);
       
        mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);
        mGLView.setTextField((Cocos2dxEditText) findViewById(R.id.textField));
        
        // The observer is registered with `ResponseHandler` so billing responses reach
        // `DungeonsPurchaseObserver`. If billing support cannot be checked, the cannot-connect
        // dialog appears at once.
        mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(handler);
        mBillingService = new BillingService();
        mBillingService.setContext(this);
        ResponseHandler.register(mDungeonsPurchaseObserver);
        
        if (!mBillingService.checkBillingSupported()) {
            showDialog(DIALOG_CANNOT_CONNECT_ID);
        }
      
        _this = this;
        myActivity = this;

        // Falls back to the literal when the package lookup throws NameNotFoundException. This
        // value goes only to `GvNews.connect`, not into server packets.
        String app_ver = "1.0.3";
		try {
			app_ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		GvViewController.shared().initialize(toyshotglo._this);
		ViewGroup tmpViewGroup = (ViewGroup)findViewById(R.id.mainLayout);
		GvViewController.shared().addToTargetViewGroup(tmpViewGroup);
		
		// Registers one normal banner that drops from the top and two full-screen banners. Nothing
		// is shown until `showGv` asks for them.
		GvNews.addNewsBannerAddressId(toyshotglo._this, NEWBANNER_ADDRESS3, GvNews.NEWS_TYPE_NORMAL, GvViewController.NEWS_POS_TOPDOWN);
		GvNews.addNewsBannerAddressId(toyshotglo._this, NEWBANNER_ADDRESS1, GvNews.NEWS_TYPE_FULL, GvViewController.NEWS_POS_FULL);
		GvNews.addNewsBannerAddressId(toyshotglo._this, NEWBANNER_ADDRESS2, GvNews.NEWS_TYPE_FULL, GvViewController.NEWS_POS_FULL);
		
		GvNews.connect(toyshotglo._this, "YOUR_GVNEWS_APP_ID", app_ver, "1", getResolution());
		
		RentevoGift.connect(this, "YOUR_GIFT_APP_ID", GvProfileData.getGid(), GvProfileData.getSale_cd(), GvProfileData.getCompany());
		
		giftdata();
		
		// The background image is chosen from the system language: Korean and Japanese get their
		// own drawables, and every other language gets the English one.
		ImageButton offerwallButton = (ImageButton)GvViewController.shared().getView(GvViewController.CPI_OFFER_BUTTON);
		
		Locale systemLocale = getResources().getConfiguration().locale;
		if ( systemLocale.getLanguage().equalsIgnoreCase("ko") ) {
			offerwallButton.setBackgroundResource(R.drawable.freejewel_on);
		} else if ( systemLocale.getLanguage().equalsIgnoreCase("ja") ){
			offerwallButton.setBackgroundResource(R.drawable.freebutton_jp);
		} else {
			offerwallButton.setBackgroundResource(R.drawable.freebutton_eng);
		}
		
		giftBase = offerwallButton.getLayoutParams();

		// Pins the button to the top-right corner, one button-height times two from the top and a
		// quarter of its width from the right edge. For a 120×60 button the margins are top 120
		// and right 30. The result is saved in `giftBase`.
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(toyshotglo._this.giftBase.width,toyshotglo._this.giftBase.height,Gravity.RIGHT| Gravity.TOP);
	    p.setMargins(0,toyshotglo._this.giftBase.height*2, toyshotglo._this.giftBase.width/4, 0);
		offerwallButton.setLayoutParams(p);
	    
	    giftBase = p;
		
		RentevoGift.setOfferwallButton(offerwallButton);
		
		RentevoGift.setGiftListener(this); //콜백 리스너 등록
		
		// Initializes the live service and passes it the device and phone details gathered by
		// `GvUtils`, then checks the login state.
		RentevoLive.shared().initialize(this, 
				21698, 
				GvProfileData.getSale_cd(), 
				GvProfileData.getCompany());

		RentevoLive.shared().setVerificationInfo(
				GvUtils.getPhoneNumber(this), 
				GvUtils.getDeviceID(this),  
				GvUtils.getAndroidID(this), 
				GvUtils.getPhoneModel(), 
				GvUtils.getOsVersion(), 
				GvUtils.getLanguage(this), 
				GvUtils.getCarrierName(this));
		
		
		RentevoLiveButton liveButton = (RentevoLiveButton)this.findViewById(R.id.buttonLive);
		// The live button handles its own clicks, so it is both the view and its listener.
		liveButton.setOnClickListener(liveButton);
		RentevoLive.shared().setLiveButton(liveButton);
		
		RentevoLive.shared().checkLogin();
		
		// Fetches the server gem total off the UI thread, because `initTotalGemCnt` blocks on a
		// socket. Any exception is printed and `totalGem` keeps its earlier value.
		new AsyncTask<Object, Object, Object>() {
            protected Object doInBackground(Object... params) {
            	try{
            		initTotalGemCnt();
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            	return null;
    		}
    	}.execute();
        
    }
    
	/**
	 * Only writes the gift service's identifiers to the debug log. Nothing else is changed.
	 */
	void giftdata(){
		Log.d("toyshotunlimitedskt","uuid : " + GiftData.uuid);
		Log.d("toyshotunlimitedskt","mdn : " + GiftData.mdn);
		Log.d("toyshotunlimitedskt","udid : " + GiftData.udid);
		Log.d("toyshotunlimitedskt","macAdd : " + GiftData.macAdd);
		Log.d("toyshotunlimitedskt","carriorCode : " + GiftData.carriorCode);
		Log.d("toyshotunlimitedskt","platform : " + GiftData.platform);
		Log.d("toyshotunlimitedskt","locale" + GiftData.locale);
		Log.d("toyshotunlimitedskt","gmt : " + GiftData.gmt);
		Log.d("toyshotunlimitedskt","startTime : " + GiftData.startTime);
		Log.d("toyshotunlimitedskt","playTime : " + GiftData.playTime);
		Log.d("toyshotunlimitedskt","model : " + GiftData.model);
		Log.d("toyshotunlimitedskt","packageName : " + GiftData.packageName);
		Log.d("toyshotunlimitedskt","gid : " + GiftData.gid);
		Log.d("toyshotunlimitedskt","saleCode : " + GiftData.saleCode);
		Log.d("toyshotunlimitedskt","marketCode : " + GiftData.marketCode);
		Log.d("toyshotunlimitedskt","appVersion : " + GiftData.appVersion);
	}
	
	public static String getUUID() {
		return GiftData.uuid;
	}
	
	/**
	 * Restores the saved gift gem count and purchase sequence, then starts the gift and Flurry
	 * sessions. The purchase observer is registered again, since `onStop` unregisters it.
	 */
	protected void onStart(){
		super.onStart();
		SharedPreferences prefs = getSharedPreferences(prefMy, MODE_PRIVATE);		
		giftGemCnt = prefs.getInt("giftGemCnt", 0);
		last_buy_seq = prefs.getInt("last_buy_seq", 0);
		RentevoGift.startSession();
		FlurryAgent.onStartSession(this, GvProfileData.getFlurryApiKey());
		ResponseHandler.register(mDungeonsPurchaseObserver);
	}
	
	/**
	 * Ends the analytics and ad sessions and closes any connection still held in `socket`. The
	 * observer is unregistered so billing callbacks stop while the activity is stopped.
	 */
	protected void onStop(){	
		super.onStop();		
		RentevoGift.endSession();
		GvNews.endSession();
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.onEndSession(this);
		if(socket != null){
			try {
				socket.close();
				socket = null;
			} catch (Exception e) {
			}
		}
		ResponseHandler.unregister(mDungeonsPurchaseObserver);
	}
	
	/**
	 * Pauses rendering and music. If an unlock receiver is still waiting, it is unregistered, so a
	 * later unlock cannot resume a paused activity.
	 */
	protected void onPause(){
	    super.onPause();
	    mGLView.onPause();
	    pauseBackgroundMusic(); //-> music
	    if( unlockReceiver != null ) {
	    	unregisterReceiver(unlockReceiver);
	    	unlockReceiver = null;
	    }
	}

	/**
	 * When the keyguard is showing, resuming the GL view and music waits for ACTION_USER_PRESENT
	 * through `UnlockReceiver`. Otherwise it happens right away.
	 */
	protected void onResume(){
	    super.onResume();
		    
		KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if( myKM.inKeyguardRestrictedInputMode() ) {
			IntentFilter unlockReceiverfilter = new IntentFilter();
			unlockReceiverfilter.addAction(Intent.ACTION_USER_PRESENT);
			unlockReceiver = new UnlockReceiver();
			registerReceiver(unlockReceiver, unlockReceiverfilter);
		} else {
			resuming();
		}
	}
	
	protected void onDestroy() {
        super.onDestroy();
        
        // Unbind from the service.
        mBillingService.unbind();
    }
	
	/**
	 * A one-shot receiver: on the first user-present broadcast it resumes the game and unregisters
	 * itself.
	 */
	private class UnlockReceiver extends BroadcastReceiver {
		@Override
		public void onReceive( Context context, Intent intent ) {			
			if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				resuming();
				if( unlockReceiver != null ) {
					unregisterReceiver(unlockReceiver);
					unlockReceiver = null;
				}
			}
		}
	}
	
	/**
	 * Resumes the GL surface and the background music. It is reached either from `onResume` or
	 * after the screen has been unlocked.
	 */
	private void resuming() {
		mGLView.onResume();
		resumeBackgroundMusic(); //-> music
	}
	public static int getTotalGem(){
		return totalGem;
	}
	
	/**
	 * Asks the server for the current gem total with the identity packet. The total is stored only
	 * when the result byte is 1.
	 */
	public void initTotalGemCnt(){
		Log.d("toyshotunlimited", "sendItemData "); 
		try {
			socket = new Socket(host, port);
			BufferedOutputStream bout = new BufferedOutputStream(socket.getOutputStream());
			BufferedInputStream bin = new BufferedInputStream(socket.getInputStream());
			
			// With one byte per character in the padded strings, the header, the three 64-byte
			// ids, the 30-byte model, the 10-byte version and the two ints take 244 of the 246
			// bytes. The two `GvProfileData` values fill the rest.
			short bSize = 246;
			ByteBuffer buffer = ByteBuffer.allocate(bSize);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.putShort(bSize);
			buffer.putShort((short) 2560);
			// `rightPad` only pads; it never shortens. A longer value, or characters that
			// `getBytes` turns into several bytes, overflows the fixed buffer. The resulting
			// exception is caught below.
			String UUID = StringUtils.rightPad(GvUtils.getAndroidID(_this),64, '\0');
			buffer.put(UUID.getBytes());
			String pNum = StringUtils.rightPad(GvUtils.getPhoneNumber(_this),64, '\0');
			buffer.put(pNum.getBytes());
			String UDID = StringUtils.rightPad(GvUtils.getDeviceID(_this),64, '\0');			
			buffer.put(UDID.getBytes());
			String pModel = StringUtils.rightPad(GvUtils.getPhoneModel(),30, '\0');			
			buffer.put(pModel.getBytes());
			
			String appVer = StringUtils.rightPad(app_ver,10, '\0');	
			buffer.put(appVer.getBytes());
			buffer.put(GvProfileData.getSale_cd());
			buffer.put(GvProfileData.getCompany());
			buffer.putInt(GvProfileData.getGid());
			buffer.putInt(last_buy_seq);

			// `array()` returns the whole backing array whatever the position is, so all `bSize`
			// bytes are written.
			buffer.flip();
			byte[] data = buffer.array();

			bout.write(data);
			bout.flush();
			buffer.clear();
			
			// The reply is read from fixed offsets: the result byte at index 4, and the gem count
			// as a little-endian int at indexes 9–12. It is copied into `reply` at positions 0 and
			// 1–4. For example, bytes 2C 01 00 00 give 300.
			byte[] response = new byte[17];
			bin.read(response);
			ByteBuffer reply = ByteBuffer.allocate(17);
			reply.order(ByteOrder.LITTLE_ENDIAN);
			
			reply.put(response[4]);
			byte serverResult = reply.get(0);
			byte[] result_seq = getbytes(response, 9, 4);
			reply.put(result_seq);
			int nowGem = reply.getInt(1);
			reply.clear();
			Log.d("toyshotunlimited","server answer " + serverResult +" has gem " + nowGem); 
			if(serverResult == 1)
			{
				totalGem = nowGem;
			}
			
			if ( bout != null ) {
				bout.close();
			}
			if ( bin != null ) {
				bin.close();
			}
			// The socket is closed and set to null on the normal path, so the `closeSocket` in the
			// finally block does nothing unless an exception skipped this line.
			socket.close();
			socket = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSocket();
		}
		
	}
	
	/** Closes the socket that a call left open when it failed. */
	private void closeSocket() {
		try{
			if ( socket != null ) {
				socket.close();
				socket = null;
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * Shows the wait dialog and marks the purchase state as pending, then runs the gem change on
	 * the calling thread. It returns 0 when the server accepts the change and 1 otherwise.
	 */
	public static int setTotalGem(int gemCnt,int type) {
		progressDialog();
		purState = -1;
		gem_spend_type = type;
		return _this.sendGemIndecrease(gemCnt);
	}

	public static void showMemory(){
		// Logs native heap figures in kilobytes, by dividing the byte counts by 1024.
		Log.d("toyshotunlimited", "getNativeHeapSize " + (Debug.getNativeHeapSize() / 1024.0f ));
		Log.d("toyshotunlimited", "getNativeHeapFreeSize " + (Debug.getNativeHeapFreeSize() / 1024.0f ));
		Log.d("toyshotunlimited", "getNativeHeapAllocatedSize " + (Debug.getNativeHeapAllocatedSize() / 1024.0f ));
	}
	
	/**
	 * Sends a signed gem change, together with the description for the current `gem_spend_type`,
	 * in one 314-byte packet. `result` starts at 1, so a failed connection or a failed parse
	 * reports failure.
	 */
	public int sendGemIndecrease(int gemCnt) {
		Log.d("toyshotunlimited", "sendItemData "); 
		int result = 1; 
		try {
			socket = new Socket(host, port);
			BufferedOutputStream bout = new BufferedOutputStream(socket.getOutputStream());
			BufferedInputStream bin = new BufferedInputStream(socket.getInputStream());
			
			// 4 header bytes + 192 for the ids + 10 for the version + 8 for the two ints + three
			// 30-byte text fields + two more ints come to 312 bytes. The two profile values bring
			// the total to 314.
			short bSize = 314;
			ByteBuffer buffer = ByteBuffer.allocate(bSize);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.putShort(bSize);
			buffer.putShort((short) 2570);
			String UUID = StringUtils.rightPad(GvUtils.getAndroidID(_this),64, '\0');
			buffer.put(UUID.getBytes());

			String pNum = StringUtils.rightPad(GvUtils.getPhoneNumber(_this),64, '\0');
			buffer.put(pNum.getBytes());
			
			String UDID = StringUtils.rightPad(GvUtils.getDeviceID(_this),64, '\0');			
			buffer.put(UDID.getBytes());
			
			String appVer = StringUtils.rightPad(app_ver,10, '\0');	
			buffer.put(appVer.getBytes());
			buffer.put(GvProfileData.getSale_cd());
			buffer.put(GvProfileData.getCompany());
			buffer.putInt(GvProfileData.getGid());
			buffer.putInt(0);
			
			String emptyField = StringUtils.rightPad("",30, '\0');	
			buffer.put(emptyField.getBytes());
			// Written as a 4-byte little-endian int, so a negative count is sent in two's
			// complement.
			buffer.putInt(gemCnt);
			
			String spendDescription = StringUtils.rightPad(gem_spend_description[gem_spend_type],30, '\0');	
			buffer.put(spendDescription.getBytes());
			buffer.putInt(0);
			buffer.put(emptyField.getBytes());

			buffer.flip();
			byte[] data = buffer.array();

			bout.write(data);
			bout.flush();
			buffer.clear();
			
			byte[] response = new byte[17];
			bin.read(response);
			ByteBuffer reply = ByteBuffer.allocate(17);
			reply.order(ByteOrder.LITTLE_ENDIAN);
			
			reply.put(response[4]);
			byte serverResult = reply.get(0);
			byte[] result_seq = getbytes(response, 9, 4);
			reply.put(result_seq);
			int nowGem = reply.getInt(1);
			reply.clear();
			Log.d("toyshotunlimited","server answer " + serverResult +" has gem " + nowGem); 
			// Sets the return value and `purState` together: result byte 1 gives 0 and 0, and any
			// other byte gives 1 and 1.
			if(serverResult == 1)
			{
				totalGem = nowGem;
				result = 0; 
				purState = 0;
			}else {
				result = 1;
				purState = 1;
			}
			
			if ( bout != null ) {
				bout.close();
			}
			if ( bin != null ) {
				bin.close();
			}
			socket.close();
			socket = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSocket();
		}
		// Runs after success or failure alike, so the wait dialog posted by `setTotalGem` is
		// always dismissed.
		removeDialog();
		return result;
		
	}
	
	/**
	 * Sends the identity packet and, when the server accepts it, a 89-byte item packet for the
	 * current `itemType` and `now_stage`. It returns 1 only when the first reply's result byte is
	 * 1.
	 */
	public int sendItemData() {
		progressDialog();
		int result = 0; 
		Log.d("toyshotunlimited", "sendItemData "); 
		try {
			socket = new Socket(host, port);
			BufferedOutputStream bout = new BufferedOutputStream(socket.getOutputStream());
			BufferedInputStream bin = new BufferedInputStream(socket.getInputStream());
			
			short bSize = 246;
			ByteBuffer buffer = ByteBuffer.allocate(bSize);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.putShort(bSize);
			buffer.putShort((short) 2560);
			
			String UUID = StringUtils.rightPad(GvUtils.getAndroidID(_this),64, '\0');
			Log.d("toyshotunlimited"," UUID ::: "+UUID); 
			buffer.put(UUID.getBytes());
			
			String pNum = StringUtils.rightPad(GvUtils.getPhoneNumber(_this),64, '\0');
			buffer.put(pNum.getBytes());
			
			String UDID = StringUtils.rightPad(GvUtils.getDeviceID(_this),64, '\0');			
			buffer.put(UDID.getBytes());
			
			String pModel = StringUtils.rightPad(GvUtils.getPhoneModel(),30, '\0');			
			buffer.put(pModel.getBytes());
			
			String appVer = StringUtils.rightPad(app_ver,10, '\0');	
			buffer.put(appVer.getBytes());
			buffer.put(GvProfileData.getSale_cd());
			buffer.put(GvProfileData.getCompany());
			buffer.putInt(GvProfileData.getGid());
			Log.d("toyshotunlimited", "last_buy_seq  " + last_buy_seq);
			buffer.putInt(last_buy_seq);

			buffer.flip();
			byte[] data = buffer.array();

			bout.write(data);
			bout.flush();
			buffer.clear();
						
			byte[] response = new byte[17];
			bin.read(response);
			
			
			ByteBuffer reply = ByteBuffer.allocate(17);
			reply.order(ByteOrder.LITTLE_ENDIAN);
			
			reply.put(response[4]);
			byte serverResult = reply.get(0);
			byte[] result_seq = getbytes(response, 9, 4);
			reply.put(result_seq);
			int nowGem = reply.getInt(1);
			reply.clear();
			Log.d("toyshotunlimited","server answer " + serverResult +" request nowgem " + nowGem); 
			if(serverResult==1){
				
				// 4 header bytes + 1 type byte + 40 for the name + 12 for the id + 4 for the price
				// + 4 for the amount + 20 for the stage + 4 for the trailing int make exactly 89
				// bytes.
				bSize = 89;
				buffer = ByteBuffer.allocate(bSize);
				buffer.order(ByteOrder.LITTLE_ENDIAN);
				buffer.putShort(bSize);
				buffer.putShort((short) 2562);
				buffer.put((byte)1); //stage 0, item 1
				
				String item_Name = StringUtils.rightPad(itemName[_this.itemType],40, '\0');		
				buffer.put(item_Name.getBytes());
				String pid = StringUtils.rightPad(itemName[_this.itemType],12, '\0');			
				buffer.put(pid.getBytes());
				buffer.putInt(itemPrice[_this.itemType]);
				buffer.putInt(itemAmount[_this.itemType]);
				String lv_stage = StringUtils.rightPad(""+now_stage,20, '\0');	
				buffer.put(lv_stage.getBytes());
				buffer.putInt(0);
				buffer.flip();
				data = buffer.array();
				
				bout.write(data);
				bout.flush();
				
				Log.d("toyshotunlimited", "item data send !!! "); 
				Log.d("toyshotunlimited", "now_stage !!! " + now_stage); 
				BufferedInputStream bin1 = new BufferedInputStream(socket.getInputStream());
				// The second reply is 9 bytes long. Its result byte is at index 4 and the new
				// purchase sequence is at indexes 5–8, and that sequence replaces `last_buy_seq`.
				response = new byte[9];
				bin1.read(response);
				reply = ByteBuffer.allocate(9);
				reply.order(ByteOrder.LITTLE_ENDIAN);
				reply.put(response[4]);
				serverResult = reply.get(0);
				result_seq = getbytes(response, 5, 4);
				reply.put(result_seq);
				last_buy_seq = reply.getInt(1);
				Log.d("toyshotunlimited","server answer " + serverResult + " buy_seq " + last_buy_seq);
				result = 1;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		removeDialog(); 
		return result;
	}

	/**
	 * Reports a purchase outcome, `buy_result` 1 or 0, using the same identity exchange and item
	 * layout as `sendItemData`. When the final reply's result byte is 1, the gem total it returns
	 * replaces `totalGem`.
	 */
	public void sendItemBuyResult(byte buy_result) {
		Log.d("toyshotunlimited", "sendItemBuyResult "); 
		
		BufferedOutputStream bout = null;
		BufferedInputStream bin = null;
		try { 
			socket = new Socket(host, port);
			BufferedOutputStream bout1 = new BufferedOutputStream(socket.getOutputStream());
			bout = bout1;
			BufferedInputStream bin1 = new BufferedInputStream(socket.getInputStream());
			bin = bin1;
			
			short bSize = 246;
			ByteBuffer buffer = ByteBuffer.allocate(bSize);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.putShort(bSize);
			buffer.putShort((short) 2560);
			String UUID = StringUtils.rightPad(GvUtils.getAndroidID(_this),64, '\0');
			buffer.put(UUID.getBytes());
			
			String pNum = StringUtils.rightPad(GvUtils.getPhoneNumber(_this),64, '\0');
			buffer.put(pNum.getBytes());
			
			String UDID = StringUtils.rightPad(GvUtils.getDeviceID(_this),64, '\0');			
			buffer.put(UDID.getBytes());
			
			String pModel = StringUtils.rightPad(GvUtils.getPhoneModel(),30, '\0');			
			buffer.put(pModel.getBytes());
			
			String appVer = StringUtils.rightPad(app_ver,10, '\0');	
			buffer.put(appVer.getBytes());
			buffer.put(GvProfileData.getSale_cd());
			buffer.put(GvProfileData.getCompany());
			buffer.putInt(GvProfileData.getGid());
			buffer.putInt(0);

			buffer.flip();
			byte[] data = buffer.array();

			bout.write(data);
			bout.flush();
			buffer.clear();
			
			byte[] response = new byte[17];
			bin.read(response);
			ByteBuffer reply = ByteBuffer.allocate(17);
			reply.order(ByteOrder.LITTLE_ENDIAN);
			reply.put(response[4]);
			byte serverResult = reply.get(0);
			byte[] result_seq = getbytes(response, 9, 4);
			reply.put(result_seq);
			int nowGem = reply.getInt(1);
			reply.clear();
			Log.d("toyshotunlimited","server answer " + serverResult +" now server has gem " + nowGem);
			
			if(serverResult==1)
			{
				bSize = 89;
				buffer = ByteBuffer.allocate(bSize);
				buffer.order(ByteOrder.LITTLE_ENDIAN);
				buffer.putShort(bSize);
				// Same 89-byte layout as the item packet in `sendItemData`, with a different
				// message code and the outcome in the last int.
				buffer.putShort((short) 2572);
				buffer.put((byte)1); //stage 0, item 1
				
				String item_Name = StringUtils.rightPad(itemName[_this.itemType],40, '\0');		
				buffer.put(item_Name.getBytes());
				
				String pid = StringUtils.rightPad(itemName[_this.itemType],12, '\0');			
				buffer.put(pid.getBytes());
				
				buffer.putInt(itemPrice[_this.itemType]);
				buffer.putInt(itemAmount[_this.itemType]);
				String lv_stage = StringUtils.rightPad(""+now_stage,20, '\0');	
				buffer.put(lv_stage.getBytes());
				// The byte is widened to an int, so the outcome takes the last 4 bytes: 1 for
				// success and 0 for failure.
				buffer.putInt(buy_result);
				buffer.flip();
				data = buffer.array();
				
				bout.write(data);
				bout.flush();
				
				Log.d("toyshotunlimited", "sendItemBuyResult data send !!! "); 
				bin = new BufferedInputStream(socket.getInputStream());
				
				response = new byte[17];
				bin.read(response);
				reply = ByteBuffer.allocate(17);
				reply.order(ByteOrder.LITTLE_ENDIAN);
				reply.put(response[4]);
				serverResult = reply.get(0);
				result_seq = getbytes(response, 9, 4);
				reply.put(result_seq);
				nowGem = reply.getInt(1);
				
				if(serverResult==1){
					Log.d("last_buy_seq :: ", " last_buy_seq "+last_buy_seq); 
					Log.d("last_buy_seq :: ", " buy end gem "+nowGem); 
					totalGem = nowGem;
				}
				Log.d("toyshotunlimited","sendItemBuyResult server answer " + serverResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			// Each close step runs only when its object exists. If the socket was never created,
			// the null `socket` throws here and is swallowed.
			try{
				if ( bout != null ) {
					bout.close();
				}
				if ( bin != null ) {
					bin.close();
				}
				this.socket.close();
				this.socket = null;
			}catch(Exception e){
				
			}
		}
		// The item selection is cleared after every report, so a later report without a new
		// `purchase` call uses index 0.
		itemType = 0;
		removeDialog();
	}
	
	/**
	 * After 200 ms, shows the offerwall button and moves it to the top left, inset by a third of
	 * its width and a sixth of its height. For 120×60 the margins are 40 and 10.
	 */
	public static void setGiftIntShop(){
		_this.handler.postDelayed(new Runnable() {
	        public void run() {
	        	try{
	        		RentevoGift.showOfferButton();
					ImageButton offerwallButton = (ImageButton)GvViewController.shared().getView(GvViewController.CPI_OFFER_BUTTON);

	        		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(toyshotglo._this.giftBase.width,toyshotglo._this.giftBase.height,Gravity.LEFT|Gravity.TOP);
				    p.setMargins(toyshotglo._this.giftBase.width/3, toyshotglo._this.giftBase.height/6, 0, 0);
				    offerwallButton.setLayoutParams(p);
	        	}catch(Exception e){
					e.printStackTrace();
				}
			}
		}, 200);
	}
	
	public static void setGiftInMain(){
	    ImageButton offerwallButton = (ImageButton)GvViewController.shared().getView(GvViewController.CPI_OFFER_BUTTON);
	    // Puts the button back at the layout saved in `onCreate`.
	    offerwallButton.setLayoutParams(_this.giftBase);
	}
	
    public static void showCPI() {
    	RentevoGift.showOfferButton();
    }
    public static void hideCPI() {
    	RentevoGift.hideOfferButton();
    }
	
    /**
     * 0 turns push acceptance off, and any other value turns it on.
     */
    public static void changeNotiState(int value) {
    	Log.d("noti State ::: ", "changeNotiState " + value);
    	if(value==0){
    		GvDataManager.shared().setUserAcceptC2dm(_this, false);
    	}else{
    		GvDataManager.shared().setUserAcceptC2dm(_this, true);
    	}
    }
    /**
     * Reports the stored push acceptance as 1 or 0 for the caller.
     */
    public static int getNotiState() {
    	
    	int i = 0;
    	if(GvDataManager.shared().isUserAcceptC2dm(_this)){
    		i = 1;
    		Log.d("noti State ::: ", "getNotiState 1");
    	}else{
    		Log.d("noti State ::: ", "getNotiState 0");
    	}
    	return i;
    }
    
	/**
	 * Type 1 shows only full-screen banner 2 and leaves the live and offer buttons alone. Type 0
	 * shows banners 1 and 3, and any other type shows banner 3.
	 */
	public static void showGv(int p_bannerType) {
		
		bannerType = p_bannerType;
		Log.d("tsunlimited", "showGv"); 
		if(bannerType!=1){
			RentevoLive.shared().showLiveButton();
			RentevoGift.showOfferButton();
		}
		
		// The runnable reads the static `bannerType` when it runs 10 ms later, so a second call
		// within that time decides which banners appear.
		_this.handler.postDelayed(new Runnable() {
	        public void run() {
	        	try{
	        		if(bannerType ==0){
	        			GvNews.showNewsBanner(NEWBANNER_ADDRESS1);
	        			GvNews.showNewsBanner(NEWBANNER_ADDRESS3);
	        		}else if(bannerType ==1){
	        			GvNews.showNewsBanner(NEWBANNER_ADDRESS2);
	        		}else{
	        			GvNews.showNewsBanner(NEWBANNER_ADDRESS3);
	        		}
	        		
	        		ImageButton offerwallButton = (ImageButton)GvViewController.shared().getView(GvViewController.CPI_OFFER_BUTTON);
			
				    offerwallButton.setLayoutParams(toyshotglo._this.giftBase);

	        	}catch(Exception e){
					e.printStackTrace();
				}
			}
		}, 10);
	}
	
	/**
	 * Returns the Android ID, the same value sent as the first identity field in server packets.
	 */
	public static String getCSCode() {
		return GvUtils.getAndroidID(toyshotglo._this);
	}
	
	/**
	 * Type 1 hides banner 2. Every other type hides all three banners, whichever one was actually
	 * shown.
	 */
	public static void hideGv() {
		RentevoGift.hideOfferButton();
		RentevoLive.shared().hideLiveButton();
		_this.handler.postDelayed(new Runnable() {
	        public void run() {
	        	try{
	        		if(bannerType ==1){
	        			GvNews.hideNewsBanner(NEWBANNER_ADDRESS2);
	        		}else{
	        			GvNews.hideNewsBanner(NEWBANNER_ADDRESS1);
		        		GvNews.hideNewsBanner(NEWBANNER_ADDRESS3);
		        		GvNews.hideNewsBanner(NEWBANNER_ADDRESS2);
	        		}
	        	}catch(Exception e){
					e.printStackTrace();
				}
			}
		}, 10);
	}
	
	/**
	 * Records the item to report later and starts a billing request for its product id. An index
	 * outside 0..5 throws before any request is sent.
	 */
	public static void purchase(int p_itemType) {
		_this.itemType = p_itemType;
		purState = -1;
		_this.mBillingService.requestPurchase(_this.pids[p_itemType], "inapp", null);
	}
	
	/**
	 * Same as the one-argument form, but it also records the stage that the purchase packets will
	 * carry.
	 */
	public static void purchase(int p_itemType, int stage) {
		_this.itemType = p_itemType;
		now_stage = stage;
		Log.d("toyshotunlimited", "purchase now_stage !!! " + now_stage);
		purState = -1;
		_this.mBillingService.requestPurchase(_this.pids[p_itemType], "inapp", null);
	}
	
	/**
	 * The argument is not read. The product comes from the `itemType` left by the last `purchase`
	 * call, or 0 once a result has been sent.
	 */
	public static void testMessage(int itemType) {
		purState = -1;	
		_this.mBillingService.requestPurchase(_this.pids[_this.itemType], "inapp", null);
	}
	
	/**
	 * RESULT_OK saves `last_buy_seq`, then reports success and sets `purState` to 0 only after
	 * that report returns. RESULT_CANCELED records the error extras, reports failure and marks the
	 * purchase as failed. Any other code only marks it as failed.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ts_purchase", "requestCode "+requestCode);
        Log.d("ts_purchase", "resultCode "+resultCode);
        Log.d("ts_purchase", "RESULT_OK "+Activity.RESULT_OK);
        Log.d("ts_purchase", "RESULT_CANCELED "+Activity.RESULT_CANCELED);
        if(resultCode == Activity.RESULT_OK){
        	Log.d("ts_purchase", "Purchase success");
        	SharedPreferences prefs = _this.getSharedPreferences(prefMy, MODE_PRIVATE);
        	SharedPreferences.Editor prefsEditor = prefs.edit();
        	prefsEditor.putInt("last_buy_seq", last_buy_seq);
        	Log.d("last_buy_seq :: ", " last_buy_seq "+last_buy_seq); 
			prefsEditor.commit();
			
			toyshotglo.progressDialog();
			_this.handler.postDelayed(new Runnable() {
		        public void run() {
					try {
						sendItemBuyResult((byte) 1);
						purState = 0;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 10);
        	
        }else if(resultCode == Activity.RESULT_CANCELED){
        	Log.d("ts_purchase", "Purchase faile");
        	if(data != null){
        		err_code = data.getIntExtra("err_code", 0);  
        		sub_err_code = data.getIntExtra("sub_err_code", 0);  
        		Log.d("ts_purchase", "err_code "+err_code +"  sub_err_code" + sub_err_code);
        	}
        	
        	_this.handler.postDelayed(new Runnable() {
		        public void run() {
					try {
						sendItemBuyResult((byte) 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 10);
        	
        	// These run before the posted report does, so `itemType` is already 0 when
        	// `sendItemBuyResult` builds its item packet.
        	purState = 1;
        	itemType = 0;
        }else{
        	Log.d("ts_purchase", "resultCode "+resultCode + "  0");
        	purState = 1;
        	itemType = 0;
        }
    }
	
	/**
	 * Maps the three billing dialog ids to alert dialogs. Unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_CANNOT_CONNECT_ID:
			return createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			return createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
		case DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID:
			return createDialog(R.string.subscriptions_not_supported_title, R.string.subscriptions_not_supported_message);
		default:
			return null;
		}
	}

	/**
	 * Builds an alert that cannot be cancelled, with a single OK button that only dismisses it.
	 */
	private Dialog createDialog(int titleId, int messageId) {
		return new AlertDialog.Builder(this).setTitle(titleId).setMessage(messageId)
				.setCancelable(false).setPositiveButton(android.R.string.ok, null).create();
	}
	
	public static int purState(){
		return purState;
	}
	
	/**
	 * After 100 ms, opens the policy page with an ACTION_VIEW Intent. If no activity can handle
	 * it, the exception is printed.
	 */
	public static void policyShow()
	{
		Log.d("policyShow", "active!! ");
		_this.handler.postDelayed(new Runnable() {
	        public void run() {
	        	try{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://publisher.example/news.php?m=policy"));
			        _this.startActivity(intent);
	        	}catch(Exception e){
					e.printStackTrace();
				}
			}
		}, 100);
	}
	
	/**
	 * Resets `isReviewOk` to -1, then shows a dialog that cannot be cancelled. Yes sets 1 and
	 * opens the store page, and No sets 0, so the caller can poll `getIsReveiwOk` until it leaves
	 * -1.
	 */
	public static void showReviewDialog()
	{
		isReviewOk = -1;
		_this.handler.postDelayed(new Runnable() {
	        public void run() {
	        	try{
	            	AlertDialog.Builder alt_bld = new AlertDialog.Builder(_this); 
	        	    alt_bld.setMessage(_this.getString(R.string.reviewMessage)).setCancelable(false) 
	        	        .setPositiveButton(_this.getString(R.string.yes), 
	        	        		new DialogInterface.OnClickListener() { 
	        	                            public void onClick(DialogInterface dialog, int id) { 
	        	            	isReviewOk = 1;
	        	            	dialog.dismiss(); 
		        	        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.rentevo.toyshot.glo")); 
	        	            	_this.startActivity(intent);  
	        	                            }
	        	        	}).setNegativeButton(_this.getString(R.string.no), new DialogInterface.OnClickListener() { 
	        	                            public void onClick(DialogInterface dialog, int id) { 
	        	                            	isReviewOk = 0;
	        	                                dialog.cancel(); 
	        	                            } 
	        	        }); 
	        	    AlertDialog alert = alt_bld.create(); 
	        	    alert.show();
	        	}catch(Exception e){
					e.printStackTrace();
				}
			}
		}, 100);
	}
	
	public static int getIsReveiwOk()
	{
		return isReviewOk;
	}
	
	/**
	 * Posts the wait dialog with a 100 ms delay and stores it in `dialog`. A show and a dismiss
	 * posted in order with the same delay run in that order.
	 */
	public static void progressDialog(){
		_this.handler.postDelayed(new Runnable() {
	        public void run() {
	        	try{    	
		        	_this.dialog = ProgressDialog.show(_this, "", "Please wait ...", true);
	        	}catch(Exception e){
					e.printStackTrace();
				}
			}
		}, 100);
	}
	/**
	 * Dismisses whatever is in `dialog`. When no dialog has been created, the NullPointerException
	 * is caught and printed.
	 */
	public static void removeDialog(){
		_this.handler.postDelayed(new Runnable() {
	        public void run() {
	        	try{    	
		        	_this.dialog.dismiss();
	        	}catch(Exception e){
					e.printStackTrace();
				}
			}
		}, 100);
	}
	

	/**
	 * Marks the gift as pending; `onGetGift` or `onGetGiftFailed` later sets the state to 0.
	 */
	public static void getGift(){
		_this.giftState = -1;
		RentevoGift.requestRentevoGift();
	}
	
	public static int getGiftState(){
		return _this.giftState;
	}
	/**
	 * A read-and-clear: the count is returned once and then reset to 0, so the same gems are never
	 * handed out twice.
	 */
	public static int getGiftGem(){
		int temp = _this.giftGemCnt;
		_this.giftGemCnt = 0;
		return temp;
	}
	
	/**
	 * Each VC1 entry is also sent to the server as a gem change. Other names go into a summary.
	 * For [{VC1,10},{X,2}] the server gets +10 and the summary reads "|X=2|VC1=10". The gift state
	 * becomes 0 even when `gifts` is null or a parse throws.
	 */
	public void onGetGift(JSONArray gifts) {
		
		if(gifts != null){
			StringBuffer message = new StringBuffer();
			StringBuffer strData = new StringBuffer();
			
			try {
				int numberOfGift = gifts.length();
				
				message.append("보상 받았습니다.\n");
				
				int vc1Total = 0;
				int vc2Total = 0;
				int vc3Total = 0;
				for(int i=0; i<numberOfGift; i++) {
					String name = gifts.getJSONObject(i).getString("name");
					String value = gifts.getJSONObject(i).getString("value");
					if(name.equals("VC1")) {
						vc1Total += Integer.parseInt(value);
						sendGemIndecrease(Integer.parseInt(value));	
					} else if(name.equals("VC2")) {
						vc2Total += Integer.parseInt(value);
					} else if(name.equals("VC3")) {
						vc3Total += Integer.parseInt(value);
					} else {
						// A separator is left out only when the very first entry is a non-VC name,
						// so the summary begins with "|" whenever entry 0 is a VC entry.
						if(i == 0) {
							strData.append(name + "=" + value);
						} else {
							strData.append("|"+name + "=" + value);
						}
					}
				} 
				
				if(vc1Total > 0) {
					strData.append("|VC1=" + vc1Total);
				}
				if(vc2Total > 0) {
					strData.append("|VC2=" + vc2Total);
				}
				if(vc3Total > 0) {
					strData.append("|VC3=" + vc3Total);	
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			System.out.println("--------------------");
			System.out.println("| CPI Reward");
			System.out.println("| " + strData.toString());
			System.out.println("--------------------");

		}
		_this.giftState = 0;

	}
	
	/**
	 * A failure clears the pending gems and still sets the state to 0, so a caller polling for
	 * completion stops waiting.
	 */
	public void onGetGiftFailed(String arg0) {
		Log.d("ts_gift", "onGetGiftFailed "+arg0);
		giftGemCnt = 0;
		giftState = 0;
	}
	
	public static int getPresentState(){
		return _this.presentState;
	}
	/**
	 * A read-and-clear, like `getGiftGem`.
	 */
	public static int getPresentGemCount(){
		int tGemCnt = _this.presentGemCount;
		_this.presentGemCount = 0;
		return tGemCnt;
	}
	/**
	 * Sends the identity packet over `preSocket`. If the server accepts it, the method sends a
	 * 4-byte present request and stores the present gem count. `presentState` ends at 0 when the
	 * count is positive and 1 otherwise, including on any exception.
	 */
	public static void getPresent(){
		_this.presentState = -1;
		_this.presentGemCount = 0;
		
		BufferedOutputStream bout = null;
		BufferedInputStream bin = null;
		try {
				_this.preSocket = new Socket(_this.host, _this.port);
				bout = new BufferedOutputStream(_this.preSocket.getOutputStream());
				bin = new BufferedInputStream(_this.preSocket.getInputStream());
				
				short bSize = 246;
				ByteBuffer buffer = ByteBuffer.allocate(bSize);
				buffer.order(ByteOrder.LITTLE_ENDIAN);
				buffer.putShort(bSize);
				buffer.putShort((short) 2560);
				String UUID = StringUtils.rightPad(GvUtils.getAndroidID(_this),64, '\0');
				buffer.put(UUID.getBytes());
				
				String pNum = StringUtils.rightPad(GvUtils.getPhoneNumber(_this),64, '\0');
				buffer.put(pNum.getBytes());
				
				String UDID = StringUtils.rightPad(GvUtils.getDeviceID(_this),64, '\0');			
				buffer.put(UDID.getBytes());
				
				String pModel = StringUtils.rightPad(GvUtils.getPhoneModel(),30, '\0');			
				buffer.put(pModel.getBytes());
				
				String appVer = StringUtils.rightPad(app_ver,10, '\0');	
				buffer.put(appVer.getBytes());
				buffer.put(GvProfileData.getSale_cd());
				buffer.put(GvProfileData.getCompany());
				
				buffer.putInt(GvProfileData.getGid());
				buffer.putInt(0);
				
				buffer.flip();
				byte[] data = buffer.array();
				
				
				
				bout.write(data);
				bout.flush();
				buffer.clear();
				
				byte[] response = new byte[17];
				bin.read(response);
				ByteBuffer reply = ByteBuffer.allocate(17);
				reply.order(ByteOrder.LITTLE_ENDIAN);
				reply.put(response[4]);
				byte serverResult = reply.get(0);
				
				byte[] result_seq = getbytes(response, 9, 4);
				reply.put(result_seq);
				int nowGem = reply.getInt(1);
				reply.clear();
				Log.d("toyshotunlimited","server answer " + serverResult +" now server has gem " + nowGem);
				if(serverResult==1)
				{
					// The request is only the size and the message code, so `bSize` 4 matches the
					// 4 bytes written.
					bSize = 4;
					buffer = ByteBuffer.allocate(bSize);
					buffer.order(ByteOrder.LITTLE_ENDIAN);
					buffer.putShort(bSize);
					buffer.putShort((short) 2568);
					buffer.flip();
					data = buffer.array();
					
					bout.write(data);
					bout.flush();
					
					Log.d("toyshotunlimited", "getPresent data send !!! "); 
					
					// In the 256-byte reply, the result byte is at index 4, the item count at 5
					// and the gem count at indexes 10–13. They are copied to `reply` positions 0,
					// 1 and 2–5, which is why the int is read at 2.
					response = new byte[256];
					bin.read(response);
					reply = ByteBuffer.allocate(256);
					reply.order(ByteOrder.LITTLE_ENDIAN);
					reply.put(response[4]);
					reply.put(response[5]);
					
					serverResult = reply.get(0);
					byte itemCount = reply.get(1);
					byte[] preGem = getbytes(response, 10, 4);
					reply.put(preGem);
					_this.presentGemCount = reply.getInt(2);
					
					if(_this.presentGemCount>0){
						_this.presentState = 0;
						Log.d("toyshotunlimited", "getPresent totalGem1 "+totalGem); 
					}else{
						_this.presentState = 1;
					}
					Log.d("toyshotunlimited","getPresent server answer " + serverResult);
					Log.d("toyshotunlimited","getPresent itemCount " + itemCount);
					Log.d("toyshotunlimited","getPresent presentGemCount " + _this.presentGemCount);
				}else{
					_this.presentState = 1;
				}
		} catch (Exception e) {
			e.printStackTrace();
			_this.presentState = 1;
		}finally {
			try{
				if ( bout != null ) {
					bout.close();
				}
				if ( bin != null ) {
					bin.close();
				}
				_this.preSocket.close();
				_this.preSocket = null;
			}catch(Exception e){
				
			}
		}
		// Refreshes `totalGem` from the server once the present exchange has finished, whatever
		// its outcome.
		_this.initTotalGemCnt();
		removeDialog(); 
	}
	/**
	 * Copies `length` bytes starting at `offset`. A range past the end of `src` throws
	 * IndexOutOfBoundsException, which the callers' catch blocks absorb.
	 */
	public final static byte[] getbytes(byte[] src, int offset, int length){
		  byte[] dest = new byte[length];
		  System.arraycopy(src, offset, dest, 0, length);
		  return dest;
	}
	
	/**
	 * Receives billing service callbacks through `ResponseHandler`. It feeds `purState` and starts
	 * the outcome report, and the player's code polls `purState`.
	 */
	private class DungeonsPurchaseObserver extends PurchaseObserver {
        public DungeonsPurchaseObserver(Handler handler) {
            super(toyshotglo.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported, String type) {
            Log.i(TAG, "supported: " + supported);
            // A non-null type other than "inapp" is either logged, for "subs", or shown as
            // unsupported subscriptions. Only the null or "inapp" path looks at `supported`.
            if (type != null && !type.equals("inapp")) {
                if (type.equals("subs")) {
                	Log.d("Gbilling ", "ITEM_TYPE_SUBSCRIPTION");
                } else {
                    showDialog(DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID);
                }
            } else if (supported) {
            	Log.d("Gbilling ", "suport inapp");
            } else {
                showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
        	
            Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
            Log.d(TAG, request.mProductId + ": " + responseCode);
            
            // Success shows the wait dialog and posts the success report. `purState` becomes 0
            // only after `sendItemBuyResult` returns, so the game keeps seeing -1 while the report
            // is running.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Log.i(TAG, "purchase was successfully sent to server");
                Log.d("ts_purchase", "Purchase success");
                
                progressDialog();
                _this.handler.postDelayed(new Runnable() {
            		public void run() {
            			try {
            				sendItemBuyResult((byte) 1);
            				purState = 0;
            			} catch (Exception e) {
            				e.printStackTrace();
            			}
            		}
            	}, 10);
                
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                Log.i(TAG, "user canceled purchase");
                // Cancellation and every other response code mark the purchase as failed without
                // sending anything to the server.
                purState = 1;
            } else {
                Log.i(TAG, "purchase failed");
                Log.d("ts_purchase", "Purchase faile");
                
                purState = 1;
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            // The restore result is only logged. No purchase or gem state changes.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Log.d(TAG, "completed RestoreTransactions request");

            } else {
                Log.d(TAG, "RestoreTransactions error: " + responseCode);
            }
        }
    }
}
