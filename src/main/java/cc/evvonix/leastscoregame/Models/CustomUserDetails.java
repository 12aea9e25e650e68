/*
 * Holds the name, nick name and tutorial flag that Gson fills from the token's claims. It has no
 * setters, so only deserialization sets it.
 */
package cc.evvonix.leastscoregame.Models;

/**
 * The claims carried in the middle part of the access token.
 */
public class CustomUserDetails {

    private String name;
    private String nickName;
    private boolean tutorialWatched;

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public boolean isTutorialWatched() {
        return tutorialWatched;
    }
}
