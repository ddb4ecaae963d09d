/*
 * Hosts the payment screen as a dialog holding a two-page ViewPager that the user cannot swipe:
 * page 0 is the PayInfoView with pay items and a submit button, and page 1 is a container that
 * holds the CouponView. PayMgr, built with this dialog and the money info, owns the pay items, the
 * selected item and the coupons, and the views forward clicks and selections to it. The first time
 * the window gets focus, balances are loaded through BalanceLoader, and success or failure both go
 * on to sort the pay items and load data. Page changes go through moveToPage, which also swaps the
 * back and close buttons.
 */
package com.weldeno.moduel.pay.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.IGetData;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.bury.BizEventReport;
import com.weldeno.moduel.floatview.WebDialogMgr;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.game.GameRequestApi;
import com.weldeno.moduel.pay.CouponEntry;
import com.weldeno.moduel.pay.GameMoneyInfo;
import com.weldeno.moduel.pay.PayMgr;
import com.weldeno.moduel.pay.item.BalanceLoader;
import com.weldeno.moduel.pay.item.IPayItem;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.ui.widget.NoScrollViewPager;

import java.util.List;

public class PayDialog extends BaseAlertDialog implements View.OnClickListener {

    private View viewBack;
    private View viewClose;
    private View viewQuest;
    private NoScrollViewPager viewPager;
    private TextView tvTitle;

    private GameMoneyInfo info;
    private PayInfoView payInfoView;

    private CouponView couponView;
    private PayAdapter payAdapter;
    /**
     * Set on the first focus gain so the balance and data loading in onWindowFocusChanged runs
     * once, although focus can change many times.
     */
    private boolean hasLoadData;
    private PayMgr payMgr;

    public PayDialog(Activity activity, GameMoneyInfo info) {
        super(activity);
        this.info = info;
        setDialogWidth(320);
        payMgr = new PayMgr(this, info);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.ch_dialog_pay;
    }

    @Override
    public void initDialog() {

        tvTitle = (TextView) findViewById(RR.id.ch_dialog_pay_title);
        viewBack = findViewById(RR.id.ch_dialog_pay_back);
        viewPager = (NoScrollViewPager) findViewById(RR.id.ch_dialog_pay_parent_pager);
        // Schedules a later height check that shrinks the pager if it does not fit on screen.
        PayDialogUICheck.check(getActivity(), viewPager);
        viewQuest = findViewById(RR.id.ch_dialog_pay_quest);
        viewClose = findViewById(RR.id.ch_dialog_pay_close);
        viewQuest.setOnClickListener(this);
        viewClose.setOnClickListener(this);
        viewBack.setOnClickListener(this);
        // The user cannot swipe between pages; pages change only through moveToPage.
        viewPager.setScrollable(false);
        viewPager.setAdapter(payAdapter = new PayAdapter());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Loading starts on window focus rather than in initDialog, and it relies on the adapter
        // having already created payInfoView for page 0.
        if (!hasLoadData) {//加载数据
            hasLoadData = true;
            LoadingDialog.start(activity);
            //设置获取余额监听器
            BalanceLoader.getInstance().reset();
            BalanceLoader.getInstance().setOnGetBalanceListener(new BalanceLoader.GetBalanceListener() {
                @Override
                public void getBalanceSuccess() {
                    LoadingDialog.stop();
                    payMgr.getPaySort();
                    payInfoView.setPayItems(payMgr.getPayItems());
                    initLoadData();
                }

                @Override
                public void getBalanceFailed(String s) {
                    LoadingDialog.stop();
                    payMgr.getPaySort();
                    payInfoView.setPayItems(payMgr.getPayItems());
                    initLoadData();
                    BizEventReport.getIntance().postBizEvent(40011, "获取余额失败", s);
                }
            });
            BalanceLoader.getInstance().start();
        }
    }

