/*
 * Builds the payment summary view. It inflates the layout, shows the goods amount and the price
 * from the GameMoneyInfo, and lists pay methods from a list of IPayItem in a ListView nested
 * inside a ScrollView. The list is sized to the full height of its rows so the ScrollView does the
 * scrolling, and it starts with one or two rows until the "more" control expands it. Row taps
 * change the selected pay type in the inner Adapter and are passed to the SelectListener, while
 * coupon and submit taps go to the ClickListener. refresh has no effect until setPayItems has
 * created the adapter.
 */
package com.weldeno.moduel.pay.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weldeno.internal.GameParams;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.pay.GameMoneyInfo;
import com.weldeno.moduel.pay.item.IPayItem;
import com.weldeno.plugin.RR;
import com.weldeno.utils.DuplicateClickListener;

import java.util.List;

public class PayInfoView implements View.OnClickListener {
    private Context context;
    private View payView;
    private TextView tvConfirmMoney;
    private View couponLayout;
    private TextView tvCouponValue;
    private GameMoneyInfo info;
    ListView listView;
    ScrollView scrollView;
    List<IPayItem> payItems;
    Adapter adapter;

    public PayInfoView(Context context, GameMoneyInfo info) {
        this.context = context;
        this.info = info;
        initView();
    }

