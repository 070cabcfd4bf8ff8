/*
 * Locator strategies that Web maps to Playwright lookups by label, placeholder text or XPath.
 */
package org.lorririx.wrapper;

public enum SearchType {
    PLACEHOLDER,
    LABEL,
    XPATH
}
