/*
 * Holds a parsed feed: its title, banners, url, date and image, the flat item list, several named
 * groups of items and an optional top item. The whole structure travels through a Parcel. Each
 * RSSItems group and the top item are written as nested Parcelables, and the constructor reads
 * them back in the same order.
 */
package de.telsalix.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RSSFeed implements Parcelable {
	public String title = "";
	public String bannerTop = "";
	public String bannerBottom = "";
	public String url = "";

	/**
	 * The flat list of items, kept separately from the named groups below.
	 */
	public ArrayList<RSSItem> items = new ArrayList<RSSItem>();

	public RSSItems topnews = new RSSItems();
	public RSSItems newsList = new RSSItems();
	public RSSItems fiveQuestions = new RSSItems();
	public RSSItems procontra = new RSSItems();
	public RSSItems themes = new RSSItems();
	public RSSItems mostRead = new RSSItems();
	public RSSItems categoryNews = new RSSItems();

	/**
	 * topItem stays null until it is set. writeParcelable writes a null marker for it, and
	 * readParcelable gives null back.
	 */
	public RSSItem topItem = null;

	public String pubDate = "";
	public String image = "";

	public RSSFeed() {
	}

	public RSSFeed(final Parcel in) {
		title = in.readString();
		bannerTop = in.readString();
		bannerBottom = in.readString();
		url = in.readString();
		// createTypedArrayList builds a new list from the RSSItem.CREATOR entries, which matches
		// writeTypedList in writeToParcel.
		items = in.createTypedArrayList(RSSItem.CREATOR);
		// The RSSItems class loader lets readParcelable find the class named in the Parcel. Each
		// group must be read in the order writeToParcel wrote it.
		topnews = in.readParcelable(RSSItems.class.getClassLoader());
		newsList = in.readParcelable(RSSItems.class.getClassLoader());
		fiveQuestions = in.readParcelable(RSSItems.class.getClassLoader());
		procontra = in.readParcelable(RSSItems.class.getClassLoader());
		themes = in.readParcelable(RSSItems.class.getClassLoader());
		mostRead = in.readParcelable(RSSItems.class.getClassLoader());
		categoryNews = in.readParcelable(RSSItems.class.getClassLoader());
		topItem = in.readParcelable(RSSItem.class.getClassLoader());
		pubDate = in.readString();
		image = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(title);
		dest.writeString(bannerTop);
		dest.writeString(bannerBottom);
		dest.writeString(url);
		dest.writeTypedList(items);
		dest.writeParcelable(topnews, flags);
		dest.writeParcelable(newsList, flags);
		dest.writeParcelable(fiveQuestions, flags);
		dest.writeParcelable(procontra, flags);
		dest.writeParcelable(themes, flags);
		dest.writeParcelable(mostRead, flags);
		dest.writeParcelable(categoryNews, flags);
		dest.writeParcelable(topItem, flags);
		dest.writeString(pubDate);
		dest.writeString(image);
	}

	public static final Creator<RSSFeed> CREATOR = new Creator<RSSFeed>() {
		@Override
		public RSSFeed createFromParcel(final Parcel in) {
			return new RSSFeed(in);
		}

		@Override
		public RSSFeed[] newArray(final int size) {
			return new RSSFeed[size];
		}
	};
}
