/*
 * Starts one Playwright instance and one Firefox browser, shared by every Actions built from it,
 * each of which opens its own context. close shuts Playwright down, which also closes the browser.
 */
package org.lorririx.wrapper;

import com.microsoft.playwright.Browser;
import com.microsoft.playwright.BrowserType;
import com.microsoft.playwright.Playwright;

public class Wrapper {

    public final Playwright playwright;
    public final Browser browser;

    public Wrapper() {
        this(true);
    }

    public Wrapper(boolean headless) {
        this(headless, 0);
    }

    /**
     * slow is the slowMo delay in milliseconds added to each browser operation; BROWSER_CHANNEL
     * picks the channel, and when it is unset, null is passed.
     */
    public Wrapper(boolean headless, int slow) {
        this.playwright = Playwright.create();

        BrowserType.LaunchOptions options = new BrowserType.LaunchOptions()
                .setHeadless(headless)
                .setSlowMo(slow)
                .setChannel(System.getenv("BROWSER_CHANNEL"));

        this.browser = playwright.firefox().launch(options);
    }

    public void close() {
        playwright.close();
    }
}
