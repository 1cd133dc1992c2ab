/*
 * Carries out a "forward action" string by opening a URL in a viewer, starting an activity, or
 * sending a broadcast, and reports failures. forward splits the string into a type and a content
 * part and passes the content to openURL or openApp. openApp splits the content again to choose
 * how the Intent is built. An optional trailing JSON segment is turned into Intent extras through
 * the createIntentParamsByJSON/putParamToIntent pair, which recurses into Bundles through
 * createBundleParamsByJSON/putParamToBundle. Every path returns 1 on success or 0 otherwise. A 0
 * result triggers an FCDataReport entry when both log fields are given.
 */
package com.fc.util.tool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.webkit.URLUtil;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>功能简述: 按转发字段打开链接、启动应用或发送广播的工具类
 */
public class FCActionTool 
{
    private static final String TAG = FCActionTool.class.getSimpleName();
    
    
    /**
     * String.split takes a regex, so the pipe must be escaped; a bare "|" would match the empty
     * string and split between every character.
     */
    private static final String    SPLIT_REG           = "\\|";                 //打开动作字符串的解析分隔符
    /**
     * Sent as the report type of each failed-forward record built in forward.
     */
    private static final String    REPORT_TYPE_ERROR   = "999001";             //数据统计，转发出错类型
    
    /**
     * Values of the first pipe-separated segment; any other value leaves the result at 0.
     */
    private static final String    TYPE_OPEN_URL       = "open_url";           //浏览器打开
    private static final String    TYPE_OPEN_APP       = "open_app";           //打开APP
    
    /**
     * Values of the first segment of the open_app content; each one selects a branch in openApp
     * with its own minimum segment count.
     */
    private static final String    APP_BY_PKG          = "by_pkg";             //通过包名打开应用
    private static final String    APP_BY_PKG_ACTIVITY = "by_pkg_activity";    //通过包名 + Activity类名打开应用
    private static final String    APP_BY_ACTION       = "by_action";          //通过Action打开应用
    private static final String    APP_BY_URI          = "by_uri";             //通过URI打开应用
    private static final String    APP_BROADCAST       = "broadcast";          //发送广播
    
    //不允许修改该定义
    private static final String    PARAM_INT           = "int";               //参数类型，int类型
    private static final String    PARAM_STR           = "str";               //参数类型，string类型
    private static final String    PARAM_BOOL          = "bool";              //参数类型，boolean类型
    private static final String    PARAM_CHAR          = "char";              //参数类型，char类型
    private static final String    PARAM_BYTE          = "byte";              //参数类型，byte类型
    private static final String    PARAM_FLOAT         = "float";             //参数类型，float类型
    private static final String    PARAM_SHORT         = "short";             //参数类型，short类型
    private static final String    PARAM_LONG          = "long";              //参数类型，long类型
    private static final String    PARAM_DOUB          = "doub";              //参数类型，double类型
    private static final String    PARAM_BUNDLE        = "bundle";            //参数类型，bundle类型
    
