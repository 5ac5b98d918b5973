/*
 * Reuses PayStatusTask to post an order number to api/PayOrderQuery silently, deleting WXOutTradNo
 * once the server reports success.
 */
package payment;

import android.app.Activity;

/**
 * 查询微信订单状态：提交out_trade_no到api/PayOrderQuery，未支付的订单留待下次启动再查
 */
public class PayOrderQueryTask extends PayStatusTask {
	public PayOrderQueryTask(Activity activity) {
		super(activity, true);
		api = "api/PayOrderQuery";
		param = "out_trade_no";
		orderKey = "WXOutTradNo";
	}
}
