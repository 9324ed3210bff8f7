/*
 * Page message whose payload is a single string in data.
 */
package cc.dalrara.app.entities;

public class WebViewJsonString {
	public String data;
}
