/*
 * Builds one shared RestTemplate lazily and returns that same object on every later call. The
 * method is synchronized, so concurrent first calls can't build two templates. The template gets a
 * 15-second connect timeout, a Gson converter added after its default converters, and the signing
 * interceptor as its only interceptor.
 */
package cc.dalrara.app.external.rest;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * {@link org.springframework.web.client.RestTemplate} factory
 */
public class RestTemplateFactory {
	
	private static RestTemplate restTemplate;
	
	public static synchronized RestTemplate getInstance(){
		if(restTemplate != null){
			return restTemplate;
		}
		restTemplate = new RestTemplate();
		//connection timeout
		((SimpleClientHttpRequestFactory)restTemplate.getRequestFactory()).setConnectTimeout(15 * 1000);
		//json to object mapper
		GsonHttpMessageConverter gsonHttpMessageConverter = new MyGsonHttpMessageConverter();
		gsonHttpMessageConverter.setGson(new Gson());
		// The converter is appended after the defaults, so earlier converters that accept a type
		// are tried first. Because this one reads anything, it catches whatever the others
		// decline.
		restTemplate.getMessageConverters().add(gsonHttpMessageConverter);
		//session and sign headers
		List<ClientHttpRequestInterceptor> interceptorList = new ArrayList<ClientHttpRequestInterceptor>();
		HttpBasicAuthenticatorInterceptor basicAuthenticatorInterceptor = new HttpBasicAuthenticatorInterceptor();
		interceptorList.add(basicAuthenticatorInterceptor);
		restTemplate.setInterceptors(interceptorList);
		return restTemplate;
	}
	
}
