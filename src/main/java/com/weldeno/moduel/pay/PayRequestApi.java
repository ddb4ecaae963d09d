/*
 * Builds requests to the pay and passport servers through HttpClient and turns the replies into
 * values for callers: wallet balances, orders, coupons, password setting, auth state and payment
 * state. Each method fills a Params with a URL path, the token and keys, then sends it. Most
 * methods wrap the caller's listener so that a reply missing required fields becomes a failure
 * with code 0. The Params overload of getOrder is the shared reply parser for both normal and
 * activity orders, and as a side effect it stores binding-prompt flags and pending push data. The
 * state queries report a plain status code to an IGetData callback instead.
 */
package com.weldeno.moduel.pay;

import android.content.Context;
import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.IGetData;
import com.weldeno.moduel.act.PayEntry;
import com.weldeno.moduel.bury.BizEventReport;
import com.weldeno.moduel.floatball.view.FloatPushData;
import com.weldeno.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值基础业务
 */
public class PayRequestApi {
    /**
     * On success the list holds three strings in order: chb, silver, chd. chb and silver must both
     * be non-empty, and chd defaults to "0". A null map or a missing field calls this wrapper's
     * own failed with code 0, which forwards to the listener. Example: {chb:"10", silver:"5"}
     * gives ["10","5","0"].
     */
    public static void getBalance(int type, final IRequestListener<List<String>> listener){
        Params params = new Params();
        params.setPayUrl("user/walletInfo");
        params.setKV("uw", getWalletType(type));
        params.setTokenID();
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> map) {
                if(map != null){
                    String balance = map.get("chb");
                    String silver = map.get("silver");
                    String chd = map.get("chd");
                    if(!TextUtils.isEmpty(balance) && !TextUtils.isEmpty(silver)){
                        if(listener != null){
                            List<String> list = new ArrayList<>();
                            list.add(balance);
                            list.add(silver);
                            if(TextUtils.isEmpty(chd)){
                                chd = "0";
                            }
                            list.add(chd);
                            listener.success(list);
                        }
                        // A valid reply with a null listener is dropped, and this return still
                        // keeps it out of the failure path below.
                        return;
                    }
                }
                failed(0, "未知错误,接收参数失败(120)");
            }

