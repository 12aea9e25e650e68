/*
 * A timer task whose run does nothing; cancel keeps TimerTask's own behavior.
 */
package cc.evvonix.leastscoregame.utils;

import java.util.TimerTask;

class MyTask extends TimerTask {
    @Override
    public void run() {

    }

    @Override
    public boolean cancel() {
        return super.cancel();
    }
}
