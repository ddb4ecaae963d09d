/*
 * Builds the list of pay methods from the game's pay_sort JSON array. getPaySort parses the array
 * and filters it against DEFAULT_SORT, falling back to that array when nothing usable is left.
 * createPayItems then moves the stored last-used type to the front, creates each type through
 * createPayItem and gives every item the same GameMoneyInfo.
 */
package com.weldeno.moduel.pay.item;

import android.app.Activity;
import android.text.TextUtils;

import com.weldeno.internal.GameParams;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.pay.GameMoneyInfo;
import com.weldeno.moduel.pay.PayConsts;
import com.weldeno.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 按进入游戏返回的 pay_sort 创建支付方式，上次使用的支付方式排在最前
 */
public class PayItemFactory {
    private static final String TAG = "PayItemFactory";
    //支持的支付方式，也是未配置 pay_sort 时的顺序
    private static final int[] DEFAULT_SORT = {PayConsts.PAY_TYPE_ALIPAY_H5, PayConsts.PAY_TYPE_WECHAT_H5,
            PayConsts.PAY_TYPE_UNION, PayConsts.PAY_TYPE_WECHAT_QR, PayConsts.PAY_TYPE_ALIPAY_QR,
            PayConsts.PAY_TYPE_DIGITAL_RMB, PayConsts.PAY_TYPE_CHB, PayConsts.PAY_TYPE_SILVER};

    /**
     * @return 不支持的类型返回null
     */
    public static IPayItem createPayItem(int payType) {
        switch (payType) {
            case PayConsts.PAY_TYPE_ALIPAY_H5:
                return new AlipayH5Item();
            case PayConsts.PAY_TYPE_WECHAT_H5:
                return new WeixinH5Item();
            case PayConsts.PAY_TYPE_UNION:
                return new UnionItem();
            case PayConsts.PAY_TYPE_WECHAT_QR:
            case PayConsts.PAY_TYPE_ALIPAY_QR:
                return new QRItem(payType);
            case PayConsts.PAY_TYPE_DIGITAL_RMB:
                return new DigitalRMBItem();
            case PayConsts.PAY_TYPE_CHB:
            case PayConsts.PAY_TYPE_SILVER:
                return new CoinItem(payType);
            default:
                return null;
        }
    }

    public static List<IPayItem> createPayItems(Activity activity, GameMoneyInfo gameMoneyInfo) {
        List<Integer> types = getPaySort();
        int lastType = DataStorage.getLastPayType(activity, -1);
        // Integer.valueOf makes remove match by value rather than by index. Example: [WECHAT_H5,
        // ALIPAY_H5, UNION] with UNION last used becomes [UNION, WECHAT_H5, ALIPAY_H5]; a stored
        // -1, or a type not in the list, leaves the order unchanged.
        if (types.remove(Integer.valueOf(lastType))) {
            types.add(0, lastType);
        }
        List<IPayItem> items = new ArrayList<>();
        for (int type : types) {
            // Each type here is in DEFAULT_SORT, and createPayItem has a case for every entry of
            // it, so item is not null.
            IPayItem item = createPayItem(type);
            item.setGameInfo(gameMoneyInfo);
            items.add(item);
        }
        return items;
    }

    private static boolean isSupported(int type) {
        for (int t : DEFAULT_SORT) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    private static List<Integer> getPaySort() {
        List<Integer> types = new ArrayList<>();
        GameInfo info = GameParams.getInstance().getGameInfo();
        if (info != null && !TextUtils.isEmpty(info.paySort)) {
            try {
                JSONArray array = new JSONArray(info.paySort);
                for (int i = 0; i < array.length(); i++) {
                    // optInt yields 0 for an entry that is not a number; a duplicate keeps its
                    // first position.
                    int type = array.optInt(i);
                    if (types.contains(type)) {
                        continue;
                    }
                    if (!isSupported(type)) {
                        LogUtil.e(TAG, "unsupported pay type", type);
                    } else {
                        types.add(type);
                    }
                }
            } catch (JSONException e) {
                LogUtil.e(e, TAG, info.paySort);
            }
        }
        // Covers a missing GameInfo, an empty or malformed pay_sort (the JSONArray constructor
        // throws before anything is added) and an array holding only unsupported types.
        if (types.isEmpty()) {
            for (int type : DEFAULT_SORT) {
                types.add(type);
            }
        }
        return types;
    }
}
