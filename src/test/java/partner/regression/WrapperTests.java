/*
 * Runs the library end to end against a local HttpServer on a free loopback port, started once
 * before all tests and stopped after them together with the one shared Wrapper. Each test builds
 * its own Actions, calls init before any step and close at the end. After close, several tests
 * read the evidence PDF back with iText to check the report text. The /form page drives the
 * page-step tests, and /echo returns the request it received so that REST calls and form submits
 * can be compared as plain strings.
 */
package partner.regression;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.kernel.pdf.canvas.parser.PdfTextExtractor;
import com.microsoft.playwright.PlaywrightException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lorririx.wrapper.Actions;
import org.lorririx.wrapper.By;
import org.lorririx.wrapper.Context;
import org.lorririx.wrapper.Form;
import org.lorririx.wrapper.Header;
import org.lorririx.wrapper.Response;
import org.lorririx.wrapper.Wrapper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Drives the library as a caller's test does. The package is a caller's: the report names the
 * project and the group after it ("Parceria", "Regressivo").
 */
class WrapperTests {

    /**
     * The form has no method attribute, so the browser submits it with GET and puts the fields in
     * the query string; the checked checkbox has no value and is sent as "on". The disabled button
     * gives isEnabled its false case.
     */
    private static final String FORM = """
            <form action="/echo">
              <input name="nome" placeholder="Seu nome">
              <label for="email">E-mail</label><input id="email" name="email">
              <label><input type="checkbox" name="aceito">Aceito os termos</label>
              <select name="plano"><option>basico</option><option>pro</option></select>
              <button id="enviar">Enviar</button>
              <button id="bloqueado" disabled>Bloqueado</button>
            </form>""";

    /**
     * Shared by every test. Each Actions still gets its own browser context, as the first test
     * checks.
     */
    private static Wrapper wrapper;
    private static HttpServer server;
    private static String base;

