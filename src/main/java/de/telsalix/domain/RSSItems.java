/*
 * Wraps an ordered list of feed items together with a logo. It can travel through a Parcel, gives
 * list-style access by position, and collects the ids of its items.
 */
package de.telsalix.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RSSItems implements Parcelable {
	public String logo = "";
	public ArrayList<RSSItem> items = new ArrayList<RSSItem>();

	public RSSItems() {
	}

	/**
	 * The items are read first and the logo second, matching the order in writeToParcel.
	 */
	public RSSItems(final Parcel in) {
		items = in.createTypedArrayList(RSSItem.CREATOR);
		logo = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeTypedList(items);
		dest.writeString(logo);
	}

	public static final Parcelable.Creator<RSSItems> CREATOR
			= new Parcelable.Creator<RSSItems>() {
		@Override
		public RSSItems createFromParcel(final Parcel in) {
			return new RSSItems(in);
		}

		@Override
		public RSSItems[] newArray(final int size) {
			return new RSSItems[size];
		}
	};


	public void add(final RSSItem item) {
		items.add(item);
	}

	/**
	 * An out-of-range position throws IndexOutOfBoundsException from the list.
	 */
	public RSSItem get(final int position) {
		return items.get(position);
	}

	public int size() {
		return items.size();
	}

	/**
	 * The ids come back in list order, and duplicates and empty ids are kept. An empty list gives
	 * an empty result.
	 */
	public ArrayList<String> getArticleIds() {
		final ArrayList<String> ids = new ArrayList<String>();

		for (final RSSItem item : items) {
			ids.add(item.itemId);
		}

		return ids;
	}

}
