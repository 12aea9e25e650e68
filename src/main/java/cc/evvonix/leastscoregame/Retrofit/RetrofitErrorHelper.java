/*
 * Turns failed Retrofit answers into a ResponseFormat for the screens, and reports network
 * failures with a toast.
 */
package cc.evvonix.leastscoregame.Retrofit;

import android.content.Context;
import android.widget.Toast;

import cc.evvonix.leastscoregame.utils.ErrorConstant;
import cc.evvonix.leastscoregame.utils.ResponseFormat;

import com.google.gson.Gson;

import retrofit2.Response;

public class RetrofitErrorHelper {

    /**
     * Reads the ResponseFormat from a non-2xx answer's error body. When the body holds no reason, the
     * reason is the HTTP status text; without a parsable body the value is EXCEPTION_OCCURED.
     */
    public static ResponseFormat parseError(Context context, Response<?> response) {
        ResponseFormat error = null;
        try {
            if (response.errorBody() != null) {
                // The error body can be read only once, so parsing the same response again throws,
                // is caught and falls back to the status text.
                error = new Gson().fromJson(response.errorBody().string(), ResponseFormat.class);
            }
        } catch (Exception e) {
            // A body that is not JSON, or that doesn't match ResponseFormat, is treated the same
            // as no body.
            error = null;
        }
        if (error == null || error.getFailedReason() == null || error.getFailedReason().isEmpty()) {
            String status = response.message();
            // A parsed body keeps its failed value and only the reason is replaced. For example, a
            // 404 with empty status text gives the reason 'HTTP 404'.
            error = new ResponseFormat(error != null ? error.getFailedValue() : ErrorConstant.EXCEPTION_OCCURED,
                    status == null || status.isEmpty() ? "HTTP " + response.code() : status);
        }
        return error;
    }

    /**
     * Logs the stack trace and shows a fixed short toast. Nothing is returned, so the caller
     * decides what happens next.
     */
    public static void parseNetworkError(Context context, Throwable t) {
        t.printStackTrace();
        Toast.makeText(context, "Unable to reach the server. Please check your internet connection.", Toast.LENGTH_SHORT).show();
    }
}