    @BeforeAll
    static void start() throws IOException {
        wrapper = new Wrapper();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/form", exchange -> answer(exchange, "text/html", FORM));
        // Answers with what it received: method, Content-Type, X-Token, query and body
        server.createContext("/echo", exchange -> answer(exchange, "text/plain", exchange.getRequestMethod()
                + "|" + exchange.getRequestHeaders().getFirst("Content-Type")
                + "|" + exchange.getRequestHeaders().getFirst("X-Token")
                + "|" + exchange.getRequestURI().getRawQuery()
                + "|" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        server.start();
        // Built from the port actually bound, which is known only once the server has been
        // created.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        // The browser is closed before the server stops, so no page is still loading from it.
        wrapper.close();
        server.stop(0);
    }

    /**
     * The Content-Length is the UTF-8 byte count, not the character count, so accented text such
     * as "Usuário" is not cut short; closing the exchange ends the response.
     */
    private static void answer(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * iText numbers pages from 1, so the loop runs from 1 to the page count inclusive; a missing
     * PDF makes the reader throw IOException.
     */
    private static String pdfText(String testName) throws IOException {
        StringBuilder text = new StringBuilder();
        try (PdfDocument pdf = new PdfDocument(new PdfReader("evidences/" + testName + ".pdf"))) {
            for (int i = 1; i <= pdf.getNumberOfPages(); i++) {
                text.append(PdfTextExtractor.getTextFromPage(pdf.getPage(i))).append("\n");
            }
        }
        return text.toString();
    }

    @Test
    void eachActionsHasItsOwnBrowserContext() {
        Actions first = new Actions(wrapper);
        Actions second = new Actions(wrapper);
        first.init();
        second.init();
        first.navigate(base + "/form");
        second.navigate(base + "/form");
        // The cookie is set only in the first context; the second must still see an empty cookie
        // string.
        first.page.evaluate("document.cookie = 'sessao=1'");
        assertEquals("sessao=1", first.page.evaluate("document.cookie"));
        assertEquals("", second.page.evaluate("document.cookie"));
        first.close();
        second.close();
    }

    @Test
    void pageStepsReachThePage() {
        Actions actions = new Actions(wrapper);
        actions.init();
        actions.navigate(base + "/form");
        actions.fill(By.placeholder("Nome", "Seu nome"), "Ana");
        actions.fill(By.label("E-mail", "E-mail"), "ana.souza");
        actions.check(By.label("Termos", "Aceito os termos"));
        actions.select(By.xpath("Plano", "//select[@name='plano']"), "pro");
        assertTrue(actions.isEnabled(By.xpath("Enviar", "//button[@id='enviar']")));
        assertFalse(actions.isEnabled(By.xpath("Bloqueado", "//button[@id='bloqueado']")));
        actions.click(By.xpath("Enviar", "//button[@id='enviar']"));
        // Waits for the submit's navigation to /echo; without it the body could still be the form
        // page.
        actions.page.waitForURL("**/echo?**");
        // Fields read as GET, with no Content-Type, no token, the query and an empty body, which
        // leaves the trailing pipe.
        assertEquals("GET|null|null|nome=Ana&email=ana.souza&aceito=on&plano=pro|",
                actions.page.locator("body").innerText().strip());
        actions.close();
    }

    @Test
    void failedStepLogsAndRethrows() throws IOException {
        Actions actions = new Actions(wrapper);
        actions.init();
        actions.navigate(base + "/form");
        // Half a second instead of Playwright's default timeout, so the click on a button that
        // does not exist fails quickly.
        actions.page.setDefaultTimeout(500);
        assertThrows(PlaywrightException.class, () -> actions.click(By.xpath("Sair", "//button[@id='sair']")));
        actions.close();
        // The report is read only after close, because the PDF is checked once the test has closed
        // it.
        assertTrue(pdfText("failedStepLogsAndRethrows").contains("[ERRO] Falhou ao clicar em \"Sair\""));
    }

    @Test
    void restCallsSendWhatTheyAreGiven() {
        Actions actions = new Actions(wrapper);
        actions.init();
        Header header = new Header();
        header.add("X-Token", "abc");
        // The "%26" arrives still encoded in the raw query, which shows the URL is sent as given.
        Response response = actions.get(base + "/echo?id=7&nome=Ana%26Bia", header);
        assertEquals(200, response.status());
        assertEquals("GET|null|abc|id=7&nome=Ana%26Bia|", response.text());
        assertEquals("PUT|application/json|null|null|{\"a\":1}", actions.put(base + "/echo", "{\"a\":1}").text());
        assertEquals("POST|application/json|null|null|{\"b\":2}", actions.post(base + "/echo", "{\"b\":2}").text());
        // A POST with no body still carries the JSON content type, and /echo sees an empty body.
        assertEquals("POST|application/json|null|null|", actions.post(base + "/echo").text());
        Form form = new Form();
        form.add("nome", "Ana");
        assertEquals("POST|application/x-www-form-urlencoded|null|null|nome=Ana", actions.post(base + "/echo", form).text());
        assertEquals("PATCH|application/json|null|null|", actions.patch(base + "/echo").text());
        // The server answers 404 for an unmapped path; the call returns that status instead of
        // throwing.
        assertEquals(404, actions.get(base + "/nada").status());
        actions.close();
    }

    @Test
    void assertionsThrowOnlyOnMismatch() {
        Actions actions = new Actions(wrapper);
        actions.init();
        actions.assertEquals("a", "a");
        actions.assertNotEquals("a", "b");
        actions.assertTrue(true);
        actions.assertFalse(false);
        // Only mismatches throw, and assertThrows accepts RuntimeException or any subclass.
        assertThrows(RuntimeException.class, () -> actions.assertEquals("a", "b"));
        assertThrows(RuntimeException.class, () -> actions.assertNotEquals("a", "a"));
        assertThrows(RuntimeException.class, () -> actions.assertTrue(false));
        assertThrows(RuntimeException.class, () -> actions.assertFalse(true));
        actions.close();
    }

    @Test
    void logLinesGoToTheReport() throws IOException {
        Actions actions = new Actions(wrapper);
        actions.init();
        actions.log("Primeiro passo");
        actions.logFail("Segundo passo");
        // One second of sleep shows in the report as "1 segundo".
        actions.sleep(1);
        actions.close();
        String text = pdfText("logLinesGoToTheReport");
        assertTrue(text.contains("[INFO] Primeiro passo"), text);
        assertTrue(text.contains("[ERRO] Segundo passo"), text);
        assertTrue(text.contains("1 segundo"), text);
    }

    @Test
    void reportShowsThePassedTest() throws IOException {
        Actions actions = new Actions(wrapper);
        actions.init();
        actions.navigate(base + "/form");
        actions.screenshot();
        actions.close();
        String text = pdfText("reportShowsThePassedTest");
        assertTrue(text.contains("Passou"), text);
        assertTrue(text.contains("Parceria") && text.contains("Regressivo"), text);
        assertTrue(text.contains("Última imagem capturada"), text);
        assertTrue(text.contains("[INFO] Navegou para: " + base + "/form"), text);
    }

    @Test
    void reportShowsTheFailedAssertion() throws IOException {
        Actions actions = new Actions(wrapper);
        actions.init();
        // The first argument is the value obtained and the second the one expected, so 1 and 2
        // give "esperado: \"2\" obtido: \"1\"".
        RuntimeException error = assertThrows(RuntimeException.class, () -> actions.assertEquals(1, 2));
        assertTrue(error.getMessage().endsWith("esperado: \"2\" obtido: \"1\""), error.getMessage());
        actions.close();
        String text = pdfText("reportShowsTheFailedAssertion");
        assertTrue(text.contains("Falhou"), text);
        assertTrue(text.contains("esperado: \"2\" obtido: \"1\""), text);
    }

    @Test
    void closeWithoutInitThrows() {
        Actions actions = new Actions(wrapper);
        // No init was called, so close has no report to write and throws.
        RuntimeException error = assertThrows(RuntimeException.class, actions::close);
        assertTrue(error.getMessage().startsWith("Please initialize the report"));
    }

    @Test
    void trace_is_written() throws IOException {
        // The zip is named after the method with its underscores turned into hyphens; deleting it
        // first makes the size check prove that this run wrote it.
        Path zip = Path.of("evidences/traces/trace-is-written.zip");
        Files.deleteIfExists(zip);
        Actions actions = new Actions(wrapper);
        actions.init(true);
        actions.navigate(base + "/form");
        actions.close();
        // Files.size throws if the zip is missing, so the test fails then too.
        assertTrue(Files.size(zip) > 0);
        assertTrue(Files.exists(Path.of("evidences/trace-is-written.pdf")));
    }

    @Test
    void contextKeysIgnoreCase() {
        Context context = new Context();
        context.set("Pedido", "42");
        assertEquals("42", context.get("PEDIDO"));
        // A missing key gives "N/A" rather than null.
        assertEquals("N/A", context.get("cliente"));
    }
}
