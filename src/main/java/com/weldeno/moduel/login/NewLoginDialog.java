/*
 * Hosts the login flow in a dialog whose container holds whichever view LoginViewCtrl attaches,
 * starting with the type passed to the constructor. initDialog wires a root tap that hides the
 * keyboard and a back button that asks the current view whether to close. It then starts the
 * banner download and only afterwards switches in the first view, because addContentView needs
 * viewContainer. The layout and the banner both follow the landscape flag in SdkParams.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chbumptech.glide.Glide;
import com.chbumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.chbumptech.glide.load.resource.drawable.GlideDrawable;
import com.chbumptech.glide.request.RequestListener;
import com.chbumptech.glide.request.target.Target;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.SdkParams;
import com.weldeno.plugin.RR;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.PicUtil;
import com.weldeno.utils.ViewUtil;

public class NewLoginDialog extends BaseLoginDialog {

	private static final String TAG = "NewLoginDialog";

	private LoginViewCtrl loginViewCtrl;
	View backView;
	View rootView;

	LinearLayout viewContainer;

	public NewLoginDialog(Activity activity, LoginType loginType) {
		super(activity, loginType);
		setCancel(true);

		// The controller is created here, but its first view is attached in initDialog after the
		// container has been found.
		loginViewCtrl = new LoginViewCtrl(this);
	}

	ImageView chImageView;

	@Override
	protected void initDialog() {

		rootView = findView("ch_dialog_root");
		rootView.setOnClickListener(new DuplicateClickListener() {

			@Override
			public void duplicateClick(View v) {
				DeviceUtil.hideSoftInput(activity.getApplicationContext(), v);
			}
		});

		backView = findView("ch_login_back");
		backView.setOnClickListener(new DuplicateClickListener() {
			@Override
			public void duplicateClick(View v) {
				// The dialog closes only when the current view's handleBack returns true.
				if (loginViewCtrl.handleBack()) {
					dismiss();
				}
			}
		});

		loadImg();

		viewContainer = (LinearLayout) findView("ch_login_container");
		// This must follow the container lookup above, since attaching a view adds it to
		// viewContainer.
		loginViewCtrl.switchLoginView(loginType);
	}

	public void addContentView(View view) {
		viewContainer.addView(view);
	}

	public void removeContentView(View view) {
		viewContainer.removeView(view);
	}

	public void showBack(boolean isShow) {
		backView.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public int getLayoutId() {
		if (SdkParams.getInstance().isLandscape()) {
			return com.weldeno.moduel.floatmain.R.layout.ch_dialog_login_container_l;
		} else {
			return RR.layout.get("ch_dialog_login_container");
		}
	}

	/**
	 * Picks the landscape or portrait banner URL and, when one is set, preloads it with Glide. The
	 * listener places the image only if the dialog is still showing, so a load that finishes after
	 * dismissal changes nothing. With no URL, the banner view stays as the layout defines it.
	 */
	private void loadImg() {
		String loginBgUrl;
		if (SdkParams.getInstance().isLandscape()) {
			loginBgUrl = SdkParams.getInstance().getLoginBgUrlL();
		} else {
			loginBgUrl = SdkParams.getInstance().getLoginBgUrlP();
		}

		if (!TextUtils.isEmpty(loginBgUrl)) {

			chImageView = (ImageView) findView("ch_login_banner");

			Glide.with(PluginApplication.getContext()).load(loginBgUrl)
					.listener(new RequestListener<String, GlideDrawable>() {
						@Override
						public boolean onException(Exception e, String model, Target<GlideDrawable> target,
								boolean isFirstResource) {
							return false;
						}

						@Override
						public boolean onResourceReady(GlideDrawable resource, String model,
								Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
							if (isShowing()) {
								// Bitmap results are reshaped by PicUtil to sizes given in dp and
								// converted to pixels: 167 by 282 in landscape and 320 by 129 in
								// portrait, with 4 dp as the last argument. Other drawables are
								// set as they are.
								if (resource instanceof GlideBitmapDrawable) {
									GlideBitmapDrawable glideBitmapDrawable = (GlideBitmapDrawable) resource;
									Bitmap bitmap = glideBitmapDrawable.getBitmap();

									try {
										if (SdkParams.getInstance().isLandscape()) {
											bitmap = PicUtil.createCornerBitmap2(bitmap, ViewUtil.dp2px(context, 167),
													ViewUtil.dp2px(context, 282), ViewUtil.dp2px(context, 4));
										} else {
											bitmap = PicUtil.createCornerBitmap(bitmap, ViewUtil.dp2px(context, 320),
													ViewUtil.dp2px(context, 129), ViewUtil.dp2px(context, 4));
										}

										chImageView.setImageBitmap(bitmap);
									} catch (Throwable e) {
										LogUtil.e(e, TAG);
									}

								} else {
									chImageView.setImageDrawable(resource);
								}
							}
							// Returning false lets Glide carry on with its own handling of the
							// result.
							return false;
						}
					}).preload();
		}
	}
}
