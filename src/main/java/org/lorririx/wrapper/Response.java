/*
 * Status code and body text of one HTTP call, as returned by Rest.
 */
package org.lorririx.wrapper;

public record Response(int status, String text) {}
