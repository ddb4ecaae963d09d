/*
 * Holds one coupon and decides whether it applies. canChoose checks the spend threshold, canUse
 * and supportPay check activity and payment type, and compareTo ranks coupons for display. copy
 * makes a per-payment-method view that records whether the chosen method is unsupported and, if
 * so, swaps the name for a notice.
 */
package com.weldeno.moduel.pay;

import com.weldeno.moduel.pay.item.IPayItem;
import com.weldeno.utils.LogUtil;

import java.util.List;

public class CouponEntry implements Comparable<CouponEntry> {
    public String name;//代金券名字
    public String description;//描述
    public String condition;//使用条件
    public String use_type;//使用类型 0不满减  1满减
    public String use_amt;//满减额度
    public String time; //有效期
    public boolean active;//是否生效 true成功  false失败
    public String reason;//失败原因
    public String use_code;//优惠券id
    public int coupon_amt;//可优惠金额
    public List<String> pay_type;//支持列表
    public boolean payTypeInvalid;//优惠卷不支持当前支付方式
    public int currentPayType;//当前支付方式

    public boolean canChoose(float orderAmt) {
        // For use_type "1", use_amt must parse as a float or parseFloat throws; with use_amt "50",
        // an order of 30 fails and one of 50 passes.
        if ("1".equals(use_type)) {
            LogUtil.e("CouponEntry","orderAmt",orderAmt,"use_amt",use_amt,Float.parseFloat(use_amt),orderAmt >= Float.parseFloat(use_amt));
            return orderAmt >= Float.parseFloat(use_amt);
        } else {
            return true;
        }
    }

    public boolean canUse(int payType) {
        if (!active) {
            return false;
        }
        return supportPay(payType);
    }

    public boolean supportPay(int payType) {
        // A null or empty list means no restriction; otherwise the int type is matched as a
        // string, so type 2 matches only the entry "2".
        if (pay_type == null || pay_type.size() == 0) {
            return true;
        }
        return pay_type.contains(String.valueOf(payType));
    }

    @Override
    public String toString() {
        return "name:" + name + ", active:" + active + ", payType:" + !payTypeInvalid;
    }

    @Override
    public int compareTo(CouponEntry other) {
        // use_code must be non-null. Resulting order: active coupons usable with the current type
        // come first, then inactive ones, and active ones with an unsupported type come last.
        if(this.use_code.equals(other.use_code)) {
            return 0;
        }
        if(other.active && !other.payTypeInvalid) {
            return this.active && !this.payTypeInvalid ? 0 : 1;
        }
        if(this.active && !this.payTypeInvalid) {
            return -1;
        }
        if(this.active && this.payTypeInvalid){
            return 1;
        }
        if(other.active && other.payTypeInvalid){
            return -1;
        }
        return 0;
    }

    public static CouponEntry copy(CouponEntry couponEntry, IPayItem payItem) {
        CouponEntry copyed = new CouponEntry();
        copyed.use_code = couponEntry.use_code;
        copyed.description = couponEntry.description;
        copyed.condition = couponEntry.condition;
        copyed.use_type = couponEntry.use_type;
        copyed.time = couponEntry.time;
        copyed.use_amt = couponEntry.use_amt;
        copyed.payTypeInvalid = !couponEntry.supportPay(payItem.getPayType());
        copyed.active = couponEntry.active;
        copyed.reason = couponEntry.reason;
        String tmpName = payItem.getPayTypeName() + "支付不可用";
        copyed.name = copyed.active && copyed.payTypeInvalid ? tmpName : couponEntry.name;
        copyed.coupon_amt = couponEntry.coupon_amt;
        // The list reference is shared with the source, not copied.
        copyed.pay_type = couponEntry.pay_type;
        copyed.currentPayType = payItem.getPayType();
        return copyed;
    }
}
