/*
 * Handles the web page for a forgotten password. getPostParams supplies the account-password
 * endpoint and the device number. overrideUrlLoading catches the page's navigation to a
 * findAccountList marker URL, reads the account from that URL, passes it to FindAccountListener,
 * and then sends the WebView to the close-window address.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.weldeno.http.Params;
import com.weldeno.moduel.web.WebActionInterface;
import com.weldeno.utils.FileUtil;

/**
 * 类描述：忘记密码
 **/
public class ForgetWebAction implements WebActionInterface {
    public interface FindAccountListener{
        boolean isDialogShow();
        void findAccount(String account, boolean isForget);
    }

    Activity activity;
    FindAccountListener listener;

    public ForgetWebAction(Activity activity, FindAccountListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public boolean urlClose() {
        return false;
    }

    /**
     * Returns the query parameter for key. It returns null when the key is absent or when parsing
     * throws.
     */
    private String getValue(String url, String key) {
        try {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                return uri.getQueryParameter(key);
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public boolean overrideUrlLoading(WebView view, String url) {
        // isForget is true only when the parameter is exactly "1". In that case the account comes
        // from the username parameter; otherwise FileUtil pulls it from the URL itself.
        if (url.contains("http://file/findAccountList.html")) {
            boolean isForget = "1".equals(getValue(url, "isForget"));
            String account;
            if (isForget) {
                account = getValue(url, "username");
            } else {
                account = FileUtil.getFindAccountName(url);
            }
            // The listener is called only while the activity is alive and the listener reports its
            // dialog as showing. The listener must not be null.
            if (activity != null && !activity.isFinishing() && listener.isDialogShow()) {
                listener.findAccount(account, isForget);
            }
            // The close URL is loaded whether or not the listener ran. Returning true stops the
            // WebView from loading the marker URL itself.
            view.loadUrl("https://passport.example/sdk/closeWindow");
            return true;
        }
        return false;
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public Params getPostParams() {
        // Each call builds new Params with the fixed URL and the device number.
        Params params = new Params();
        params.setUrl("https://passport.example/wap/accountPasswdByGet");
        params.setDeviceNo();
        return params;
    }
}
