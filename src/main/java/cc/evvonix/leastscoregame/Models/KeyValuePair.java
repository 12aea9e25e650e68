/*
 * A serializable pair of an int key and a text value, both set once by the constructor. Its only
 * reader is toString, which prints both, e.g. KeyValuePair{key=3, value='x'}.
 */
package cc.evvonix.leastscoregame.Models;

import java.io.Serializable;

public class KeyValuePair implements Serializable {

    private int key;
    private String value;

    public KeyValuePair(int key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return "KeyValuePair{" +
                "key=" + key +
                ", value='" + value + '\'' +
                '}';
    }
}
