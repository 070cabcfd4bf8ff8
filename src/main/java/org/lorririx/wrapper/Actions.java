/*
 * Wraps one browser context and page per test, pairing each UI action with a report entry and a
 * full-page screenshot, and passing HTTP calls on to Rest. A test builds it from a shared Wrapper,
 * calls init before any action and calls close at the end. close writes the PDF through Report,
 * which throws if init never ran. When a UI step fails, logFail marks the report as failed, a
 * screenshot is taken and the original exception is rethrown, so the test still fails. Assertions
 * follow the same path but throw their own RuntimeException.
 */
package org.lorririx.wrapper;

import com.microsoft.playwright.BrowserContext;
import com.microsoft.playwright.Page;
import com.microsoft.playwright.Playwright;
import com.microsoft.playwright.Tracing;

import java.io.File;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class Actions {

    private final Playwright playwright;
    private final BrowserContext browserContext;

    /**
     * Public so tests can use the Playwright Page directly; Web holds the same instance, so direct
     * use and wrapper actions drive one tab.
     */
    public Page page;

    private final Web web;
    private final Rest rest;
    private final Report report;

    /**
     * Set only when tracing is on and names the trace zip; Report derives its own copy of the name
     * for the PDF.
     */
    private String testName;
    private boolean trace;

    public Actions(Wrapper wrapper) {
        this.playwright = wrapper.playwright;

        // Each Actions opens its own context on the shared browser, so cookies and storage are
        // kept apart between instances.
        this.browserContext = wrapper.browser.newContext();
        this.page = browserContext.newPage();

        this.report = new Report();
        this.web = new Web(page);
        this.rest = new Rest(wrapper.playwright);
    }

    /**
     * The report is written first, then the trace is stopped and saved, and only then is the
     * context closed, because tracing belongs to the context.
     */
    public void close() {
        report.save();
        if (trace) {
            // mkdirs creates both evidences and evidences/traces when they are missing.
            new File("evidences/traces").mkdirs();
            browserContext.tracing().stop(new Tracing
                    .StopOptions()
                    .setPath(Paths.get("./evidences/traces/" + testName + ".zip")));
        }
        browserContext.close();
    }

    public void init() {
        setup(false);
    }

    public void init(boolean trace) {
        setup(trace);
    }

    /**
     * Report.init reads the test method from a fixed stack depth, so the chain must stay test,
     * init, setup; an extra call layer in between would shift the frames and pick up the wrong
     * name.
     */
    private void setup(boolean trace) {
        report.init();
        if (trace) {
            this.trace = true;
            // Frame 3 is the test method that called init()
            this.testName = Thread.currentThread().getStackTrace()[3].getMethodName().replace("_", "-");
            browserContext.tracing().start(new Tracing
                    .StartOptions()
                    .setScreenshots(true)
                    .setSnapshots(true)
                    .setSources(true));
        }
    }

    public void log(String message) {
        report.log(message);
    }

    public void logFail(String message) {
        report.logFail(message);
    }

    /**
     * Any exception, an interruption included, is swallowed, and the call just returns.
     */
    public void sleep(int seconds) {
        try {
            TimeUnit.SECONDS.sleep(seconds);
        } catch (Exception ignored) {}
    }

    public void screenshot() {
        report.saveScreenshot(
                web.screenshot()
        );
    }

    /**
     * Shared pattern of the UI actions: act, log, screenshot; on any exception, log the failure,
     * capture the page as it is and rethrow. Only the last screenshot reaches the PDF, so a failed
     * report shows the page right after the failure.
     */
    public void navigate(String url) {
        try {
            web.navigate(url);
            report.log("Navegou para: " + url);
            report.saveScreenshot(
                    web.screenshot()
            );
        } catch (Exception e) {
            report.logFail("Falhou ao navegar para: " + url);
            report.saveScreenshot(
                    web.screenshot()
            );
            throw e;
        }
    }

    public void fill(By element, String value) {
        try {
            web.fill(element, value);
            report.log("Preencheu no campo \"" + element.name + "\": \"" + value + "\"");
            report.saveScreenshot(
                    web.screenshot()
            );
        } catch (Exception e) {
            report.logFail("Falhou ao preencher no campo \"" + element.name + "\"");
            report.saveScreenshot(
                    web.screenshot()
            );
            throw e;
        }
    }

    public void click(By element) {
        try {
            web.click(element);
            report.log("Clicou em \"" + element.name + "\"");
            report.saveScreenshot(
                    web.screenshot()
            );
        } catch (Exception e) {
            report.logFail("Falhou ao clicar em \"" + element.name + "\"");
            report.saveScreenshot(
                    web.screenshot()
            );
            throw e;
        }
    }

    public void check(By element) {
        try {
            web.check(element);
            report.log("Marcou a checkbox " + "\"" + element.name +  "\"");
            report.saveScreenshot(
                    web.screenshot()
            );
        } catch (Exception e) {
            report.logFail("Falhou ao marcar a checkbox " + "\"" + element.name +  "\"");
            report.saveScreenshot(
                    web.screenshot()
            );
            throw e;
        }
    }

    public void select(By element, String value) {
        try {
            web.select(element, value);
            report.log("Selecionou na combobox" + " \"" + element.name + "\": \"" + value + "\"");
            report.saveScreenshot(
                    web.screenshot()
            );
        } catch (Exception e) {
            report.logFail("Falhou ao selecionar na combobox" + " \"" + element.name + "\"");
            report.saveScreenshot(
                    web.screenshot()
            );
            throw e;
        }
    }

    /**
     * On success it takes a screenshot but writes no log line; a failed lookup is logged as
     * element not found and rethrown.
     */
    public boolean isEnabled(By element) {
        try {
            boolean enabled = web.isEnabled(element);
            report.saveScreenshot(
                    web.screenshot()
            );
            return enabled;
        } catch (Exception e) {
            report.logFail("O elemento \"" + element.name + "\" não foi localizado");
            report.saveScreenshot(
                    web.screenshot()
            );
            throw e;
        }
    }

    /**
     * GET with an empty Header, so no extra headers are sent.
     */
    public Response get(String url) {
        Header headers = new Header();
        return get(url, headers);
    }

    public Response get(String url, Header header) {
        return rest.get(url, header);
    }

    /**
     * Defaults Content-Type to application/json; the three-argument form leaves all headers to the
     * caller.
     */
    public Response put(String url, String body) {
        Header headers = new Header();
        headers.add("Content-Type", "application/json");
        return put(url, headers, body);
    }

    public Response put(String url, Header headers, String body) {
        return rest.put(url, headers, body);
    }

    /**
     * Sends an empty body that is still tagged as JSON by the two-argument overload.
     */
    public Response post(String url) {
        return post(url, "");
    }

    public Response post(String url, String body) {
        Header headers = new Header();
        headers.add("Content-Type", "application/json");
        return post(url, headers, body);
    }

    public Response post(String url, Header headers, String body) {
        return rest.post(url, headers, body);
    }

    /**
     * Form posts default to application/x-www-form-urlencoded; Rest turns the fields into
     * Playwright form data.
     */
    public Response post(String url, Form forms) {
        Header headers = new Header();
        headers.add("Content-Type", "application/x-www-form-urlencoded");
        return post(url, headers, forms);
    }

    public Response post(String url, Header headers, Form forms) {
        return rest.post(url, headers, forms);
    }

    /**
     * PATCH takes no body here; Rest sends an empty one.
     */
    public Response patch(String url) {
        Header headers = new Header();
        headers.add("Content-Type", "application/json");
        return patch(url, headers);
    }

    public Response patch(String url, Header headers) {
        return rest.patch(url, headers);
    }

    /**
     * Objects.equals treats two nulls as equal and does not throw on null. On a mismatch, logFail
     * makes the PDF show Falhou before the throw. The message contains a line break, so Report
     * prints it without wrapping.
     */
    public void assertEquals(Object actual, Object expected) {
        if (!Objects.equals(actual, expected)) {
            String message = "Falhou ao validar: \n  esperado: \"" + expected + "\" obtido: \"" + actual + "\"";
            report.logFail(message);
            throw new RuntimeException(message);
        }
    }

    public void assertNotEquals(Object actual, Object expected) {
        if (Objects.equals(actual, expected)) {
            String message = "Falhou ao validar: \n  esperado: \"" + expected + "\" obtido: \"" + actual + "\"";
            report.logFail(message);
            throw new RuntimeException(message);
        }
    }

    public void assertTrue(boolean condition) {
        if (!condition) {
            String message = "Falhou ao validar: \n  esperado: \"true\" obtido: \"false\"";
            report.logFail(message);
            throw new RuntimeException(message);
        }
    }

    public void assertFalse(boolean condition) {
        if (condition) {
            String message = "Falhou ao validar: \n  esperado: \"false\" obtido: \"true\"";
            report.logFail(message);
            throw new RuntimeException(message);
        }
    }
}
