/*
 * Lets the player bind a phone number with an SMS code. The send button checks the number and
 * starts SendSmsTask, then click-limits itself for 5 s after success or 3 s after failure. The OK
 * button or the keyboard's done action checks the number and code, hides the keyboard, and calls
 * PhoneRequestApi.boundPhone with mode "newaccount". On success it saves the is_bound_phone
 * property, dismisses, and notifies PushHelper and WebPhoneBound. The skip button just dismisses.
 */
package com.weldeno.moduel.phone;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.http.IRequestListener;
import com.weldeno.internal.GameParams;
import com.weldeno.moduel.push.control.PushHelper;
import com.weldeno.moduel.web.WebPhoneBound;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.VerifyFormatUtil;
import com.weldeno.utils.ViewUtil;

public class PhoneBoundDialog extends BaseAlertDialog implements View.OnClickListener {

	private EditText ch_dialog_phone_number;
	private EditText ch_dialog_verification_code;
	private Button tvSendMsg;
	private TextView tvTitle;
	private TextView tvDes;

	public PhoneBoundDialog(Activity activity) {
		super(activity);
	}

	@Override
	public int getLayoutId() {
		return RR.layout.ch_dialog_phone_bound;
	}

	@Override
	public void initDialog() {
		tvTitle = (TextView) findViewById(RR.id.ch_dialog_alert_content);
		tvDes = (TextView) findViewById(RR.id.ch_dialog_phone_des);
		tvSendMsg = (Button) findViewById(RR.id.ch_dialog_sendmsg);
		ch_dialog_phone_number = (EditText) findViewById(RR.id.ch_dialog_phone_number);
		ch_dialog_verification_code = (EditText) findViewById(RR.id.ch_dialog_verification_code);
		tvSendMsg.setOnClickListener(this);
		// Clicks on the code field also reach onClick, which acts only when the view is tvSendMsg.
		ch_dialog_verification_code.setOnClickListener(this);
		ch_dialog_verification_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) { // 点击完成时提交绑定
					bound();
				}
				// Returning false leaves the action unconsumed, so the default handling of done
				// still runs after bound() starts.
				return false;
			}
		});
		findViewById(RR.id.ch_dialog_alert_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bound();
			}
		});
		findViewById(RR.id.ch_dialog_phone_bound_jump).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneBoundDialog.this.dismiss();
			}
		});
	}

	/**
	 * Checks the phone format first, then a non-empty code; the first failure shows a toast and
	 * sends no request.
	 */
	private void bound() {
		String phone_number = ch_dialog_phone_number.getText().toString().trim();
		if (!VerifyFormatUtil.isPhoneNum(phone_number)) {
			CHToast.show(activity, "请输入正确的手机号码");
			return;
		}
		String verification_code = ch_dialog_verification_code.getText().toString().trim();

		if (TextUtils.isEmpty(verification_code)) {
			CHToast.show(activity, "请输入验证码");
			return;
		}
		DeviceUtil.hideSoftInput(activity.getApplicationContext(), ch_dialog_verification_code);
		doPhoneBound(verification_code, phone_number);
	}

	@Override
	public void onClick(View v) {
		// An empty number gets its own message before the format check runs.
		if (v == tvSendMsg) {
			String phone_number = ch_dialog_phone_number.getText().toString().trim();
			// 检查
			if (TextUtils.isEmpty(phone_number)) {
				CHToast.show(activity, "请输入手机号码");
				return;
			}

			if (!VerifyFormatUtil.isPhoneNum(phone_number)) {
				CHToast.show(activity, "请输入正确的手机号码");
				return;
			}
			sendMsg(phone_number);
		}
	}

	private void doPhoneBound(String authCode, String phone) {
		LoadingDialog.start(activity);
		// A fixed mode string is sent with every bind request from this dialog.
		String phoneBoundMode = "newaccount";
		PhoneRequestApi.boundPhone(authCode, phone, phoneBoundMode, new IRequestListener<String>() {

			@Override
			public void success(String data) {
				LoadingDialog.stop();
				// Sets the same is_bound_phone property that PhoneBoundMgr.hasBoundPhone reads, so
				// later login and pay prompts stop.
				saveState();
				dismiss();
				CHToast.show(activity, "绑定成功");
				// 手机绑定成功
				PushHelper.getInstance().onPhoneBound();
				WebPhoneBound.onBindSuccess();
			}

			@Override
			public void failed(int code, String error) {
				LoadingDialog.stop();
				// On failure the dialog stays open with its input kept, so the user can retry.
				CHToast.show(activity, "绑定失败：" + error);
			}
		});
	}

	private void saveState() {
		GameParams.getInstance().saveProperty("is_bound_phone", true);
	}

	private void sendMsg(String phoneNum) {
		// The value 2 is passed to SendSmsTask as it stands.
		SendSmsTask task = new SendSmsTask(activity, phoneNum, 2, new IRequestListener<String>() {

			@Override
			public void success(String data) {
				// 1000 * 5 = 5000 ms before the button accepts clicks again; failure uses 3000 ms.
				ViewUtil.setClickLimit(tvSendMsg, 1000 * 5, "亲 不要频繁发送哟");
			}

			@Override
			public void failed(int code, String error) {
				ViewUtil.setClickLimit(tvSendMsg, 1000 * 3, "亲 不要频繁发送哟");
			}
		});
		task.execute();
	}
}
