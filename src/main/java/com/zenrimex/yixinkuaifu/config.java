/*
 * Holds the service hosts, shop links and interface settings that other classes read as static
 * fields.
 */
package com.zenrimex.yixinkuaifu;

public class config {

	 public static String updateDomain="update.paysite.example";//更新检测域名
	
	/**
	 * CreditUrl below and the service URLs elsewhere are built from this value when each class
	 * initialises, so reassigning it afterwards does not reach them.
	 */
	public static String domain="m.paysite.example";//营销服务域名
	public static String shop="http://mall.paysite.example/wap/?m=";//官网商城域名
	public static String myshop="http://mall.paysite.example/wap/tmpl/seller/store.html?m=";//我的微商城域名
    public static String  MerchantID = "";    //商户编号
	public static String Md5key="";
//	接口版本号
	public static String InterfaceVersion = "4";
//	绑卡地址
	public static String CreditUrl="http://" + domain + "/html/creditCard.aspx?domain=" + domain
			+ "&m=";
}
