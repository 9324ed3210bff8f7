/*
 * Process-wide key/value store held only in memory, so entries are lost when the process ends. All
 * access goes through synchronized methods on one instance. setObject overwrites an existing key.
 * getObject returns null both for absent keys and for keys stored with a null value.
 */
package cc.dalrara.app.external.utils;

import java.util.HashMap;

public class MemoryCacheUtils {
	
	private static MemoryCacheUtils instance = null;
	private HashMap<String, Object> caches = null;
	
	private MemoryCacheUtils(){
		caches = new HashMap<String, Object>();
	}
	
	public static synchronized MemoryCacheUtils getInstance(){
		if(instance == null){
			instance = new MemoryCacheUtils();
		}
		return instance;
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
