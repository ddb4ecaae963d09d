package com.weldeno.moduel.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.weldeno.api.PayCallBack;
import com.weldeno.base.BaseAlertDialog;
import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.IGetData;
import com.weldeno.moduel.bury.BizEventReport;
import com.weldeno.moduel.floatview.TitleViewAction;
import com.weldeno.moduel.pay.PayRequestApi;
import com.weldeno.moduel.pay.WeiXinH5Helper;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.moduel.web.WebActionInterface;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHPayTipDialog;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.ApkUtil;
import com.weldeno.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信h5支付
 */
public class WeixinH5Dialog extends BaseAlertDialog {

	private static final String TAG = "WeixinH5Dialog";
	private View closeBtn;
	private View progressView;
	private CHWebView webView;
	private ViewGroup viewContainer;
	private String url;
	private String domain;
	private String sdkOrder;
	private PayCallBack callback;
	/**
	 * Result reported by the page script: null until paySuccess or payFailed runs. Only false
	 * skips the server query when the dialog closes.
	 */
	private Boolean payBoolean;

	public WeixinH5Dialog(Activity activity, String url, String domain, String sdkOrder) {
		super(activity);
		this.url = url;
		this.sdkOrder = sdkOrder;
		this.domain = domain;
		LogUtil.d(TAG, "sdkOrder", sdkOrder);
	}

	public void setCallBack(PayCallBack callback) {
		this.callback = callback;
	}

	@Override
	public int getLayoutId() {
		return RR.layout.ch_dialog_h5_wx_pay;
	}

	/**
	 * Example: the page called payFailed, so payBoolean is false and failure is reported at once.
	 * If there was no call, or a success call, the server state decides.
	 */
	private void onCloseClick() {
		if (payBoolean == null || payBoolean) {// js没有回调，或js回调成功时以服务端结果为准
			getPayState();
		} else {
			callBack(false);
		}

	}

	/**
	 * The callback is optional; the dialog is dismissed whether or not one is set. A failure also
	 * shows the pay tip dialog.
	 */
	private void callBack(boolean state) {
		if (callback != null) {
			if (state) {
				callback.success(sdkOrder);
			} else {
				callback.failed("支付未完成");
				CHPayTipDialog.showTip();
			}
		}
		WeixinH5Dialog.this.dismiss();

	}

	@Override
	protected void initDialog() {
		progressView = findViewById(RR.id.ch_float_web_dot_progress);
		viewContainer = (ViewGroup) findViewById(RR.id.ch_float_web_container);
		closeBtn = findViewById(RR.id.ch_dialog_pay_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCloseClick();
			}
		});
		addWebView();
		// The page stays hidden behind the progress view until setProgress reports 100.
		webView.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.VISIBLE);

		// 延迟加载支付页面
		webView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Runs on the web view's handler 500 ms after initDialog, so the web view is
				// already attached to viewContainer when HttpClient.postWebUrl loads into it.
				Params params = new Params();
				params.setUrl(url);
				params.setKV("gu", domain);
				HttpClient.postWebUrl(webView, params);
			}
		}, 500);
	}

	private void addWebView() {
		webView = new CHWebView(activity);
		// Page scripts must call the bridge by the name "JsInterface".
		webView.addJavascriptInterface(new JSInterface(), "JsInterface");
		webView.setTitleViewAction(new TitleViewAction() {

			@Override
			public void setTitle(String strTitle) {
			}

			@Override
			public void setProgress(int progress, String url) {
				// Any progress update shows the indicator again; only a value of 100 hides it and
				// reveals the page.
				progressView.setVisibility(View.VISIBLE);
				if (progress == 100) {
					progressView.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void canGoBack(boolean goBack) {
			}
		});
		WebAction action = new WebAction();
		// One WebAction instance serves both the page-close action and URL interception.
		webView.setUrlCloseAction(action);
		webView.setActionInterface(action);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		viewContainer.addView(webView, param);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		LogUtil.d(TAG, "dismiss");
		// webView is null if dismiss runs before initDialog has created it.
		if (webView != null) {
			webView.onDestroy();
		}
	}

	/**
	 * Shows a loading dialog while querying by sdkOrder. A code of 200 reports success and 256
	 * reports failure. Any other code also reports failure and calls WeiXinH5Helper.retry for this
	 * order.
	 */
	private void getPayState() {
		LoadingDialog.start(activity);
		PayRequestApi.getWeixinH5PayState(sdkOrder, new IGetData<Integer>() {

			@Override
			public void getData(Integer data) {
				LoadingDialog.stop();
				LogUtil.d(TAG, "getWeixinH5PayState", data);
				if (data == 200) {// 代表支付成功
					callBack(true);
				} else if (data == 256) {// 支付失败
					callBack(false);
				} else {// 没有查到，可能是没有回调js,再次post一下
					// An unknown state still ends the dialog as a failure for the caller.
					callBack(false);
					WeiXinH5Helper.retry(sdkOrder);
				}

			}
		});
	}

	class JSInterface {
		@JavascriptInterface
		public void paySuccess(String data) {
			LogUtil.d(TAG, "paySuccess", data);
			// JavascriptInterface methods run on a WebView background thread, not the UI thread;
			// they only set the flag read later by onCloseClick.
			payBoolean = true;
		}

		@JavascriptInterface
		public void payFailed() {
			payBoolean = false;
			LogUtil.d(TAG, "payFailed");
		}
	}

	class WebAction implements WebActionInterface {

		@Override
		public boolean urlClose() {
			// A close requested by the page follows the same result path as the close button.
			onCloseClick();
			return true;
		}

		@Override
		public boolean overrideUrlLoading(WebView view, String url) {

			if (url.startsWith("weixin://")) {
				ApkUtil.isInstallWX(activity);
				boolean wxAvail = true;
				if (!wxAvail) {
					BizEventReport.getIntance().postBizEvent(40022, "未安装微信",
							"PAY_TYPE_WECHAT_H5");
					CHToast.show(activity, "未安装微信");
					return true;
				}
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					activity.startActivity(intent);
				} catch (Exception e) {
					LogUtil.e(e, TAG);
					BizEventReport.getIntance().postBizEvent(40023,
							"打开微信异常", "PAY_TYPE_WECHAT_H5");
					CHToast.show(activity, "打开微信异常");
				}
				return true;
			}

			// Matches only the exact domain URL. Both branches return true, so this custom load
			// replaces the default one.
			if (url.equals(domain)) {
				// 4.4.3, 4.4.4 通过脚本跳转，以 baseURL 作为来源
				if ("4.4.3".equals(android.os.Build.VERSION.RELEASE) || "4.4.4".equals(android.os.Build.VERSION.RELEASE)) {
					webView.loadDataWithBaseURL("https://pay-sdk.example", "<script>window.location.href=\"" + url + "\";</script>", "text/html", "utf-8", null);
				} else {// 其他版本带 Referer 头加载

					Map<String, String> map = new HashMap<String, String>();
					map.put("Referer", "https://pay-sdk.example");
					view.loadUrl(url, map);
				}
				return true;
			}

			// All other URLs load normally in the web view.
			return false;
		}

		@Override
		public Params getPostParams() {
			return null;
		}

		@Override
		public void onDismiss() {
		}
	}

}
