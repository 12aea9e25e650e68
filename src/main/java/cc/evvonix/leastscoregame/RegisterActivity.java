/*
 * Creates a new account, either from typed fields or from a Google account. On creation it fetches
 * master data with the app token, saves the country list locally and then fills the country
 * spinner from the local database. Both sign-up paths refuse to send until a country is selected.
 * Proceed calls validation, which also copies the field values into the activity's fields, and
 * then setData builds the User from those fields, so the two must run in that order. A Google
 * sign-in returns through onActivityResult to handleSignInResult, which registers directly.
 * userSignUp stores tokens and credentials on success and opens the tutorial.
 */
package cc.evvonix.leastscoregame;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cc.evvonix.leastscoregame.DatabaseUtils.AndroidDbDatasource;
import cc.evvonix.leastscoregame.Models.Country;
import cc.evvonix.leastscoregame.Models.GameMaster;
import cc.evvonix.leastscoregame.Models.User;
import cc.evvonix.leastscoregame.Retrofit.CallUtils;
import cc.evvonix.leastscoregame.Retrofit.RetrofitClient;
import cc.evvonix.leastscoregame.Retrofit.RetrofitErrorHelper;
import cc.evvonix.leastscoregame.Retrofit.UserService;
import cc.evvonix.leastscoregame.sql.DataSyncDao;
import cc.evvonix.leastscoregame.utils.CommonUtils;
import cc.evvonix.leastscoregame.utils.ResponseFormat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity {

    private EditText email, password, playerName, nickName;
    private SignInButton signInButton;
    private GoogleSignInClient mGoogleSignInClient;
    private ImageButton btnProceed;
    private AndroidDbDatasource db;
    private DataSyncDao dtsyncDao;
    private UserService userService;
    private Spinner countrySpinner;
    private List<Country> countryList;
    private ProgressDialog dialog;
    /**
     * Request code that ties the result in onActivityResult to the Google sign-in intent started
     * from signInButton.
     */
    private int RC_SIGN_IN = 76;
    /**
     * Set once a Google account is picked. It is sent with the user, passed to storeEncrypteddata,
     * and lets validation skip the email and nick name checks.
     */
    private boolean isGoogleSignUp = false;
    /**
     * Written by validation and read by setData, so these hold the field values as of the last
     * validation.
     */
    private String emailValue, passwordValue, pNameValue, countryCodeValue = null, playerNickName;
    private Task<GoogleSignInAccount> task;
    private TextView signIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        signInButton = findViewById(R.id.sign_in_button);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        playerName = findViewById(R.id.playerName);
        countrySpinner = findViewById(R.id.countrySpinner);
        btnProceed = findViewById(R.id.btnProceed);
        signIn = findViewById(R.id.signIn);
        nickName = findViewById(R.id.nickName);

        // Uses the client variant without the token interceptor. Tokens are first stored only when
        // registration succeeds.
        userService = RetrofitClient.getClientWithoutTokenInterceptor("https://www.game-service.example/api/", this).create(UserService.class);
        db = AndroidDbDatasource.getDatabase(this);
        dtsyncDao = db.dataSyncDao();

        /* Country call */
        getGameMasterList();

        signInButton.setColorScheme(SignInButton.COLOR_LIGHT);
        signInButton.setSize(SignInButton.SIZE_WIDE);

        // Requesting the ID token with the server client id makes account.getIdToken() available,
        // and handleSignInResult sends it as the password.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getApplicationContext().getResources().getString(R.string.server_client_id))
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signing out first clears the previously chosen account, so the account chooser
                // is offered again instead of reusing the last pick.
                mGoogleSignInClient.signOut();
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens login without finishing this screen, so Back returns here.
                Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
                startActivity(i);
            }
        });

        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validation must run first, because it copies the field values that setData
                // reads.
                if (validation()) {
                    userSignUp(setData());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for any other request code are ignored here.
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            task = GoogleSignIn.getSignedInAccountFromIntent(data);
            System.out.println("google task ===> " + task.toString());
            handleSignInResult(task);
        }
    }

    /**
     * A successful Google result registers at once. The email comes from the account, and the
     * display name is used as both name and nick name. The account's ID token goes as the password,
     * for the server to check. The country is whatever the spinner currently shows; with none yet,
     * nothing is sent. An ApiException is turned into a short toast chosen by its status code.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {

        System.out.println("google ===+> " );

        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            System.out.println("google ===> " + account);
            // If the countries have not loaded yet, the Google result is not kept, and the sign-in
            // button has to be used again.
            if (countrySpinner.getSelectedItem() == null) {
                Toast.makeText(this, "Please select country", Toast.LENGTH_SHORT).show();
                return;
            }

            // This flag is set before the null check. It is reset when the registration fails, so
            // a later manual submit keeps the email and nick name checks.
            isGoogleSignUp = true;

            System.out.println("google Email ===> " + account.getEmail());

            // Signed in successfully, register the Google account.
            if (account != null) {
                User user = new User();
                user.setEmailId(account.getEmail());
                user.setName(account.getDisplayName());
                user.setPassword(account.getIdToken());
                user.setCountryId(((Country) countrySpinner.getSelectedItem()).getCountryId());
                user.setGoogleSignIn(isGoogleSignUp);
                user.setNickName(account.getDisplayName());

                userSignUp(user);
            }
        } catch (ApiException e) {
            e.printStackTrace();
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            String errorMessage;
            System.out.println("exception status code===> " + e.getStatusCode());
            // Example: cancelling the chooser gives SIGN_IN_CANCELLED and the toast "Sign in
            // cancelled". Any code not listed gets the generic message.
            switch (e.getStatusCode()) {

                case GoogleSignInStatusCodes.SIGN_IN_CANCELLED:
                    errorMessage = "Sign in cancelled";
                    break;
                case GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS:
                    errorMessage = "Sign in currently in progress";
                    break;
                case GoogleSignInStatusCodes.SIGN_IN_FAILED:
                    errorMessage = "Sign in failed";
                    break;
                default:
                    errorMessage = "Unable to sign in with google";
                    break;
            }

            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure. It sets an error and
     * focus on that field, or shows a toast for the country. In Google mode the email and nick
     * name checks are skipped, but password and name are still required.
     */
    private boolean validation() {

        emailValue = email.getText().toString();
        passwordValue = password.getText().toString();
        playerNickName = nickName.getText().toString();
        pNameValue = playerName.getText().toString();

        if (!isGoogleSignUp && TextUtils.isEmpty(emailValue)) {
            email.setError("Please enter emailId");
            email.requestFocus();
            return false;
        } else if (!isGoogleSignUp && !emailValue.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")) {
            email.setError("Please enter valid email id");
            email.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(passwordValue)) {
            password.setError("Please enter password");
            password.requestFocus();
            return false;
        } else if (passwordValue.length() < 6) {
            password.setError("Password should be of 6 digits");
            password.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(pNameValue)) {
            playerName.setError("Please enter your name for game");
            playerName.requestFocus();
            return false;
        } else if (!isGoogleSignUp && TextUtils.isEmpty(playerNickName)) {
            nickName.setError("Please enter nick name");
            nickName.requestFocus();
            return false;
        } else if (countrySpinner.getSelectedItem() == null) {
            Toast.makeText(this, "Please select country", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Reads the values validation just stored plus the selected country, which validation has
     * confirmed is present.
     */
    private User setData() {

        User user = new User();
        user.setEmailId(emailValue);
        user.setPassword(passwordValue);
        user.setName(pNameValue);
        user.setCountryId(((Country) countrySpinner.getSelectedItem()).getCountryId());
        user.setGoogleSignIn(isGoogleSignUp);
        user.setNickName(playerNickName);

        return user;
    }

    /**
     * Shared by the manual and Google paths. The success body must hold access_token and
     * refresh_token strings.
     */
    public void userSignUp(User user) {
        dialog = new ProgressDialog(RegisterActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage("Please wait");
        dialog.show();

        System.out.println("Body " + user);

        Call<JsonObject> userCall = userService.register(user);

        CallUtils.enqueueWithRetry(userCall, new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dialog.dismiss();
                System.out.println("Response " + response.body());
                if (response.isSuccessful()) {
                    JsonObject object = response.body();

                    JsonElement accessTokenObj = object.get("access_token");
                    JsonElement refreshToken = object.get("refresh_token");

                    // Tokens are stored first, then the email, password and Google flag go to
                    // storeEncrypteddata. For a Google sign-up the stored password is the ID
                    // token.
                    CommonUtils.storeUserTokenPreferences(accessTokenObj.getAsString(), refreshToken.getAsString(), RegisterActivity.this);

                    CommonUtils.storeEncrypteddata(RegisterActivity.this, user.getEmailId(), user.getPassword(), isGoogleSignUp);

                    // Passing isFromLogin as true makes TutorialActivity report the tutorial as
                    // watched and open MainActivity when it ends.
                    Intent i = new Intent(RegisterActivity.this, TutorialActivity.class);
                    i.putExtra("isFromLogin", true);
                    startActivity(i);
                    finish();

                } else {
                    isGoogleSignUp = false;
                    ResponseFormat err = RetrofitErrorHelper.parseError(RegisterActivity.this, response);
                    // The toast text is the failure reason parsed from the error response.
                    Toast.makeText(RegisterActivity.this, err.getFailedReason(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                isGoogleSignUp = false;
                RetrofitErrorHelper.parseNetworkError(RegisterActivity.this, t);
                dialog.dismiss();
            }
        });
    }

    //Building the country spinner
    public void getGameMasterList() {
        // The app token is passed in a parameter map. The reply carries the country list that
        // feeds the spinner.
        Map<String, String> params = new HashMap<>();
        params.put("appToken", "YOUR_APP_TOKEN");
        Call<GameMaster> gameMasterCall = userService.getGameMasters(params);

        CallUtils.enqueueWithRetry(gameMasterCall, new Callback<GameMaster>() {
            @Override
            public void onResponse(Call<GameMaster> call, Response<GameMaster> response) {
                if (response.isSuccessful()) {
                    // The Handler posts to the looper of the thread running this callback, so the
                    // insert runs there after the callback returns. The spinner task starts only
                    // after the insert, so it reads the newly saved list.
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            GameMaster gameMaster = response.body();
                            /* Insert Country List*/
                            dtsyncDao.insertCountryList(gameMaster.getCountryList());

                            /* Build the spinner */
                            new buildSpinnerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
                } else {
                    // Neither error path starts the spinner task, so the spinner stays without
                    // countries and both sign-up paths keep refusing.
                    RetrofitErrorHelper.parseError(RegisterActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<GameMaster> call, Throwable t) {
                RetrofitErrorHelper.parseNetworkError(RegisterActivity.this, t);
            }
        });
    }

    /**
     * Reads the saved countries off the main thread and attaches them in onPostExecute. Unlike the
     * profile screen, it preselects no country, and ArrayAdapter shows each Country by its
     * toString.
     */
    private class buildSpinnerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            System.out.println("countryList==> inbackground");
            countryList = dtsyncDao.getCountryList();
            System.out.println("countryList==> " + countryList);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ArrayAdapter countrySpinnerAdapter = new ArrayAdapter(RegisterActivity.this, android.R.layout.simple_spinner_dropdown_item, countryList);
            countrySpinner.setAdapter(countrySpinnerAdapter);
        }
    }
}
