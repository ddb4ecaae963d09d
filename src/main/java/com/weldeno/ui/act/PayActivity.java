/*
 * Relay activity that the game launches to start a payment through lauchFromPayCenter or
 * lauchFromAct. lauch puts GameMoneyInfo, and for "Act" also OrderInfo, into intent extras.
 * onCreate rebuilds them in initData and then branches in operator on the "from" extra. "Pay"
 * shows a PayDialog, "Act" pays directly with the item picked by payType, and any other value
 * closes the page. An ACTION_UP anywhere finishes the activity, and every onDestroy reports a pay
 * exception to SdkLifeCycle along with "from".
 */
package com.weldeno.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.weldeno.api.PayCallBack;
import com.weldeno.base.BaseActivity;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.bury.BizEventReport;
import com.weldeno.moduel.pay.GameMoneyInfo;
import com.weldeno.moduel.pay.OrderInfo;
import com.weldeno.moduel.pay.item.IPayItem;
import com.weldeno.moduel.pay.item.PayItemFactory;
import com.weldeno.moduel.pay.ui.PayDialog;
import com.weldeno.utils.LogUtil;

/**
 * 中介充值界面（用于从原生游戏拉起支付充值）
 */
public class PayActivity extends BaseActivity {
	private static final String CLASS_NAME = "com.weldeno.ui.act.PayActivity";
	private static final String TAG = "PayActivity";
	private GameMoneyInfo gameMoneyInfo; // 充值中游戏计费信息

	/**
	 * Only "Pay" and "Act" lead to a payment in operator; any other value, including null,
	 * finishes at once.
	 */
	private String from;// 调用页面：Pay 支付中心，Act 活动，其他为非法页面
	private OrderInfo orderInfo;

