/*
 * doInBackground runs the request: a GET when an IGetCallback was given, otherwise a POST whose
 * body is multipart when files were given and form-encoded when they were not. It returns either
 * the response text, the downloaded File or the Exception that stopped it. onPostExecute then
 * routes that result to the callback on the UI thread. Progress is reported as a percentage while
 * an upload body is written or a download is read. Every connection sends the shared cookie jar
 * and adds any Set-Cookie values from the response to it.
 */
package com.fenrivia.yhlib.base;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One request to the server: a form POST, a multipart POST with files, or a GET that downloads to
 * the cache. The server answers {"result":1,"msg":"","data":{...}}; success hands data on, any
 * other answer goes to onAsyHttpErr. Result -1 means the session is gone and NEEDLOGIN is
 * published. The session cookie is kept for all later requests.
 */
public class AsyHttp extends AsyncTask<String, Integer, Object> {

    /**
     * A url starting with "/" has Host put in front of it.
     */
    public static String Host = "";
    /**
     * Concatenated directly with the file name, so it must end with its own separator.
     */
    public static String cachePath = "";
    /**
     * One indicator shared by all requests: made visible when a request starts and invisible when
     * it ends.
     */
    public static ProgressBar loading;

    private static final int NEED_LOGIN = -1;
    /**
     * Shared by every request, and locked on each access because several tasks can run at once.
     */
    private static final Cookies cookies = new Cookies();

    private Map<String, Object> para;
    private Map<String, Object> files;
    private IPostCallback postCallback;
    private IGetCallback getCallback;

    public interface IPostCallback {
        void onAsyHttpProgress(int percent);

        void onAsyHttpSuccess(JSONObject json);

        Boolean onAsyHttpErr(JSONObject json);
    }

    public interface IGetCallback {
        void onAsyHttpSuccess(File file);

        void onAsyHttpProgress(int percent);
    }

    public AsyHttp(Context context, Map<String, Object> para, IPostCallback callback) {
        this(context, para, null, callback);
    }

    public AsyHttp(Context context, Map<String, Object> para, Map<String, Object> files, IPostCallback callback) {
        this.para = para;
        this.files = files;
        this.postCallback = callback;
    }

    /**
     * Having a getCallback makes the task a download instead of a POST.
     */
    public AsyHttp(Context context, IGetCallback callback) {
        this.getCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (loading != null)
            loading.setVisibility(View.VISIBLE);
        // A POST reports 0% before any bytes are sent.
        if (postCallback != null)
            postCallback.onAsyHttpProgress(0);
    }

    @Override
    protected Object doInBackground(String... urls) {
        try {
            // Only urls[0] is used.
            String url = urls[0].startsWith("/") ? Host + urls[0] : urls[0];
            // The file name comes from urls[0] as given, without Host, so a relative url and its
            // full form map to different files.
            if (getCallback != null)
                return download(url, new File(cachePath + CommonFunction.MD5(urls[0]) + ".dat"));
            String text = post(url);
            // Only successful answers are cached, under a key built from Host, the url and
            // para.toString(). A body that is not JSON throws here and is returned as the
            // exception.
            if (new JSONObject(text).optInt("result") == 1)
                CommonFunction.writeToFile(cachePath + CommonFunction.MD5(Host + urls[0]
                        + (para == null ? "" : para.toString())) + ".dat", text.getBytes("UTF-8"));
            return text;
        } catch (Exception e) {
            // Returning the exception instead of throwing lets onPostExecute deal with failures on
            // the UI thread.
            return e;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (postCallback != null)
            postCallback.onAsyHttpProgress(values[0]);
        else
            getCallback.onAsyHttpProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        if (loading != null)
            loading.setVisibility(View.INVISIBLE);
        // For a download, success goes to the callback; a failure is only printed.
        if (getCallback != null) {
            if (result instanceof File)
                getCallback.onAsyHttpSuccess((File) result);
            else
                ((Exception) result).printStackTrace();
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject((String) result);
        } catch (Exception e) {
            // A network failure or a body that is not JSON: an answer without "msg".
            postCallback.onAsyHttpErr(new JSONObject());
            return;
        }
        // optInt gives 0 when "result" is missing, so such an answer counts as an error.
        int code = json.optInt("result");
        if (code == 1) {
            JSONObject data = json.optJSONObject("data");
            // A missing "data" object is replaced by an empty one, so the success callback never
            // receives null.
            postCallback.onAsyHttpSuccess(data != null ? data : new JSONObject());
        } else {
            // Sessions that are gone are published before the caller's error callback runs.
            if (code == NEED_LOGIN)
                BroadcastCenter.publish(BroadcastCenter.TITLE.NEEDLOGIN, json);
            postCallback.onAsyHttpErr(json);
        }
    }

    private HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        // Timeouts of 10 s to connect and 30 s per read.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        String cookie;
        synchronized (cookies) {
            cookie = cookies.toString();
        }
        // The Cookie header is sent only when the jar's text is not empty.
        if (cookie != null && cookie.length() > 0)
            conn.setRequestProperty("Cookie", cookie);
        return conn;
    }

