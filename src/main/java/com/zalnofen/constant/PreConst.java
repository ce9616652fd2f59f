/*
 * Gathers string keys as public static final constants so that code writing a value and code
 * reading it back use the same spelling; the class holds no logic. The values do not follow one
 * rule from the field names, so a key must be matched by its string: CITY_DATA is "cityData",
 * PayMoney is "pay_money", and Ybi keeps its capital.
 */
package com.zalnofen.constant;

/**
 * Being compile-time constants, these strings are copied into each class that refers to them, so a
 * changed value only takes effect in classes that are recompiled.
 */
public class PreConst {

    public static final String USERID = "userid";
    public static final String MOBILE = "mobile";
    public static final String USER_TOKEN = "user_token";
    public static final String USER_TYPE = "user_type";
    public static final String MY_SP = "my_sp";
    public static final String AVATAR = "avatar";
    public static final String USERNAME = "username";
    public static final String IS_BOND = "is_bond";//绑定第三方账号的标记
    public static final String IS_SM = "is_sm";//是否实名的本地存储
    public final static String ISFIRST = "isfirst";//第一次启动应用
    public static final String notify = "notify";//为了区分任务的类型，任务通知发送
    public static final String wx = "wx";
    public static final String qq = "qq";
    public static final String Id = "id";//跳转传递过来的id
    /**
     * LOGINTAG and WEIXIN_TAG keep their uppercase spelling in the value, unlike most keys here.
     */
    public static final String LOGINTAG = "LOGINTAG";
    public static final String WEIXIN_TAG = "WEIXIN_TAG";
    /**
     * MIndex and mIndex both hold "mIndex", so they name the same key; changing only one of them
     * would make them diverge.
     */
    public static final String MIndex = "mIndex";
    public static final String notice = "notice";  //自定义推送
    public static final String bank_card = "bank_card";  // 记录个人中心银行卡是否绑定
    public static final String alipay_account = "alipay_account";  // 支付宝账号
    public static final String alipay_real_name = "alipay_real_name";  // 支付宝姓名
    //商品
    public static final String value = "value";
    public static final String Fid = "fid";
    public static final String GENDER = "gender";   //工作圈用户性别
    public static final String Merchants_id = "merchants_id";
    public static final String From = "from";
    public static final String Order_No = "order_no";   //订单号
    public static final String Order_id = "order_id";
    public static final String Type = "type";
    public static final String PayMoney = "pay_money";

    /**
     * Order_Money ("order_money") and PayMoney ("pay_money") are separate keys, so storing under
     * one never fills the other.
     */
    public static final String Order_Money = "order_money";
    public static final String Goods_id = "goods_id";
    public static final String Is_Choose = "is_choose";
    public static final String Goods_Picture = "goods_picture";   //订单商品图片
    public static final String Return_Status = "return_status";
    public static final String Name = "name";
    public static final String From_Where = "from_where";   //分享哪里去
    public static final String Category_id = "category_id";
    public static final String TuiKuan_Reason = "tuikuan_reason";
    public static final String Goods_Price = "goods_price";
    public static final String Attr_id = "attr_id";
    public static final String Goods_Name = "goods_name";
    public static final String Y_Money = "y_money";
    public static final String Auser_id = "auser_id";
    public static final String Web_Url = "web_url";
    /**
     * Code, Name and Type are single common words; within this class no other field shares their
     * text.
     */
    public static final String Code = "code";
    public static final String mIndex = "mIndex";
    public static final String Ybi = "Ybi";
    public static final String WorkVisibility = "work_visibility";   //工作圈可见性
    public static final String Visibility = "visibility";
    public static final String LASTTIME = "lasttime";
    public static final String CHECKSTATUS = "checkstatus";   //等级认证状态
    public static final String IS_GET = "is_get";
    public static final String CITY_DATA = "cityData";   //工作圈地区搜索
    public static final String PAYPASSWORD = "paypassword";

    public static final String  Work_Type= "work_type";
    public static final String F_Position= "f_position";
    public static final String Address = "address";
    public static final String Icon = "icon";
    public static final String openidaccount = "openidaccount";
    public static final String wxavatar = "wxavatar";
    public static final String wxusername = "wxusername";   //微信用户名
    public static final String select = "select";
    public static final String Pid = "pid";
    public static final String is_review = "is_review";


    /**
     * ShopEntity follows the snake_case style of most keys: "shop_entity".
     */
    public static final String ShopEntity = "shop_entity";

}
