package com.zenrimex.sidikeji;

//网络地址配置
public class config {
    //更新服务器域名
    public  static String updateDomain="updates.service.example";
    //服务器域名
    public static String domain="api.service.example";
    //商城地址
    public static String shop="http://store.service.example/wap/?m=";
    //我的店铺地址
    public static String myshop="http://store.service.example/wap/tmpl/seller/store.html?m=";
    //商户号
    public static String MerchantID="";
    //Md5key
    public static String Md5key="";
    //接口版本号
    public static String InterfaceVersion="4";
    //信用卡地址
    public static String CreditUrl="http://"+domain+"/html/creditCard.aspx?domain="+domain+"&m=";

}