    /**
     * Lets PayMgr load its data, then may fetch extra discounts for the amount and pass them to
     * the info view when they arrive.
     */
    private void initLoadData() {


        payMgr.initLoadData();

        GameInfo gameInfo = GameParams.getInstance().getGameInfo();


        if (gameInfo != null) {
            boolean needGetAlipayMarket = gameInfo.isPayDesContainsAlipay();
            // Discounts are requested only when isPayDesContainsAlipay returns false; with no game
            // info nothing is requested.
            if (!needGetAlipayMarket) {
                int money = info.getMoneyMultRate(100);
                GameRequestApi.getAlipayMarket(money, new IGetData<List<GameInfo.Discount>>() {
                    @Override
                    public void getData(List<GameInfo.Discount> data) {
                        // The reply is asynchronous, so the info view is checked again before
                        // refreshing.
                        if (payInfoView != null) {
                            payInfoView.refresh(data);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == viewQuest) {//支付问题
            WebDialogMgr.getInstance().showPayQuestion(getActivity());
        } else if (v == viewClose) {//关闭
            dismiss();
            SdkLifeCycle.getInstance().onPayFailed("Pay", "支付取消");
            activity.finish();
        } else if (viewBack == v) {
            // Back always returns to page 0 and resets the coupon view to its first tab.
            moveToPage(0);
            if (couponView != null) {
                couponView.setCurrentItem(0);
            }
        }
    }

    public void setCouponInfo(String couponValueText, String submitText) {
        payInfoView.setCouponInfo(couponValueText, submitText);
    }

    /**
     * The title is set here because moveToPage sets a title only for page 0.
     */
    public void moveToCouponPage() {
        tvTitle.setText("选择优惠券");
        payAdapter.setType(PayAdapter.TYPE_COUPON);
        moveToPage(1);
    }

    /**
     * Index 1 shows back and hides close; any other index goes to page 0, restores the default
     * title, shows close and scrolls the info view to the top.
     */
    private void moveToPage(int pageIndex) {
        if (pageIndex == 1) {
            viewPager.setCurrentItem(1);
            viewBack.setVisibility(View.VISIBLE);
            viewClose.setVisibility(View.GONE);
        } else {
            tvTitle.setText("草花充值中心");
            viewPager.setCurrentItem(0);
            viewBack.setVisibility(View.GONE);
            viewClose.setVisibility(View.VISIBLE);
            if (payInfoView != null) {
                payInfoView.scrollViewUp();
            }
        }
    }

    private IPayItem getSelectedItem() {
        return payMgr.getSelectedItem();
    }

    /**
     * Always two pages. Page 0 is the single PayInfoView, and page 1 is one FrameLayout whose
     * content setType swaps.
     */
    class PayAdapter extends PagerAdapter {


        public static final int TYPE_COUPON = 1;
        /**
         * Its tag holds the type currently shown, so setType knows whether to rebuild the content
         * or only refresh it.
         */
        private FrameLayout secondPageContainer;

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * The CouponView is created once and reused; each time it is attached again its selection
         * is refreshed from PayMgr first.
         */
        private void addCouponView() {
            if (couponView == null) {
                couponView = new CouponView(activity, payMgr.getCouponDataList(),
                        payMgr.getSelectedCouponEntry(), getSelectedItem());
                couponView.setSelectListener(new CouponView.SelectListener() {
                    @Override
                    public void select(CouponEntry entry) {
                        selectCoupon(entry);
                    }
                });
            }
            couponView.setSelectEntry(payMgr.getSelectedCouponEntry(), getSelectedItem());
            secondPageContainer.addView(couponView.getView());
        }

        /**
         * Expects page 1 to have been instantiated already, because secondPageContainer is created
         * only in instantiateItem. For example, the first call with TYPE_COUPON finds no tag (-1),
         * clears the container, adds the coupon view and tags it 1; a second call with 1 only
         * updates the selected entry.
         */
        public void setType(int type) {
            int currentType = -1;
            if (secondPageContainer.getTag() != null) {
                currentType = (int) secondPageContainer.getTag();
            }
            if (type != currentType) {
                secondPageContainer.removeAllViews();
                if (type == TYPE_COUPON) {
                    addCouponView();
                }
                secondPageContainer.setTag(type);
            } else {
                couponView.setSelectEntry(payMgr.getSelectedCouponEntry(), getSelectedItem());
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        private void addPayInfoView() {
            payInfoView = new PayInfoView(activity, info);
            payInfoView.setClickListener(new PayInfoView.ClickListener() {
                @Override
                public void couponClick() {
                    payMgr.couponClick();
                }

                @Override
                public void submitClick() {
                    payMgr.submitClick();
                }
            });
            payInfoView.setOnSelectListener(new PayInfoView.SelectListener() {
                // A change of pay item can change which coupons apply, so the coupon info is
                // updated right after the selection.
                @Override
                public void select(IPayItem payItem) {
                    payMgr.setSeletedItem(payItem);
                    payMgr.updateCouponInfo();
                }
            });

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            if (position == 0) {
                // The info view and the container are created once and handed back again if the
                // pager asks for the page a second time.
                if (payInfoView == null) {
                    addPayInfoView();
                }
                view = payInfoView.getView();
            } else {
                if (secondPageContainer == null) {
                    secondPageContainer = new FrameLayout(activity);
                }
                view = secondPageContainer;
            }
            container.addView(view);
            return view;
        }

    }

    /**
     * Returns to the payment page before PayMgr applies the chosen coupon.
     */
    private void selectCoupon(CouponEntry entry) {
        moveToPage(0);
        payMgr.selectCoupon(entry);
    }

}
