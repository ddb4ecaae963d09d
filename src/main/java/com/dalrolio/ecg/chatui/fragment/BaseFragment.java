/*
 * Abstract base for the chat pages that fixes the lifecycle order. onCreate forwards to
 * onFragmentCreate, onCreateView delegates to the abstract createView, and onViewCreated runs
 * initView, connects the action bar, then calls initData and onQueryData. A subclass may assign
 * mActionbar inside initView; if it does not, the bar is looked up by id, and a layout without one
 * leaves back, close and share unconnected. Subclass RxJava subscriptions go into mDisposable,
 * which onDestroy clears. Back pops this page through ChatFragmentManager, while close tears down
 * the whole chat stack.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.widget.Actionbar;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 聊天页面的模板：onCreate -> onFragmentCreate；建好视图后依次 initView、initData、onQueryData。
 * 顶部栏的返回/关闭/分享交给 onBack、onClose、onShare。
 */
public abstract class BaseFragment extends Fragment {
    protected Actionbar mActionbar;
    /**
     * Subclasses add their async queries here, and onDestroy disposes all of them with clear().
     */
    protected CompositeDisposable mDisposable = new CompositeDisposable();
    protected ChatTab mChatTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onFragmentCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 页面吃掉落在它上面的触摸，不漏给下面的游戏画面
        view.setClickable(true);
        // initView runs first so a subclass can set or hide mActionbar before the lookup and
        // listener setup below.
        initView(view);
        // The lookup by the shared action bar id happens only when the subclass did not set
        // mActionbar.
        if (mActionbar == null) {
            mActionbar = view.findViewById(R.id.ecg_chatui_actionbar);
        }
        if (mActionbar != null) {
            mActionbar.setOnActionListener(new Actionbar.OnActionListener() {
                @Override
                public void onBack() {
                    BaseFragment.this.onBack();
                }

                @Override
                public void onClose() {
                    BaseFragment.this.onClose();
                }

                @Override
                public void onShare() {
                    BaseFragment.this.onShare();
                }
            });
        }
        // Both run after the views and listeners exist, so subclass results can be bound to views
        // made in initView.
        initData();
        onQueryData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDisposable.clear();
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void onFragmentCreate(Bundle savedInstanceState) {
    }

    public void initView(View rootView) {
    }

    protected void initData() {
    }

    protected void onQueryData() {
    }

    protected void onShare() {
    }

    public void setChatTab(ChatTab chatTab) {
        mChatTab = chatTab;
    }

    /** 退出当前页 */
    public void onBackStack() {
        ChatFragmentManager.get().onBackStack(this);
    }

    public void onBack() {
        onBackStack();
    }

    /** 关闭整个聊天界面 */
    public void onClose() {
        ChatFragmentManager.get().onCloseStack();
        // The game is told the UI status, with the fixed arguments 0 and 0, only when this switch
        // is on.
        if (SwitchManager.get().isNotifyGameChatUIStatus()) {
            UnityManager.get().getAPI().notifyChatUIStatusNew(0, 0);
        }
    }
}
