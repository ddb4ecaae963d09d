package com.weldeno.moduel.floatmain.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldeno.moduel.floatmain.R;
import com.weldeno.moduel.floatmain.widget.CHFragment;

/**
 * 个人中心: the account menu list. From the float main screen without tabs (callFrom true) the
 * list carries the 消息 row, since that screen then hides its own message icon.
 */
public class AccountFragment extends CHFragment {

    private boolean callFromMain;
    private RecyclerView recyclerView;

    public AccountFragment(int index, String title) {
        super(index, title);
    }

    public void setCallFrom(boolean fromMain) {
        this.callFromMain = fromMain;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ch_fragment_floatmain_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new AccountRecyclerAdapter(AccountMenuItem.create(callFromMain)));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (onScrollListener != null) {
                    onScrollListener.onScrolled(recyclerView, dx, dy);
                }
            }
        });
    }

    @Override
    public void onScrollTopClick() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }
}
