/*
 * Lets the player whose id is stored in preferences view and edit their profile. On creation it
 * starts reading countries from the local database in the background and, at the same time,
 * fetches the profile from the server. setData fills the views, and whichever of the two paths
 * finishes second selects the player's country in the spinner. Done sends the edited name, nick
 * name and country, stores the tokens the server returns and closes the screen. Each request puts
 * up its own blocking progress dialog, kept in one shared field, and Cancel asks for confirmation
 * before closing without sending.
 */
package cc.evvonix.leastscoregame;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cc.evvonix.leastscoregame.DatabaseUtils.AndroidDbDatasource;
import cc.evvonix.leastscoregame.Models.Country;
import cc.evvonix.leastscoregame.Models.RegisterUser;
import cc.evvonix.leastscoregame.Retrofit.CallUtils;
import cc.evvonix.leastscoregame.Retrofit.RetrofitClient;
import cc.evvonix.leastscoregame.Retrofit.RetrofitErrorHelper;
import cc.evvonix.leastscoregame.Retrofit.UserService;
import cc.evvonix.leastscoregame.sql.DataSyncDao;
import cc.evvonix.leastscoregame.utils.CommonUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity {

    private Button btnDone, btnCancel;
    private TextView playerName, initial, versionName;
    private Spinner countrySpinner;
    private EditText email, pName, nickName;
    /**
     * Filled by buildSpinnerTask from the local database. It backs the spinner adapter and is the
     * list setData searches for the player's country.
     */
    private List<Country> countryList;
    /**
     * The player's country, looked up by the id in the profile. It is assigned only in setData, so
     * buildSpinnerTask can tell whether the profile arrived first.
     */
    private Country country;
    private AndroidDbDatasource db;
    private DataSyncDao dtsyncDao;
    private UserService userService;
    /**
     * Each request method replaces this with a new non-cancelable progress dialog, and that
     * request's callback dismisses it on success, on an error response and on a network failure.
     */
    private ProgressDialog dialog;

    private String vName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        email = findViewById(R.id.email);
        nickName = findViewById(R.id.nickName);
        countrySpinner = findViewById(R.id.countrySpinner);
        pName = findViewById(R.id.pName);
        playerName = findViewById(R.id.playerName);
        initial = findViewById(R.id.initial);
        btnDone = findViewById(R.id.btnDone);
        btnCancel = findViewById(R.id.btnCancel);
        versionName = findViewById(R.id.versionName);

        userService = RetrofitClient.getClient("https://www.game-service.example/api/", this).create(UserService.class);

        db = AndroidDbDatasource.getDatabase(this);
        dtsyncDao = db.dataSyncDao();

        // Runs alongside the profile request below. The spinner has no items until this task
        // finishes, so Done refuses to send before then.
        new buildSpinnerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        vName = "2.11";

        // The label shows the version string fixed a few lines above, not a value read from the
        // package.
        versionName.setText("App version: " + vName);

        // Concatenating an empty string turns the stored user id into the string that the profile
        // request takes.
        getUserDetailsByUserId(CommonUtils.getUserIdFromSharedPreferences(this)+"");

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes closes the screen without sending anything. No only dismisses the
                // confirmation and leaves the edited fields as they are.
                new AlertDialog.Builder(ProfileActivity.this)
                        .setTitle("Cancel")
                        .setCancelable(false)
                        .setMessage("Are you sure you do not want to update details?")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .create()
                        .show();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Player name is checked before nick name, so only the first empty field gets the
                // error and the focus. Nothing is sent until both are non-empty and the country list
                // has loaded.
                if (TextUtils.isEmpty(pName.getText().toString())) {
                    pName.setError("Enter player name");
                    pName.requestFocus();
                }
                else if (TextUtils.isEmpty(nickName.getText().toString())) {
                    nickName.setError("Enter nick name");
                    nickName.requestFocus();
                } else if (countrySpinner.getSelectedItem() == null) {
                    Toast.makeText(ProfileActivity.this, "Please select country", Toast.LENGTH_SHORT).show();
                } else {
                    RegisterUser registerUser = new RegisterUser();

                    registerUser.setName(pName.getText().toString());
                    registerUser.setNickName(nickName.getText().toString());
                    // The selected Country object is known to be non-null here because of the
                    // check just above, and only its id is sent.
                    registerUser.setCountryId(((Country) countrySpinner.getSelectedItem()).getCountryId());

                    System.out.println("profile nickname==> " + nickName.getText().toString());

                    updateUserDetails(registerUser);
                }

            }
        });
    }

    /**
     * Loads the profile while a non-cancelable dialog blocks the screen, so Done cannot be pressed
     * mid-load. A successful body goes to setData, an error response goes to parseError and a
     * network failure goes to parseNetworkError. The dialog is dismissed on every path.
     */
    public void getUserDetailsByUserId(String userId) {
        System.out.println("profile userId==> " + userId);
        dialog = new ProgressDialog(ProfileActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage("Please wait");
        dialog.show();

        Call<RegisterUser> getUserDetails = userService.getUserDetails(userId);

        CallUtils.enqueueWithRetry(getUserDetails, new Callback<RegisterUser>() {
            @Override
            public void onResponse(Call<RegisterUser> call, Response<RegisterUser> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {

                    RegisterUser regUser = response.body();

                    System.out.println("profile success==> " + regUser);
                    setData(regUser);

                } else {
                    RetrofitErrorHelper.parseError(ProfileActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<RegisterUser> call, Throwable t) {
                RetrofitErrorHelper.parseNetworkError(ProfileActivity.this, t);
                dialog.dismiss();
            }
        });

    }

    /**
     * The success body must hold access_token and refresh_token strings, and these replace the
     * stored tokens before the screen closes. An error response or network failure leaves the
     * screen open with the entered values, so Done can be pressed again.
     */
    public void updateUserDetails(RegisterUser regUser) {
        System.out.println("profile regisetrUser==> " + regUser);
        dialog = new ProgressDialog(ProfileActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage("Please wait");
        dialog.show();

        Call<JsonObject> updateDetails = userService.updateUserDetail(regUser);

        CallUtils.enqueueWithRetry(updateDetails, new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {

                    JsonObject obj = response.body();
                    JsonElement accessTokenObj = obj.get("access_token");
                    JsonElement refreshToken = obj.get("refresh_token");

                    CommonUtils.storeUserTokenPreferences(accessTokenObj.getAsString(), refreshToken.getAsString(), ProfileActivity.this);

                    finish();


                } else {
                    RetrofitErrorHelper.parseError(ProfileActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                RetrofitErrorHelper.parseNetworkError(ProfileActivity.this, t);
                dialog.dismiss();
            }
        });
    }

    /**
     * Copies the server profile into the views. The initial is the first character of the name,
     * for example "Alice" gives "A". The country is looked up in the local database, and its
     * position comes from countryList.indexOf, which compares entries with Country.equals. Until
     * the spinner holds the list, buildSpinnerTask makes that selection once it attaches it.
     */
    public void setData(RegisterUser regUser) {
        System.out.println("profile setDaya==> " + regUser);
        country = dtsyncDao.getCountryById(regUser.getCountryId());
        playerName.setText(regUser.getNickName());
        initial.setText(regUser.getName().substring(0, 1));
        email.setText(regUser.getEmailId());
        pName.setText(regUser.getName());
        nickName.setText(regUser.getNickName());
        // indexOf gives -1 when no list entry equals the looked-up country.
        if (countrySpinner.getAdapter() != null) {
            countrySpinner.setSelection(countryList.indexOf(country));
        }
    }

    /**
     * Reads the country list off the main thread, then builds and attaches the adapter in
     * onPostExecute, which AsyncTask runs on the main thread.
     */
    private class buildSpinnerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            System.out.println("countryList==> inbackground");
            countryList = dtsyncDao.getCountryList();
            System.out.println("countryList==> " + countryList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ArrayAdapter countrySpinnerAdapter = new ArrayAdapter(ProfileActivity.this, android.R.layout.simple_spinner_dropdown_item, countryList);
            countrySpinner.setAdapter(countrySpinnerAdapter);
            // country is non-null only if setData has already run. This branch covers a profile
            // that arrived before the list did.
            if (country != null) {
                countrySpinner.setSelection(countryList.indexOf(country));
            }
        }
    }
}