	/**
	 * Read only for "Act"; otherwise it stays 0.
	 */
	private int payType; // 选择的支付方式项
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 显示刘海屏风格
		displayCutout(getWindow());
		// 获取意图
		Intent intent = getIntent();
		// Without an intent there is no payment data, so the page closes before initData could
		// read it.
		if (intent == null) {
			finish();
			return;
		}
		// 初始化数据
		initData(intent);
		// 操作
		operator();
	}
	/**
	 * 显示刘海屏风格
	 * 
	 * @param window
	 */
	public static void displayCutout(Window window) {
		WindowManager.LayoutParams lp = window.getAttributes();

		// layoutInDisplayCutoutMode exists only from API 28; SHORT_EDGES lets the window draw into
		// the cutout on the short edges.
		if (Build.VERSION.SDK_INT >= 28) {// 标识android 9.0
			// 声明使用刘海屏
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

			// 让contentView延伸到刘海区
			window.setAttributes(lp);
		}
		View decorView = window.getDecorView();
		// Together these flags lay the content out full screen, behind the status bar, with stable
		// insets.
		int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		// setSystemUiVisibility and these flags need API 16 or later.
		if (Build.VERSION.SDK_INT >= 16) {
			decorView.setSystemUiVisibility(option);
		}
	}

	/**
	 * 初始化数据
	 * @param intent 意图
	 */
	private void initData(Intent intent) {
		from=intent.getStringExtra("from");
		gameMoneyInfo = getGameMoneyInfo(intent);
		// For "Pay", orderInfo stays null and payType stays 0, because only the "Act" branch of
		// operator uses them.
		if("Act".equals(from)) {
			payType=intent.getIntExtra("payType", 0);
			orderInfo=getOrderInfo(intent);
		}
	}
	/**
	 * 触摸事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		// Any finger release finishes the page. The event still goes to super, so views receive it
		// first.
		case MotionEvent.ACTION_UP:
			if (!isFinishing()) {
				finish();
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 操作
	 */
	private void operator() {
		if("Pay".equals(from)) {
			//充值中心打开的,则打开游戏对账信息，让玩家进行选择支付渠道
			PayDialog payDialog=new PayDialog(this, gameMoneyInfo);
			payDialog.show();
		}else if("Act".equals(from)) {
			//活动打开，则直接完成指定渠道的支付
			IPayItem payItem = PayItemFactory.createPayItem(payType);
			payItem.setGameInfo(gameMoneyInfo);
			payItem.pay(this, orderInfo,new PayCallBack() {
				@Override
				public void success(String sdkOrder) {
					//触发支付成功
					SdkLifeCycle.getInstance().onPaySuccess(getApplicationContext(), "Act", sdkOrder);
					//结束页面
					finishActivity ();
				}
				@Override
				public void failed(String errorMsg) {
					//触发支付失败
					SdkLifeCycle.getInstance().onPayFailed("Act",errorMsg);
					//上报后台
					BizEventReport.getIntance().postBizEvent(40030, "活动支付失败", errorMsg);
					//结束页面
					finishActivity ();
				}
			});
		}else {
			//非法页面，直接关闭
			finish();
		}
		
	}
	/**
	 * 关闭页面
	 */
	private void finishActivity () {
		// The isFinishing check avoids a second finish when a touch release has already closed the
		// page.
		if (!isFinishing()) {
			finish();
		}
	}
	
	/**
	 * 获取{@link GameMoneyInfo}
	 * @param intent 意图
	 * @return {@link GameMoneyInfo}
	 */
	private GameMoneyInfo getGameMoneyInfo(Intent intent) {
		GameMoneyInfo gameMoneyInfo = new GameMoneyInfo();
		gameMoneyInfo.gameOrderNo = intent.getStringExtra("gameOrderNo");
		// Missing extras fall back to 0 for the numeric fields and null for the strings.
		gameMoneyInfo.money = intent.getFloatExtra("money", 0f);
		gameMoneyInfo.gameMoney = intent.getIntExtra("gameMoney", 0);
		gameMoneyInfo.gameMoneyName = intent.getStringExtra("gameMoneyName");
		gameMoneyInfo.gamePayExtra = intent.getStringExtra("gamePayExtra");
		gameMoneyInfo.notifyUrl = intent.getStringExtra("notifyUrl");
		return gameMoneyInfo;
	}
	/**
	 * 获取{@link OrderInfo}
	 * @param intent 意图
	 * @return {@link OrderInfo}
	 */
	private OrderInfo getOrderInfo(Intent intent) {
		OrderInfo orderInfo=new OrderInfo();
		orderInfo.sdkOrder=intent.getStringExtra("order_sdkOrder"); //SDK订单号
		orderInfo.vipMarket =intent.getStringExtra("order_vipMarket");
		// params travel as a single string: lauch writes getParams() and this reads it back
		// through setParams.
		orderInfo.setParams(intent.getStringExtra("order_params")); //充值参数
		orderInfo.couponStatus =intent.getStringExtra("order_couponStatus"); //优惠券状态
		orderInfo.couponAmt =intent.getStringExtra("order_couponAmt"); //金额
		boolean hasSetPayPwd = intent.getBooleanExtra("order_hasSetPayPwd", false);
		// Only a true value is written; otherwise the field keeps the value OrderInfo's
		// constructor gave it.
		if(hasSetPayPwd) {
			orderInfo.hasSetPayPwd=true;
		}
		return orderInfo;
	}

	/**
	 * 回调
	 * 
	 * @param requestCode 请求码
	 * @param resultCode  结果码
	 * @param data        意图数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.debug(TAG, "onActivityResult: requestCode_" + requestCode + ", resultCode_" + resultCode);
		// Every result is passed to SdkLifeCycle, which receives this activity, the data and both
		// codes.
		SdkLifeCycle.getInstance().handleOnActivityResult(this, data, requestCode, resultCode);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG, "onDestroy");
		// Runs on every destroy, including after a success or failure callback. So onPayException
		// is also reported for the "from" value that led to a payment.
		SdkLifeCycle.getInstance().getCallBack("AlipayItem");
		//触发支付异常
		SdkLifeCycle.getInstance().onPayException(getApplicationContext(),from);
	}
	/**
	 * 从充值打开
	 * @param context			上下文
	 * @param gameMoneyInfo		游戏消费点信息
	 */
	public static void lauchFromPayCenter(Activity context, GameMoneyInfo gameMoneyInfo) {
		// orderInfo is null here, which works because lauch reads orderInfo only when from is
		// "Act".
		lauch(context, gameMoneyInfo, null, "Pay",0);
	}
	/**
	 * 充值活动打开
	 * @param context			上下文
	 * @param gameMoneyInfo		游戏消费点信息
	 * @param orderInfo			充值信息
	 * @param payType			充值类型
	 */
	public static void lauchFromAct(Activity context, GameMoneyInfo gameMoneyInfo, OrderInfo orderInfo,int payType) {
		lauch(context, gameMoneyInfo, orderInfo, "Act",payType);
	}
	/**
	 * 拉起
	 * @param context			上下文
	 * @param gameMoneyInfo		游戏消费点信息
	 * @param orderInfo			充值信息
	 * @param from				来自
	 * @param payType			支付系统类型
	 */
	private static void lauch(Activity context, GameMoneyInfo gameMoneyInfo, OrderInfo orderInfo,String from,int payType) {
		// The extra keys below must match those read in getGameMoneyInfo and getOrderInfo, or the
		// values come back as defaults.
		Intent intent = new Intent(context, PayActivity.class);
		
		intent.putExtra("gameOrderNo", gameMoneyInfo.gameOrderNo);
		intent.putExtra("money", gameMoneyInfo.money);
		intent.putExtra("gameMoney", gameMoneyInfo.gameMoney);
		intent.putExtra("gameMoneyName", gameMoneyInfo.gameMoneyName);
		intent.putExtra("gamePayExtra", gameMoneyInfo.gamePayExtra);
		intent.putExtra("notifyUrl", gameMoneyInfo.notifyUrl);
		//设置打开页面
		intent.putExtra("from", from);
		// For "Act", orderInfo must not be null, since its fields are read directly.
		if("Act".equals(from)) {
			//设置支付系统
			intent.putExtra("payType", payType);
			//订单信息
			intent.putExtra("order_sdkOrder", orderInfo.sdkOrder); //SDK订单号
			intent.putExtra("order_params", orderInfo.getParams());
			intent.putExtra("order_couponStatus", orderInfo.couponStatus);
			intent.putExtra("order_couponAmt", orderInfo.couponAmt);
			intent.putExtra("order_hasSetPayPwd", orderInfo.hasSetPayPwd);
			intent.putExtra("order_vipMarket", orderInfo.vipMarket);
		}
		// context is an Activity, so the new activity starts in the caller's task.
		context.startActivity(intent);
	}

	
}
