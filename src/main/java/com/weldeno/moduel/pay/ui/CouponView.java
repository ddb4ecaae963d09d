/*
 * Builds a two-page coupon picker in which page 0 lists coupons usable for the current pay item
 * and page 1 lists the rest, with two tab labels that switch pages and are recolored whenever the
 * page changes. setSelectEntry passes every coupon through CouponEntry.copy with the pay item,
 * sorts the results, splits them by canUse on the pay type, updates the tab counts and rebinds any
 * pages already built. Tapping a usable row only reports through SelectListener: it sends the
 * coupon, or null when that coupon is already selected. The owner then chooses the new selection
 * and calls setSelectEntry again. The constructor does not split the coupons, so both pages stay
 * empty until setSelectEntry runs.
 */
package com.weldeno.moduel.pay.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.weldeno.moduel.pay.CouponEntry;
import com.weldeno.moduel.pay.item.IPayItem;
import com.weldeno.plugin.RR;
import com.weldeno.ui.view.ColorHelper;
import com.weldeno.ui.widget.CHToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CouponView implements View.OnClickListener {
    private Context activity;
    private CouponAdapter adapter;
    private View couponView;
    private ViewPager viewPager;
    /**
     * Coupons usable for payItem's pay type; null until inidata first runs with a non-empty source
     * list.
     */
    private List<CouponEntry> availEntry;
    private List<CouponEntry> unavailEntry;
    /**
     * Currently chosen coupon. Rows are matched to it by use_code rather than by reference,
     * because rows hold the copied entries.
     */
    private CouponEntry selectedEntry;
    /**
     * Source list from the constructor; inidata reads it but never changes it, and each refresh
     * copies from it again.
     */
    private List<CouponEntry> allEntry;
    private IPayItem payItem;
    private TextView tvAvail;
    private TextView tvUnavail;
    private SelectListener listener;

    public CouponView(Context activity, List<CouponEntry> listEntry, CouponEntry entry, IPayItem payItem) {
        this.activity = activity;
        this.selectedEntry = entry;
        this.payItem = payItem;
        this.allEntry = listEntry;
        initView();
    }

    public View getView() {
        return couponView;
    }

    /**
     * The page-change listener only recolors the tabs. A tab click moves the pager, which fires
     * onPageSelected, so the colors follow both swipes and clicks.
     */
    private void initView() {
        couponView = View.inflate(activity, RR.layout.ch_layout_new_pay_coupon, null);
        viewPager = (ViewPager) couponView.findViewById(RR.id.ch_layout_coupon_pager);
        tvAvail = (TextView) couponView.findViewById(RR.id.ch_layout_coupon_tv_available);
        tvUnavail = (TextView) couponView.findViewById(RR.id.ch_layout_coupon_tv_unavailable);
        tvAvail.setOnClickListener(this);
        tvUnavail.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        adapter = new CouponAdapter();
        viewPager.setAdapter(adapter);
    }

    public void setCurrentItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
    }

    /**
     * Order matters here: inidata must fill the lists before the counts are written and before
     * refreshAvailListview rebinds the pages. For example, 5 coupons of which 3 are usable show
     * "(3)" and "(2)".
     */
    public void setSelectEntry(CouponEntry entry, IPayItem payItem) {
        this.selectedEntry = entry;
        this.payItem = payItem;
        inidata();
        tvAvail.setText("可使用 (" + (availEntry == null ? 0 : availEntry.size()) + ")");
        tvUnavail.setText("不可使用 (" + (unavailEntry == null ? 0 : unavailEntry.size()) + ")");
        viewPager.setCurrentItem(0);
        adapter.refreshAvailListview();
    }

    /**
     * When allEntry is null or empty, both lists keep their old values (null on the first call),
     * so the counts read 0 and the pages show empty. payItem must be non-null whenever the list
     * has entries, because the copy and canUse steps read it.
     */
    private void inidata() {
        if (allEntry != null && allEntry.size() > 0) {
            List<CouponEntry> typeList = new ArrayList<>();
            for (CouponEntry entry : allEntry) {
                CouponEntry couponEntry = CouponEntry.copy(entry, payItem);
                typeList.add(couponEntry);
            }
            // Sorting by CouponEntry's natural order happens before the split, so both pages keep
            // that order.
            Collections.sort(typeList);
            availEntry = new ArrayList<>();
            unavailEntry = new ArrayList<>();
            for (CouponEntry entry : typeList) {
                boolean canUse = entry.canUse(payItem.getPayType());
                if (canUse) {
                    availEntry.add(entry);
                }else{
                    unavailEntry.add(entry);
                }
            }
        }
    }

    /**
     * Page 0 highlights the available tab; any other page highlights the unavailable tab.
     */
    private void selected(int item) {
        int greenColorId = Color.parseColor(ColorHelper.text_normal_color);
        int textColorId = Color.parseColor(ColorHelper.text_hint_color);
        if (item == 0) {
            tvAvail.setTextColor(greenColorId);
            tvUnavail.setTextColor(textColorId);
        } else {
            tvAvail.setTextColor(textColorId);
            tvUnavail.setTextColor(greenColorId);
        }
    }

    /**
     * The pager has a fixed two pages. Each page view is built once and cached, so when ViewPager
     * re-adds a page after destroyItem it gets the same view back.
     */
    class CouponAdapter extends PagerAdapter {

        private View availContainer;
        private View unavailContainer;

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Rebinds only the pages already instantiated. A page not yet built picks up the current
         * lists when instantiateItem first creates it.
         */
        public void refreshAvailListview() {
            if (availContainer != null) {
                setItem(availContainer, availEntry, true);
            }
            if (unavailContainer != null) {
                setItem(unavailContainer, unavailEntry, false);
            }
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Position 0 shows the available list and any other position the unavailable one. Each
         * view is added to the container again every time, because destroyItem removes it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0) {
                if (availContainer == null) {
                    availContainer = setItem(availContainer, availEntry, true);
                }
                container.addView(availContainer);
                return availContainer;
            } else {
                if (unavailContainer == null) {
                    unavailContainer = setItem(unavailContainer, unavailEntry, false);
                }
                container.addView(unavailContainer);
                return unavailContainer;
            }
        }

        /**
         * A non-null convertView is rebound in place, otherwise a new page is inflated; the view
         * is returned so the caller can cache it. A null or empty list clears the list adapter and
         * shows the empty placeholder. Otherwise a fresh ListAdapter is set, which is how a
         * refresh makes rows pick up a new selection.
         */
        private View setItem(View convertView, List<CouponEntry> entry, boolean available) {
            View view = convertView;
            if (convertView == null) {
                view = View.inflate(activity, RR.layout.ch_layout_new_pay_coupon_page, null);
            }
            ListView list = (ListView) view.findViewById(RR.id.ch_layout_pay_coupon_item_list);
            View empty = view.findViewById(RR.id.ch_layout_pay_coupon_item_empty);
            if (entry == null || entry.size() == 0) {
                list.setAdapter(null);
                empty.setVisibility(View.VISIBLE);
            } else {
                empty.setVisibility(View.GONE);
                ListAdapter adapter = new ListAdapter(entry, available);
                list.setAdapter(adapter);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Row adapter for one page; the available flag chooses between the row layout with a checkbox
     * and the one with a reason text.
     */
    class ListAdapter extends BaseAdapter {

        private List<CouponEntry> list;
        private boolean available;

        public ListAdapter(List<CouponEntry> list, boolean available) {
            this.list = list;
            this.available = available;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public CouponEntry getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuse depends on the holder tag set in ViewHolder.setView. Each adapter inflates only
         * one layout, so a recycled row always matches its holder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder(available);
                if (available) {
                    convertView = LayoutInflater.from(activity).inflate(RR.layout.ch_layout_new_pay_coupon_item, null);
                } else {
                    convertView = LayoutInflater.from(activity).inflate(RR.layout.ch_layout_new_pay_coupon_item2, null);
                }
                holder.setView(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final CouponEntry entry = list.get(position);
            holder.setData(entry);
            // canUse is checked per row against the current pay type. On the unavailable page it
            // is expected to be false, so a tap there only shows a toast.
            final boolean canUse = entry.canUse(payItem.getPayType());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canUse) {
                        // Tapping the coupon that is already selected reports null, which clears
                        // the selection. With code "A" selected, tapping row "A" sends
                        // select(null) and tapping row "B" sends select(B). Nothing changes here
                        // until the owner calls setSelectEntry.
                        if (selectedEntry != null && entry.use_code.equals(selectedEntry.use_code)) {
                            if (listener != null) {
                                listener.select(null);
                            }
                        } else {
                            if (listener != null) {
                                listener.select(entry);
                            }
                        }
                    } else {
                        CHToast.show(activity, "该券不符合使用条件");
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds one row's views. The checkbox exists only in the available layout and the reason
         * text only in the other, so the available flag decides which one is looked up and later
         * filled.
         */
        class ViewHolder {

            TextView userAmt;
            TextView amtDes;
            TextView condition;
            TextView name;
            TextView des;
            TextView time;
            ImageView cBox;
            TextView tvReason;
            boolean available;

            public ViewHolder(boolean available) {
                this.available = available;
            }

            public void setView(View view) {
                userAmt = (TextView) view.findViewById(RR.id.ch_dialog_coupon_list_item_amt);
                amtDes = (TextView) view.findViewById(RR.id.ch_dialog_coupon_list_item_amtDes);
                condition = (TextView) view.findViewById(RR.id.ch_dialog_coupon_list_item_condition);
                name = (TextView) view.findViewById(RR.id.ch_dialog_coupon_list_item_name);
                des = (TextView) view.findViewById(RR.id.ch_dialog_coupon_list_item_des);
                time = (TextView) view.findViewById(RR.id.ch_dialog_coupon_list_item_time);
                if (available) {
                    cBox = (ImageView) view.findViewById(RR.id.ch_dialog_coupon_list_item_cbox);
                } else {
                    tvReason = (TextView) view.findViewById(RR.id.ch_dialog_coupon_list_item_reason);
                }
                view.setTag(this);
            }
            public void setData(CouponEntry entry) {
                boolean canUse = entry.canUse(payItem.getPayType());
                // A use_type of "1" shows the currency sign; any other value shows the other unit
                // label.
                if ("1".equals(entry.use_type)) {
                    amtDes.setText("¥");
                } else {
                    amtDes.setText("折");
                }

                userAmt.setText(entry.use_amt);
                // Optional texts are hidden when empty rather than left blank, so rows without
                // them take no extra space.
                if (TextUtils.isEmpty(entry.condition)) {
                    condition.setVisibility(View.GONE);
                } else {
                    condition.setVisibility(View.VISIBLE);
                    condition.setText(entry.condition);
                }

                name.setText(entry.name);
                if (TextUtils.isEmpty(entry.description)) {
                    des.setVisibility(View.GONE);
                } else {
                    des.setVisibility(View.VISIBLE);
                    des.setText(entry.description);
                }

                if (!TextUtils.isEmpty(entry.time)) {
                    time.setVisibility(View.VISIBLE);
                    time.setText(entry.time);
                } else {
                    time.setVisibility(View.GONE);
                }
                if (available) {
                    // The checkbox shows as selected only for a usable coupon whose use_code
                    // equals the selected one; every other row shows unselected.
                    if (canUse && selectedEntry != null && entry.use_code.equals(selectedEntry.use_code)) {
                        cBox.setBackgroundResource(RR.drawable.ch_dialog_coupon_select);
                    } else {
                        cBox.setBackgroundResource(RR.drawable.ch_dialog_coupon_unselect);
                    }
                } else {
                    // A coupon without a reason gets a generic fallback text.
                    if (TextUtils.isEmpty(entry.reason)) {
                        tvReason.setText("当前不可用");
                    } else {
                        tvReason.setText(entry.reason);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tvAvail) {
            viewPager.setCurrentItem(0);
        } else if (v == tvUnavail) {
            viewPager.setCurrentItem(1);
        }
    }

    public void setSelectListener(SelectListener l) {
        this.listener = l;
    }

    /**
     * Receives the tapped coupon, or null to clear the selection; the implementer must call
     * setSelectEntry to update the rows.
     */
    public interface SelectListener {

        public void select(CouponEntry entry);
    }
}
