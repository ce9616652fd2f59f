/*
 * Collects string tags as public static final constants, each value being its field name in
 * lowercase, so callers share one spelling instead of repeating literals.
 */
package com.zalnofen.constant;

/**
 * The values are compile-time constants that Java copies into every class using them, so changing
 * one means recompiling those classes as well.
 */
public class Action {
    public static final String bind="bind";   //微信登录
    public static final String bond="bond";   //绑定手机
    /**
     * This is the only uppercase name here, yet its value is lowercase like the rest.
     */
    public static final String WCHAT="wchat";      //微信号
    public static final String keybord="keybord";      //关闭输入法
    public static final String cartfinish="cartfinish";          //购物车finish
    public static final String deladdress="deladdress";          //购物车地址删除后的finish
    public static final String realname="realname";          //实名认证后刷新
    public static final String modifybeizhu="modifybeizhu";          //修改备注后刷新页面
    public static final String zhuijiacomment="zhuijiacomment";          //追加评论
    public static final String addfriend="addfriend";          //添加好友
    public static final String delfriend="delfriend";          //删除好友
    public static final String addcomment="addcomment";         //添加说说评论
    public static final String avatarchange="avatarchange";         //修改头像
    public static final String refreshcircle="refreshcircle";          //刷新工作圈
    public static final String qunnamefinish="qunnamefinish";          //修改群名后finish聊天界面
    public static final String refreshqunnum="refreshqunnum";
    public static final String refreshqundetail="refreshqundetail";
    public static final String chatfinish="chatfinish";
    public static final String chatqunfinish="chatqunfinish";
    public static final String zhifuchange="zhifuchange";
}
