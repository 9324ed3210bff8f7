/*
 * JSON shape of a payment order reply, with the signed prepay fields under data.
 */
package cc.dalrara.app.entities;

public class WechatOrder {
	public Order data;

	public static class Order {
		public String partnerid;
		public String prepayid;
		public String noncestr;
		public String timestamp;
		public String sign;
	}
}
