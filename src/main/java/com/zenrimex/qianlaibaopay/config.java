package com.zenrimex.qianlaibaopay;

/*配置信息*/
public class config {

	/*更新域名*/
	public static  String updateDomain = "update.payservice.example";

    /*域名*/
	public static  String domain = "m.payservice.example";

	/*商城地址*/
	public static String shop = "http://mall.payservice.example/wap/?m=";

	/*我的商城地址*/
	public static String myshop = "http://mall.payservice.example/wap/tmpl/seller/store.html?m=";

	/*商户编号*/
	public static  String MerchantID = "";
	/*Md5key*/
	public static  String Md5key = "";
	/*接口版本号*/
	public static  String InterfaceVersion = "4";

    //信用卡申请网址
    public static  String CreditUrl = "http://" + domain + "/html/creditCard.aspx?domain=" + domain +"&m=";
}
