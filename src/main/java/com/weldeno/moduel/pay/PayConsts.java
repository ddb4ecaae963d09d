package com.weldeno.moduel.pay;

/**
 * Groups the payment-type codes that identify pay methods, the UnionPay mode flag, and the error
 * codes for the payment password.
 */
public class PayConsts {
    // 支付类型
    public static final int PAY_TYPE_CHB = 20;// 畅兴宝支付
    public static final int PAY_TYPE_UNION = 22;// 银联支付
    public static final int PAY_TYPE_ALIPAY = 2;// 支付宝
    public static final int PAY_TYPE_SILVER = 24;// 绑卡支付
    public static final int PAY_TYPE_WECHAT_IPAY = 25;// 微信爱贝支付
    public static final int PAY_TYPE_WECHAT_H5 = 27;// 微信H5支付
    public static final int PAY_TYPE_WECHAT_WFT_PROGRAM = 28;// 微信威富通聚合小程序支付
    public static final int PAY_TYPE_WECHAT_IPAY_PROGRAM = 29;// 微信爱贝小程序支付
    public static final int PAY_TYPE_ALIPAY_H5 = 30;//支付宝H5;
    public static final int PAY_TYPE_ALIPAY_HUABEI = 35;// 支付宝花呗
    public static final int PAY_TYPE_DIGITAL_RMB = 36;//中国人民银行数字货币支付。
    public static final int PAY_TYPE_WECHAT_QR = 41;//微信扫码支付
    public static final int PAY_TYPE_ALIPAY_QR = 42;//支付宝二维码支付

    public static final String UNION_MODE = "00";//银联商户版标志

    //支付密码相关错误码
    public static final int PAY_ERROR_CODE_INPUT_PWD = 412;//未设置或者需要重置
    public static final int PAY_ERROR_CODE_PWD_ERROR = 413;//支付密码错误
    public static final int PAY_ERROR_CODE_LOCKED = 414;//支付密码锁定
}