    /**
     * Header names match in any case: the JDK's connection keeps the server's spelling
     * ("Set-cookie"), Android's does not.
     */
    private void keepCookies(HttpURLConnection conn) {
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                synchronized (cookies) {
                    for (String setCookie : header.getValue())
                        cookies.setCookie(setCookie.split(";")[0]);
                }
            }
        }
    }

    private String post(String url) throws IOException {
        HttpURLConnection conn = open(url, "POST");
        conn.setDoOutput(true);
        byte[] body;
        if (files == null) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            body = formBody();
        } else {
            // A random boundary makes it unlikely to turn up inside a file's bytes.
            String boundary = UUID.randomUUID().toString();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            body = multipartBody(boundary);
        }
        // The whole body is built in memory first, so its exact length is known and the connection
        // can stream it without buffering it again.
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        int step = 8192;
        // Written in 8192-byte chunks. Only uploads report progress: a 20000-byte body gives 40,
        // 81 and 100.
        for (int i = 0; i < body.length; i += step) {
            out.write(body, i, Math.min(step, body.length - i));
            if (files != null)
                publishProgress((int) ((i + Math.min(step, body.length - i)) * 100L / body.length));
        }
        out.close();
        // Reading the headers here waits for the response, after the body has been sent.
        keepCookies(conn);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // For a status of 400 or above the error stream is read, so the server's error JSON still
        // reaches onPostExecute. Without any stream the text stays empty and fails JSON parsing
        // there.
        copy(conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream(), text, -1);
        return text.toString("UTF-8");
    }

    private File download(String url, File file) throws IOException {
        HttpURLConnection conn = open(url, "GET");
        keepCookies(conn);
        // Any status other than 200 becomes an IOException, and no file is written.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
        OutputStream out = new FileOutputStream(file);
        try {
            // getContentLength is -1 when the server gives no length, and then copy reports no
            // progress.
            copy(conn.getInputStream(), out, conn.getContentLength());
        } finally {
            out.close();
        }
        return file;
    }

    private void copy(InputStream in, OutputStream out, int length) throws IOException {
        if (in == null)
            return;
        byte[] buffer = new byte[8192];
        int read, total = 0;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
            // The length > 0 test avoids dividing by zero when the total size is unknown.
            if (length > 0)
                publishProgress((int) (total * 100L / length));
        }
        in.close();
    }

    private byte[] formBody() throws IOException {
        StringBuilder sb = new StringBuilder();
        if (para != null) {
            for (Map.Entry<String, Object> entry : para.entrySet()) {
                // Pairs are joined with '&'. String.valueOf writes a null value as "null".
                if (sb.length() > 0)
                    sb.append('&');
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return sb.toString().getBytes("UTF-8");
    }

    private byte[] multipartBody(String boundary) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (para != null) {
            for (Map.Entry<String, Object> entry : para.entrySet()) {
                // Text parameters go first as plain form-data parts, followed by the file parts.
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
            }
        }
        for (Map.Entry<String, Object> entry : files.entrySet()) {
            List<File> list = new ArrayList<File>();
            // A value can be a single File or a List of Files; each file becomes its own part
            // under the same name. Other value types add no parts.
            if (entry.getValue() instanceof File)
                list.add((File) entry.getValue());
            else if (entry.getValue() instanceof List)
                for (Object f : (List<?>) entry.getValue())
                    list.add((File) f);
            for (File file : list) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1)
                    body.write(buffer, 0, read);
                in.close();
                body.write("\r\n".getBytes("UTF-8"));
            }
        }
        // The closing boundary ends with "--", which marks the end of the body.
        body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return body.toByteArray();
    }
}
