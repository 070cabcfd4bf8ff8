/*
 * Immutable locator description: a display name used only in report messages, the locator text,
 * and the SearchType that tells Web which Playwright lookup to use.
 */
package org.lorririx.wrapper;

public class By {
    public final String name;
    public final SearchType type;
    public final String value;

    private By(String name, String value, SearchType type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public static By placeholder(String name, String value) {
        return new By(name, value, SearchType.PLACEHOLDER);
    }

    public static By label(String name, String value) {
        return new By(name, value, SearchType.LABEL);
    }

    public static By xpath(String name, String value) {
        return new By(name, value, SearchType.XPATH);
    }
}
