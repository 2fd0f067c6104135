/*
 * Static host settings read by other classes. CreditUrl is composed from domain when config loads,
 * so assigning domain afterwards leaves CreditUrl with the earlier host.
 */
package com.zenrimex.zhangguanzhifu;

public class config {
	public static String updateDomain = "update.app.example";
	public static String domain = "m.app.example";
	//商城域名
	public static String shop = "http://mall.app.example/wap/?m=";
	//我的商城域名
	public static String myshop = "http://mall.app.example/wap/tmpl/seller/store.html?m=";
	public static String MerchantID = "";
	public static String Md5key = "";
	public static String InterfaceVersion = "4";
	public static String CreditUrl = "http://"+config.domain+"/html/creditCard.aspx?domain="+config.domain+"&m=";
}
