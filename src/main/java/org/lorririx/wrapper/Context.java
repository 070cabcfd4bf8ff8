/*
 * String store whose keys are upper-cased on both set and get, so "user" and "USER" reach one
 * entry; a missing key reads as "N/A".
 */
package org.lorririx.wrapper;

import java.util.HashMap;
import java.util.Map;

public class Context {

    private final Map<String, String> context;


    public Context() {
        this.context = new HashMap<String, String>();
    }


    public String get(String key) {
        return this.context.getOrDefault(key.toUpperCase(), "N/A");
    }

    public void set(String key, String value) {
        this.context.put(key.toUpperCase(), value);
    }

}
