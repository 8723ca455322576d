/*
 * Plain holder for an article's text fields, each defaulting to an empty string.
 */
package de.telsalix.server.response;

public class PrintArticleResult {

    public String title = "";
    public String text = "";
    public String issue = "";
    public String image = "";
    public String date = "";
    public String url = "";
}