            @Override
            public void failed(int errCode, String errMsg) {
                if(listener != null){
                    listener.failed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Select which wallet codes getWalletType sends as "uw". TYPE_ALL sends the three single codes
     * joined by commas, and any other value sends an empty string.
     */
    public static final int TYPE_ALL = 1;
    public static final int TYPE_CHB = 2;
    public static final int TYPE_BY = 3;
    public static final int TYPE_CHD = 4;
    private static String getWalletType(int type){
        if(type == TYPE_ALL){
            return "20,24,51";
        }else if(type == TYPE_CHB){
            return "20";
        }else if(type == TYPE_BY){
            return "24";
        }else if(type == TYPE_CHD){
            return "51";
        }
        return "";
    }

    /**
     * Sends the PayEntry's message id, reward id, pay type and amount to the activity order
     * endpoint, then reuses the reply parsing of the Params overload of getOrder.
     */
    public static void getActOrder(PayEntry entry, final IRequestListener<OrderInfo> listener){
        Params params = new Params();
        params.setTokenID();
        params.setKV("un", GameParams.getInstance().getUserName());
        params.setKV("mid", entry.msgId);
        params.setKV("rwi", entry.rewardId);
        params.setKV("pt", entry.type);
        params.setKV("oa", entry.getMoneyMultRate(100));
        params.setPayUrl("sdkact/cardOrder");
        getOrder(params, entry.type, listener);

    }

    public static final int CH_MONEY_RATE = 10;
    /**
     * A reply counts as an order only when sdk_orderno is non-empty; otherwise it fails with code
     * 0. The binding flag and count are saved to GameParams before the listener hears of the
     * order, and push data may be stored in OrderNoPay.
     */
    public static void getOrder(Params params, final int type, final IRequestListener<OrderInfo> listener){
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject map) {
                if(map != null){
                    String sdkOrder = map.optString("sdk_orderno");
                    if(!TextUtils.isEmpty(sdkOrder)){
                        String showFlag = map.optString("pay_bound");
                        // pay_bound "1" turns the prompt on and any other value turns it off; the
                        // count check below can still turn it off again.
                        GameParams.getInstance().saveProperty("show_bound_by_pay", "1".equals(showFlag));
                        String reachData = map.optString("reach_data");
                        try {
                            if(!TextUtils.isEmpty(reachData)){
                                // The literal texts "[]", "{}" and "null" are skipped. Anything
                                // else is parsed as a JSON array, and only its first object is
                                // used. A parse error is logged and does not fail the order.
                                if(!reachData.equals("[]") && !reachData.equals("{}") && !reachData.equals("null")){
                                    JSONArray json = new JSONArray(reachData);
                                    JSONObject jsonObject = json.optJSONObject(0);
                                    FloatPushData data = new FloatPushData(jsonObject);
                                    // The push data is kept for this order only when it has a link
                                    // or a non-zero play type.
                                    if(!TextUtils.isEmpty(data.link) || data.playType != 0){
                                        OrderNoPay.getInstance().setData(sdkOrder, data);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                        int boundCount = 0;
                        String countStr = map.optString("pay_bound_count");
                        if(!TextUtils.isEmpty(countStr)){
                            try {
                                boundCount = Integer.parseInt(countStr);
                            } catch (Exception e) {
                                LogUtil.e(e);
                            }
                        }
                        // Example: pay_bound "1" with pay_bound_count "0", empty or non-numeric
                        // saves true and then overwrites it with false; a count of "3" keeps the
                        // flag and saves 3.
                        if(boundCount < 1){
                            GameParams.getInstance().saveProperty("show_bound_by_pay", false);
                        }else {
                            GameParams.getInstance().saveProperty("show_bound_by_pay_count", boundCount);
                        }

                        OrderInfo info = new OrderInfo();
                        info.sdkOrder = sdkOrder;
                        info.params = map;

                        // These fields are copied as strings, and optString turns a missing key
                        // into "". Only pay_passwd "1" marks the password as set; any other value
                        // leaves it false.
                        info.vipMarket = map.optString("market");
                        info.couponStatus = map.optString("pay_status");
                        info.couponAmt = map.optString("pay_amt");

                        String hasSetPasswd = map.optString("pay_passwd");
                        if("1".equals(hasSetPasswd)){
                            info.hasSetPayPwd = true;
                        }

                        if(listener != null){
                            listener.success(info);
                        }
                        return;
                    }
                }
                failed(0, "未知错误,接收参数失败(120)");
            }

            @Override
            public void failed(int errCode, String errMsg) {
                if(listener != null){
                    listener.failed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Fills the normal order request from GameMoneyInfo and the session. ppw is added only with a
     * non-empty password. cpc and cpa are added only with a non-empty coupon code, so couponAmt is
     * never sent on its own.
     */
    public static void getOrder(int type, GameMoneyInfo info, String couponCode, int couponAmt, final String payPwd, final IRequestListener<OrderInfo> listener){
        Params params = new Params();
        params.setPayUrl("pay/orderInfo");
        params.setTokenID();
        params.setLocalId();
        params.setSourceInfo(true, false);
        params.setGameInfo();
        params.setDeviceNo();
        params.setKV("un", GameParams.getInstance().getUserName());
        params.setKV("co", info.gameOrderNo);
        params.setKV("pt", type);
        params.setKV("oa", info.getMoneyMultRate(100));
        params.setKV("ge", info.gamePayExtra);
        params.setKV("gm", info.gameMoney);
        params.setKV("gp", info.gameMoneyName);
        params.setKV("nu", info.notifyUrl);
        if(!TextUtils.isEmpty(payPwd)){
            params.setKV("ppw", payPwd);
        }
        if(!TextUtils.isEmpty(couponCode)){
            params.setKV("cpc", couponCode);
            params.setKV("cpa", couponAmt);
        }
        getOrder(params, type, listener);
    }

    /**
     * payChb picks both the endpoint and the amount key: chb/payment with nc, or silver/payment
     * with ns. Success passes the reply's market field, which is null for a null reply and "" when
     * the key is missing.
     */
    public static void chPay(boolean payChb, String sdkOrder, int chb, final IRequestListener<String> listener){
        Params params = new Params();
        params.setPayUrl(payChb ? "chb/payment" : "silver/payment");
        params.setTokenID();
        params.setKV("so", sdkOrder);
        if(payChb){
            params.setKV("nc", chb);
        }else {
            params.setKV("ns", chb);
        }
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject map) {
                if(listener != null){
                    String weldeNoOrder = null;
                    if(map != null){
                        weldeNoOrder = map.optString("market");
                    }
                    listener.success(weldeNoOrder);
                }
            }

            @Override
            public void failed(int errCode, String errMsg) {
                if(listener != null){
                    listener.failed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Each array element becomes a CouponEntry. active is true only for the integer 1, and
     * pay_type is a JSON array string turned into a list, left null when empty. A JSONException on
     * one element skips only that element. A null array gives success(null), not a failure, and an
     * empty array gives an empty list.
     */
    public static void couponList(int payAmt, final IRequestListener<List<CouponEntry>> listener){
        Params params = new Params();
        params.setTokenID();
        //充值金额
        params.setKV("oa", payAmt);
        params.setPayUrl("pay/couponList");
        HttpClient.postGetJsonArray(params, new IRequestListener<JSONArray>() {
            @Override
            public void success(JSONArray jsonArray) {
                if(listener != null){
                    if(jsonArray != null){
                        List<CouponEntry> list = new ArrayList<>();
                        for(int i = 0; i< jsonArray.length(); i++){
                            try {
                                JSONObject js = jsonArray.getJSONObject(i);
                                CouponEntry entry = new CouponEntry();

                                entry.use_code = js.optString("use_code");
                                entry.name = js.optString("name");
                                entry.condition = js.optString("limit_order_amt");
                                entry.description = js.optString("description");
                                entry.reason = js.optString("err_msg");

                                int active = js.optInt("active");
                                entry.active = active == 1;

                                entry.use_type = js.optString("use_type");
                                entry.use_amt = js.optString("use_amt");
                                entry.coupon_amt = js.optInt("coupon_amt");

                                entry.time = js.optString("time");

                                String payTypeJson = js.optString("pay_type");
                                List<String> payTypes = null;
                                if(!TextUtils.isEmpty(payTypeJson)){
                                    payTypes = new ArrayList<>();
                                    JSONArray jsonArray1 = new JSONArray(payTypeJson);
                                    for(int j = 0; j < jsonArray1.length(); j++){
                                        String payType = jsonArray1.optString(j);
                                        payTypes.add(payType);
                                    }
                                }

                                entry.pay_type = payTypes;

                                list.add(entry);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        listener.success(list);
                    }else {
                        listener.success(null);
                    }
                }
            }

            @Override
            public void failed(int errCode, String errMsg) {
                if(listener != null){
                    listener.failed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Sends the password with no reply checks here; the listener goes straight to HttpClient and
     * receives the raw JSON reply.
     */
    public static void setPayPasswd(Context context, String payPasswd, IRequestListener<JSONObject> listener){
        Params params = new Params();
        params.setTokenID();
        params.setKV("ppw", payPasswd);
        params.setPayUrl("user/setpayPasswd");
        HttpClient.postGetJson(params, listener);
    }



    /**
     * Success always reports 200, whatever the body holds. Failure reports the client's error code
     * and also posts a business event with the code and message. Like the other state queries, it
     * uses a GET request.
     */
    public static void getWeixinH5PayState(String sdkOrder, final IGetData<Integer> callback){
        Params params = new Params();
        params.setPayUrl("tenpay/orderstatus");
        params.setKV("so", sdkOrder);
        params.setKV("status", "true");
        params.setKV("api", "true");
        HttpClient.getGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                callback.getData(200);
            }

            @Override
            public void failed(int errCode, String errMsg) {
                callback.getData(errCode);
                BizEventReport.getIntance().postBizEvent(40013, "微信支付状态获取失败", errCode + errMsg);
            }
        });
    }

    /**
     * Pay type 41 selects the tenpay QR status endpoint and 42 the alipay one. It follows the same
     * convention: 200 on success, otherwise the error code.
     */
    public static void getQRPayState(int payType, String sdkOrder, final IGetData<Integer> callback){
        Params params = new Params();
        if(payType == 41){
            params.setPayUrl("tenpay/nativeOrderStatus");
        }
        if(payType == 42){
            params.setPayUrl("alipay/qrOrderStatus");
        }
        params.setKV("so", sdkOrder);
        params.setKV("status", "true");
        params.setKV("api", "true");
        HttpClient.getGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                callback.getData(200);
            }

            @Override
            public void failed(int errCode, String errMsg) {
                callback.getData(errCode);
            }
        });
    }

    /**
     * Uses the same 200-or-error-code convention as the other state queries, but with no event
     * report.
     */
    public static void getAilpayH5PayState(String sdkOrder, final IGetData<Integer> callback){
        Params params = new Params();
        params.setPayUrl("paynow/orderStatus");
        params.setKV("so", sdkOrder);
        params.setKV("status", "true");
        params.setKV("api", "true");
        HttpClient.getGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                callback.getData(200);
            }

            @Override
            public void failed(int errCode, String errMsg) {
                callback.getData(errCode);
            }
        });
    }

    /**
     * Uses the passport URL rather than the pay URL. authStatus "1" gives true, and any other
     * value, including a missing one, gives false. A null reply becomes a failure with code 0.
     */
    public static void getPayAuthState(final IRequestListener<Boolean> listener) {
        Params params = new Params();
        params.setPassportUrl("account/identityInfo");
        params.setTokenID();
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                if(data != null){
                    String authStatus = data.optString("authStatus");
                    if(listener !=  null){
                        listener.success("1".equals(authStatus));
                    }
                    return;
                }
                failed(0, "未知错误,接收参数失败(120)");
            }

            @Override
            public void failed(int errCode, String errMsg) {
                if(listener !=  null){
                    listener.failed(errCode, errMsg);
                }
            }
        });
    }
}
