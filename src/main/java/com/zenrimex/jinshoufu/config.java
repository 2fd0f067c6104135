package com.zenrimex.jinshoufu;

/**
 * Static settings shared across the app: host names, shop link prefixes, merchant and key values,
 * and the interface version.
 */
public class config {
    public static String updateDomain="update.app-host.example";
    public static String domain="m.app-host.example";
    public static String shop="http://mall.app-host.example/wap/?m="; //官方商城
    public static String myshop="http://mall.app-host.example/wap/tmpl/seller/store.html?m=";//个人店铺
    public static  String MerchantID="";
    public static String Md5key= "";
    public static String InterfaceVersion = "4";
    /**
     * Built from domain once at class initialisation, so changing domain later does not update it.
     */
    public static String CreditUrl = "http://"+ config.domain +"/html/creditCard.aspx?domain="+config.domain+"&m=";
}
