/*
 * HttpTask runs one HTTP request as an AsyncTask and reports the outcome through a callback. The
 * constructor chooses the request: a GET whose raw bytes go to IGetCallback, or a form POST whose
 * JSON reply goes to IPostCallback. onPreExecute calls onPrePost on the UI thread, and
 * doInBackground performs the request off it. onPostExecute then calls onSuccess, or calls onFail
 * with the message the request method left in errMsg. Every instance shares one static
 * CookieStore, and each 200 response replaces it, so a session cookie carries into later requests.
 * GET bodies are cached by URL, so a repeated GET does not touch the network.
 */
package com.fenrivia.yhlib.base;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpTask extends AsyncTask<String, Object, Object> {
    /**
     * The request methods set this when they return null; onPostExecute passes it to onFail.
     */
    private String errMsg;
    private String url;
    private METHOD method;
    private List<NameValuePair> params;
    private List<byte[]> files;
    private ICallback callback;
    /**
     * The store is shared by every HttpTask. It starts null, so the first client uses its own
     * default store.
     */
    private static CookieStore cookies = null;

    /**
     * This is a GET task; params and files stay null.
     */
    public HttpTask(String url, IGetCallback callback) {
        this.url = url;
        this.method = METHOD.GET;
        this.callback = callback;
    }

    /**
     * A null pair list is sent as an empty form body.
     */
    public HttpTask(String url, List<NameValuePair> nameValuePairs, IPostCallback callback) {
        this.url = url;
        this.method = METHOD.POST;
        this.params = nameValuePairs;
        this.callback = callback;
    }

    /**
     * A non-null files list makes doInBackground call doMultipartPost instead of doPost.
     */
    public HttpTask(String url, List<NameValuePair> nameValuePairs, List<byte[]> files, IPostCallback callback) {
        this.url = url;
        this.method = METHOD.POST;
        this.params = nameValuePairs;
        this.files = files;
        this.callback = callback;
    }


    /**
     * The cache is checked first. On a hit the cached bytes are returned with no request and no
     * cookie update.
     */
    private byte[] doGet() {
        byte[] result = null;
        Cache cache = Cache.getInstance();
        byte[] b = cache.getbinaryCache(this.url);
        if (b != null) {
            result = b;
        } else {
            HttpGet get = new HttpGet(this.url);
            DefaultHttpClient client = new DefaultHttpClient();
            if (cookies != null) {
                client.setCookieStore(cookies);
            }
            try {

                HttpResponse res = null;
                try {
                    // Any exception from execute sets errMsg and returns null at once.
                    res = client.execute(get);
                } catch (Exception ex) {
                    this.errMsg = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04f4\ufffd\ufffd\ufffd,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01f7\ufffd\udabe\udea3\ufffd";
                    return result;
                }
                int resCode = res.getStatusLine().getStatusCode();
                // A non-200 status returns null with the code appended to errMsg; cookies are not
                // saved and nothing is cached.
                if (resCode != HttpStatus.SC_OK) {
                    this.errMsg = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00e6\ufffd\ufffd \ufffd\ufffd\ufffd\u0634\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd" + resCode;
                } else {
                    cookies = client.getCookieStore();
                    b = EntityUtils.toByteArray(res.getEntity());
                    // Only 200 bodies are cached, keyed by the exact URL string.
                    cache.setbinaryCache(this.url, b);
                    result = b;
                }

            } catch (UnsupportedEncodingException e) {
                this.errMsg = "\ufffd\ufffd\ufffd\ufffdUnsupportedEncodingException";
            } catch (IOException e) {
                this.errMsg = "\ufffd\ufffd\ufffd\udb4f\udeb6\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
            }

        }
        return result;
    }

    private String doPost(String... par) {
        String result = null;

        HttpPost post = new HttpPost(this.url);
        // Filling in an empty list lets the form entity be built even when the caller passed no
        // pairs.
        if (this.params == null) {
            this.params = new ArrayList<NameValuePair>();
        }
        DefaultHttpClient client = new DefaultHttpClient();
        if (cookies != null) {
            client.setCookieStore(cookies);
        }
        try {
            // The pairs are URL-encoded as UTF-8; for example, ("a","1") and ("b","x y") give
            // a=1&b=x+y.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(this.params, HTTP.UTF_8);
            post.setEntity(entity);
            HttpResponse res = null;
            try {
                res = client.execute(post);
            } catch (Exception ex) {
                this.errMsg = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04f4\ufffd\ufffd\ufffd,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01f7\ufffd\udabe\udea3\ufffd";
                return result;
            }
            int resCode = res.getStatusLine().getStatusCode();
            if (resCode != HttpStatus.SC_OK) {
                this.errMsg = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00e6\ufffd\ufffd \ufffd\ufffd\ufffd\u0634\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd" + resCode;
            } else {
                cookies = client.getCookieStore();
                // The body is decoded as UTF-8 text for JSON parsing later. POST replies are not
                // cached.
                result = EntityUtils.toString(res.getEntity(), HTTP.UTF_8);
            }

        } catch (UnsupportedEncodingException e) {
            this.errMsg = "\ufffd\ufffd\ufffd\ufffdUnsupportedEncodingException";
        } catch (IOException e) {
            this.errMsg = "\ufffd\ufffd\ufffd\udb4f\udeb6\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
        }

        return result;
    }

    /**
     * This builds the same UTF-8 form body from params as doPost and returns the reply text on a
     * 200 status.
     */
    private String doMultipartPost() {
        String result = null;

        HttpPost post = new HttpPost(this.url);
        if (this.params == null) {
            this.params = new ArrayList<NameValuePair>();
        }
        DefaultHttpClient client = new DefaultHttpClient();
        if (cookies != null) {
            client.setCookieStore(cookies);
        }
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(this.params, HTTP.UTF_8);
            post.setEntity(entity);

            HttpResponse res = null;
            try {
                res = client.execute(post);
            } catch (Exception ex) {
                this.errMsg = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u04f4\ufffd\ufffd\ufffd,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01f7\ufffd\udabe\udea3\ufffd";
                return result;
            }
            int resCode = res.getStatusLine().getStatusCode();
            if (resCode != HttpStatus.SC_OK) {
                this.errMsg = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00e6\ufffd\ufffd \ufffd\ufffd\ufffd\u0634\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd" + resCode;
            } else {
                cookies = client.getCookieStore();
                result = EntityUtils.toString(res.getEntity(), HTTP.UTF_8);
            }

        } catch (UnsupportedEncodingException e) {
            this.errMsg = "\ufffd\ufffd\ufffd\ufffdUnsupportedEncodingException";
        } catch (IOException e) {
            this.errMsg = "\ufffd\ufffd\ufffd\udb4f\udeb6\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
        }

        return result;
    }

    protected void onPreExecute() {
        if (this.callback != null) {
            this.callback.onPrePost();
        }
    }

    @Override
    protected Object doInBackground(String... par) {
        // POST with null files goes to doPost, POST with files goes to doMultipartPost, and GET
        // goes to doGet. The varargs are not used.
        return this.method == METHOD.POST ? (this.files == null ? this.doPost() : this.doMultipartPost()) : this.doGet();
    }

    @Override
    protected void onPostExecute(Object result) {
        if (this.callback != null) {
            if (result != null) {
                try {
                    if (result.getClass().toString().equalsIgnoreCase("class java.lang.String")) {
                        JSONObject json = new JSONObject(result.toString());

                        // The JSON must carry "result" equal to 1 for success; otherwise its "msg"
                        // is passed to onFail. A body that is not JSON, or lacks a key, goes to
                        // onFail with the parse error.
                        if (json.getInt("result") == 1) {
                            ((IPostCallback) this.callback).onSuccess(json);
                        } else {
                            this.errMsg = json.getString("msg");
                            this.callback.onFail(this.errMsg);
                        }
                    } else {
                        ((IGetCallback) this.callback).onSuccess((byte[]) result);
                    }
                } catch (JSONException e) {
                    this.callback.onFail(e.getMessage());
                }
            } else {
                // A null result means the request failed, so errMsg holds the reason set in the
                // background.
                this.callback.onFail(this.errMsg);
            }
        }
    }

    public static enum METHOD {GET, POST}

    /**
     * onPrePost runs before the request and onFail after it, both on the UI thread.
     */
    public interface ICallback {
        public void onPrePost();

        public void onFail(String errMsg);
    }

    public interface IGetCallback extends ICallback {
        public void onSuccess(byte[] binaryData);
    }

    /**
     * onSuccess receives the parsed reply only when its "result" field equals 1.
     */
    public interface IPostCallback extends ICallback {
        public void onSuccess(JSONObject json);
    }
}
