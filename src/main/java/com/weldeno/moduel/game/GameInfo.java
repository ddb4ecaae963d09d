/*
 * Holds the game's server and role fields, SDK session values, and per-pay-type discount entries
 * parsed from a JSON array. setPayDiscountDes replaces the discount list as a whole. getDisccount
 * and isPayDesContainsAlipay then scan that list in order, and both treat a null list as having no
 * discounts.
 */
package com.weldeno.moduel.game;

import android.text.TextUtils;

import com.weldeno.moduel.pay.PayConsts;
import com.weldeno.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏角色信息：游戏传入的区服角色，以及进入游戏接口返回的SDK数据
 */
public class GameInfo {
    public String serverNo;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;

    public String serverId; //SDK区服id
    public String paySort; //支付方式排序，JSON数组，如 [30,27,22]
    public String sdkRoleId;
    public String sdkSessionId;

    private List<Discount> discounts; //各支付方式的折扣说明

    /**
     * @param json pay_discount_des，如 [{"pay_type":30,"des":"随机立减","rcmd":1}]
     */
    public void setPayDiscountDes(String json) {
        // Cleared first so empty input, or a JSON error part way through, leaves no discounts
        // instead of the previous list, because the new list is assigned only after the whole loop
        // finishes.
        discounts = null;
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(json);
            List<Discount> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Non-object entries are skipped, and missing keys read as 0 or an empty string
                // through the opt getters; for example {"pay_type":30} gives type 30, des "" and
                // rcmd 0.
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                Discount discount = new Discount();
                discount.type = object.optInt("pay_type");
                discount.des = object.optString("des");
                discount.rcmd = object.optInt("rcmd");
                list.add(discount);
            }
            discounts = list;
        } catch (JSONException e) {
            LogUtil.e(e, "setPayDiscountDes", json);
        }
    }

    /**
     * Returns the first entry whose type matches, so if the JSON lists a pay type twice the later
     * entry is never returned; null when nothing matches or nothing was parsed.
     */
    public Discount getDisccount(int payType) {
        if (discounts != null) {
            for (Discount discount : discounts) {
                if (discount.type == payType) {
                    return discount;
                }
            }
        }
        return null;
    }

    /**
     * 折扣说明中已有支付宝类支付方式的说明
     */
    public boolean isPayDesContainsAlipay() {
        if (discounts != null) {
            for (Discount discount : discounts) {
                int type = discount.type;
                boolean alipay = type == PayConsts.PAY_TYPE_ALIPAY || type == PayConsts.PAY_TYPE_ALIPAY_H5
                        || type == PayConsts.PAY_TYPE_ALIPAY_HUABEI || type == PayConsts.PAY_TYPE_ALIPAY_QR;
                // An Alipay-family entry counts only when its description is non-empty, so an
                // entry with an empty des does not make this true.
                if (alipay && !TextUtils.isEmpty(discount.des)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static class Discount {
        public int type;
        public String des;
        public int rcmd; //1 推荐
    }
}
