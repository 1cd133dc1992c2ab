/*
 * Reads and rewrites Java properties files. getProperties loads a file into a Properties object,
 * or returns null when the path is missing, is a directory, or fails to load. setPropertyKeyValue
 * loads the file through it, sets one key and stores the whole set back to the same path.
 */
package com.fc.util.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

public final class FCProperty {

    private FCProperty(){}

    /**
     * 利用Properties操作配置文件
     */
    public static Properties getProperties(String filePath) {
        Properties property = null;
        InputStream in = null;
        try {
            File file = new File(filePath);
            // A missing path or a directory is logged and yields null.
            if (file == null || !file.exists() ||file.isDirectory()) {
            	FCLog.e("FCProperty.getProperties(filePath ) error, filePath[ " +filePath
						+" ] not exits or directory");
            	return null ;
            }
            in = new FileInputStream(file);
            Properties prop = new Properties();
            prop.load(in);
            property = prop;
        } catch (Exception e) {
            FCLog.e("getProperties", e);
        } finally {
        	FCCommon.close(in);
        }
        return property;
    }

    public static void setPropertyKeyValue(String filePath, String key, String value){
    	OutputStream ops = null;
    	try{
    		// Loading must come before opening the output stream, because FileOutputStream
    		// truncates the file.
    		Properties property = getProperties(filePath);
    		if (property == null) {
    			FCLog.w("FCProperty.setPropertyKeyValue(filePath,key,value) error");
    			return;
			}
    		ops = new FileOutputStream(new File(filePath));

    		// Sets each other key to its own value, which leaves those entries unchanged.
    		Enumeration<?> e = property.propertyNames();
    		while (e.hasMoreElements()) {
    			String s = (String) e.nextElement();
    			if (!s.equals(key)) {
    				property.setProperty(s, property.getProperty(s));
    			}
    		}
    		property.setProperty(key, value);
    		// Rewrites the whole file; Properties.store also writes a timestamp comment line.
    		property.store(ops,null);
    	}catch (Exception e) {
    		FCLog.e("setPropertyKeyValue", e);
    	}finally {
    		FCCommon.close(ops);
    	}
    }
}
