/*
 * Floating-menu web dialog that opens the configured default link and intercepts a few URLs. For
 * URLs matched by UrlKeepAlive it hides instead of closing. Both show and dismiss cancel any
 * delayed dismiss scheduled by BaseWebDialog.handleBackpress. Each show also bumps hashCodeFactor,
 * which changes the dialog's hashCode.
 */
package com.weldeno.moduel.floatview;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.weldeno.http.Params;
import com.weldeno.http.WebParams;
import com.weldeno.internal.GameParams;
import com.weldeno.moduel.auth.LoginAuthData;
import com.weldeno.moduel.web.WapForumCookie;
import com.weldeno.moduel.web.WebActionInterface;

public class FloatWebDialog extends BaseWebDialog {
	/**
	 * Incremented on each show, so the value from hashCode differs after every reshow.
	 */
	private int hashCodeFactor;

	public FloatWebDialog(Activity activity) {
		super(activity);

	}

	@Override
	protected boolean shouldHide() {
		// When true, handleBackpress hides the dialog and schedules a delayed dismiss instead of
		// animating out.
		return UrlKeepAlive.hit(webViewMgr.getUrl());
	}

	@Override
	public void show() {
		super.show();
		hashCodeFactor = hashCodeFactor + 1;
		WebDialogMgr.getInstance().cancelDismissDialogDelay();
	}

	@Override
	public int hashCode() {
		return super.hashCode() + hashCodeFactor;
	}

	@Override
	public void dismiss() {
		WebDialogMgr.getInstance().cancelDismissDialogDelay();
		super.dismiss();
	}

	@Override
	public void initView() {
		super.initView();
		webViewMgr.setActionInterface(new WebActionInterface() {
			@Override
			public boolean overrideUrlLoading(WebView view, String url) {
				// The rules are checked in this order. The account-list link reopens the default
				// entry, and an auth-success URL is parsed locally; both are consumed. A forum URL
				// only gets a cookie set and returns false, so the web view still loads it.
				if (url.contains("http://file/findAccountList.html")) {
					FloatConfigure.TypeLinkEntry itemEntry = FloatDataEntry.getClickDefault();
					if (null != itemEntry) {
						webViewMgr.openUrl(itemEntry, new WebParams(itemEntry.linkUrl));
					}
					return true;
				}
				if (isAuthSuccessUrl(url)) {
					handleAuthState(url);
					return true;
				}
				if (url.contains("wap.vendor.example/forum")) {
					WapForumCookie wapForumCookie = new WapForumCookie(FloatWebDialog.this.getContext());
					wapForumCookie.setCookie(url);
				}
				return false;
			}

			@Override
			public boolean urlClose() {
				return false;
			}

			@Override
			public Params getPostParams() {
				return null;
			}

			@Override
			public void onDismiss() {

			}
		});
	}

	private static boolean isAuthSuccessUrl(String url) {
		try {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			String host = uri.getHost();
			String path = uri.getPath();
			if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
				return false;
			}
			if (host == null || path == null) {
				return false;
			}
			host = host.toLowerCase();
			boolean hostMatch = host.equals("passport-sdk.vendor.example")
					|| host.endsWith(".passport-sdk.vendor.example");
			return hostMatch && path.startsWith("/sdk/auth_identity_success");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * authState is set to true on every call. isUnderAge is stored only for "1" or "2", so other
	 * or missing values keep the existing one. Example: ?type=mobile&isUnderAge=2 stores 2 and
	 * saves is_bound_phone as true.
	 */
	private void handleAuthState(String url) {
		String type = "";
		String isUnderAgeNumber = null;
		try {
			Uri uri = Uri.parse(url);
			isUnderAgeNumber = uri.getQueryParameter("isUnderAge");
			type = uri.getQueryParameter("type");
		} catch (Exception e) {

		}
		boolean phone = "mobile".equals(type);
		int isUnderAge = 0;
		if ("1".equals(isUnderAgeNumber)) {
			isUnderAge = 1;
		} else if ("2".equals(isUnderAgeNumber)) {
			isUnderAge = 2;
		}
		LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
		loginAuthData.authState = true;
		if (isUnderAge != 0) {
			loginAuthData.isUnderAge = isUnderAge;
		}
		if (phone) {
			GameParams.getInstance().saveProperty("is_bound_phone", true);
		}
	}

	/**
	 * Without a default link nothing is loaded and the dialog stays empty.
	 */
	@Override
	protected void initLoadUrl() {
		FloatConfigure.TypeLinkEntry defaultItem = FloatDataEntry.getClickDefault();
		if (defaultItem != null) {
			webViewMgr.openUrl(defaultItem, new WebParams(defaultItem.linkUrl));
		}
	}
}
