package cc.dalrara.app.external.utils;

import java.util.HashMap;

public class MemoryCacheUtils {
	
	private static MemoryCacheUtils MemoryCacheUtils = null;
	private HashMap<String, Object> caches = null;
	
	private MemoryCacheUtils(){
		caches = new HashMap<String, Object>();
	}
	
	public static synchronized MemoryCacheUtils getInstance(){
		if(MemoryCacheUtils == null){
			MemoryCacheUtils = new MemoryCacheUtils();
		}
		return MemoryCacheUtils;
	}
	
	public synchronized Object getObject(String key){
		if(caches.containsKey(key)){
			return caches.get(key);
		}
		return null;
	}
	
	public synchronized void setObject(String key, Object object){
		if(caches.containsKey(key)){
			caches.remove(key);
		}
		caches.put(key, object);
	}

}
