/*
 * A request body that a sign-up screen fills through setters and Gson sends to user/register. The
 * only getters are for email and password, and toString gives a line for the log.
 */
package cc.evvonix.leastscoregame.Models;

/**
 * The registration request. A Google sign-up sends the account's ID token as the password.
 */
public class User {

    private String emailId;
    private String password;
    private String name;
    /**
     * Stays 0 when never set, because int fields default to 0.
     */
    private int countryId;
    /**
     * A primitive, so if it is never set it is sent as false.
     */
    private boolean googleSignIn;
    private String nickName;

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setGoogleSignIn(boolean googleSignIn) {
        this.googleSignIn = googleSignIn;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public String toString() {
        // The password is left out, so it never reaches the log.
        return "User{" +
                "emailId='" + emailId + '\'' +
                ", name='" + name + '\'' +
                ", countryId=" + countryId +
                ", googleSignIn=" + googleSignIn +
                ", nickName='" + nickName + '\'' +
                '}';
    }
}
