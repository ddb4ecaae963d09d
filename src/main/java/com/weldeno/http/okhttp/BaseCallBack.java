/*
 * Adapts OkHttp's asynchronous callback to the project's IRequestListener. Transport errors, a
 * missing body and an empty body become negative failure codes, while a readable body goes to
 * handleResult. Listener calls are posted through UIHandler. A failure that HttpConsts classifies
 * as token-invalid starts a token refresh and re-sends the same Params instead of reaching the
 * listener.
 */
package com.weldeno.http.okhttp;

import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.weldeno.http.HttpClient;
import com.weldeno.http.HttpConsts;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.game.TokenRefresh;
import com.weldeno.utils.LogUtil;

import java.io.IOException;

public class BaseCallBack<T> implements Callback {

	private static final String TAG = "BaseCallBack";

	protected IRequestListener<T> listener;

	protected Params params;

	public BaseCallBack(Params params, IRequestListener<T> listener) {
		this.params = params;
		this.listener = listener;
	}

	@Override
	public void onFailure(Call call, IOException e) {
		LogUtil.e(TAG, "onFailure:" + params.getUrl());
		// OkHttpManager turns the IOException into the message text that the listener eventually
		// receives.
		String msg = OkHttpManager.getExceptionMsg(e, null);
		onFailure(-1, msg);
	}

	@Override
	public void onResponse(Call call, Response responseInfo)
			throws IOException {
		LogUtil.d(TAG, "onResponse:" + responseInfo);
		// The codes used here are -1 for a transport failure, -2 for no response or body, and -3
		// for an empty body; each one still passes through the token check in onFailure.
		if (responseInfo == null || responseInfo.body() == null) {
			LogUtil.d(TAG, "onSuccess: responseInfo null");
			onFailure(-2, "未知错误(110)");
			return;
		}

		// string() reads the whole body, and a body can only be read once, so every later step
		// works from result.
		String result = responseInfo.body().string();
		if (TextUtils.isEmpty(result)) {
			LogUtil.e(TAG, "onSuccess: result null");
			onFailure(-3, "未知错误(111)");
			return;
		}

		LogUtil.d(TAG, "onSuccess:" + result.replace("\n", ""));

		handleResult(result);
	}

	/**
	 * 处理成功结果
	 * 
	 * @param result
	 */
	protected void handleResult(String result) {
		// This cast is unchecked. For a T other than String, a subclass overrides this method to
		// convert the text; otherwise the listener receives the raw String.
		T t = (T) result;
		onSuccessCallBack(t);
	}

	/**
	 * 成功回调
	 * 
	 * @param result
	 */
	protected void onSuccessCallBack(final T result) {
		if (listener != null) {
			UIHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.success(result);
				}
			});
		}
	}

	/**
	 * 请求失败回调 判断是否token校验失败
	 * 
	 * @param code
	 * @param msg
	 */
	protected void onFailure(int code, String msg) {
		if (HttpConsts.isTokenInvalid(code, msg)) {
			handleTokenError(msg);
		} else {
			failCallBack(code, msg);
		}
	}

	/**
	 * 处理Token校验失败的情况
	 * 
	 * @param msg
	 */
	protected void handleTokenError(final String msg) {
		LogUtil.d(TAG, "handleTokenError");
		TokenRefresh.refresh(new IRequestListener<String>() {
			@Override
			public void success(String data) {
				LogUtil.d(TAG, "handleTokenError refresh success");
				// Token刷新成功后，重新更新Token，再次发起请求
				params.setTokenID();
				params.clearSn();
				doTokenRefreshAction();
			}

			@Override
			public void failed(int code, String error) {
				LogUtil.e(TAG, "handleTokenError failed:" + error + ", code:"
						+ code);
				failCallBack(code, error);
			}
		}, msg);
	}

	/**
	 * 错误回调
	 * 
	 * @param code
	 * @param error
	 */
	protected void failCallBack(final int code, final String error) {
		if (listener != null) {
			UIHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.failed(code, error);
				}
			});
		}
	}

	/**
	 * Token刷新后的重新请求
	 */
	protected void doTokenRefreshAction() {
		// Re-sends params through HttpClient.postGetString with the same listener, cast to a
		// String listener, so the original caller receives the retried result.
		HttpClient.postGetString(params, (IRequestListener<String>) listener);
	}
}
