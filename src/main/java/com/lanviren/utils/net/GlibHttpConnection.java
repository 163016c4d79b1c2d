/*
 * Runs one HTTP request per instance for a Lua layer reached through JNI. A caller configures the
 * request through the setters, then start() connects and reads on a new named thread while an
 * optional daemon Timer aborts it after timeOut milliseconds. Normal mode buffers the body in
 * memory and dispatches it by format to the text, JSON or binary callback; download mode streams
 * it to localPath through a temporary file. Every Lua result callback is posted to the GL thread,
 * and the worker and timeout task coordinate through finished and timedOut under the object's
 * lock. initNetwork must create the shared cookieManager before any instance is built.
 */
package com.lanviren.utils.net;

import android.content.Intent;
import android.net.Uri;

import com.lanviren.utils.system.Logger;
import com.hourgames.stormofwar.AppActivity;
import com.hourgames.stormofwar.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

public class GlibHttpConnection {
    
    /**
     * Download-mode destination; downloadToFile first writes localPath + "_temp", so setLocalPath
     * must be called before start in that mode.
     */
    String localPath;
    private String connectionName = "";
    private volatile boolean canceled = false;
    /**
     * Set only by cancelTimeoutTimer, once the worker has finished or failed; the timeout task
     * reads it under the lock to decide whether to fire.
     */
    volatile boolean finished = false;
    HttpURLConnection connection;
    RequestMode mode = RequestMode.EXT_HTTP_MODE_NORMAL;
    /**
     * EXT_HTTP_UNKNOWN makes readResponse pick the format from the response's Content-Type;
     * setRequsetFormat overrides that.
     */
    private RequestFormat requestFormat = RequestFormat.EXT_HTTP_UNKNOWN;
    /**
     * Written on the worker thread from getResponseCode; callbacks read the field when they run,
     * so an error raised before the response code arrives, such as a failed connect, is reported
     * with 0.
     */
    int statusCode = 0;
    private boolean hasAuthCallBack = false;
    private boolean hasProgressCallBack = false;
    boolean hasCommonCallBack = false;
    /**
     * Filled only by setRequestBody for POST; start uploads it only when doOutput is set and the
     * string is non-empty.
     */
    String requestBody = "";
    int timeOut = 0;
    private Timer timeoutTimer = null;
    private TimerTask timeoutTask = null;
    /**
     * Set only by the timeout task; the copy loops and result paths check it so that nothing
     * further is reported after the timeout error.
     */
    volatile boolean timedOut = false;
    
    /**
     * Shared by every connection: created by initNetwork, cleared by releaseNetwork, used by the
     * constructor to load cookies and by start to save them.
     */
    static CookieManager cookieManager;
    
