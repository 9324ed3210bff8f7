/*
 * Holds the shared WeChat API object read by the payment callback screen, plus a
 * JavaScript-exposed object whose share method passes the page's arguments straight to
 * WebView.wechatShare.
 */
package cc.dalrara.app.weixin;

import android.webkit.JavascriptInterface;

import cc.dalrara.app.ui.acts.WebView;

import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.IOException;

public class Constants_wx {

	public static IWXAPI wx_api;

	// 页面的 weixin 接口: weixin.share(flag, 网址, 名称, 内容, 图片地址)
	public static class weixin_weiyi {

		@JavascriptInterface
		public void share(int flag, String wxdz, String wxmc, String wxnr, String wxlog) throws IOException {
			WebView.wechatShare(flag, wxdz, wxmc, wxnr, wxlog);
		}
	}
}
