/*
 * Holds shared static settings; domain builds the service URLs. CreditUrl is computed once at
 * class initialization, so reassigning domain later leaves it unchanged.
 */
package com.zenrimex.kuaifu;

public class config {

	public static String updateDomain = "update.payservice.example";
	public static String domain = "m.payservice.example";
	public static String shop = "http://mall.payservice.example/wap/?m=";
	public static String myshop = "http://mall.payservice.example/wap/tmpl/seller/store.html?m=";
	public static String MerchantID = "";
	public static String Md5key = "";
	public static String InterfaceVersion = "4";
	public static String CreditUrl = "http://" + config.domain + "/html/creditCard.aspx?domain=" + config.domain + "&m=";


}
