/*
 * JSON shape of an order reply, with the order fields nested under data.
 */
package cc.dalrara.app.entities;

public class AlipayOrder {
	public Biz_Content data;

	public static class Biz_Content {
		public String total_amount;
		public String subject;
		public String body;
		public String out_trade_no;
	}
}
