/*
 * Holds app-wide settings that can be changed at runtime: server hosts, shop page prefixes, a
 * merchant ID, a key and an interface version.
 */
package com.zenrimex.xingfubao;

public class config {
	public static String updateDomain = "update.example";
	public static String domain = "m.example";
	public static String shop = "http://mall.example/wap/?m=";
	public static String myshop = "http://mall.example/wap/tmpl/seller/store.html?m=";
	public static String MerchantID = "";
	public static String Md5key = "";
	public static String InterfaceVersion = "4";
	/**
	 * Built once when config loads, so later changes to domain do not update it.
	 */
	public static String CreditUrl = "http://" + domain + "/html/creditCard.aspx?domain=" + domain + "&m=";

}
