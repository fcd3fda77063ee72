/*
 * Gives each loader subclass a Retrofit proxy of its service interface: the constructor reads the
 * interface from the subclass's generic parameter and looks it up in a static cache, so all
 * loaders of one interface share one proxy. Every proxy comes from one lazily built Retrofit whose
 * OkHttp client runs DomainInterceptor on each call, which picks the host from the Domain-Name
 * header and attaches the user's token.
 */
package com.yx.basic.model.http.engine.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yx.basic.DomainManager;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.model.http.engine.exception.NetworkNotConnectedException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the loaders: {@link #mBaseServices} is a Retrofit proxy of the service interface S named
 * by the subclass. A request's "Domain-Name" header picks its base URL from DomainManager.
 */
public abstract class BaseLoader<S> {

    public static final String DOMAIN_HEADER = "Domain-Name";
    public static final String AUTH_HEADER = "Authorization";

    /**
     * Keyed by service interface; ConcurrentHashMap.computeIfAbsent makes concurrent first
     * constructions of the same interface create the proxy once.
     */
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    /**
     * volatile so the double-checked build in retrofit() hands other threads a fully built
     * instance.
     */
    private static volatile Retrofit retrofit;

    protected S mBaseServices;

    @SuppressWarnings("unchecked")
    protected BaseLoader() {
        Class<S> serviceClass = serviceClass();
        mBaseServices = (S) services.computeIfAbsent(serviceClass, cls -> retrofit().create(cls));
    }

    @SuppressWarnings("unchecked")
    private Class<S> serviceClass() {
        // Walks up from the runtime class until it reaches the BaseLoader supertype, so class A
        // extends B, B extends BaseLoader<Api> still yields Api; the chain must bind S to a
        // concrete class.
        Type type = getClass().getGenericSuperclass();
        while (!(type instanceof ParameterizedType) || ((ParameterizedType) type).getRawType() != BaseLoader.class) {
            type = ((Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type)).getGenericSuperclass();
        }
        return (Class<S>) ((ParameterizedType) type).getActualTypeArguments()[0];
    }

    private static Retrofit retrofit() {
        if (retrofit == null) {
            synchronized (BaseLoader.class) {
                if (retrofit == null) {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .addInterceptor(new DomainInterceptor())
                            .build();
                    retrofit = new Retrofit.Builder()
                            .baseUrl(DomainManager.getBaseUrl(null))
                            .client(client)
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                            .build();
                }
            }
        }
        return retrofit;
    }

    /**
     * Fails fast without a network, then points the request at its domain's base URL and adds the
     * signed-in user's token (header "Authorization") when there is one.
     */
    static class DomainInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            ConnectivityManager cm = (ConnectivityManager) BaseApplication.get().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // Checked before the request leaves, so without an active network the call fails with
            // this IOException, which the Rx call adapter delivers to the subscriber's error path.
            if (info == null || !info.isConnected()) {
                throw new NetworkNotConnectedException();
            }
            Request request = chain.request();
            String domain = request.header(DOMAIN_HEADER);
            HttpUrl base = HttpUrl.get(DomainManager.getBaseUrl(domain));
            // Example: a request for path /api/x with Domain-Name quote keeps /api/x and takes
            // scheme, host and port from quote's base URL.
            HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
            // The header only routes the request, so it is dropped before sending.
            Request.Builder builder = request.newBuilder().removeHeader(DOMAIN_HEADER).url(url);
            UserInfo user = SingleManager.getUserInfo();
            String token = user == null ? null : user.getToken();
            // A caller-set Authorization header is kept; a null or empty token adds none.
            if (token != null && !token.isEmpty() && request.header(AUTH_HEADER) == null) {
                builder.header(AUTH_HEADER, token);
            }
            return chain.proceed(builder.build());
        }
    }
}
