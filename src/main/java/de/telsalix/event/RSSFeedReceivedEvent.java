package de.telsalix.event;

import de.telsalix.domain.RSSFeed;

/**
 * fires when an RSS feed was received
 */
public class RSSFeedReceivedEvent {

	/**
	 * feed type
	 */
	public enum RSSFeedType {
		UNDEFINED, // not defined

		NEWS_HOME, // news home
		NEWS_BY_CATEGORY, // news by category
		NEWS_BY_PERIOD, // news by period
		NEWS_MOST_READ, // most read
		NEWS_PRO_CONTRA, // pro contra
		NEWS_FIVE_QUESTIONS, // five questions
		NEWS_THEMES, // themes
		PRINT_HOME, // print home
		BLOGS_HOME

	}

	public RSSFeed feed;
	/**
	 * Defaults to null, not UNDEFINED, until the sender sets it.
	 */
	public RSSFeedType type;

}
