/*
 * Static helpers for stream and file work. close shuts a Closeable and only logs a failure.
 * parseInt and parseLong return -1 instead of throwing. isNull treats blank strings as null.
 * randomAccessWriteFile copies a stream into "<dest>.temp" starting at a byte offset, writeFile
 * replaces a file with a UTF-8 string, and clearFile empties a directory recursively. The private
 * constructor keeps the class from being instantiated.
 */
package com.fc.util.tool;

import com.fc.util.Constants;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public final class FCCommon
{
    private FCCommon()
    {

    }

    private static final String EMPTY_STRING = "";
    
    /**
     * A null argument is ignored, and an IOException from close is logged rather than rethrown, so
     * it can be called from finally blocks.
     */
    public static void close(Closeable pStream)
    {
        if (null != pStream)
        {
            try
            {
                pStream.close();
            }
            catch (IOException e)
            {
                FCLog.e("FCCommon close",e);
            }
            pStream = null;
        }
    }

    /**
     * Returns -1 for null or non-numeric input, e.g. "12" gives 12 and "x" gives -1; callers
     * cannot tell a failed parse from a real "-1".
     */
    public static int parseInt(String pIntStr)
    {
        try
        {
            return Integer.parseInt(pIntStr);
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    public static long parseLong(String pIntStr)
    {
        try
        {
            return Long.parseLong(pIntStr);
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    /**
     * Whitespace-only counts as null: "  " trims to "" and returns true.
     */
    public static boolean isNull(String pStr)
    {
        return null == pStr || EMPTY_STRING.equals(pStr.trim());
    }
    
    /**
     * Writes to pDescFile plus ".temp", not to pDescFile itself. Null arguments throw a
     * RuntimeException before any file is opened.
     */
    public static void randomAccessWriteFile(final InputStream pInputStream,
                                            final String pDescFile, long pOffset) throws Exception
    {
        if (null == pInputStream || null == pDescFile)
        {
            FCLog.w("inputStream is null or dest is null");
            throw new RuntimeException("error param inputStream is null. descFile=" + pDescFile);
        }       
        RandomAccessFile tmpRis = null;

        try
        {
            // 从指定偏移位置写入临时文件
            File tFile = new File(pDescFile + ".temp");
            // "rwd" mode makes each write of file content reach the storage device synchronously.
            tmpRis = new RandomAccessFile(tFile,"rwd");
            // Seeking past the current end extends the file, so data lands at pOffset even when
            // the temp file is shorter or new.
            tmpRis.seek(pOffset);
            byte[] buffer = new byte[Constants.BUFFER_SIZE];
            int count = -1;
            // Copies until end of stream. The input stream is left open for the caller to close;
            // only the temp file is closed in finally.
            while((count = pInputStream.read(buffer)) != -1)
            {               
                tmpRis.write(buffer,0,count);               
            }           
        }
        finally
        {
            close(tmpRis);
        }
    }
    
    /**
     * A null or empty string or path is logged and returns without writing or throwing. Otherwise
     * an existing file is overwritten with the string's UTF-8 bytes.
     */
    public static void writeFile(final String pTmpStr,final String pDescFile) throws Exception
    {
        if(null == pTmpStr || EMPTY_STRING.equals(pTmpStr)
                || null == pDescFile || EMPTY_STRING.equals(pDescFile))
        {
            FCLog.e("param is null tmpStr=" + pTmpStr 
                    + " ,descFile=" + pDescFile);
            return;
        }
        
        BufferedOutputStream outStm = null;
        try
        {
            byte[] src = pTmpStr.getBytes("UTF-8");
            outStm = new BufferedOutputStream(new FileOutputStream(pDescFile),Constants.BUFFER_SIZE);
            outStm.write(src);
            outStm.flush();
        }
        finally
        {
            if(null != outStm)
            {
                try
                {
                    outStm.close();
                }
                catch(IOException ex)
                {
                    ex.printStackTrace();
                }
                outStm = null;
            }
        }
    }
    
    
    /**
     *<br>方法说明：清空指定目录下的所有文件
     */
    public static void clearFile(final String pDescPath)
    {
        // The directory itself is kept and only its entries are removed. A path that is not a
        // directory only logs a warning.
        if(null == pDescPath || EMPTY_STRING.equals(pDescPath))
        {
            return;
        }
        
        File file = new File(pDescPath);
        // 判断是否为文件夹
        if (!file.isDirectory()) 
        {
            FCLog.w("file not directory!" + file.getAbsolutePath());
        } 
        else 
        {
            File[] files = file.listFiles();
            // listFiles returns null on an I/O error, so nothing is deleted in that case.
            if (files == null)
            {
                return;
            }
            for (File f : files) 
            {
                deleteFile(f);// 递归删除文件夹或文件
            }
        }
    }

    /**
    *<br>方法说明：  递归删除文件夹或文件
    *<br>输入参数：    file 文件夹或文件
    *<br>返回类型： void
    */
    private static void deleteFile(File file) 
    {
        // Delete results are ignored, so entries that cannot be removed stay behind without any
        // report.
        if (file.isFile()) 
        {
            file.delete();
        } 
        else if (file.isDirectory()) 
        {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) 
            {
                file.delete();
                return;
            }
            // Children are deleted first because File.delete cannot remove a non-empty directory;
            // the directory itself is deleted afterwards.
            for (File f : files) 
            {
                deleteFile(f);// 递归删除文件夹内的文件
            }
            file.delete();
        }
    }
}
