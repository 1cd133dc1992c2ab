/*
 * Stores the location settings in one properties file: an auto-detected city, a user-chosen city,
 * a flag that selects between them, a region-control switch and a region code. The directory comes
 * once, at class load, from a system property. Every accessor first passes checkFilePath, which
 * creates an empty file if none exists, and then re-reads the file through FCProperty. The city
 * and flag setters load all properties, change their keys and store the whole set back, so keys
 * they do not touch are kept. The region setters hand single-key writes to FCProperty.
 */
package com.fc.util.tool;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * <br>功能简述: 存储地理信息
 * <br>功能详述:
 */
public final class FCCityUtil
{
    private static final String TAG = "FCCityUtil";
   
    /**
     * Joined to CONF_FILE without adding a separator, so the configured path must end with "/".
     */
    private static String CONF_PATH = null; 
   
    private static final String CONF_FILE = "city_conf.properties";

    /**
     * "0" means the auto city is active and "1" the user-chosen one; getCity reads it to pick
     * between the two city keys.
     */
    private static final String FLAG_KEY  = "city_flag";    //标志city获取方式用于标志
    private static final String CITY_KEY_AUTO  = "city_auto";     //自动获取
    private static final String CITY_KEY_SELF  = "city_self";     //用户手动设置获取

    private static final String REGION_CONTROL_KEY = "is_control_region";   // 是否受到区域管控

    private static final String REGION_CODE_KEY = "region_code";
    
    /**
     * SystemProperties.get returns the default when the property is unset or empty.
     */
    static
    {
        //从系统属性读取配置路径
        CONF_PATH = SystemProperties.get("fc.config.path", "/fc/config/");
    }
   
    /**
     * Also resets the flag to "0", so getCity returns this value afterwards; a stored self-chosen
     * city is kept. An empty city or an unusable file path leaves the file unchanged.
     */
    public static void setAutoCity(Context context, String city)
    {
       String cityFile = CONF_PATH + CONF_FILE;
       
       if (!checkFilePath(cityFile) || TextUtils.isEmpty(city))
       {
           Log.e(TAG, "setAutoCity() -> checkFilePath fail or city is null");
           return;
       }
       
       Properties p = FCProperty.getProperties(cityFile);
       p.setProperty(FLAG_KEY, "0");
       p.setProperty(CITY_KEY_AUTO, city);
       
       FileOutputStream out = null;
       try
       {
           out = new FileOutputStream(cityFile);
           // Writes back every property loaded above, not just the two changed keys; store
           // failures are only printed.
           p.store(out, null);
       }
       catch (Exception e)
       {
           e.printStackTrace();
       }
       finally
       {
           if(null!=out)
           {
               try
               {
                   out.close();
               }
               catch (IOException e)
               {
                   e.printStackTrace();
               }
           }
       }
    }
    
    /**
     * Sets the flag to "1", so getCity switches to this value; the stored auto city is kept for
     * later.
     */
    public static void setSelfCity(Context context, String city)
    {
        String cityFile = CONF_PATH + CONF_FILE;
        
        if (!checkFilePath(cityFile) || TextUtils.isEmpty(city))
        {
            Log.e(TAG, "setSelfCity() -> checkFilePath fail or city is null");
            return;
        }
        
        Properties p = FCProperty.getProperties(cityFile);
        p.setProperty(FLAG_KEY, "1");
        p.setProperty(CITY_KEY_SELF, city);
       
       FileOutputStream out = null;
       try
       { 
           out = new FileOutputStream(cityFile);
           p.store(out, null);
       }
       catch (Exception e)
       {
           e.printStackTrace();
       }
       finally
       {
           if(null!=out)
           {
               try
               {
                   out.close();
               }
               catch (IOException e)
               {
                   e.printStackTrace();
               }
           }
       }
    }
    
