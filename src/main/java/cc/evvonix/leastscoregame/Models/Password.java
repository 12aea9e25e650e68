/*
 * A request body that is only written: the three setters fill it, and Gson sends its fields to
 * user/password.
 */
package cc.evvonix.leastscoregame.Models;

/**
 * The change-password request.
 */
public class Password {

    private String emailId;
    private String oldPassword;
    private String newPassword;

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
