/*
 * Downloads a URL into a file with resume and retry, reporting the outcome as an FCHttpResponse
 * code and message. The public downLoad starts with ten retries. The private one takes the size of
 * the existing temporary file as the resume offset, asks FCHttp for a connection from that offset,
 * and hands the stream to FCCommon.randomAccessWriteFile. An exception either ends with a storage
 * code, recurses with one fewer retry, or is mapped to a timeout code.
 */
package com.fc.util.tool;

import com.fc.util.http.FCHttp;
import com.fc.util.http.FCHttpResponse;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class FCDownload {

    private static FCDownload sInstance = null;

    private FCDownload(){}

    public static FCDownload getInstance(){
        if(sInstance == null){
            sInstance = new FCDownload();
        }
        return sInstance;
    }

    /**
     * 下载文件：具备断点续传功能
     */
    public FCHttpResponse downLoad(String url, String savePath, Integer len) {
        // len is the size limit and is unboxed, so it must not be null.
        return downLoad(url, savePath, len, RETRY_COUNT);
    }

    private static final int RETRY_COUNT = 10;
    private FCHttpResponse downLoad(String url, String savePath, Integer len, int retryCount) {
        File tmpFile = new File(savePath + TEMP_FILE_SUFFIX); //临时文件名称
        long offset = 0;
        // The offset comes from savePath plus ".temp"; if its length equals len, the method
        // returns null instead of a response, e.g. len 1000 with a 1000-byte temp file.
        if (tmpFile.isFile()) {
            offset = tmpFile.length();
            if (len.intValue() == offset) {
                FCLog.d("already exist file[ " + tmpFile.getAbsolutePath() + " ]");
                return null;
            }
        }

        InputStream inputStream =null;
        HttpURLConnection http = null;
        int code = 0;
        String msg = "The download is complete";
        try {
            //断点续传请求方式
            http = FCHttp.httpURLConnection(url, offset);

            // Both 206 for a resumed range and 200 for a full body are accepted.
            if (http.getResponseCode() == HttpURLConnection.HTTP_PARTIAL
                    || http.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // A declared length above len gives code -1 with nothing written.
                if (http.getContentLength() > len) {
                    code = -1;
                    msg = "Download the file exceeds the limit.limit=" + len;
                } else {
                    inputStream = http.getInputStream();
                    // Writes into savePath starting at offset.
                    FCCommon.randomAccessWriteFile(inputStream, savePath, offset);
                }
            } else {
                code = -1;
                msg = "download error, status code[ " + http.getResponseCode() + " ]";
            }
        } catch (Exception e) {
            FCLog.e("downLoad", e);
            msg = "download error, " + e.getMessage();
            // A message containing "space" in any case deletes the temp file and returns -102
            // without retrying.
            if(e.getMessage() != null && e.getMessage().toUpperCase().indexOf("SPACE")!=-1){
                tmpFile.delete();
                code = -102;
            }else if(retryCount>0){
                FCLog.d("reloading url["+ url +"] "+retryCount+" time");
                FCCommon.close(inputStream);
                // Each retry recomputes the offset, so up to ten further attempts resume where the
                // last one stopped.
                return downLoad(url, savePath, len, --retryCount);
            }else if(e.getClass().toString().indexOf("ConnectTimeoutException")!=-1){
                code = -100;
            }else if(e.getClass().toString().indexOf("SocketTimeoutException")!=-1){
                code = -101;
            }else {
                code = -1;
            }
        } finally {
            FCCommon.close(inputStream);
        }

        // On success code stays 0 with the completion message.
        return new FCHttpResponse(code, msg);
    }

    public static final String TEMP_FILE_SUFFIX = ".temp";
}
