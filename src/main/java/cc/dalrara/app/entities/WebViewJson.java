/*
 * Page message envelope; type names either an inner action or a link to open.
 */
package cc.dalrara.app.entities;

public class WebViewJson {
	public String type;
}