    private void initView() {
        payView = View.inflate(context, RR.layout.ch_layout_new_pay_info, null);
        listView = payView.findViewById(RR.id.get("ch_layout_new_pay_select_type_list"));
        scrollView = payView.findViewById(RR.id.get("scrollView"));
        tvConfirmMoney = payView.findViewById(RR.id.get("tv_confirm_money"));
        tvMoney = payView.findViewById(RR.id.ch_dialog_pay_money);
        tvGameMoney = payView.findViewById(RR.id.ch_dialog_pay_game_money);
        couponLayout = payView.findViewById(RR.id.ch_dialog_pay_coupon_layout);
        tvCouponValue = payView.findViewById(RR.id.ch_dialog_pay_coupon_value);

        // The price is shown as the raw info.money value, with no formatting.
        tvGameMoney.setText("商品: " + info.gameMoney + " 【" + info.gameMoneyName + "】");
        tvMoney.setText("" + info.money);

        couponLayout.setOnClickListener(this);

        payView.findViewById(RR.id.get("ch_dailog_pay_sumbit1")).setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                // Taps made before setClickListener is called are ignored.
                if (listener != null) {
                    listener.submitClick();
                }
            }
        });
        payView.findViewById(RR.id.get("layout_more")).setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                // Switches the adapter to every row, hides the control, then measures again,
                // because the row count grew (for example from 2 rows to all 5) while the ListView
                // still has the old, shorter fixed height.
                if (adapter != null) {
                    adapter.showAll();
                }
                payView.findViewById(RR.id.get("layout_more")).setVisibility(View.GONE);
                setListViewHeightBasedOnChildren(listView);
            }
        });
    }

    public void setCouponInfo(String couponValue, String submitText) {
        // The highlight color is used when the value begins with "-¥" or contains "张可用". Any other
        // text, including null or empty, gets the gray color, and submitText goes into the confirm
        // label unchanged.
        if (!TextUtils.isEmpty(couponValue) && (couponValue.startsWith("-¥") || couponValue.contains("张可用"))) {
            tvCouponValue.setTextColor(Color.parseColor("#ff5339"));
        } else {
            tvCouponValue.setTextColor(Color.parseColor("#b4b4b4"));
        }
        tvCouponValue.setText(couponValue);
        tvConfirmMoney.setText(submitText);
    }

    public void setPayItems(List<IPayItem> payItems) {
        // Each call makes a new adapter, so the selection and the expanded state go back to their
        // defaults. The list must hold at least one item, because the adapter's selectType
        // initializer reads item 0.
        this.payItems = payItems;
        adapter = new Adapter();
        listView.setAdapter(adapter);
        // Fixes the ListView height right away so that, inside the ScrollView, it shows every row
        // the adapter currently reports.
        setListViewHeightBasedOnChildren(listView);
        scrollViewUp();
    }

    public void refresh(List<GameInfo.Discount> discounts) {
        if (adapter != null) {
            adapter.refresh(discounts);
        }
    }

    public void scrollViewUp() {
        // The scroll is posted so that it runs after the layout pass that the new list height
        // triggers, rather than before the content is laid out.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * Adds up the measured heights of the rows the adapter currently reports, plus one divider
     * between each pair, and writes the sum into the ListView's layout params. For example, three
     * rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364. Each row is built fresh through
     * getView, with no recycled view.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs for width and height, so each row reports its
            // natural size.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // Setting the params again makes the new height take effect and requests a new layout.
        listView
                .setLayoutParams(params);
    }

    private ClickListener listener;

    @Override
    public void onClick(View v) {
        // Only the coupon row registers this class as its click listener; the other buttons have
        // their own listeners.
        if (v == couponLayout && listener != null) {
            listener.couponClick();
        }
    }

    class Adapter extends BaseAdapter {
        /**
         * Starts with the first item's pay type selected; a row tap changes it.
         */
        int selectType = payItems.get(0).getPayType();
        boolean showAll;
        /**
         * These discounts are used only for rows whose own GameInfo discount has no description.
         */
        List<GameInfo.Discount> alipayMarketDiscounts;

        public void refresh(List<GameInfo.Discount> alipayMarketDiscounts) {
            this.alipayMarketDiscounts = alipayMarketDiscounts;
            notifyDataSetChanged();
        }

        // Show only one item when the last used pay type is one of these, otherwise two
        private int getDefaultCount() {
            // When no pay type has been stored, the default of -1 is returned, so two rows are
            // shown.
            int type = DataStorage.getLastPayType(context, -1);
            if (type == 2 || type == 35 || type == 30) {
                return 1;
            }
            return 2;
        }

        @Override
        public int getCount() {
            if (payItems == null || payItems.size() == 0) {
                return 0;
            }
            if (showAll) {
                return payItems.size();
            } else {
                // When collapsed, the count is the smaller of the default and the list size: 5
                // items with a last type of 30 give 1 row, 5 items otherwise give 2, and a single
                // item gives 1.
                int count = getDefaultCount();
                if (payItems.size() > count) {
                    return count;
                }
                return payItems.size();
            }
        }

        public void showAll() {
            showAll = true;
            notifyDataSetChanged();
        }

        @Override
        public IPayItem getItem(int position) {
            return payItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every widget below is set again on each call.
            if (convertView == null) {
                convertView = View.inflate(context, RR.layout.ch_layout_new_pay_select_type_item, null);
            }
            TextView tvDes = convertView.findViewById(RR.id.ch_dialog_pay_select_type_des);
            TextView tvTitle = convertView.findViewById(RR.id.ch_dialog_pay_select_type_name);
            ImageView imgSelected = convertView.findViewById(RR.id.ch_dialog_pay_select_type_img);

            ImageView imgIcon = convertView.findViewById(RR.id.ch_icon_pay_type);
            TextView tvDes2 = convertView.findViewById(RR.id.get("ch_dialog_pay_select_type_des2"));
            View viewRcmd = convertView.findViewById(RR.id.get("rcmd"));

            final IPayItem payItem = getItem(position);
            int type = payItem.getPayType();
            imgIcon.setBackgroundResource(payItem.getIconId());
            tvTitle.setText(payItem.getPayTypeName());
            payItem.updateView(tvDes);

            GameInfo info = GameParams.getInstance().getGameInfo();
            // Both are hidden first because a recycled row may still show the previous item's
            // discount text or badge.
            tvDes2.setVisibility(View.GONE);
            viewRcmd.setVisibility(View.GONE);
            if (info != null) {
                boolean hasDes = false;
                // The GameInfo discount for this pay type comes first; a non-empty description
                // fills the second line, and rcmd == 1 shows the badge.
                GameInfo.Discount discount = info.getDisccount(type);
                if (discount != null) {
                    if (!TextUtils.isEmpty(discount.des)) {
                        tvDes2.setVisibility(View.VISIBLE);
                        tvDes2.setText(discount.des);
                        hasDes = true;
                    }
                    if (discount.rcmd == 1) {
                        viewRcmd.setVisibility(View.VISIBLE);
                    }
                }
                // Fallback: the first entry in alipayMarketDiscounts with the same type and a
                // non-empty description. If nothing matches, the second line stays hidden.
                if (!hasDes && alipayMarketDiscounts != null) {
                    for (GameInfo.Discount alipayMarketDiscount : alipayMarketDiscounts) {
                        if (alipayMarketDiscount.type == type && !TextUtils.isEmpty(alipayMarketDiscount.des)) {
                            tvDes2.setVisibility(View.VISIBLE);
                            tvDes2.setText(alipayMarketDiscount.des);
                            break;
                        }
                    }
                }
            }
            // The selection is tracked by pay type, not by position, so the mark stays on the
            // right row after showAll changes the count.
            if (type == selectType) {
                imgSelected.setBackgroundResource(RR.drawable.get("ch_dialog_coupon_select"));
            } else {
                imgSelected.setBackgroundResource(RR.drawable.get("ch_dialog_coupon_unselect"));
            }
            // The listener is replaced on each bind so that it holds this row's item. The tap
            // redraws every row to move the mark, then notifies selectListener.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectType = payItem.getPayType();
                    notifyDataSetChanged();
                    if (selectListener != null) {
                        selectListener.select(payItem);
                    }
                }
            });
            return convertView;
        }
    }


    private TextView tvMoney, tvGameMoney;//金额，商品描述


    public interface ClickListener {
        void couponClick();

        void submitClick();
    }

    public View getView() {
        return payView;
    }

    public void setClickListener(ClickListener l) {
        this.listener = l;
    }

    SelectListener selectListener;

    public void setOnSelectListener(SelectListener listener) {
        this.selectListener = listener;
    }

    public interface SelectListener {
        void select(IPayItem payItem);
    }
}
