/*
 * Gson fills it from getUserDetails, a screen edits the name, nick name and country, and
 * updateUserDetail sends it back. emailId has no setter, so it goes back with the value that was
 * fetched.
 */
package cc.evvonix.leastscoregame.Models;

/**
 * A user's profile, as read from and sent back to the server.
 */
public class RegisterUser {

    private String name;
    private String nickName;
    private int countryId;
    private String emailId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getEmailId() {
        return emailId;
    }
}
