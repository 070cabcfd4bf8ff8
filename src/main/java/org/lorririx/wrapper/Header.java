package org.lorririx.wrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Request headers keyed by name; adding the same name again replaces the earlier value.
 */
public class Header {

    private final HashMap<String, String> headers;

    public Header() {
        this.headers = new HashMap<String, String>();
    }

    public void add(String name, String value) {
        this.headers.put(name, value);
    }

    /**
     * Returns the map itself, not a copy, so changes through it alter this Header.
     */
    public Map<String, String> get() {
        return this.headers;
    }

}
