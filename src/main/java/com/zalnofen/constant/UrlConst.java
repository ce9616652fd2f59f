/*
 * Holds the client's network settings as static fields: the REST base address, the picture host,
 * the chat server's IP and port, and one full URL per backend action. Each action URL is built
 * once, when the class is initialized, by appending a relative path to SERVER_ADDRESS, so every
 * endpoint shares that one base. The base, picture host, IP and port can each be overridden with a
 * JVM system property, which must be set before the class is first touched. The endpoint strings
 * are plain values that callers hand to their HTTP layer; no request logic lives here.
 */
package com.zalnofen.constant;

/**
 * All fields are public, static and not final, so any code can reassign them at runtime and every
 * reader then sees the new value. Nothing here guards against concurrent writes or checks a
 * reassigned value.
 */
public class UrlConst {
    public static String NEWLINE = "\n";
    public static String SLASH = "\n";
    /**
     * Read from the system property zalnofen.server.address, falling back to the literal when the
     * property is absent. The endpoint paths below start without a slash, so this value must end
     * in one. A base ending in api with no trailing slash would turn Login into one ending in
     * apimember/login.
     */
    public static String SERVER_ADDRESS = System.getProperty("zalnofen.server.address", "http://203.0.113.10/api/");
    /**
     * Base for picture URLs, read from zalnofen.picture.address. Unlike SERVER_ADDRESS, its
     * default has no api/ segment, and no field in this class is built from it, so callers append
     * picture paths themselves.
     */
    public static String PICTURE_ADDRESS = System.getProperty("zalnofen.picture.address", "http://203.0.113.10/");

    /**
     * Bare host for the chat connection, read from its own property. It is not derived from
     * SERVER_ADDRESS, so overriding one leaves the other at its old value; both must be changed
     * together to point at another server.
     */
    public static String SERVER_IP = System.getProperty("zalnofen.server.ip", "203.0.113.10");

    /**
     * Integer.getInteger returns the default 9502 when zalnofen.chat.port is unset or does not
     * parse as a decimal integer, so -Dzalnofen.chat.port=abc still yields 9502. The Integer
     * result is unboxed into the primitive field.
     */
    public static int CHATPORT = Integer.getInteger("zalnofen.chat.port", 9502);

    /**
     * Static initializers run in textual order, so SERVER_ADDRESS already holds its value when
     * this concatenation runs. The result is fixed at class initialization: assigning a new
     * SERVER_ADDRESS later leaves this and every other endpoint on the old base, and only a
     * property set before first use changes them all.
     */
    public static String Register = SERVER_ADDRESS + "member/register";  //注册

    /**
     * Each path is copied verbatim from the backend, including its mixed casing and separators
     * (checkCode beside send_sms, friendList beside addbank_card). A new endpoint must match the
     * server's exact spelling, since nothing here normalises it.
     */
    public static String Check_code = SERVER_ADDRESS + "extras/checkCode";  //验证验证码

    public static String Send_code = SERVER_ADDRESS + "extras/send_sms";  //获取验证码

    public static String Login = SERVER_ADDRESS + "member/login";  //登录

    public static String Circle_fabu = SERVER_ADDRESS + "friends/circleAdd";  //朋友圈发布

    public static String Refresh_token = SERVER_ADDRESS + "member/tokenRefresh";  //token刷新

    public static String Money = SERVER_ADDRESS + "member/money";  //我的钱包统计

    public static String SetPass = SERVER_ADDRESS + "member/reset";  //设置密码

    public static String ChangeImg = SERVER_ADDRESS + "member/editimg";  //修改头像

    public static String ChangeSex = SERVER_ADDRESS + "member/sex";  //修改性别

    public static String changename = SERVER_ADDRESS + "member/username";  //修改昵称

    public static String Changepass = SERVER_ADDRESS + "member/editpassword";  //修改密码

    public static String Setpaypassword = SERVER_ADDRESS + "member/setpaypassword";  //设置支付密码

    public static String Changepaypassword = SERVER_ADDRESS + "member/editpaypassword";  //修改支付密码

    public static String Feedback = SERVER_ADDRESS + "member/feedback";  //意见反馈

