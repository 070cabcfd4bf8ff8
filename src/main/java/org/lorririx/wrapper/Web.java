/*
 * Performs page actions on one Playwright Page, turning each By into a locator: LABEL uses
 * getByLabel, PLACEHOLDER uses getByPlaceholder, and XPATH prefixes the value with xpath= for
 * page.locator. It does no logging or error handling; Playwright exceptions go up to Actions,
 * which reports and rethrows them.
 */
package org.lorririx.wrapper;

import com.microsoft.playwright.Page;

public class Web {

    private final Page page;

    public Web(Page page) {
        this.page = page;
    }

    public byte[] screenshot() {
        // Captures the whole scrollable page, not just the viewport, and returns the image bytes
        // that Report stores.
        return page.screenshot(new Page.ScreenshotOptions().setFullPage(true));
    }

    public void navigate(String url) {
        page.navigate(url);
    }

    public void fill(By element, String value) {
        switch (element.type) {
            case LABEL -> page.getByLabel(element.value).fill(value);
            case PLACEHOLDER -> page.getByPlaceholder(element.value).fill(value);
            case XPATH -> page.locator("xpath=" + element.value).fill(value);
        }
    }

    public void click(By element) {
        switch (element.type) {
            case LABEL -> page.getByLabel(element.value).click();
            case PLACEHOLDER -> page.getByPlaceholder(element.value).click();
            case XPATH -> page.locator("xpath=" + element.value).click();
        }
    }

    public void check(By element) {
        switch (element.type) {
            case LABEL -> page.getByLabel(element.value).check();
            case PLACEHOLDER -> page.getByPlaceholder(element.value).check();
            case XPATH -> page.locator("xpath=" + element.value).check();
        }
    }

    public void select(By element, String value) {
        switch (element.type) {
            // selectOption picks the option whose value or label matches the given string.
            case LABEL -> page.getByLabel(element.value).selectOption(value);
            case PLACEHOLDER -> page.getByPlaceholder(element.value).selectOption(value);
            case XPATH -> page.locator("xpath=" + element.value).selectOption(value);
        }
    }

    /**
     * Unlike the other actions, a switch expression here.
     */
    public boolean isEnabled(By element) {
        return switch (element.type) {
            case LABEL -> page.getByLabel(element.value).isEnabled();
            case PLACEHOLDER -> page.getByPlaceholder(element.value).isEnabled();
            case XPATH -> page.locator("xpath=" + element.value).isEnabled();
            default -> throw new RuntimeException("Invalid element!");
        };
    }
}
