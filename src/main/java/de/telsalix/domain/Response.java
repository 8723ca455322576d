/*
 * Pairs a url with its data text. The no-argument constructor sets both to empty strings.
 */
package de.telsalix.domain;

public class Response {
    public String url;
    public String data;

    public Response() {
        this("", "");
    }

    public Response(final String url, final String data) {
        this.url = url;
        this.data = data;
    }
}