    /**
     *<br>方法简述: 进行转发
     *<br>功能详述:
     *
     * @param context       Context，必须传递
     * @param forwardAction 转发字段
     * @param logCode       转发失败时的日志Code，可以不传，不传将不统计
     * @param logExtend     转发失败时的日志HostName + ClassName，可以不传，不传将不统计
     * @return int          0 表示未转发，1表示转发成功
     */
    public static int forward(final Context context, final String forwardAction,
            final String logCode, final String logExtend)
    {
        // Returns before the failure-report block, so a null context or empty action is never
        // reported; that block calls context.getPackageName() and needs a non-null context.
        if(null == context || TextUtils.isEmpty(forwardAction))
        {
            return 0;
        }
        
        // Stays 0 unless a branch reports success; an exception thrown partway through also leaves
        // it 0, which then triggers the failure report.
        int opResult = 0;
        try
        {
            //1.标记为开启链接的URL，则启动浏览器打开URL
            //2.标记为开启应用的，则再次参数解析，转换为HostName + ClassName + 参数
            
            String[] strs = forwardAction.split(SPLIT_REG,2);
            
            // The limit of 2 keeps any later pipes inside content, e.g. "open_app|by_pkg|a.b"
            // gives type "open_app" and content "by_pkg|a.b". A string with no pipe or an empty
            // tail yields 0.
            if(strs.length == 2 && !TextUtils.isEmpty(strs[1]))
            {
                String type = strs[0];                  //转发类型-->链接 or APP
                String content = strs[1];               //链接URL or 参数
                
                //1.链接直接打开
                if(TYPE_OPEN_URL.equals(type))
                {
                    opResult = openURL(context,content);
                }
                //2.打开APP
                else if(TYPE_OPEN_APP.equals(type))
                {
                    opResult = openApp(context,content);
                }
            }
        }
        catch (Exception e)
        {
            // Catches JSONException from malformed extras and NumberFormatException from typed
            // values such as "int" with "x"; the forward then counts as failed.
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
        
        //转发失败时进行日志统计上报
        if(0 == opResult
                && !TextUtils.isEmpty(logCode)
                && !TextUtils.isEmpty(logExtend))
        {
            // Reached only when the forward failed and both logCode and logExtend are non-empty;
            // otherwise nothing is logged or reported.
            Log.i(TAG,
                    new StringBuilder("forward fail -> logCode=")
                        .append(logCode)
                        .append(" logExtend=").append(logExtend)
                        .append(" pkg=").append(context.getPackageName())
                        .toString());
            //埋点，记录下错误日志
            String logStr = new StringBuilder(logCode)
                .append("|").append(logExtend)
                .append("|").append(context.getPackageName()).toString();
            // The report body is "logCode|logExtend|packageName", e.g. logCode "C" and logExtend
            // "E" in package "p" give "C|E|p", stamped with the current local time.
            FCDataReport.ReportData reData = new FCDataReport.ReportData(REPORT_TYPE_ERROR, 
                    DateFormat.format("yyyy-MM-dd kk:mm:ss",  new Date()).toString(),
                    logStr, 0, null, null);
            FCDataReport.from(context).report(reData);
        }
        
        return opResult;
    }
    
    /**
     * Content that URLUtil does not accept as a URL returns 0 without trying to start anything; a
     * valid one is sent as an ACTION_VIEW intent to whatever activity handles it.
     */
    private static int openURL(final Context context,final String content)
    {
        int result = 0;
        if(URLUtil.isValidUrl(content))
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
            if(startActivity(context, intent, true))
            {
                result = 1;
            }
        }
        
        return result;
    }
    
    /**
     * Splits without a limit, so Java drops trailing empty segments: "by_uri|A|u|" has length 3,
     * not 4. Needs at least a mode and one argument. by_pkg_activity and by_uri also require a
     * third segment, and an unknown mode returns 0.
     */
    private static int openApp(final Context pContext,final String content) throws JSONException
    {
        int result = 0;
        String[] params = content.split(SPLIT_REG);
        int length = params.length;
        
        //1.至少应该有两个参数
        if(length >= 2)
        {
            //2.按打开方式分别处理
            String byStr = params[0];
            // params[1] is a package name; getLaunchIntentForPackage returns null when that
            // package has no launch activity, which gives 0. Extras are read from params[2] only
            // when there are exactly 3 segments.
            if(APP_BY_PKG.equals(byStr))
            {
                Intent intent = pContext.getPackageManager().getLaunchIntentForPackage(params[1]);
                if(null != intent 
                        && loadIntentDataByParamLength(intent, params, 3)
                        && startActivity(pContext, intent, true))
                {
                    result = 1;
                }
            }
            else if(APP_BY_PKG_ACTIVITY.equals(byStr) && length >= 3)
            {
                // Explicit component from params[1] (package) and params[2] (class name); extras
                // come from params[3] only when there are exactly 4 segments.
                Intent intent = new Intent();
                intent.setClassName(params[1], params[2]);
                if(loadIntentDataByParamLength(intent, params, 4)
                        && startActivity(pContext, intent, true))
                {
                    result = 1;
                }
            }
            else if(APP_BY_ACTION.equals(byStr))
            {
                // params[1] is used as the intent action; extras come from params[2] only when
                // there are exactly 3 segments.
                Intent intent = new Intent(params[1]);
                if(loadIntentDataByParamLength(intent, params, 3)
                        && startActivity(pContext, intent, true))
                {
                    result = 1;
                }
            }
            else if(APP_BY_URI.equals(byStr) && length >= 3)
            {
                // Layout is "by_uri|action|uri|mimeType|extrasJson". The URI and type may be empty
                // and are then skipped. Extras apply only with exactly 5 segments, e.g.
                // "by_uri|A|u|t|{...}".
                Intent intent = new Intent(params[1]);
                String uriStr = params[2];
                if(!TextUtils.isEmpty(uriStr))
                {
                    intent.setData(Uri.parse(uriStr));
                }
                if(length >= 4)
                {
                    String intentTypeStr = params[3];
                    if(!TextUtils.isEmpty(intentTypeStr))
                    {
                        // setDataAndType is used because Intent.setType alone would clear the data
                        // set just above; passing getData() keeps it, and that data is null when
                        // the URI was empty.
                        intent.setDataAndType(intent.getData(), intentTypeStr);
                    }
                }
                if(loadIntentDataByParamLength(intent, params, 5)
                        && startActivity(pContext, intent, true))
                {
                    result = 1;
                }
            }
            else if(APP_BROADCAST.equals(byStr))
            {
                // params[1] is the broadcast action. The result is 1 once sendBroadcast returns,
                // whether or not any receiver exists. This path bypasses startActivity, so a send
                // exception reaches forward's catch.
                Intent intent = new Intent(params[1]);
                if(loadIntentDataByParamLength(intent, params, 3))
                {
                    pContext.sendBroadcast(intent);
                    result = 1;
                }
            }
        }
        
        return result;
    }
    
