/*
 * Describes one network call and builds it fluently: setters on RequestBuilder store values, and
 * build() copies them onto a new Request2 whose public fields executors read directly. build()
 * also settles a transaction id that is never null afterwards and stamps it onto the response
 * wrapper from createResponse, so both carry the same id. addCommonParams gathers device, locale
 * and network values into the parameters. The only state shared between builders is the static
 * clock id, which is read and written under the RequestBuilder class lock.
 */
package com.nortetia.roav.base.netnew;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;

import com.nortetia.roav.base.model.ResponseWrapper;
import com.nortetia.roav.base.ui.BaseApplication;
import com.nortetia.roav.base.util.DeviceInfo;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.SocketFactory;

/**
 * Plain data for one call, filled only by RequestBuilder.build(). Builder defaults are Get, Rest,
 * Json body and response, and three threads.
 */
public class Request2<V extends ResponseWrapper, X extends BaseResponse> {
    public RequestType requestType;
    public HttpMethod method;

    /**
     * 请求的绝对地址
     */
    public String url;
    /**
     * 请求地址中的子路径
     */
    public String path;

    public Map<String, String> params;

    public Map<String, String> headers;

    /**
     * When present and no id was set explicitly, its transaction field supplies the id.
     */
    public BaseRequest body;

    public int timeout;

    public int threadCount;
    /**
     * 请求的数据格式
     */
    public BodyFormat bodyFormat; //请求的数据的格式

    /**
     * 返回的数据格式
     */
    public ResponseFormat responseFormat;

    /**
     * Created by createResponse during build; null when the builder had neither a ready wrapper
     * nor a request class, or when that class could not be instantiated.
     */
    public V response;

    public ProgressListener progressListener;

    public Object tag; //做标识

    public ResponseCallback<V, X> callback;

    /**
     * Never null once build() returns, and equal to response.transactionId whenever a wrapper
     * exists.
     */
    public String transactionId;

    public Class<X> responseClass;

    public int cacheMode; //缓存模式
    public int readTimeout; //读取数据超时时间
    public SocketFactory socketFactory;

    public enum RequestType {
        Rest, Download, Upload
    }

    public enum ResponseFormat {
        Json, Xml
    }

    public enum BodyFormat {
        Json, FORM
    }

    public enum HttpMethod {
        Get, Post
    }

    /**
     * Package-private, so code outside this package gets a request only from
     * RequestBuilder.build().
     */
    Request2() {

    }

    /**
     * Fields with no setter here (path, headers, readTimeout, bodyFormat, cacheMode, threadCount,
     * response, transactionId, tag, socketFactory, progressListener) can only be set by subclasses
     * or by classes in this package through the protected fields.
     */
    public static class RequestBuilder<V extends ResponseWrapper, X extends BaseResponse> {
        protected RequestType requestType = RequestType.Rest;
        protected HttpMethod method = HttpMethod.Get;

        protected String url;
        protected String path;

        protected Map<String, String> params;
        protected Map<String, String> headers;

        protected BaseRequest body;
        protected Class<X> responseClass;
        protected Class<V> requestClass;

        protected int timeout;
        protected int readTimeout;
        protected ResponseFormat responseFormat = ResponseFormat.Json;
        protected BodyFormat bodyFormat = BodyFormat.Json;
        protected int cacheMode = 0;
        protected int threadCount = 3; //默认3个线程

        protected V response;
        protected ResponseCallback<V, X> callback;
        protected String transactionId;

        protected Object tag;

        protected SocketFactory socketFactory;

        protected ProgressListener progressListener;

        /**
         * Last clock-based id handed out; because it is static, every builder instance shares it
         * whatever its type arguments, and it is touched only under the class lock in build().
         */
        private static long lastClockId;

        public RequestBuilder<V, X> setRequestType(RequestType requestType) {
            this.requestType = requestType;
            return this;
        }

        public RequestBuilder<V, X> setMethod(HttpMethod method) {
            this.method = method;
            return this;
        }

        public RequestBuilder<V, X> setUrl(String url) {
            this.url = url;
            return this;
        }


        /**
         * The first map passed is kept, not copied, so later setParams or addCommonParams calls
         * write into the caller's map; on repeated keys the later value wins.
         */
        public RequestBuilder<V, X> setParams(Map<String, String> params) {
            if (this.params == null) {
                this.params = params;
            } else {
                this.params.putAll(params);
            }
            return this;
        }

        /**
         * Merges in the same way as setParams: called first, its fresh map becomes the held one;
         * called later, its values overwrite any keys of the same name.
         */
        public RequestBuilder<V, X> addCommonParams() {
            Map<String, String> params = buildCommonParams();
            if (this.params == null) {
                this.params = params;
            } else {
                this.params.putAll(params);
            }
            return this;
        }

