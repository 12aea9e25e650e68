/*
 * Declares every server request the app makes as a Retrofit interface, which RetrofitClient turns
 * into working calls. Requests that need the user either take headers explicitly through a
 * HeaderMap or rely on the token that the client adds. Each method returns a Call that does
 * nothing until it is executed or enqueued, for example through CallUtils.
 */
package cc.evvonix.leastscoregame.Retrofit;

import cc.evvonix.leastscoregame.Models.ChatMessageModel;
import cc.evvonix.leastscoregame.Models.CreateGame;
import cc.evvonix.leastscoregame.Models.Game;
import cc.evvonix.leastscoregame.Models.GameMaster;
import cc.evvonix.leastscoregame.Models.Password;
import cc.evvonix.leastscoregame.Models.RegisterUser;
import cc.evvonix.leastscoregame.Models.User;
import cc.evvonix.leastscoregame.utils.ResponseFormat;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The game server's API. Paths are relative to the base URL ".../api/". A non-2xx answer carries a
 * ResponseFormat in its error body (see RetrofitErrorHelper).
 */
public interface UserService {

    @GET("masters")
    Call<GameMaster> getGameMasters(@HeaderMap Map<String, String> headers);

    /**
     * Both the body and the answer are raw JsonObjects, so no model class fixes their fields.
     */
    @POST("user/login")
    Call<JsonObject> logIn(@Body JsonObject body);

    @POST("user/register")
    Call<JsonObject> register(@Body User user);

    @POST("game/create")
    Call<Game> createGame(@HeaderMap Map<String, String> headers, @Body CreateGame createGame);

    /**
     * gameId is text placed in the path, and Retrofit URL-encodes it as a path segment.
     */
    @POST("game/{gameId}/join")
    Call<Game> joinGame(@Path("gameId") String gameId, @HeaderMap Map<String, String> headers);

    @POST("game/{gameId}/begin")
    Call<Game> beginGame(@Path("gameId") String gameId);

    /**
     * currentPlayerId goes into the query, e.g. game/abc?currentPlayerId=5.
     */
    @GET("game/{gameId}")
    Call<Game> getGameInfoById(@Path("gameId") String gameId, @Query("currentPlayerId") int currentPlayerId);

    /**
     * thrown and picked travel as query parameters, and Retrofit leaves a null value out of the
     * URL.
     */
    @POST("game/{gameId}/move")
    Call<ResponseFormat> doMove(@Path("gameId") String gameId, @Query("thrown") String thrown, @Query("picked") String picked);

    @POST("game/{gameId}/auto")
    Call<Game> autoMove(@Path("gameId") String gameId);

    @POST("game/{gameId}/deal")
    Call<ResponseFormat> deal(@Path("gameId") String gameId);

    @POST("game/{gameId}/quit")
    Call<ResponseFormat> quitGame(@Path("gameId") String gameId);

    @POST("game/{gameId}/boot/{userId}")
    Call<ResponseFormat> bootPlayer(@Path("gameId") String gameId, @Path("userId") int userId);

    @POST("user/forgot")
    Call<ResponseFormat> sendEmail(@Query("emailId") String emailId);

    @POST("user/password")
    Call<ResponseFormat> updatePassword(@Body Password password);

    @GET("user/{userId}")
    Call<RegisterUser> getUserDetails(@Path("userId") String userId);

    @POST("user/update")
    Call<JsonObject> updateUserDetail(@Body RegisterUser user);

    /**
     * Call<Void> means the answer body is discarded; only success or failure matters.
     */
    @POST("user/tutorial")
    Call<Void> tutorialWatched(@HeaderMap Map<String, String> headers);

    /**
     * The chat row is sent as JSON, and that includes its local id field.
     */
    @POST("chat")
    Call<Void> sendChatMessage(@Body ChatMessageModel message);
}
