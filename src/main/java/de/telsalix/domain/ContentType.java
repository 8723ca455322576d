package de.telsalix.domain;

/**
 * Names eight kinds of content across the news, print and blog sections.
 */
public enum ContentType {
    NEWS,
    NEWS_CATEGORY,
    NEWS_THEMA,
    PRINT_HOME,
    PRINT_MAGAZINE,
    BLOG_HOME,
    BLOG_CATEGORY,
    BLOG_ARTICLE
}