    /**
     * Any flag other than 0 selects the self city. A missing flag defaults to "0", while a
     * non-numeric one parses to -1 through FCCommon.parseInt; for example, flag "x" gives -1 and
     * returns city_self. Returns null when the selected key is absent.
     */
    public static String getCity(Context context)
    {
        String cityFile = CONF_PATH + CONF_FILE;
        
        if (!checkFilePath(cityFile))
        {
            Log.e(TAG, "");
            return null;
        }
        
        Properties p = FCProperty.getProperties(cityFile);
        
        int flag = FCCommon.parseInt(p.getProperty(FLAG_KEY, "0"));
        
        if(0 == flag)
        {
            return p.getProperty(CITY_KEY_AUTO, null);
        }
        
        return p.getProperty(CITY_KEY_SELF, null);
    }
    
    /**
     * Returns 0 when the file cannot be created or the key is absent, and -1 when the stored flag
     * is not numeric.
     */
    public static int getCityFlag()
    {
        String cityFile = CONF_PATH + CONF_FILE;
        
        if (!checkFilePath(cityFile))
        {
            Log.e(TAG, "");
            return 0;
        }
        
        Properties p = FCProperty.getProperties(cityFile);
        return FCCommon.parseInt(p.getProperty(FLAG_KEY, "0"));
    }

    /**
     * Any int is written as-is. getCity treats only 0 as "auto", so a value such as 2 behaves like
     * "self".
     */
    public static void setCityFlag(Context context, int flag)
    {
        String confFile = CONF_PATH + CONF_FILE;

        if (!checkFilePath(confFile))
        {
            Log.e(TAG, "");
            return;
        }

        Properties p = FCProperty.getProperties(confFile);
        p.setProperty(FLAG_KEY, String.valueOf(flag));

        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(confFile);
            p.store(out, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (null != out)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true for any existing path. A missing file is created empty; creation fails,
     * returning false, when the parent directory is missing or not writable.
     */
    private static boolean checkFilePath(String filePath)
    {
        File file = new File(filePath);

        if (!file.exists())
        {
            try
            {
                return file.createNewFile();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Only a stored value of exactly 1 counts as controlled; a missing key defaults to "0", and a
     * non-numeric value parses to -1 and also yields false.
     */
    public static boolean isRegionControl()
    {
        String cityFile = CONF_PATH + CONF_FILE;

        if (!checkFilePath(cityFile))
        {
            Log.e(TAG, "not exist");
            return false;
        }

        Properties p = FCProperty.getProperties(cityFile);

        String property = p.getProperty(REGION_CONTROL_KEY, "0");
        int control = FCCommon.parseInt(property);

        if (control == 1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static void setRegionControl(boolean isControl)
    {
        String cityFile = CONF_PATH + CONF_FILE;

        if (!checkFilePath(cityFile))
        {
            Log.e(TAG, "not exist");
            return;
        }

        // Stored as "1" or "0", which is the form isRegionControl expects.
        FCProperty.setPropertyKeyValue(cityFile, REGION_CONTROL_KEY, isControl == true? "1" : "0");
    }

    public static int getCityCode()
    {
        String cityFile = CONF_PATH + CONF_FILE;

        if (!checkFilePath(cityFile))
        {
            Log.e(TAG, "not exist");
            return 0;
        }

        Properties p = FCProperty.getProperties(cityFile);

        // getProperty without a default returns null for a missing key.
        String property = p.getProperty(REGION_CODE_KEY);

        // 如果不存在 为null 判断为空
        // 如果存在 但为空  ""
        if (TextUtils.isEmpty(property))
        {
            property = "0";
        }
        // Uses Integer.parseInt directly, so a non-empty, non-numeric stored value throws
        // NumberFormatException to the caller instead of falling back to 0.
        return Integer.parseInt(property);
    }

    public static void setCityCode(int cityCode)
    {
        String cityFile = CONF_PATH + CONF_FILE;

        if (!checkFilePath(cityFile))
        {
            Log.e(TAG, "not exist");
            return;
        }

        FCProperty.setPropertyKeyValue(cityFile, REGION_CODE_KEY, String.valueOf(cityCode));
    }
}
