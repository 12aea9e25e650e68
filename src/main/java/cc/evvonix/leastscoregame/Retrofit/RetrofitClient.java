/*
 * Builds Retrofit instances for the server API, with or without the bearer token, on one shared
 * setup: Gson conversion, callbacks posted to the main thread and an optional base URL taken from
 * a system property. Each call builds a new OkHttp client and a new Retrofit instance; nothing is
 * cached here.
 */
package cc.evvonix.leastscoregame.Retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cc.evvonix.leastscoregame.utils.CommonUtils;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit clients. When the system property "leastscore.serverUrl" is set, every client
 * points at that server instead of the URL the screen passes.
 */
public class RetrofitClient {

    public static final String SERVER_URL_PROPERTY = "leastscore.serverUrl";

    /**
     * A client that sends the stored access token as "Authorization: Bearer ..." when one is stored.
     */
    public static Retrofit getClient(String baseUrl, Context context) {
        // The interceptor keeps only the application context, so the client holds no reference to
        // an activity.
        final Context appContext = context.getApplicationContext();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // Read on every request rather than once when the client is built, so a
                        // token stored or cleared later also applies to clients already built.
                        String token = CommonUtils.getAccessToken(appContext);
                        if (token != null) {
                            request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        return build(baseUrl, client);
    }

    /**
     * The context is not used; this client sends requests without any Authorization header.
     */
    public static Retrofit getClientWithoutTokenInterceptor(String baseUrl, Context context) {
        return build(baseUrl, new OkHttpClient());
    }

    private static Retrofit build(String baseUrl, OkHttpClient client) {
        // An empty property counts as unset, and then the passed URL is used. Retrofit requires
        // whichever base URL is chosen to end in '/'.
        String serverUrl = System.getProperty(SERVER_URL_PROPERTY);
        // Bound to the main looper, so each posted callback runs after the main thread's current
        // work has finished.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(serverUrl != null && !serverUrl.isEmpty() ? serverUrl : baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks touch views, so they always run on the main thread.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
    }
}
