/*
 * Collects form fields in a HashMap, where adding a key again replaces its value, and builds a
 * fresh Playwright FormData from them on each get call.
 */
package org.lorririx.wrapper;

import com.microsoft.playwright.options.FormData;

import java.util.HashMap;
import java.util.Map;

public class Form {

    private final HashMap<String, String> form;

    public Form() {
        this.form = new HashMap<String, String>();
    }

    public void add(String key, String value) {
        this.form.put(key, value);
    }

    public FormData get() {
        FormData formData = FormData.create();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            formData.set(entry.getKey(), entry.getValue());
        }
        return formData;
    }

}
