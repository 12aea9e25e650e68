/*
 * Signs a user in with email and password or with Google Sign-In; both paths end in the same logIn
 * server call. On success the returned access and refresh tokens and the credentials are stored.
 * The user then goes to the tutorial or the main screen, depending on a flag in the user details
 * read back afterwards. On a server failure the Google client is signed out, and the user is sent
 * to registration or shown the reason. Opening the screen clears stored preferences and, if the
 * overlay permission is missing, asks for it.
 */
package cc.evvonix.leastscoregame;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cc.evvonix.leastscoregame.Models.CustomUserDetails;
import cc.evvonix.leastscoregame.Retrofit.CallUtils;
import cc.evvonix.leastscoregame.Retrofit.RetrofitClient;
import cc.evvonix.leastscoregame.Retrofit.RetrofitErrorHelper;
import cc.evvonix.leastscoregame.Retrofit.UserService;
import cc.evvonix.leastscoregame.utils.CommonUtils;
import cc.evvonix.leastscoregame.utils.ErrorConstant;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity{
    private EditText email,password;
    /**
     * Filled by validation() and again by the proceed click before userSignIn is called.
     */
    private String  emailValue,passwordValue;
    private ImageButton btnProceed;
    private TextView forgotPass,signUp;
    private UserService userService;
    private ProgressDialog dialog;
    private SignInButton signInButton;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * onActivityResult matches this code to route the Google sign-in result; 16 is kept for the
     * overlay permission.
     */
    private int RC_SIGN_IN = 76;
    private Task<GoogleSignInAccount> task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        btnProceed = findViewById(R.id.btnProceed);
        forgotPass = findViewById(R.id.forgotPass);
        signInButton = findViewById(R.id.sign_in_button);
        signUp = findViewById(R.id.signUp);
        // The login call uses the client variant without the token interceptor; stored preferences
        // are cleared when this screen is created.
        userService = RetrofitClient.getClientWithoutTokenInterceptor("https://www.cardgame.example/api/",LoginActivity.this).create(UserService.class);
        signInButton.setColorScheme(SignInButton.COLOR_LIGHT);
        signInButton.setSize(SignInButton.SIZE_WIDE);
        // The ID token is requested with the server client id so the account carries a token the
        // server can check; requestEmail makes the email available as the username.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getApplicationContext().getResources().getString(R.string.server_client_id))
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        signInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // The result returns through onActivityResult under RC_SIGN_IN.
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(validation()){
                emailValue=email.getText().toString();
                passwordValue = password.getText().toString();
                    userSignIn(emailValue,passwordValue,false);
                }
            }
        });


        forgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        // Runs on every creation of this screen, before any sign-in stores new tokens.
        CommonUtils.clearSharedPreferences(LoginActivity.this);

        // The chat head needs to draw over other apps; the answer comes back with request code 16.
        if (!Settings.canDrawOverlays(this)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 16);
        }
    }

    private Boolean validation() {
        emailValue = email.getText().toString();
        passwordValue = password.getText().toString();
        //to check weather email and password fields are set correctly. if not set error message accordingly.
        if (TextUtils.isEmpty(emailValue)) {
            email.setError("Please enter emailId");
            email.requestFocus();
            return false;
        }else if(!emailValue.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")) {
            email.setError("Please enter valid email id");
            email.requestFocus();
            return false;
        }

        else if (TextUtils.isEmpty(passwordValue)) {
            password.setError("Please enter password");
            password.requestFocus();
            return false;
        } else
            return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // Any sign-in failure, including a cancel, surfaces later as an ApiException from
            // getResult in handleSignInResult.
            task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }else if (requestCode == 16) {
            // Overlay permission checks exist only from API 23, hence the version guard on this
            // path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    // Only informs the user; the permission is asked for again only when this
                    // screen is created again.
                    Toast.makeText(this, Html.fromHtml("Please allow this permission."), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Email and Google sign-in both post username, password and isGoogleSignIn to one endpoint;
     * for Google the password field holds the account's ID token.
     */
    public void userSignIn(String username,String password,boolean isGoogleSignIn) {
        dialog=new ProgressDialog(LoginActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage("Please wait");
        dialog.show();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("username",username);
        jsonObject.addProperty("password",password);
        jsonObject.addProperty("isGoogleSignIn",isGoogleSignIn);
        CallUtils.enqueueWithRetry(userService.logIn(jsonObject), new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dialog.dismiss();
                System.out.println("Response "+response.code());
                if (response.isSuccessful()) {
                    JsonObject jsonObject = response.body();
                    JsonElement accessToken = jsonObject.get("access_token");
                    JsonElement refreshToken = jsonObject.get("refresh_token");
                    // Tokens are stored before the user details are read below.
                    CommonUtils.storeUserTokenPreferences(accessToken.getAsString(),refreshToken.getAsString(),LoginActivity.this);
                    System.out.println("storeEncrypteddata===> "+username);
                    // Stores the username, password and Google flag that were just used.
                    CommonUtils.storeEncrypteddata(LoginActivity.this,username,password, isGoogleSignIn);
                    CustomUserDetails userDetails = CommonUtils.getUserDetailsFromtoken(LoginActivity.this);
                    System.out.println("c===> "+userDetails);
                    // The tutorial flag picks the next screen; finish() in both branches keeps
                    // back from returning here.
                    if(!userDetails.isTutorialWatched()) {
                        Intent i = new Intent(LoginActivity.this, TutorialActivity.class);
                        i.putExtra("isFromLogin",true);
                        startActivity(i);
                        finish();
                    }else {
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }

                } else {
                    // Signs the Google client out so a failed server login does not leave that
                    // account signed in on the client.
                    if(isGoogleSignIn) {
                        mGoogleSignInClient.signOut();
                    }
                    ResponseFormat errorResponse = RetrofitErrorHelper.parseError(LoginActivity.this,response);

                    // A user-does-not-exist failure opens registration and closes login; any other
                    // failure just shows its reason.
                    if (errorResponse.getFailedValue()==ErrorConstant.USER_DOES_NOT_EXIST){
                        Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
                        startActivity(intent);
                        Toast.makeText(LoginActivity.this, "User does not exist. Register now.", Toast.LENGTH_SHORT).show();
                       finish();
                    }else {
                        Toast.makeText(LoginActivity.this, errorResponse.getFailedReason(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure also signs the Google client out before reporting the error.
                if(isGoogleSignIn) {
                    mGoogleSignInClient.signOut();
                }
                RetrofitErrorHelper.parseNetworkError(LoginActivity.this, t);
                dialog.dismiss();
            }
        });
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed; a null account does nothing.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                // Signed in successfully; the account's ID token goes as the password, for the server to check
                userSignIn(account.getEmail(),account.getIdToken(),true);
            }
        } catch (ApiException e) {
            // Known Google status codes get specific messages; any other code gets the generic
            // one.
            String errorString = "";
            switch (e.getStatusCode()) {
                case GoogleSignInStatusCodes.SIGN_IN_CANCELLED:
                    errorString = "Sign in cancelled";
                break;
                case GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS:
                    errorString = "Sign in currently in progress";
                    break;
                case GoogleSignInStatusCodes.SIGN_IN_FAILED:
                    errorString = "Sign in failed";
                    break;
                default:
                    errorString = "Unable to sign in with google";
                    break;
            }
            // Signs out on every failure path so the next attempt starts a fresh Google sign-in.
            mGoogleSignInClient.signOut();
            Toast.makeText(LoginActivity.this, errorString, Toast.LENGTH_SHORT).show();
        }
    }

}
