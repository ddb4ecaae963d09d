/*
 * Swaps the single active login view inside NewLoginDialog and passes back presses, dismissal and
 * the help dialog through to it. switchLoginView hides the back button and builds the view for the
 * requested type. It then detaches the current view with onRemove and attaches the new one with
 * onAdd, so loginView holds at most one view.
 */
package com.weldeno.moduel.login;

import android.app.Activity;

import com.weldeno.moduel.login.view.LoginView;
import com.weldeno.moduel.login.view.NormalLoginView;
import com.weldeno.moduel.login.view.PhoneLoginView;
import com.weldeno.moduel.login.view.RegLoginView;

import org.json.JSONObject;

public class LoginViewCtrl {

    private LoginView loginView;
    private NewLoginDialog loginDialog;

    public LoginViewCtrl(NewLoginDialog loginDialog) {
        this.loginDialog = loginDialog;
    }

    public void switchLoginView(BaseLoginDialog.LoginType loginType) {
        switchLoginView(loginType, null);
    }

    public void switchLoginView(BaseLoginDialog.LoginType loginType, JSONObject ext) {
        showDialogBack(false);
        // Any type other than NORMAL, PHONE or REGISTER leaves this null, so the old view is
        // removed and nothing replaces it.
        LoginView tmpLoginView = null;

        if (loginType == BaseLoginDialog.LoginType.NORMAL) {
            tmpLoginView = new NormalLoginView(this);
        }

        if (loginType == BaseLoginDialog.LoginType.PHONE) {
            tmpLoginView = new PhoneLoginView(this);
        }

        if (loginType == BaseLoginDialog.LoginType.REGISTER) {
            tmpLoginView = new RegLoginView(this);
        }

        if (tmpLoginView != null) {
            tmpLoginView.setLoginType(loginType);
            tmpLoginView.setExtra(ext);
        }

        // Removing before adding keeps only one content view in the container at a time.
        removeContentView();
        addContentView(tmpLoginView);
    }

    public Activity getActivity() {
        return loginDialog.getActivity();
    }

    private void addContentView(LoginView tmpLoginView) {
        if (tmpLoginView != null) {
            loginView = tmpLoginView;
            loginDialog.addContentView(tmpLoginView.getContentView());
            loginView.onAdd();
        }
    }

    private void removeContentView() {
        if (loginView != null) {
            loginDialog.removeContentView(loginView.getContentView());
            loginView.onRemove();
            loginView = null;
        }
    }

    /**
     * Returns false when no view is attached; NewLoginDialog dismisses itself only when this
     * returns true.
     */
    public boolean handleBack() {
        if (loginView != null) {
            return loginView.handleBack();
        }
        return false;
    }

    public void showDialogBack(boolean isShow) {
        loginDialog.showBack(isShow);
    }

    public void dismissDialog() {
        loginDialog.dismiss();
    }

    public void showQuestion() {
        new LoginQuestionDialog(getActivity()).show();
    }

}
