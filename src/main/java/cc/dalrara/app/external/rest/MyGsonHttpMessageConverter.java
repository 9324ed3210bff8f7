package cc.dalrara.app.external.rest;

import org.springframework.http.MediaType;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

/**
 * Claims every class and media type as readable, so Gson parses responses even when their content
 * type isn't JSON.
 */
public class MyGsonHttpMessageConverter extends GsonHttpMessageConverter {
	@Override
	public boolean canRead(Class<?> clazz, MediaType mediaType) {
		return true;
	}
}
