/*
 * Sends single HTTP requests through Playwright's API request support. Each call splits the URL
 * into a base host and a resource, opens a new request context with that base URL and the given
 * headers, sends the request, and copies status and body into a Response. The context is disposed
 * in finally, even when the request throws. host and resource are instance fields that setupURL
 * writes and the same method reads right away, so setupURL must run before createRequestContext.
 */
package org.lorririx.wrapper;

import com.microsoft.playwright.APIRequest;
import com.microsoft.playwright.APIRequestContext;
import com.microsoft.playwright.APIResponse;
import com.microsoft.playwright.Playwright;
import com.microsoft.playwright.options.RequestOptions;

import java.net.URI;

public class Rest {

    private final Playwright playwright;
    private String host;
    private String resource;

    public Rest(Playwright playwright) {
        this.playwright = playwright;
    }

    public Response get(String url, Header header) {
        setupURL(url);
        APIRequestContext context = createRequestContext(host, header);
        try {
            APIResponse res = context.get(resource);
            // Status and text are copied inside try, before dispose runs.
            return new Response(res.status(), res.text());
        } finally {
            context.dispose();
        }
    }

    public Response put(String url, Header headers, String body) {
        setupURL(url);
        APIRequestContext context = createRequestContext(host, headers);
        RequestOptions option = createRequestOptions(body);
        try {
            APIResponse res = context.put(resource, option);
            return new Response(res.status(), res.text());
        } finally {
            context.dispose();
        }
    }

    public Response post(String url, Header headers, String body) {
        setupURL(url);
        APIRequestContext context = createRequestContext(host, headers);
        RequestOptions option = createRequestOptions(body);
        try {
            APIResponse res = context.post(resource, option);
            return new Response(res.status(), res.text());
        } finally {
            context.dispose();
        }
    }

    public Response post(String url, Header headers, Form form) {
        setupURL(url);
        APIRequestContext context = createRequestContext(host, headers);
        // Uses setForm instead of setData, so Playwright encodes the fields it gets from Form.get.
        RequestOptions option = RequestOptions.create().setForm(form.get());
        try {
            APIResponse res = context.post(resource, option);
            return new Response(res.status(), res.text());
        } finally {
            context.dispose();
        }
    }

    public Response patch(String url, Header headers) {
        setupURL(url);
        APIRequestContext context = createRequestContext(host, headers);
        // The body is an empty string.
        RequestOptions option = createRequestOptions("");
        try {
            APIResponse res = context.patch(resource, option);
            return new Response(res.status(), res.text());
        } finally {
            context.dispose();
        }
    }

    // Internal methods
    private RequestOptions createRequestOptions(String body) {
        return RequestOptions.create().setData(body);
    }

    private APIRequestContext createRequestContext(String host, Header headers) {
        APIRequest.NewContextOptions contextOptions = new APIRequest.NewContextOptions()
                .setBaseURL(host)
                .setExtraHTTPHeaders(headers.get());
        // A new context per request, carrying the base URL and the headers from headers.get() on
        // every request it sends.
        return playwright.request().newContext(contextOptions);
    }

    // Splits the URL into the base host (scheme, host, port) and the resource (path, query)
    private void setupURL(String url) {
        URI uri = URI.create(url);
        this.host = uri.getScheme() + "://" + uri.getHost();
        if (uri.getPort() != -1) this.host += ":" + uri.getPort();
        this.resource = uri.getRawPath();
        if (uri.getRawQuery() != null) this.resource += "?" + uri.getRawQuery();
    }

}