    public static String Shopdata = SERVER_ADDRESS + "member/editshopdata";  //完善商户资料

    public static String Logout = SERVER_ADDRESS + "member/logout";  //退出

    public static String GetShopdata = SERVER_ADDRESS + "member/seeshopdata";  //获取商户资料

    public static String Realname = SERVER_ADDRESS + "member/is_sm";  //实名认证

    public static String AddBankcard = SERVER_ADDRESS + "member/addbank_card";  //添加银行卡

    public static String GetBankcard = SERVER_ADDRESS + "member/bank_card";  //查询银行卡

    public static String GetCode = SERVER_ADDRESS + "member/tjcode";  //获取邀请码

    public static String Getcity = SERVER_ADDRESS + "extras/citySelect";  //地址

    public static String AddAddress = SERVER_ADDRESS + "goods/addressAdd";  //地址添加

    public static String EditAddress = SERVER_ADDRESS + "goods/addressEdit";  //地址编辑

    public static String AddressList = SERVER_ADDRESS + "goods/addressList";  //地址列表

    public static String DelAddress = SERVER_ADDRESS + "goods/addressDel";  //地址删除

    public static String FriendSearch = SERVER_ADDRESS + "friends/friendSearch";  //查找添加

    public static String AddFriend = SERVER_ADDRESS + "friends/friendAdd";  //添加好友

    public static String CircleSingle = SERVER_ADDRESS + "friends/circleSingle";  //个人朋友圈

    public static String NewFriend = SERVER_ADDRESS + "friends/friendNewList";  //新朋友列表

    public static String TongGuoFriend = SERVER_ADDRESS + "friends/addfriend";  //同意加好友

    public static String FriendList = SERVER_ADDRESS + "friends/friendList";  //好友列表

    public static String friendModify = SERVER_ADDRESS + "friends/friendModify";  //修改好友信息

    public static String FriendCircle = SERVER_ADDRESS + "friends/circleList";  //朋友圈列表

    public static String CircleZan = SERVER_ADDRESS + "friends/circleClick";  //朋友圈

    public static String CircleComment = SERVER_ADDRESS + "friends/circleComment";  //朋友圈评论

    public static String FriendInfo = SERVER_ADDRESS + "friends/friendInfo";  //好友信息

    public static String InviteGroup = SERVER_ADDRESS + "friends/inviteGroup";  //邀请群加好友

    public static String FriendDel = SERVER_ADDRESS + "friends/friendDel";  //删除好友

    public static String FaBu = SERVER_ADDRESS + "forum/addforum";  //发布需求

    public static String Sort = SERVER_ADDRESS + "forum/category";  //需求分类

    public static String seewanted = SERVER_ADDRESS + "member/seewanted";  //查看银行卡和支付宝

    public static String editwanted = SERVER_ADDRESS + "member/editwanted";  //修改银行卡和支付宝

    /**
     * A plain literal, not read from a system property and not built from SERVER_ADDRESS, so
     * moving to another server leaves it untouched. It sits among the endpoints but is an
     * identifier, not a URL.
     */
    public static String APP_ID = "YOUR_WECHAT_APP_ID";  //微信

    public static String Money_Pay = SERVER_ADDRESS + "forum/money_pay";  //需求下单

    public static String SingleMessage = SERVER_ADDRESS + "friends/singleMessage";  //与好友聊天动作

    public static String SingleMessageAll = SERVER_ADDRESS + "friends/singleAllMsg";  //与某一个好友的所有聊天记录

    public static String SingleMessageAllgroup = SERVER_ADDRESS + "friends/singleAllGroupMsg";  //加入的所有群内指定群的所有聊天记录

    public static String SingleMessagegroup = SERVER_ADDRESS + "friends/singleGroupMessage";  //在群内发言

    public static String Is_Bond_Money = SERVER_ADDRESS + "member/is_bond_money";  //保证金是否满足

    public static String Forum_List = SERVER_ADDRESS + "forum/forumList";  //我写的需求列表

    public static String is_money_pay = SERVER_ADDRESS + "member/is_money_pay";  //是否设置支付密码

    public static String msgUpload = SERVER_ADDRESS + "friends/msgUpload";  //聊天图片上传

