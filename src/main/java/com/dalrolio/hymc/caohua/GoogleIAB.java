/*
 * Static payment bridge between the game layer and the activity. Pay and PaySubscription hand
 * purchases to MainActivity.pay. The Notify and Complain methods send pay outcomes back to the
 * "PlatformFacade" game object by message name. StartPayService keeps the comma-separated SKU
 * lists and a debug flag in static fields. StartWaiting and StopWaiting share one progress dialog
 * built from the Context given to Init. The price, purchase and consume queries return fixed empty
 * or -1 values without any lookup.
 */
package com.dalrolio.hymc.caohua;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public  class GoogleIAB {
	private static final String TAG = "GoogleIAB";
	private static boolean mSetupDone = false;
	private static boolean mDebug = false;
	private static boolean mQuerySkusDetails = false;
	private static List<String> mItemSkus = null;
	private static List<String> mSubsSkus = null;
	/**
	 * Set only by Init; StartWaiting builds its dialog from it, so Init must run before the first
	 * StartWaiting.
	 */
	private static Context mContext = null;
	private static boolean mForceRefreshInventory = false;
	private static boolean mQuerySkusDone = false;
	/**
	 * key ：商品id
	 * value ：购买时间
	 */
	public static Map<String, Long> mProcessingSkus = new HashMap<String,Long>();

	/**
	 * key ：订单id，也就是透传号
	 * value ：订单序列号
	 */
	public static Map<String, String> mProcessingOrders = new HashMap<String,String>();
	public static boolean mIsIapReady = false;


	public static void Init(Context ctx) {
		mContext = ctx;
	}
	/**
	 * Only reports the mIsIapReady flag; nothing in this class sets that flag to true.
	 */
	private static boolean CheckHelper() {
		if (mIsIapReady == true) {
			return true;
		}

		return false;
	}

	private static ProgressDialog mAutoLoginWaitingDlg;

	public static void Pay(String sku, String orderId, String extraInfo, String roleId) {
		Log.i(TAG, "call Pay");
		// The wrapper takes extraInfo before roleId but pay expects roleId first, so the two are
		// swapped here on purpose; false marks a one-time purchase.
		MainActivity.GetCurrentActivity().pay(sku, orderId, roleId, extraInfo, false);
	}

	public static void PaySubscription(String sku, String orderId, String extraInfo, String roleId) {
		Log.i(TAG, "call PaySubscription");
		// Same path as Pay, except true makes MainActivity tag the order extension as "SUBSCRIBE".
		MainActivity.GetCurrentActivity().pay(sku, orderId, roleId, extraInfo, true);
	}
	public static String GetProductPrice(String sku)
	{
		return "";
	}
	public static String GetProductPriceCurrencyCode(String sku)
	{
		Log.d(TAG,"GetProductPriceCurrencyCode:  sku "+sku);

		return "";
	}
	/**
	 * -1 is returned for every sku, so callers get no real micros amount from here.
	 */
	public static long GetPriceAmountMicros(String sku){
		return -1;
	}
	public static void QueryProductsPrice()
	{
	}
	/**
	 * Stores isDebug and inappPayAutoConsume, then turns each comma list into a fresh list. A null
	 * argument leaves the earlier list as it was. String.split never returns null and gives at
	 * least one element, so "a,b" yields [a, b] while "" yields one empty entry.
	 */
	public static void StartPayService(boolean inappPayAutoConsume,String inappSkus,String subsSkus,boolean isDebug)
	{
		mDebug = isDebug;
		mQuerySkusDetails = inappPayAutoConsume;
		if (inappSkus != null) {
			String[] items = inappSkus.split(",");
			if (items != null  && items.length !=0 ) {
				mItemSkus = new ArrayList<String>(items.length);
				for (String item : items) {
					mItemSkus.add(item);

					// Each SKU is logged only when the debug flag passed in this same call is
					// true.
					if (mDebug)
						Log.d(TAG, "Init item sku: " + item);

				}
			}
		}

		if (subsSkus != null) {
			String[] subs = subsSkus.split(",");
			if (subs != null && subs.length !=0) {
				mSubsSkus = new ArrayList<String>(subs.length);
				for (String sub : subs) {
					mSubsSkus.add(sub);

					if (mDebug)
						Log.d(TAG, "Init subs sku: " + sub);

				}
			}
		}
		// The result is discarded, so this call changes no state.
		CheckHelper();
	}
	public static void StopPayService()
	{
	}
	public static String GetCurrentPurchase(String sku)
	{
		Log.d(TAG,"GetCurrentPurchase: "+sku);

		return "";
	}
	public static String GetCurrentProcessingSku(String sku)
	{
		Log.d(TAG,"GetCurrentProcessingSku: "+sku);

		return "";
	}
	public static void consumePurchase(String sku) throws JSONException {
		Log.i(TAG, "call consumePurchase == " + sku);

	}
	public static void checkUnconsumedPurchase()
	{
		Log.d(TAG,"CheckUnconsumedPurchase");
	}



	static void CleanPendingOrder()
	{
	}
	private static void loadProductItem() {

	}
	private static void loadSubProductItem() {

	}

	/**
	 * Logged at error level, then sent to the game as OnPayError; this is a separate message from
	 * OnPayFailed.
	 */
	public static void Complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		UnityPlayer.UnitySendMessage("PlatformFacade", "OnPayError", message);
	}
	public static void NotifyUnityOnPayFailed(String message) {

		UnityPlayer.UnitySendMessage("PlatformFacade", "OnPayFailed", message);
	}
	public static void NotifyUnityOnPayCancel(String message) {

		UnityPlayer.UnitySendMessage("PlatformFacade", "OnPayCancel", message);
	}
	public static void NotifyUnityOnPaySuccess(String message)
	{

		UnityPlayer.UnitySendMessage("PlatformFacade", "OnPaySuccess", message);
	}
	/**
	 * The dialog is made once and then reused. Calling StopWaiting first hides any copy still
	 * showing, so calling this twice still leaves a single dialog on screen.
	 */
	public static void StartWaiting() {
		if (mAutoLoginWaitingDlg == null) {
			mAutoLoginWaitingDlg = new ProgressDialog(mContext);
		}
		StopWaiting();
		mAutoLoginWaitingDlg.setTitle("waiting...");
		mAutoLoginWaitingDlg.show();
	}

	public static void StopWaiting() {
		// The null check lets StopWaiting be called before StartWaiting has ever run.
		if (mAutoLoginWaitingDlg != null && mAutoLoginWaitingDlg.isShowing()) {
			mAutoLoginWaitingDlg.dismiss();
		}
	}
}
