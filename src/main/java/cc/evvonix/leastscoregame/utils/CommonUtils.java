/*
 * Collects the app's shared helpers around one private preferences file. These cover the sign-in
 * tokens and user id, the encrypted sign-in details, push topic bookkeeping in the local database,
 * dialogs and toasts, card images and random cards, payload decompression and the notification
 * channel. Tokens come in through storeUserTokenPreferences, which also takes the user id out of
 * the access token, and every other reader gets them back from the same file. After
 * clearSharedPreferences, isLoggedIn is false for all of them. The methods are static and keep no
 * state of their own apart from the shared Random.
 */
package cc.evvonix.leastscoregame.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import cc.evvonix.leastscoregame.DatabaseUtils.AndroidDbDatasource;
import cc.evvonix.leastscoregame.Models.CustomUserDetails;
import cc.evvonix.leastscoregame.Models.FirebaseTopics;
import cc.evvonix.leastscoregame.sql.DataSyncDao;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CommonUtils {

    /**
     * Every key below lives in this one file, so one clear removes the tokens, the user id and the
     * stored credentials together.
     */
    private static final String PREFS_NAME = "leastscore_prefs";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String USER_ID = "userId";
    private static final String CREDENTIALS_KEY = "credentialsKey";
    private static final String CREDENTIALS_IV = "credentialsIv";
    private static final String CREDENTIALS = "credentials";
    /**
     * Used only by getSuit and getRank.
     */
    private static final Random random = new Random();

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores both tokens and the user id named in the access token's claims.
     */
    public static void storeUserTokenPreferences(String accessToken, String refreshToken, Context context) {
        // Stays 0 when the token has no readable claims or no userId claim.
        int userId = 0;
        JsonObject claims = getClaims(accessToken);
        if (claims != null && claims.has(USER_ID)) {
            // The userId claim must be numeric; getAsInt accepts a number, or a numeric string
            // such as "42".
            userId = claims.get(USER_ID).getAsInt();
        }
        // apply writes to disk in the background, but the values in memory change at once, so a
        // getAccessToken call right afterwards sees the new token.
        getPrefs(context).edit()
                .putString(ACCESS_TOKEN, accessToken)
                .putString(REFRESH_TOKEN, refreshToken)
                .putInt(USER_ID, userId)
                .apply();
    }

    public static String getAccessToken(Context context) {
        // null, not an empty string, marks the signed-out state that isLoggedIn and the token
        // interceptor check for.
        return getPrefs(context).getString(ACCESS_TOKEN, null);
    }

    /**
     * Server ids start at 1, so 0 (no user stored) never matches a player.
     */
    public static int getUserIdFromSharedPreferences(Context context) {
        return getPrefs(context).getInt(USER_ID, 0);
    }

    /**
     * The claims of the stored access token, or null when none is stored.
     */
    public static CustomUserDetails getUserDetailsFromtoken(Context context) {
        JsonObject claims = getClaims(getAccessToken(context));
        // A field missing from the claims keeps its default, e.g. tutorialWatched is false.
        return claims == null ? null : new Gson().fromJson(claims, CustomUserDetails.class);
    }

    /**
     * The access token is header.claims.signature; the claims part is Base64url JSON.
     */
    private static JsonObject getClaims(String accessToken) {
        if (accessToken == null) {
            return null;
        }
        // split takes a regex, hence the escaped dot. For example, 'a.b.c' gives three parts, and
        // the claims are in parts[1].
        String[] parts = accessToken.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            // URL_SAFE reads '-' and '_' in place of '+' and '/', and NO_PADDING accepts the form
            // without trailing '='.
            String json = new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8);
            JsonElement element = new Gson().fromJson(json, JsonElement.class);
            // A claims part that is valid JSON but not an object, such as a bare number, also
            // gives null.
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isLoggedIn(Context context) {
        return getAccessToken(context) != null;
    }

    public static void clearSharedPreferences(Context context) {
        // Removes every key in the file, including the credentials key, so details stored later
        // are encrypted under a newly generated key.
        getPrefs(context).edit().clear().apply();
    }

    /**
     * Keeps the sign-in details AES/GCM encrypted. The key is a random one kept in the app's
     * preferences; only the ciphertext and its IV are stored.
     */
    public static void storeEncrypteddata(Context context, String user, String password, boolean isGoogleSignIn) {
        SharedPreferences prefs = getPrefs(context);
        SecureRandom secureRandom = new SecureRandom();
        // The stored key is reused as long as one exists, so every call encrypts under the same
        // key.
        String keyText = prefs.getString(CREDENTIALS_KEY, null);
        byte[] key;
        if (keyText == null) {
            // A 32-byte key selects AES-256.
            key = new byte[32];
            secureRandom.nextBytes(key);
        } else {
            key = Base64.decode(keyText, Base64.NO_WRAP);
        }
        JsonObject credentials = new JsonObject();
        credentials.addProperty("user", user);
        credentials.addProperty("password", password);
        credentials.addProperty("isGoogleSignIn", isGoogleSignIn);
        // A fresh 12-byte IV is drawn on every call, because GCM must not use the same IV twice
        // with one key.
        byte[] iv = new byte[12];
        secureRandom.nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 is the authentication tag length in bits; doFinal appends the tag to the
            // ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(credentials.toString().getBytes(StandardCharsets.UTF_8));
            // Key, IV and data go into one edit, so the stored IV always belongs to the stored
            // data.
            prefs.edit()
                    .putString(CREDENTIALS_KEY, Base64.encodeToString(key, Base64.NO_WRAP))
                    .putString(CREDENTIALS_IV, Base64.encodeToString(iv, Base64.NO_WRAP))
                    .putString(CREDENTIALS, Base64.encodeToString(sealed, Base64.NO_WRAP))
                    .apply();
        } catch (GeneralSecurityException e) {
            // When encryption fails, the edit above never runs and the previously stored values
            // stay as they were.
            e.printStackTrace();
        }
    }

    public static void unsubscribeFromAllTopics(Context context) {
        DataSyncDao dtsyncDao = AndroidDbDatasource.getDatabase(context).dataSyncDao();
        // Queries the database on the calling thread, which may be the main thread, since the
        // database allows that.
        for (FirebaseTopics topic : dtsyncDao.getAllFirebaseTopics()) {
            unsubscribeFromTopicByTopicId(context, topic.getFirebaseTopic());
        }
    }

    /**
     * Stops the game's pushes and forgets the stored topic.
     */
    public static void unsubscribeFromTopicByTopicId(Context context, String topic) {
        // The unsubscribe runs asynchronously and its result is not awaited; the stored topic is
        // deleted right away in either case.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        AndroidDbDatasource.getDatabase(context).dataSyncDao().deleteFirebaseTopicById(topic);
    }

    public static void showErrorToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog can only be left through its button, which runs the given listener.
     */
    public static void showNoInternetConnectionPopup(Context context, DialogInterface.OnClickListener onRetry) {
        // The context must be able to show a window, such as an activity, for the dialog to
        // appear.
        new AlertDialog.Builder(context)
                .setTitle("No internet connection")
                .setMessage("Unable to reach the server. Please check your internet connection and try again.")
                .setCancelable(false)
                .setPositiveButton("Retry", onRetry)
                .show();
    }

    /**
     * Shows drawable card_<suit>_<rank>, e.g. card_2_12 for the queen of hearts.
     */
    public static void setCardImage(Context context, ImageView imageView, int rank, int suit) {
        // getIdentifier returns 0 when no drawable has that name, e.g. for rank 0.
        int resId = context.getResources().getIdentifier("card_" + suit + "_" + rank, "drawable", context.getPackageName());
        imageView.setImageResource(resId);
    }

    /**
     * A random suit from 1 to 4.
     */
    public static int getSuit() {
        // nextInt(4) gives 0 to 3, so adding 1 gives 1 to 4.
        return random.nextInt(4) + 1;
    }

    /**
     * A random rank from 1 to 13.
     */
    public static int getRank() {
        // nextInt(13) gives 0 to 12, so adding 1 gives 1 to 13, the range of ranks in the drawable
        // names.
        return random.nextInt(13) + 1;
    }

    /**
     * Pushed payloads are gzip-compressed UTF-8 JSON, Base64 encoded.
     */
    public static String decompress(String packed) throws IOException {
        // DEFAULT expects the standard alphabet and tolerates line breaks; an invalid string
        // throws IllegalArgumentException.
        byte[] compressed = Base64.decode(packed, Base64.DEFAULT);
        // GZIPInputStream reads the gzip header at once and throws an IOException when the bytes
        // are not gzip.
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // Copies in 4 KB chunks until the end of the stream, so only memory limits the payload
        // size.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        // The bytes are decoded only after all of them are collected, so a multi-byte character
        // split across two chunks still comes out whole.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Creates the channel if it doesn't exist yet and returns its id.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public static String createGetNotificationChannel(Context context, String channelId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is looked up by id only, so an existing channel with that id is left
        // unchanged.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            // IMPORTANCE_HIGH lets notifications on this channel appear as heads-up alerts.
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, "Leastscore", NotificationManager.IMPORTANCE_HIGH));
        }
        return channelId;
    }
}