        public RequestBuilder<V, X> setBody(BaseRequest body) {
            this.body = body;
            return this;
        }

        public RequestBuilder<V, X> setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public RequestBuilder<V, X> setResponseFormat(ResponseFormat format) {
            this.responseFormat = format;
            return this;
        }

        public RequestBuilder<V, X> setRequestClass(Class<V> requestClass) {
            this.requestClass = requestClass;
            return this;
        }


        public RequestBuilder<V, X> setResponseClass(Class<X> responseClass) {
            this.responseClass = responseClass;
            return this;
        }

        public RequestBuilder<V, X> setCallback(ResponseCallback<V, X> callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Copies the builder fields, then resolves the id in this order: an explicit
         * transactionId, else the body's transaction, else the current time in milliseconds (raised
         * past the last such id) as a decimal string.
         */
        public Request2<V, X> build() {
            // Each call makes a new request, but maps, body and callback are shared by reference,
            // so two builds from one builder hold the same params map.
            Request2<V, X> request = new Request2<>();
            request.requestType = requestType;
            request.method = method;
            request.timeout = timeout;
            request.threadCount = threadCount;
            request.responseFormat = responseFormat;
            request.bodyFormat = bodyFormat;
            request.cacheMode = cacheMode;
            request.readTimeout = readTimeout;
            request.url = url;
            request.path = path;
            request.transactionId = transactionId;
            request.params = params;
            request.headers = headers;
            request.body = body;
            request.progressListener = progressListener;
            request.responseClass = responseClass;
            request.callback = callback;
            request.tag = tag;
            request.socketFactory = socketFactory;

            // An explicit id wins over the body's; if both are null, the clock branch below runs.
            if (body != null) {
                request.transactionId = transactionId == null ? body.transaction : transactionId;
            }

            // A clock id is raised past the last one given, so requests built in the same
            // millisecond still get ids of their own.
            if (request.transactionId == null) {
                synchronized (RequestBuilder.class) {
                    // For example, last id 1000 with clock 1000 gives 1001, while clock 1500 gives
                    // 1500, so clock ids strictly increase within a process.
                    lastClockId = Math.max(lastClockId + 1, System.currentTimeMillis());
                    request.transactionId = String.valueOf(lastClockId);
                }
            }

            // The wrapper carries the request's id, also one taken from the body or the clock.
            request.response = createResponse();
            if (request.response != null) {
                request.response.transactionId = request.transactionId;
            }
            return request;
        }

        /**
         * Prefers a ready wrapper over instantiating requestClass. newInstance needs an accessible
         * no-arg constructor, and any failure prints its stack trace and yields null. The id set
         * here is the builder's, possibly null, and build() then replaces it.
         */
        @SuppressWarnings("unchecked")
        protected V createResponse() {
            V response = null;

            if (this.response != null) {
                response = this.response;
            } else if (requestClass != null) {
                try {
                    response = requestClass.newInstance();
                    response.transactionId = transactionId;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return response;
        }

        /**
         * Returns null here, so the uid parameter is null unless a subclass overrides this.
         */
        protected String getUserId() {
            return null;
        }

        /**
         * Needs the application context from BaseApplication; puts thirteen values, some possibly
         * null such as uid, mcc and mnc, into an ArrayMap, which accepts null values.
         */
        protected Map<String, String> buildCommonParams() {
            Context context = BaseApplication.getContext();
            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String typeOperator = mTelephonyManager.getNetworkOperator();
            // A null operator string counts as length 0, which sends both codes below to null.
            int operatorLen = typeOperator == null ? 0 : typeOperator.length();

            Map<String, String> params = new ArrayMap<>(12);
            //版本号
            params.put("app_version", DeviceInfo.getAppVersion(context));
            //操作系统
            params.put("os_type", "android");
            //手机系统版本
            params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
            //手机型号
            params.put("phone_model", Build.MODEL);
            //国家地区
            params.put("country", Locale.getDefault().getCountry());
            params.put("language", Locale.getDefault().getLanguage());
            //所在时区
            params.put("timezone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
            //手机id
            params.put("openudid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            params.put("uid", getUserId());
            params.put("net_type", DeviceInfo.getNetType(context));

            params.put("chid", "10");
            // The operator string holds the mobile country code in its first three characters and
            // the network code after them, so "12345" gives mcc "123" and mnc "45"; a string
            // shorter than three characters leaves both null.
            params.put("mnc", operatorLen < 3 ? null : typeOperator.substring(3));
            params.put("mcc", operatorLen < 3 ? null : typeOperator.substring(0, 3));

            return params;
        }
    }
}
