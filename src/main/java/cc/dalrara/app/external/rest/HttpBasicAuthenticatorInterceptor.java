/*
 * Signs every outgoing REST request before it is sent. The session and check code are read from
 * the shared in-memory cache. If the cache has no session, it falls back to a stored parameter. A
 * sign header is computed over the session, optional check code and request body, and the
 * Content-Type is rewritten to form-urlencoded. Requests whose URL ends in one of the account
 * paths in isNeedAddCheckCode also carry the check code, both as a header and inside the signed
 * text.
 */
package cc.dalrara.app.external.rest;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import cc.dalrara.app.appsys.AppContext;
import cc.dalrara.app.external.base.BaseObject;
import cc.dalrara.app.external.secure.Base64;
import cc.dalrara.app.external.secure.MD5;
import cc.dalrara.app.external.utils.MemoryCacheUtils;
import cc.dalrara.app.external.utils.MyUtils;

import java.io.IOException;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

@SuppressLint({ "DefaultLocale" })
public class HttpBasicAuthenticatorInterceptor extends BaseObject implements ClientHttpRequestInterceptor {

	@Override
	public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
		String requestUrl = request.getURI().toString();
		HttpHeaders headers = request.getHeaders();
		MemoryCacheUtils memoryCacheUtils = MemoryCacheUtils.getInstance();
		Object session_obj = null;
		// A missing check code becomes an empty string, so it adds nothing to the signed text.
		Object checkcode_obj = memoryCacheUtils.getObject("CheckCode");
		String checkcode = "";
		if(checkcode_obj != null){
			checkcode = checkcode_obj.toString();
		}
		session_obj = memoryCacheUtils.getObject("UserSession");
		if(session_obj == null){
			session_obj = MyUtils.getPara("UserSessoin", AppContext.getContext());
		}
		String session = "";
		if(session_obj != null){
			session = session_obj.toString();
		}
		// The body is decoded as UTF-8, and this same text is both signed and sent.
		String content = "" + new String(body, "utf-8");
		String sign = "";
		if(isNeedAddCheckCode(requestUrl)){
			headers.add("CheckCode", checkcode);
			// The sign is the MD5 string of session, check code and body joined in that order,
			// then Base64 of that string's bytes. The server must join them in the same order.
			sign = MD5.getMD5Str("" + session + checkcode + content);//session, check code and content
			sign = Base64.encode(sign.getBytes());
		}else{
			sign = MD5.getMD5Str("" + session + content);//session and content
			sign = Base64.encode(sign.getBytes());
		}
		// The session header is sent only when non-empty, but the sign is still computed, with an
		// empty session.
		if(!TextUtils.isEmpty(session)){
			headers.add("session", session);
		}
		headers.add("sign", sign);
		headers.add("token", "");
		// The remove comes before the add so that exactly one Content-Type value remains; an add
		// alone would append a second one.
		headers.remove("Content-Type");
		headers.add("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
		return execution.execute(request, content.getBytes());
	}

	// Matching is a case-insensitive suffix test. For example, ".../User/ChangePassword"
	// lowercases to ".../user/changepassword", which ends with "changepassword" and returns true.
	private boolean isNeedAddCheckCode(String url){
		String[] checkCodePaths = new String[5];
		checkCodePaths[0] = "register";
		checkCodePaths[1] = "initpassword";
		checkCodePaths[2] = "resetpassword";
		checkCodePaths[3] = "changepassword";
		checkCodePaths[4] = "checkresetpassword";
		String endPath = url.toLowerCase();
		for(String item : checkCodePaths){
			if(endPath.endsWith(item)){
				return true;
			}
		}
		return false;
	}
}
