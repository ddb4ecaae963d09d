/*
 * Shows a cancelable help menu for login problems, and each of its five buttons closes the menu
 * before opening a follow-up. Three buttons open fixed web pages in WebActivity, one opens
 * LoginQuestion2Dialog, and one opens a customer-service page tagged with the app id. Every
 * handler calls dismiss() before it launches anything, so the menu never stays behind the screen
 * it opened.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.view.View;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.http.HttpClient;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.plugin.RR;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.utils.DuplicateClickListener;

public class LoginQuestionDialog extends BaseAlertDialog {
	public LoginQuestionDialog(Activity activity) {
		super(activity);
		// Both the back key and a tap outside close the dialog, so it can be left without choosing
		// any item.
		setCancel(true);
		setOutsideCancel(true);
	}

	@Override
	public int getLayoutId() {
		return RR.layout.get("ch_dialog_login_question");
	}

	@Override
	protected void initDialog() {
		findView("close").setOnClickListener(new DuplicateClickListener() {
			@Override
			public void duplicateClick(View v) {
				dismiss();
			}
		});
		findView("btn1").setOnClickListener(new DuplicateClickListener() {
			@Override
			public void duplicateClick(View v) {
				dismiss();
				String url = "https://wap.sdk-vendor.example/safe/findPasswd";
				WebActivity.lauchWithData(activity, url);
			}
		});

		findView("btn2").setOnClickListener(new DuplicateClickListener() {
			@Override
			public void duplicateClick(View v) {
				dismiss();
				String url = "https://wap.sdk-vendor.example/safe/findAccount";
				WebActivity.lauchWithData(activity, url);

			}
		});

		findView("btn3").setOnClickListener(new DuplicateClickListener() {
			@Override
			public void duplicateClick(View v) {
				dismiss();
				String url = "https://wap.sdk-vendor.example/center/zhuxiao";
				WebActivity.lauchWithData(activity, url);
			}
		});

		findView("btn4").setOnClickListener(new DuplicateClickListener() {
			@Override
			public void duplicateClick(View v) {
				dismiss();
				new LoginQuestion2Dialog(activity).show();
			}
		});

		findView("btn5").setOnClickListener(new DuplicateClickListener() {
			@Override
			public void duplicateClick(View v) {
				dismiss();
				// The query carries the app id and a fixed os value; for an app id of 1001 the URL
				// ends in gameId=1001&os=Android.
				int gameId = SdkParams.getInstance().getAppId();
				String url = "https://gm.sdk-vendor.example/function/getCustomer.do?gameId="
						+ gameId + "&os=Android";
				// The URL passes through HttpClient.getWebData before it is handed to the default
				// web view.
				CHWebView.openPageByDefault(activity,
						HttpClient.getWebData(url));
			}
		});
	}

}