    public static String See_Forum = SERVER_ADDRESS + "forum/seeforum";  //需求详情

    public static String Releasecost = SERVER_ADDRESS + "extras/releasecost";  //需求发布费用

    public static String AllMsg = SERVER_ADDRESS + "friends/allMessage";  //所有未读消息列表

    public static String getBonusInfo = SERVER_ADDRESS + "friends/getBonusInfo";  //打开红包详情接口

    public static String Userevaluate = SERVER_ADDRESS + "member/userevaluate";  //对方评价列表

    public static String Orderdown = SERVER_ADDRESS + "forum/orderdown";  //需求下单

    public static String GetDefaultAddress = SERVER_ADDRESS + "goods/getDefaultAddress";  //获取默认地址

    public static String Againorderdown = SERVER_ADDRESS + "forum/againorderdown";  //需求重新下单

    public static String Delivery = SERVER_ADDRESS + "forum/delivery";  //交付物

    public static String GoodsCategory = SERVER_ADDRESS + "goods/goodsCategory";  //积分商城商品分类

    public static String GoodsList = SERVER_ADDRESS + "goods/goodsList";  //积分商城商品列表

    public static String Carousel = SERVER_ADDRESS + "extras/carousel";  //商城轮播

    public static String SingleMerchantList = SERVER_ADDRESS + "goods/singleMerchantList";  //商品搜索

    /**
     * Unlike the other endpoints, this one ends in a query parameter, so callers must append the
     * goods id themselves. For id 42 the final URL is SERVER_ADDRESS followed by
     * member/see?goods_id=42; sent as it stands, the parameter reaches the server empty.
     */
    public static String GoodsDetail = SERVER_ADDRESS + "member/see?goods_id=";  //商品详情

    public static String GetGoodsAttr = SERVER_ADDRESS + "goods/getGoodsAttr";  //商品信息

    public static String OrderAdd = SERVER_ADDRESS + "goods/orderAdd";  //积分商城商品订单添加

    public static String GoodsToCart = SERVER_ADDRESS + "goods/goodsToCart";  //添加购物车

    public static String CartList = SERVER_ADDRESS + "goods/cartList";  //购物车商品列表

    public static String OrderPay = SERVER_ADDRESS + "goods/orderPay";  //订单支付

    public static String CartModify = SERVER_ADDRESS + "goods/cartModify";  //购物车商品数量增减

    public static String CartDel = SERVER_ADDRESS + "goods/cartDel";  //购物车删除

    public static String OrderDel = SERVER_ADDRESS + "goods/orderDel";  //积分商城商品订单删除

    public static String CartOrderAdd = SERVER_ADDRESS + "goods/cartOrderAdd";  //购物车商品确认订单

    public static String OrderList = SERVER_ADDRESS + "goods/orderList";  //订单列表

    public static String CancelOrder = SERVER_ADDRESS + "goods/cancelOrder";  //积分商城商品订单取消

    public static String SaleAfter = SERVER_ADDRESS + "goods/saleAfter";  //退货申请

    public static String SaleAfterDesc = SERVER_ADDRESS + "goods/saleAfterDesc";  //退货保存退货描述和图片

    public static String DeliveryGoods = SERVER_ADDRESS + "goods/deliveryGoods";  //购物车下单

    public static String OrderDetail = SERVER_ADDRESS + "goods/orderDetail";  //积分商城商品订单详情

    public static String OrderCommnet = SERVER_ADDRESS + "goods/orderCommnet";  //积分商城商品订单评价

    public static String Myrelease = SERVER_ADDRESS + "member/myrelease";  //帮我办发布的需求

    public static String Mywork = SERVER_ADDRESS + "member/mywork";  //帮我办开发的需求

    public static String Seedelivery = SERVER_ADDRESS + "member/seedelivery";  //查看交付物

    public static String Qddelivery = SERVER_ADDRESS + "member/qddelivery";  //确定交付物

    public static String Paywages = SERVER_ADDRESS + "member/paywages";  //托管结算工资

    public static String getGroupInfo = SERVER_ADDRESS + "friends/getGroupInfo";  //获取当前群信息接口

