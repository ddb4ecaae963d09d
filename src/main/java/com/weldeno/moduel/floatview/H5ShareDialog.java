/*
 * Share sheet that puts the given text on the clipboard as soon as it is constructed and offers
 * buttons to send that text to two messaging apps. initDialog replaces the layout's title and
 * description only with non-empty values, and wires the close and share buttons through
 * DuplicateClickListener. shareTextToWechatFriend and shareTextToQQFriend follow the same fallback
 * chain: send to a fixed component, else just launch the app, else show a failure toast.
 */
package com.weldeno.moduel.floatview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.ApkUtil;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;

public class H5ShareDialog extends BaseAlertDialog {
	TextView tvTitle;
	TextView tvDes;
	String title;
	String des;
	String clip;
	View close;
	View wx;
	View qq;

	public H5ShareDialog(Activity activity, String title, String des, String clip) {
		super(activity);
		this.title = title;
		this.des = des;
		this.clip = clip;
		// Copying happens in the constructor, so the text is on the clipboard even if the dialog
		// is never shown or nothing is shared.
		copy(clip);
	}

	@Override
	public int getLayoutId() {
		return RR.layout.get("ch_dialog_h5_share");
	}

	@Override
	protected void initDialog() {
		tvTitle = (TextView) findViewById(RR.id.get("ch_dialog_h5_share_title"));
		tvDes = (TextView) findViewById(RR.id.get("ch_dialog_h5_share_des"));
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		}
		if (!TextUtils.isEmpty(des)) {
			tvDes.setText(des);
		}
		close = findViewById(RR.id.get("viewBack"));
		close.setOnClickListener(new DuplicateClickListener() {
			@Override
			public void duplicateClick(View view) {
				dismiss();
			}
		});
		wx = findViewById(RR.id.get("layout_wx"));
		wx.setOnClickListener(new DuplicateClickListener() {
			@Override
			public void duplicateClick(View view) {
				shareTextToWechatFriend(activity, clip);
			}
		});
		qq = findViewById(RR.id.get("layout_qq"));
		qq.setOnClickListener(new DuplicateClickListener() {
			@Override
			public void duplicateClick(View view) {
				shareTextToQQFriend(activity, clip);
			}
		});
	}

	/**
	 * The clip is read back only for logging, and each item with non-empty text logs once.
	 */
	private void copy(String content) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setPrimaryClip(ClipData.newPlainText("Label", content));
		ClipData primaryClip = cmb.getPrimaryClip();
		if (primaryClip != null && primaryClip.getItemCount() != 0) {
			for (int i = 0; i < primaryClip.getItemCount(); i++) {
				CharSequence text = primaryClip.getItemAt(i).getText();
				if (text == null) {
					continue;
				}
				String msg = text.toString();
				if (!TextUtils.isEmpty(msg)) {
					LogUtil.e("复制成功");
				}
			}
		}
	}

	/**
	 * If the app check fails, only the install toast appears. Otherwise the first attempt targets
	 * a fixed share activity. Any exception there, for example a missing component, falls through
	 * to a plain app launch. If that also throws, the failure toast is shown.
	 */
	public void shareTextToWechatFriend(Context context, String text) {
		if (ApkUtil.isInstallWX(context)) {
			boolean lauch = false;
			try {
				Intent intent = new Intent();
				ComponentName comp = new ComponentName("com.tencent.mm",
						"com.tencent.mm.ui.tools.ShareImgUI");
				intent.setComponent(comp);
				intent.setAction("android.intent.action.SEND");
				intent.putExtra(Intent.EXTRA_TEXT, text);
				intent.putExtra("Kdescription", "shareTextToWechatFriend");
				// NEW_TASK lets startActivity work even when the given context is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				lauch = true;
			} catch (Exception e) {
				LogUtil.e(e);
			}
			if (!lauch) {
				try {
					Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
					context.startActivity(intent);
					lauch = true;
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
			if (!lauch) {
				CHToast.show(context, "启动微信失败");
			}
		} else {
			CHToast.show(context, "请先安装微信客户端");
		}
	}

	/**
	 * Same chain as the WeChat path, but the send intent carries an explicit text/plain type and a
	 * subject extra.
	 */
	public void shareTextToQQFriend(Context context, String text) {
		if (ApkUtil.isInstallQQ(context)) {
			boolean lauch = false;
			try {
				Intent intent = new Intent(Intent.ACTION_SEND);
				ComponentName comp = new ComponentName("com.tencent.mobileqq",
						"com.tencent.mobileqq.activity.JumpActivity");
				intent.setComponent(comp);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				intent.putExtra(Intent.EXTRA_TEXT, text);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				lauch = true;
			} catch (Exception e) {
				LogUtil.e(e);
			}
			if (!lauch) {
				try {
					Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
					context.startActivity(intent);
					lauch = true;
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
			if (!lauch) {
				CHToast.show(context, "启动qq失败");
			}
		} else {
			CHToast.show(context, "请先安装QQ客户端");
		}
	}
}
