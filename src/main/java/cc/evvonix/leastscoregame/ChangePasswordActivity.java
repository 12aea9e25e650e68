/*
 * Screen where a user either asks for their password to be sent to an email address or changes it
 * by giving the current and a new password. Each action first checks its input, marking only the
 * first bad field with an inline error and focus. It then shows a progress dialog that cannot be
 * cancelled and sends a Retrofit request through CallUtils.enqueueWithRetry. The callbacks dismiss
 * the dialog and show the server's failure reason in a toast. A successful email request opens
 * LoginActivity and closes this screen, while a successful update stays here.
 */
package cc.evvonix.leastscoregame;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cc.evvonix.leastscoregame.Models.Password;
import cc.evvonix.leastscoregame.Retrofit.CallUtils;
import cc.evvonix.leastscoregame.Retrofit.RetrofitClient;
import cc.evvonix.leastscoregame.Retrofit.RetrofitErrorHelper;
import cc.evvonix.leastscoregame.Retrofit.UserService;
import cc.evvonix.leastscoregame.utils.ResponseFormat;

import com.google.android.material.button.MaterialButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends AppCompatActivity {

    /**
     * The email field is shared by both actions, and the three password fields are used only by
     * the update.
     */
    private EditText recentPass,newPass,confirmPass,email;
    private MaterialButton btnUpdate;
    /**
     * validation() fills the three password values. emailValue is read again on every click of
     * either button.
     */
    private String recentPassValue,newPassValue,confirmPassValue,emailValue;

    private ImageButton btnSendEmail;
    private LinearLayout changePassLayout;

    private UserService userService;
    /**
     * Holds the dialog of the most recent request. Each request method creates a new one, and its
     * callbacks dismiss whatever this field refers to when they run.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        recentPass=findViewById(R.id.recentPass);
        newPass=findViewById(R.id.newPass);
        confirmPass=findViewById(R.id.confirmPass);
        btnUpdate=findViewById(R.id.btnUpdate);
        email=findViewById(R.id.email);
        btnSendEmail=findViewById(R.id.btnSendEmail);
        changePassLayout=findViewById(R.id.changePassLayout);

      // Both requests on this screen go through this one service instance, which is built once per
      // onCreate.
      userService = RetrofitClient.getClient("https://www.service.example/api/", this).create(UserService.class);

        btnSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so any edit made since the last attempt is what
                // gets checked.
                emailValue=email.getText().toString();

                if(TextUtils.isEmpty(emailValue)){
                    email.setError("Please enter email");
                    email.requestFocus();
                }
                else if (!emailValue.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")) {
                    email.setError("Please enter valid email");
                    email.requestFocus();
                }
                else {
                    // Api call to get password on email
                    sendPassOnEmail(emailValue);
                    // This runs before any callback can, so the button stays disabled until
                    // onResponse or onFailure enables it again.
                    btnSendEmail.setEnabled(false);
                }
            }
        });


        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validation() must run first, because it sets recentPassValue and newPassValue,
                // which are read just below.
                if(validation()){
                    // Api call to update Password
                    Password password=new Password();
                    // The email is read here because validation() checks only the three password
                    // fields.
                    emailValue=email.getText().toString();
                    password.setEmailId(emailValue);
                    password.setOldPassword(recentPassValue);
                    password.setNewPassword(newPassValue);
                    updatePass(password);

                }
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: current password present, new
     * password present, new password at least six characters, confirmation present, confirmation
     * equal. For example, a matching "abc12" fails at the length step.
     */
    private Boolean validation() {
        recentPassValue=recentPass.getText().toString();
        newPassValue=newPass.getText().toString();
        confirmPassValue=confirmPass.getText().toString();


        if(TextUtils.isEmpty(recentPassValue)){
            //inline error
            recentPass.setError("Enter recent password");
           //request focus
            recentPass.requestFocus();
            return false;
        }
        else if(TextUtils.isEmpty(newPassValue)){
            //inline error
            newPass.setError("Enter new password");
            //request focus
            newPass.requestFocus();
            return false;
        }
        else if (newPassValue.length()<6) {
            newPass.setError("Password should be of 6 digits");
            newPass.requestFocus();
            return false;
        }
        else if(TextUtils.isEmpty(confirmPassValue)){
            //inline error
            confirmPass.setError("Confirm password");
            //request focus
            confirmPass.requestFocus();
            return false;
        }
        else if(!confirmPassValue.equals(newPassValue)){
            // The comparison is exact and case-sensitive, and it runs only after both fields are
            // known to be non-empty.
            confirmPass.setError("Password is mismatch");
            confirmPass.requestFocus();
            return false;
        }
        return true;
    }

    public void sendPassOnEmail(String email){
        dialog = new ProgressDialog(ChangePasswordActivity.this);
        // Because the dialog cannot be cancelled, the user cannot start another request until a
        // callback dismisses it.
        dialog.setCancelable(false);
        dialog.setMessage("Please wait");
        dialog.show();

        CallUtils.enqueueWithRetry(userService.sendEmail(email),new Callback<ResponseFormat>() {
            // Both branches dismiss the dialog and enable the send button again. Only a 2xx
            // response leads away from this screen.
            @Override
            public void onResponse(Call<ResponseFormat> call, Response<ResponseFormat> response) {
                System.out.println("Response "+response.raw());
                dialog.dismiss();
                btnSendEmail.setEnabled(true);
                if (response.isSuccessful()){
                    Toast.makeText(ChangePasswordActivity.this, "", Toast.LENGTH_SHORT).show();
                    // finish() removes this screen from the back stack, so Back from LoginActivity
                    // does not return here.
                    startActivity(new Intent(ChangePasswordActivity.this,LoginActivity.class));
                    finish();
                }
                else{
                    dialog.dismiss();
                    // parseError turns the error response into a ResponseFormat, and its failed
                    // reason becomes the toast text.
                    ResponseFormat responseFormat= RetrofitErrorHelper.parseError(ChangePasswordActivity.this,response);
                    Toast.makeText(ChangePasswordActivity.this, responseFormat.getFailedReason(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseFormat> call, Throwable t) {
                // Called for transport failures where no HTTP response exists, so the error goes
                // to parseNetworkError instead of parseError.
                btnSendEmail.setEnabled(true);
                RetrofitErrorHelper.parseNetworkError(ChangePasswordActivity.this,t);
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the old and new password with the email. A success only shows a toast and leaves the
     * form as it is.
     */
    public void updatePass(Password pass) {
        dialog = new ProgressDialog(ChangePasswordActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage("Please wait");
        dialog.show();
        CallUtils.enqueueWithRetry(userService.updatePassword(pass), new Callback<ResponseFormat>() {
            @Override
            public void onResponse(Call<ResponseFormat> call, Response<ResponseFormat> response) {
                System.out.println("Response "+response.raw());
                btnSendEmail.setEnabled(true);
                // Success keeps the user on this screen, unlike the email request.
                if (response.isSuccessful()){
                    dialog.dismiss();
                    Toast.makeText(ChangePasswordActivity.this, "Password updated successfully", Toast.LENGTH_SHORT).show();
                }
                else{
                    dialog.dismiss();
                    ResponseFormat responseFormat= RetrofitErrorHelper.parseError(ChangePasswordActivity.this,response);
                    Toast.makeText(ChangePasswordActivity.this, responseFormat.getFailedReason(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseFormat> call, Throwable t) {
                btnSendEmail.setEnabled(true);
                RetrofitErrorHelper.parseNetworkError(ChangePasswordActivity.this,t);
                dialog.dismiss();
            }
        });
    }
}