    public static String groupOut = SERVER_ADDRESS + "friends/groupOut";  //退出群接口

    public static String myprofit = SERVER_ADDRESS + "member/profit";  //我的收益统计

    public static String myteam = SERVER_ADDRESS + "member/team";  //我的团队

    public static String withdrawals = SERVER_ADDRESS + "member/withdrawals";  //提现首页

    public static String addwithdrawals = SERVER_ADDRESS + "member/addwithdrawals";  //申请提现

    public static String money_detailed = SERVER_ADDRESS + "member/money_detailed";  //资金明细

    public static String notice = SERVER_ADDRESS + "member/notice";  //获取系统通知

    public static String Evaluate = SERVER_ADDRESS + "member/evaluate";  //结项评价

    public static String See_comment = SERVER_ADDRESS + "member/see_comment";  //需求详情评价列表

    public static String Completed = SERVER_ADDRESS + "member/completed";  //结单

    public static String Mygoods = SERVER_ADDRESS + "member/mygoods";  //我帮别人开发的需求

    public static String Mylower = SERVER_ADDRESS + "member/mylower";  //我帮别人发布的需求

    public static String mymsg = SERVER_ADDRESS + "member/mymsg";  //对话框那里的列表

    public static String Seepaixia = SERVER_ADDRESS + "member/seepaixia";  //查看排序

    public static String Confirmation = SERVER_ADDRESS + "member/confirmation";  //点击交付物确定，是否交付成功

    public static String Logistics = SERVER_ADDRESS + "extras/logistics";  //查看物流

    public static String Return_ys = SERVER_ADDRESS + "member/return_ys";  //需求拒绝

    public static String Seerefund = SERVER_ADDRESS + "member/seerefund";  //查看拒绝信息

    public static String Goods_receipt = SERVER_ADDRESS + "member/goods_receipt";  //需求确认收货

    public static String Refund = SERVER_ADDRESS + "member/refund";  //需求申请退款

    public static String Order_cancel = SERVER_ADDRESS + "member/order_cancel";  //需求申请取消订单

    public static String Myorderdown = SERVER_ADDRESS + "forum/myorderdown";  //我写的的需求下单列表

    /**
     * The field name and the path differ here: mymsgdetail maps to member/dialogue. Search by the
     * path string, not the field name, when matching a request to its backend action.
     */
    public static String mymsgdetail = SERVER_ADDRESS + "member/dialogue";  //对话框

    public static String threelogin = SERVER_ADDRESS + "member/threelogin";  //三方登录

    public static String threemobile = SERVER_ADDRESS + "member/threemobile";  //绑定微信后微信登录设置手机

    public static String bindingaliwx = SERVER_ADDRESS + "member/bindingaliwx";  //绑定支付宝或者微信

    public static String recharge = SERVER_ADDRESS + "member/recharge";  //充值

    /**
     * bondinfo lives under extras/ while is_bond and Is_Bond_Money live under member/. The prefix
     * is part of each literal and cannot be told from the field name, so check the string when
     * grouping or moving endpoints.
     */
    public static String bondinfo = SERVER_ADDRESS + "extras/bond";  //获取保证金数量

    public static String is_bond = SERVER_ADDRESS + "member/is_bond";  //是否缴纳保证金

    public static String Seelogistics = SERVER_ADDRESS + "member/seelogistics";  //查看收货地址物流信息

    public static String circledetail = SERVER_ADDRESS + "friends/singleCircleDetail";  //查看单条朋友圈详情

    public static String edition = SERVER_ADDRESS + "extras/edition";  //查看版本接口

    public static String setnotice = SERVER_ADDRESS + "member/setnotice";  //是否打开通知

    public static String groupModify = SERVER_ADDRESS + "friends/groupModify";  //修改群昵称接口

    public static String groupPasvOut = SERVER_ADDRESS + "friends/groupPasvOut";  //群主踢人接口

    public static String splash = SERVER_ADDRESS + "/extras/getbanner_new";  //初始

    public static String seenotice = SERVER_ADDRESS + "/friends/seenotice";  //查看群公告

    public static String editnotice = SERVER_ADDRESS + "/friends/editnotice";  //修改群公告
}
