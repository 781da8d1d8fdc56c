/*
 * Creates Embed objects by id, using the id-to-class-name map read from the raw embeds properties
 * resource. create loads the class through this class's loader and caches it by name in a static
 * map shared by all instances. It then builds the instance through its (Context, Handler)
 * constructor. An unmapped id or any failure yields null.
 */
package com.wellebex.mobile.embed;

import android.content.Context;
import android.os.Handler;

import com.wellebex.mobile.jfm.R;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Creates Embed instances from the class names mapped to embed ids in the raw embeds properties.
 */
public class EmbedManager {
	private static EmbedManager instance;
	private static Map<String, Class<?>> classCache = new HashMap<String, Class<?>>();

	/**
	 * Embed id to class name mapping
	 */
	private Properties properties;

	private Context context;

	
	
	public static EmbedManager getInstance(Context context){
		// The Context passed on first use is the one kept, and later arguments are ignored.
		if(instance == null){
			instance = new EmbedManager(context);
		}
		return instance;
	}
	
	public EmbedManager(Context context) {
		this.context = context;
		init();
	}

	public void init() {
		try {
			// properties is assigned before loading, so a failed load leaves it empty and every
			// create returns null.
			properties = new Properties();
			InputStream cins = context.getResources().openRawResource(
					R.raw.embeds);
			properties.load(cins);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Embed create(String embedId, Handler handler) {
		try {
			String className = (String) properties.get(embedId);
			if (className == null) {
				return null;
			}
			Class<?> clazz = classCache.get(className);
			if (clazz == null) {
				clazz = getClass().getClassLoader().loadClass(
						className);
			
				classCache.put(className, clazz);
			}
			// Each embed class must declare a public constructor taking exactly Context and
			// Handler.
			Constructor<?> constructor = clazz.getConstructor(new Class<?>[] { Context.class, Handler.class });
			return (Embed) constructor.newInstance(new Object[]{this.context, handler});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
