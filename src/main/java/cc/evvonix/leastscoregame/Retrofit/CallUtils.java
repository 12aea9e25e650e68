/*
 * Wraps an asynchronous Retrofit call so that network failures are retried a few times before the
 * caller hears of them, while every answer from the server goes straight through.
 */
package cc.evvonix.leastscoregame.Retrofit;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallUtils {

    /**
     * Attempts in all before a network failure reaches the callback. HTTP error answers are never
     * retried; they go to onResponse.
     */
    private static final int MAX_ATTEMPTS = 3;

    public static <T> void enqueueWithRetry(Call<T> call, final Callback<T> callback) {
        call.enqueue(new Callback<T>() {
            // Starts at 1 for the first send. The same callback object is passed to each clone, so
            // the count carries across retries: with 3 attempts, two IOExceptions cause resends
            // and the third reaches the caller.
            private int attempts = 1;

            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // A canceled call or an error that is not an IOException is reported at once.
                // clone is needed because a Retrofit call can be enqueued only once.
                if (t instanceof IOException && !call.isCanceled() && attempts < MAX_ATTEMPTS) {
                    attempts++;
                    call.clone().enqueue(this);
                } else {
                    callback.onFailure(call, t);
                }
            }
        });
    }
}
