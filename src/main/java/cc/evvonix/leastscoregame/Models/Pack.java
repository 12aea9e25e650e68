package cc.evvonix.leastscoregame.Models;

import java.io.Serializable;

/**
 * One pile of a game (open, closed or used). The app reads none of its contents.
 */
public class Pack implements Serializable {
}
