/*
 * Loads the raw resource R.raw.system as Java properties once, in the constructor, and answers
 * getValue lookups from it until release clears it.
 */
package com.wellebex.mobile.hsbrowser;

import android.content.Context;

import com.wellebex.mobile.jfm.R;

import java.io.InputStream;
import java.util.Properties;

public class ConfigReader {
	private Properties properties;
	private Context context;
	public ConfigReader(Context context){
		this.context=context;
		init();
	}

	private void init(){
		
		InputStream cins = null;
		try {
			
			properties = new Properties();
			cins = context.getResources().openRawResource(R.raw.system);
			// Any load failure is swallowed, which leaves the properties empty so every lookup
			// returns null.
			properties.load(cins);
			
			
		} catch (Exception e) {

			
		} finally{
			if(cins!=null){
				try{
					cins.close();
				}catch(Exception e){
					
				}
			}
		}
	}
	
	public String getValue(String pname){
		return properties.getProperty(pname);
	}
	public void release(){
		if(properties!=null)
			properties.clear();
		properties=null;
	}
}
