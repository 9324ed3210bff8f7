/*
 * Receives REST client exceptions and passes their message to showError, which runs on the UI
 * thread. The message is logged only when no network is available; otherwise it is dropped without
 * a trace.
 */
package cc.dalrara.app.external.rest;

import android.content.Context;

import cc.dalrara.app.external.base.BaseObject;
import cc.dalrara.app.external.utils.MyLogger;
import cc.dalrara.app.external.utils.MyUtils;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;

@EBean
public class MyRestErrorHandler extends BaseObject implements RestErrorHandler  {
	
	/**
	 * Filled in by AndroidAnnotations with the context the bean was created for; showError needs
	 * it for the network check.
	 */
	@RootContext
	Context context;
	MyLogger log = MyLogger.getLogger("MyRestErrorHandler");

	@UiThread
	void showError(String msg){
		if(!MyUtils.isNetworkAvailable(context)){
			log.e("Rest Error..." + msg);
		}
	}
	
	@Override
	public void onRestClientExceptionThrown(NestedRuntimeException exception) {
		showError(exception.getMessage());
	}

}
