/*
 * Holds app-wide mutable static settings: server hosts, shop page URLs, merchant fields and the
 * interface version.
 */
package com.zenrimex.liandongxunfu;

public class config {
	public static String updateDomain = "updates.example";// 软更新客户端域名
	public static String domain = "service.example";// 服务端域名
	public static String shop = "http://store.example/wap/?m=";// 商城地址
	public static String myshop = "http://store.example/wap/tmpl/seller/store.html?m=";// 卖家店铺页面
	public static String MerchantID = "";
	public static String Md5key = "";
	public static String InterfaceVersion = "4";
	/**
	 * Built once from domain when the class loads; it ends in "m=", so a value appended to it
	 * becomes that parameter.
	 */
	public static String CreditUrl = "http://" + domain + "/html/creditCard.aspx?domain=" + domain + "&m=";// 信用卡修改自助地址
}
