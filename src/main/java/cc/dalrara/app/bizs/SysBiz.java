/*
 * Fetches update information from the URL held in a string resource. A REST failure is passed to
 * the error handler and then reported to the caller as null. The context and the handler are
 * filled in by the subclass SysBiz_.
 */
package cc.dalrara.app.bizs;

import android.content.Context;

import cc.dalrara.app.R;
import cc.dalrara.app.entities.UpdateInfo;
import cc.dalrara.app.external.rest.MyRestErrorHandler;
import cc.dalrara.app.external.rest.RestTemplateFactory;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.springframework.web.client.RestClientException;

@EBean
public class SysBiz {

	@RootContext
	Context context;

	@Bean
	MyRestErrorHandler mErrorHandler;

	// 检查更新
	public UpdateInfo checkUpdate() {
		try {
			return RestTemplateFactory.getInstance().getForObject(context.getString(R.string.update_url), UpdateInfo.class);
		} catch (RestClientException e) {
			mErrorHandler.onRestClientExceptionThrown(e);
			return null;
		}
	}
}