    /**
     * openConnection does no network I/O yet, so the setters still act before start connects. On a
     * malformed URL or an IOException the error goes to jniLuaLError and connection stays null.
     */
    public GlibHttpConnection(String urlString, String name) {
        urlString = addHttpPrefix(urlString);
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            cookieManager.loadCookies(connection);
            connectionName = name;
            Logger.debug("GlibHttpConnection", String.format("Init Connection with URL: %s, Name: %s", urlString, name));
        } catch (MalformedURLException e) {
            Logger.error("GlibHttpConnection", e);
            jniLuaLError(e.getMessage());
        } catch (IOException e) {
            Logger.error("GlibHttpConnection", e);
            jniLuaLError(e.getMessage());
        }
    }

    public static void initNetwork() {
        cookieManager = new CookieManager();
        initJNI();
    }
    
    private void reportProgress(final int bytesRead, final int totalBytes) {
        // Multiplying as long avoids int overflow on large files. For example, 512 bytes read of
        // 2048 give 512*100/2048 = 25. The division is integer, so the percent is always whole.
        // Unknown length (totalBytes <= 0) reports 0.
        final float progressPercent = ((totalBytes > 0) ? (bytesRead * 100L / totalBytes) : 0);
        Logger.debug("GlibHttpConnection", String.format("callLuaProgressCallback, progressPercent: %f", progressPercent));
        // Passes an empty array, unlike reportDownloadProgress; in download mode the received
        // bytes go to the file instead.
        AppActivity.instance.glView.runOnGLThread(new Runnable() {
            public void run() {
                jniCallLuaProgressCallback(progressPercent, new byte[0]);
            }
        });
    }
    
    /**
     * Disconnecting can make a connect or read in progress on the worker thread throw, which then
     * reaches the catch in start and, with a common callback, the error callback. canceled is set
     * afterwards and inside this class only affects logging.
     */
    public void cancle() {
        connection.disconnect();
        Logger.warn("GlibHttpConnection", String.format("Canceling connection: Method: %s, URL: %s", connection.getRequestMethod(), connection.getURL().toExternalForm()));
        canceled = true;
    }
    
    public boolean isCanceled() {
        return canceled;
    }
    
    public boolean isFinished() {
        return finished;
    }
    
    /**
     * bytes is the Content-Length, -1 when unknown. The whole body is held in memory, and each
     * chunk triggers a progress report with a copy of everything received so far: a 3072-byte body
     * arriving in 1024-byte chunks reports 33, 66 and 100.
     */
    private void readResponse(int bytes, InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while((length=is.read(buffer))!=-1) {
            // After a timeout the task has already sent the error, so the loop stops and nothing
            // is dispatched, though the streams are still closed below.
            if (timedOut) break;
            baos.write(buffer, 0, length);
            if (hasProgressCallBack) reportDownloadProgress(baos.toByteArray(), bytes);
        }
        if (!timedOut) {
            cancelTimeoutTimer();
            if (hasCommonCallBack && !timedOut) {
                // Format not set by the caller: derive it from the response Content-Type
                if (requestFormat.equals(RequestFormat.EXT_HTTP_UNKNOWN)) setFormatFromContentType(connection.getHeaderField("Content-Type"));
                dispatchResponse(baos.toByteArray());
            }
        }
        baos.close();
        is.close();
    }
    
    private static String addHttpPrefix(String urlString) {
        return urlString.startsWith("http://") || urlString.startsWith("https://") || urlString.startsWith("market://") ? urlString : String.format("http://%s", urlString);
    }
    
    public void setRequsetFormat(int value) {
        requestFormat = RequestFormat.fromValue(value);
        Logger.debug("GlibHttpConnection", "Connection Set Format: " + requestFormat.name());
    }
    
    private void dispatchResponse(byte[] respBytes) {
        // An empty body triggers no callback at all, not even the error one, so the caller only
        // gets this log line.
        if (respBytes.length == 0) {
            Logger.debug("GlibHttpConnection", "Connection Get Null Content");
            return;
        }
        switch (requestFormat) {
            case EXT_HTTP_TEXT: {
                String s = null;
                try {
                    // The charset-name constructor declares a checked exception, but every Java
                    // platform supports UTF-8, so the fallback branch is not expected to run.
                    s = new String(respBytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Logger.warn("GlibHttpConnection", "UTF-8 encoding is not supported, will use ISO-Latin-1 or ASCII");
                    s = new String(respBytes);
                }
                Logger.debug("GlibHttpConnection", "Connection Get Text: \n" + s);
                callTextCallback(s);
                break;
            }
            case EXT_HTTP_JSON: {
                // The body goes through NetUtils.aesDefaultDecrypt before the JSON callback; an
                // empty result is reported as an error instead of being passed on.
                String json = NetUtils.aesDefaultDecrypt(respBytes);
                Logger.debug("GlibHttpConnection", "Connection Get JSON: " + json);
                if (json.length() == 0) {
                    callErrorCallback("Connection get null json, maybe AES Decryption Error");
                    break;
                }
                callJsonCallback(json);
                break;
            }
            case EXT_HTTP_BINARY: {
                callBinaryCallback(respBytes);
                break;
            }
            // Any format other than text, JSON and binary is reported as an error; an unset format
            // does not reach here from readResponse, which resolves it from Content-Type first.
            default: {
                callErrorCallback("Error format");
            }
        }
    }
    
    /**
     * Used by readResponse in normal mode; the callback receives the full body buffered so far,
     * and the percent follows the same integer rule as reportProgress.
     */
    private void reportDownloadProgress(final byte[] bytes, final int totalBytes) {
        final float progressPercent = ((totalBytes > 0) ? (bytes.length * 100L / totalBytes) : 0);
        Logger.debug("GlibHttpConnection", String.format("callLuaProgressCallback, progressPercent: %f", progressPercent));
        AppActivity.instance.glView.runOnGLThread(new Runnable() {
            public void run() {
                jniCallLuaProgressCallback(progressPercent, bytes);
            }
        });
    }
    
    public static void releaseNetwork() {
        // Native cleanup is queued on the GL thread while cookieManager is cleared at once, so
        // initNetwork must run again before another connection is built.
        AppActivity.instance.glView.runOnGLThread(new Runnable() {
            public void run() {
                releaseJNI();
            }
        });
        cookieManager = null;
    }
    
    /**
     * Streams the body to the temporary file, creating missing parent directories, and renames it
     * to localPath after the loop. Progress uses the running total: with Content-Length 1000000, a
     * first read of 102400 bytes reports 10.
     */
    final void downloadToFile(int bytes, InputStream is) throws IOException {
        File file = new File(localPath + "_temp");
        File dir = file.getParentFile();
        if (!dir.exists()) dir.mkdirs();
        if (!file.exists()) file.createNewFile();
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        byte[] buffer = new byte[1024*100];
        int bytesRead = 0;
        int length;
        try {
            while((length=is.read(buffer))!= -1) {
                if (timedOut) break;
                bytesRead += length;
                bos.write(buffer, 0, length);
                if (hasProgressCallBack) reportProgress(bytesRead, bytes);
            }
        } finally {
            // Both streams are closed even when a read or write throws; the exception then
            // propagates to the catch in start, which reports it.
            bos.close();
            is.close();
        }
        file.renameTo(new File(localPath));
        Logger.debug("GlibHttpConnection", String.format("Connection download file finished, file: %s", localPath));
        if (!timedOut) {
            cancelTimeoutTimer();
            if (hasCommonCallBack && !timedOut) callDownloadCallback();
        }
    }
    
    /**
     * XML, a missing type and any unmatched type are treated as text. JSON and JavaScript types
     * are treated as JSON. Image, audio and octet-stream types are treated as binary.
     */
    private void setFormatFromContentType(String contentType) {
        // Prefix matching lets parameters through, so application/json; charset=utf-8 still
        // selects JSON; the comparison is case-sensitive.
        if (contentType == null || contentType.startsWith("application/xml") || contentType.startsWith("text/xml")) {
            requestFormat = RequestFormat.EXT_HTTP_TEXT;
        } else if (contentType.startsWith("application/json") || contentType.startsWith("text/json") || contentType.startsWith("application/javascript") || contentType.startsWith("text/javascript")) {
            requestFormat = RequestFormat.EXT_HTTP_JSON;
        } else if (contentType.startsWith("image/") || contentType.startsWith("audio/") || contentType.startsWith("application/octet-stream")) {
            requestFormat = RequestFormat.EXT_HTTP_BINARY;
        } else {
            requestFormat = RequestFormat.EXT_HTTP_TEXT;
        }
    }
    
    /**
     * All result callbacks post to the GL thread; statusCode is read from the field when the
     * runnable runs, not when it is posted.
     */
    private void callBinaryCallback(final byte[] bytes) {
        Logger.debug("GlibHttpConnection", String.format("%s callLuaBinaryCallback, statusCode: %d", connectionName, statusCode));
        AppActivity.instance.glView.runOnGLThread(new Runnable() {
            public void run() {
                jniCallLuaBinaryCallback(statusCode, bytes);
            }
        });
    }
    
    private void callJsonCallback(final String json) {
        Logger.debug("GlibHttpConnection", String.format("%s callLuaJsonCallback, statusCode: %d", connectionName, statusCode));
        AppActivity.instance.glView.runOnGLThread(new Runnable() {
            public void run() {
                jniCallLuaJsonCallback(statusCode, json);
            }
        });
    }
    
    private void callTextCallback(final String str) {
        Logger.debug("GlibHttpConnection", String.format("%s callLuaTextCallback, statusCode: %d", connectionName, statusCode));
        AppActivity.instance.glView.runOnGLThread(new Runnable() {
            public void run() {
                jniCallLuaTextCallback(statusCode, str);
            }
        });
    }
    
    public void setHasAuthCallBack(boolean value) {
        hasAuthCallBack = value;
    }
    
    /**
     * Gates every result and error callback, from the worker and the timeout task alike; progress
     * reports are gated separately by hasProgressCallBack.
     */
    public void setHasCommonCallBack(boolean value) {
        hasCommonCallBack = value;
    }
    
    public void setHasProgressCallBack(boolean value) {
        hasProgressCallBack = value;
    }
    
    /**
     * HttpURLConnection rejects request properties once connected, so headers must be set before
     * start.
     */
    public void setHeaderValue(String key, String value) {
        Logger.debug("GlibHttpConnection", String.format("Connection Set Header: %s, Value: %s", key, value));
        connection.setRequestProperty(key, value);
    }
    
    public void setLocalPath(String path) {
        localPath = path;
        Logger.debug("GlibHttpConnection", "Connection Set LocalPath: " + localPath);
    }
    
    /**
     * Only takes effect if the method is already POST; the default method is GET, so calling this
     * before setRequestMethod drops the body. The fixed length counts bytes, not characters.
     */
    public void setRequestBody(String data) {
        if (connection.getRequestMethod().equals("POST")) {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(data.getBytes().length);
            requestBody = data;
            Logger.debug("GlibHttpConnection", String.format("Connection set body: %s, length: %d", data, data.getBytes().length));
        }
    }
    
    /**
     * Upper-casing lets "post" work; a method HttpURLConnection does not accept raises
     * ProtocolException, which goes to jniLuaLError and leaves the previous method.
     */
    public void setRequestMethod(String method) {
        try {
            connection.setRequestMethod(method.toUpperCase());
            Logger.debug("GlibHttpConnection", "Connection set method: " + method.toUpperCase());
        } catch (ProtocolException e) {
            Logger.error("GlibHttpConnection", e);
            jniLuaLError(e.getMessage());
        }
    }
    
    public void setRequestMode(int mode) {
        switch (RequestMode.fromValue(mode)) {
        case EXT_HTTP_MODE_NORMAL:
            this.mode = RequestMode.EXT_HTTP_MODE_NORMAL;
            break;
        case EXT_HTTP_MODE_DOWNLOAD:
            this.mode = RequestMode.EXT_HTTP_MODE_DOWNLOAD;
            break;
        }
        Logger.debug("GlibHttpConnection", "Connection Set Mode: " + this.mode.name());
    }
    
    /**
     * This depends on the current mode, so setRequestMode must be called first. Fractions are kept
     * to the millisecond: 2.7 gives 2700 ms. Download mode always gets 0, meaning no timer.
     */
    public void setTimeOut(double time) {
        switch (mode) {
        case EXT_HTTP_MODE_NORMAL:
            // The cast truncates, so 0.0005 seconds gives 0 ms and no timer is started.
            timeOut = (int) (time * 1000);
            break;
        case EXT_HTTP_MODE_DOWNLOAD:
            timeOut = 0;
            break;
        }
        Logger.debug("GlibHttpConnection", "Connection Set timeout: " + time);
    }
    
    /**
     * Shares the lock with the task and cancelTimeoutTimer. start calls this after launching the
     * worker, so cancelTimeoutTimer may already have run and found no timer to cancel.
     */
    private synchronized void startTimeoutTimer() {
        if (timeOut > 0) {
            Logger.debug("GlibHttpConnection", String.format("%s Start Connection Timout Timer, for milliseconds: %d", connectionName, timeOut));
            timeoutTimer = new Timer(connectionName + "_timeroutTimer", true);
            // Aborts the request if it has not finished in time
            timeoutTask = new TimerTask() {
                public void run() {
                    synchronized (GlibHttpConnection.this) {
                        // finished is set by cancelTimeoutTimer. If the request already completed
                        // or failed, the task does nothing but stop its timer.
                        if (finished == false) {
                            timedOut = true;
                            Logger.error("GlibHttpConnection", String.format("Connection Timout for milliseconds: %d, disconnect connection", timeOut));
                            connection.disconnect();
                            if (hasCommonCallBack) callErrorCallback("Connection Timout");
                        }
                        // The task runs once, so its timer's thread ends with it.
                        if (timeoutTimer != null) timeoutTimer.cancel();
                    }
                }
            };
            timeoutTimer.schedule(timeoutTask, timeOut);
        }
    }
    
    /**
     * Called from start's catch, the timeout task and dispatchResponse; the message may be null
     * when it comes from an exception without one.
     */
    final void callErrorCallback(final String errorMsg) {
        Logger.debug("GlibHttpConnection", String.format("%s callLuaErrorCallback, statusCode: %d", connectionName, statusCode));
        if (!canceled) Logger.error("GlibHttpConnection", "Connection failed without initiative cancellation, errorMsg: " + errorMsg);
        AppActivity.instance.glView.runOnGLThread(new Runnable() {
            public void run() {
                jniCallLuaErrorCallback(statusCode, errorMsg);
            }
        });
    }

    final synchronized void cancelTimeoutTimer() {
        // finished is set under the same lock as the task's check, so a task that runs after this
        // point stays silent, and a worker that checks timedOut after this call sees any timeout.
        finished = true;
        Logger.debug("GlibHttpConnection", "Cancel TimeOut Timer " + connectionName);
        // Fields are nulled after cancelling, so a later call finds nothing left to cancel.
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }
    
    private void callDownloadCallback() {
        Logger.debug("GlibHttpConnection", String.format("%s callLuaDownloadCallback, statusCode: %d", connectionName, statusCode));
        AppActivity.instance.glView.runOnGLThread(new Runnable() {
            public void run() {
                jniCallLuaDownloadCallback(statusCode, localPath);
            }
        });
    }

    public static void openURL(String url) {
        Logger.info("GlibHttpConnection", "openURL: " + url);
        final String openUrl = addHttpPrefix(url);
        AppActivity.handler.post(new Runnable() {
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
                    if (openUrl.indexOf("market://") != -1) AppActivity.instance.startActivity(intent);
                    else AppActivity.instance.startActivity(Intent.createChooser(intent, AppActivity.instance.getString(R.string.open_url_tip)));
                } catch (Exception exception) {
                    if (openUrl.indexOf("market://") != -1) {
                        String storeWebUrl = "http://play.google.com/store/apps/details?" + openUrl.substring("market://details?".length());
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeWebUrl));
                        AppActivity.instance.startActivity(Intent.createChooser(intent, AppActivity.instance.getString(R.string.open_url_tip)));
                    } else {
                        Logger.error("GlibHttpConnection", exception);
                    }
                }
            }
        });
    }
    
    /**
     * The worker connects, uploads any body, reads the status code and cookies, unwraps gzip, then
     * hands the stream to readResponse or downloadToFile by mode; any exception on the way lands
     * in the catch.
     */
    public void start() {
        Logger.info("GlibHttpConnection", "Start to connnect " + connectionName);
        new Thread(connectionName) {
            public void run() {
                try {
                    connection.connect();
                    if (connection.getDoOutput() && requestBody.length() > 0) {
                        Logger.info("GlibHttpConnection", String.format("Connection Need Upload Data String: %s", requestBody));
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
                        writer.write(requestBody);
                        writer.close();
                    }
                    int size = connection.getContentLength();
                    Logger.info("GlibHttpConnection", "Connection Content-Length is:" + size);
                    if (size <= 0) {
                        Logger.warn("GlibHttpConnection", "Connection Content-Lenght Unknown");
                    }
                    // For a status of 400 or more, getInputStream below throws, so error responses
                    // reach the catch with statusCode already set.
                    statusCode = connection.getResponseCode();
                    if (connection.getHeaderField("Set-Cookie") != null) {
                        cookieManager.saveCookies(connection);
                    }
                    InputStream in = connection.getInputStream();
                    if (in == null) {
                        throw new RuntimeException("Connection Content Null");
                    }
                    String encoding = connection.getContentEncoding();
                    // Only a gzip encoding is unwrapped; any other declared encoding is passed on
                    // unchanged with a warning.
                    if (encoding != null && encoding.toLowerCase().contains("gzip")) {
                        in = new GZIPInputStream(in);
                    } else if (encoding != null) {
                        Logger.warn("GlibHttpConnection", "Connection Content Not Gzipped");
                    }
                    BufferedInputStream bufferedIn = new BufferedInputStream(in);
                    switch (mode) {
                    case EXT_HTTP_MODE_NORMAL:
                        readResponse(size, bufferedIn);
                        break;
                    case EXT_HTTP_MODE_DOWNLOAD:
                        downloadToFile(size, bufferedIn);
                        break;
                    }
                } catch (Exception e) {
                    // Same timeout check as the read paths: if the task already reported a
                    // timeout, the exception caused by its disconnect is only logged.
                    if (!timedOut) {
                        cancelTimeoutTimer();
                        if (hasCommonCallBack && !timedOut) callErrorCallback(e.getMessage());
                    }
                    Logger.error("GlibHttpConnection", e);
                }
            }
        }.start();
        startTimeoutTimer();
    }
    
    /**
     * The jniCallLua methods are invoked only from runnables posted to the GL thread, while
     * jniLuaLError is called directly on the caller's thread from the constructor and
     * setRequestMethod.
     */
    public native void jniCallLuaBinaryCallback(int statusCode, byte bytes[]);
    
    public native void jniCallLuaDownloadCallback(int statusCode, String localPath);
    
    public native void jniCallLuaErrorCallback(int statusCode, String errorMessage);
    
    public native void jniCallLuaJsonCallback(int statusCode, String json);
    
    public native void jniCallLuaProgressCallback(float percent, byte bytes[]);
    
    public native void jniCallLuaTextCallback(int statusCode, String text);
    
    public native void jniLuaLError(String errorMessage);
    
    static native void releaseJNI();
    
    private static native void initJNI();
}
