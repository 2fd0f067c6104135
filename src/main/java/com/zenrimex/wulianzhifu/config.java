/*
 * Holds the server hosts and URL prefixes that other classes build endpoint URLs from. CreditUrl
 * is built from domain when the class loads, so reassigning domain later does not change it.
 */
package com.zenrimex.wulianzhifu;

/**
 * Every field is public static and not final, so any class can reassign it at runtime.
 */
public class config {
	// 升级地址
	public static String updateDomain = "update.paysvc.example";

	// 服务器地址
	public static String domain = "m.paysvc.example";
	// 商品列表地址
	public static String shop = "http://mall.paysvc.example/wap/?m=";
	// 我的商品地址
	public static String myshop = "http://mall.paysvc.example/wap/tmpl/seller/store.html?m=";

	// 商户号
	public static String MerchantID = "";
	// Md5key
	public static String Md5key = "";
	// 版本号
	public static String InterfaceVersion = "4";
	// 信用卡地址
	public static String CreditUrl = "http://" + domain
			+ "/html/creditCard.aspx?domain=" + domain + "&m=";
}