    private static int openDialog(final Context pContext,final String content)
    {
        int result = 0;
        return result;
    }
    
    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context such as an Application or Service start
     * activities; without it Android throws. Any exception, including ActivityNotFoundException
     * when nothing handles the intent, is logged and turned into false.
     */
    private static boolean startActivity(final Context pContext,final Intent pIntent,boolean pNewTask)
    {
        try
        {
            if(pNewTask)
            {
                pIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            pContext.startActivity(pIntent);
            return true;
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
        
        return false;
    }
    
    
    /**
     *<br>方法简述: 参数个数等于pParamsLength时，最后一个参数为JSON格式的附加参数，将其设置到intent中
     *<br>功能详述:
     *
     * @param pIntent
     * @param pParams
     * @param pParamsLength 检测的参数长度，参数个数不等于该值时不对intent做任何设置
     */
    private static boolean loadIntentDataByParamLength(final Intent pIntent,
            final String[] pParams,int pParamsLength) throws JSONException
    {
        // The JSON is taken only from the last slot and only when the count matches exactly. For
        // example, with pParamsLength 3, 3 segments means params[2] is parsed, while 2 or 4
        // segments add no extras and still return true, so the launch goes ahead.
        if(pParams.length == pParamsLength)
        {
            return createIntentParamsByJSON(pIntent, pParams[pParamsLength - 1]);
        }
        return true;
    }
    
    /**
     * Expects an object whose keys are extra names and whose values are [type, value] arrays, e.g.
     * {"n":["int","5"]} puts int extra n=5. It stops at the first entry that putParamToIntent
     * rejects. Extras already added stay on the intent, but the caller then does not start it.
     */
    private static boolean createIntentParamsByJSON(final Intent pIntent,final String pJsonStr) throws JSONException
    {
        JSONObject jObj = new JSONObject(pJsonStr);
        if(null != jObj)
        {
            Iterator<String> itKeys = jObj.keys();
            while(itKeys.hasNext())
            {
                String paramName = itKeys.next();
                JSONArray jArray = jObj.getJSONArray(paramName);
                String paramType = jArray.getString(0);
                String paramValue = jArray.getString(1);
                if(!putParamToIntent(pIntent, paramType, paramName, paramValue))
                {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    /**
     * Maps the type tag to the matching typed putExtra, so receivers must read it with the same
     * type. A number that cannot be parsed throws NumberFormatException to the caller. "bool"
     * never throws: anything but a case-insensitive "true" becomes false.
     */
    private static boolean putParamToIntent(final Intent pIntent,final String pParamType,
            final String pParamName,final String pParamValue) throws JSONException
    {
        boolean result = true;
        if(PARAM_INT.equals(pParamType))
        {
            pIntent.putExtra(pParamName, Integer.parseInt(pParamValue));
        }
        else if(PARAM_STR.equals(pParamType))
        {
            pIntent.putExtra(pParamName, pParamValue);
        }
        else if(PARAM_BOOL.equals(pParamType))
        {
            pIntent.putExtra(pParamName, Boolean.parseBoolean(pParamValue));
        }
        else if(PARAM_CHAR.equals(pParamType))
        {
            // Accepts exactly one character; "" or "ab" make the method return false and abort the
            // whole extras load.
            char[] cs = pParamValue.toCharArray();
            if(null != cs && cs.length == 1)
            {
                pIntent.putExtra(pParamName, cs[0]);
            }
            else
            {
                result = false;
            }
        }
        else if(PARAM_BYTE.equals(pParamType))
        {
            pIntent.putExtra(pParamName, Byte.parseByte(pParamValue));
        }
        else if(PARAM_FLOAT.equals(pParamType))
        {
            pIntent.putExtra(pParamName, Float.parseFloat(pParamValue));
        }
        else if(PARAM_SHORT.equals(pParamType))
        {
            pIntent.putExtra(pParamName, Short.parseShort(pParamValue));
        }
        else if(PARAM_LONG.equals(pParamType))
        {
            pIntent.putExtra(pParamName, Long.parseLong(pParamValue));
        }
        else if(PARAM_DOUB.equals(pParamType))
        {
            pIntent.putExtra(pParamName, Double.parseDouble(pParamValue));
        }
        else if(PARAM_BUNDLE.equals(pParamType))
        {
            // For "bundle", the value string is itself parsed as a nested JSON object of the same
            // [type, value] shape and filled into the Bundle stored under this name. An existing
            // Bundle extra with that name is reused rather than replaced.
            Bundle bundle = pIntent.getBundleExtra(pParamName);
            if(null == bundle)
            {
                bundle = new Bundle();
                pIntent.putExtra(pParamName, bundle);
            }
            
            result = createBundleParamsByJSON(bundle, pParamValue);
        }
        else
        {
            // An unrecognised type tag rejects the whole extras set.
            result = false;
        }
        
        return result;
    }
    
    /**
     * Same type table as putParamToIntent but written through Bundle's typed setters; it is used
     * for the contents of nested "bundle" values.
     */
    private static boolean putParamToBundle(final Bundle pBundle,final String pParamType,
            final String pParamName,final String pParamValue) throws JSONException
    {
        boolean result = true;
        if(PARAM_INT.equals(pParamType))
        {
            pBundle.putInt(pParamName, Integer.parseInt(pParamValue));
        }
        else if(PARAM_STR.equals(pParamType))
        {
            pBundle.putString(pParamName, pParamValue);
        }
        else if(PARAM_BOOL.equals(pParamType))
        {
            pBundle.putBoolean(pParamName, Boolean.parseBoolean(pParamValue));
        }
        else if(PARAM_CHAR.equals(pParamType))
        {
            char[] cs = pParamValue.toCharArray();
            if(null != cs && cs.length == 1)
            {
                pBundle.putChar(pParamName, cs[0]);
            }
            else
            {
                result = false;
            }
        }
        else if(PARAM_BYTE.equals(pParamType))
        {
            pBundle.putByte(pParamName, Byte.parseByte(pParamValue));
        }
        else if(PARAM_FLOAT.equals(pParamType))
        {
            pBundle.putFloat(pParamName, Float.parseFloat(pParamValue));
        }
        else if(PARAM_SHORT.equals(pParamType))
        {
            pBundle.putShort(pParamName, Short.parseShort(pParamValue));
        }
        else if(PARAM_LONG.equals(pParamType))
        {
            pBundle.putLong(pParamName, Long.parseLong(pParamValue));
        }
        else if(PARAM_DOUB.equals(pParamType))
        {
            pBundle.putDouble(pParamName, Double.parseDouble(pParamValue));
        }
        else if(PARAM_BUNDLE.equals(pParamType))
        {
            Bundle bundle = pBundle.getBundle(pParamName);
            if(null == bundle)
            {
                bundle = new Bundle();
                pBundle.putBundle(pParamName, bundle);
            }
            
            result = createBundleParamsByJSON(bundle, pParamValue);
        }
        else
        {
            result = false;
        }
        
        return result;
    }
    
    /**
     * Walks a nested JSON object into pBundle entry by entry and returns false at the first
     * rejected entry. Recursion through the "bundle" type goes as deep as the JSON nesting.
     */
    private static boolean createBundleParamsByJSON(Bundle pBundle,String pJsonStr) throws JSONException
    {
        JSONObject jObj = new JSONObject(pJsonStr);
        Iterator<String> itKeys = jObj.keys();
        while(itKeys.hasNext())
        {
            String paramName = itKeys.next();
            JSONArray jArray = jObj.getJSONArray(paramName);
            String paramType = jArray.getString(0);
            String paramValue = jArray.getString(1);
            if(!putParamToBundle(pBundle, paramType, paramName, paramValue))
            {
                return false;
            }
        }
        
        return true;
    }
}
