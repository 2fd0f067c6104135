/*
 * Static settings shared across the app: host names for service and update addresses, mall page
 * prefixes, a credit-card page address built from domain, and payment-interface parameters. The
 * fields are public and non-final, so any code can change them.
 */
package com.zenrimex.lezhikuaifu;

/**
 * 项目配置文件
 */
public class config {
	/**
	 * 版本升级使用的域名
	 */
	public static String updateDomain = "update.service.example";
	
	/**
	 * 接口请求地址
	 */
	public static String domain = "m.service.example";

	/**
	 * 商城
	 */
	public static String shop = "http://mall.service.example/wap/?m=";
	/**
	 * 商户商城
	 */
	public static String myshop = "http://mall.service.example/wap/tmpl/seller/store.html?m=";

	/**
	 * 信用卡
	 */
	public static String CreditUrl = "http://" + config.domain
			+ "/html/creditCard.aspx?domain=" + config.domain + "&m=";

	/**
	 * 收付接口对接参数
	 */
	public static String MerchantID = "";
	public static String Md5key = "";
	public static String InterfaceVersion = "4";
}
