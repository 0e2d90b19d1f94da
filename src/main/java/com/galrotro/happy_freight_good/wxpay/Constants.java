/*
 * Holds WeChat Pay account settings as public static string constants for other code to read.
 */
package com.galrotro.happy_freight_good.wxpay;

public class Constants {

    // APP_ID 替换为你的应用从官方网站申请到的合法appId
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * WeChat Pay API key, kept with the app id and merchant number.
     */
    public static final String API_KEY = "YOUR_WECHAT_PAY_API_KEY";

    //微信支付商户号
    public static final String MCH_ID = "YOUR_WECHAT_PAY_MCH_ID";

}
