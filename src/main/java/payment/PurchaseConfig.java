/*
 * Purchase text and mode held as statics; priceInfo starts as basePriceInfo until something
 * replaces it.
 */
package payment;

/**
 * 购买相关的配置，远程配置可更新价格信息与提示语
 */
public class PurchaseConfig {
	public static String basePriceInfo = "全部科目题库 ￥68";
	public static String priceInfo = basePriceInfo;
	public static String payWord = "";
	public static int payMode = 1;
}
