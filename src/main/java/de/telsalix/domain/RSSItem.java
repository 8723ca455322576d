/*
 * Extends a bookmarkable item with feed data: source url, top-news flag, sort position, image
 * caption, media list, pro and contra fields and a label. It adds comparators by publish date,
 * type text and position. Parcel writing runs the base class first, so reading must call the base
 * constructor first as well.
 */
package de.telsalix.domain;

import android.os.Parcel;
import android.os.Parcelable;

import de.telsalix.utils.DateUtils;

import java.util.ArrayList;
import java.util.Comparator;

public class RSSItem extends BookmarkableItem {
	public String feedURL = "";
	public boolean isTopNews = false;
	/**
	 * MAX_VALUE means no position was given, so orderComparator places these items after every
	 * item that has an explicit order.
	 */
	public int order = Integer.MAX_VALUE;
	public String imageText = "";
	public ArrayList<Media> media = new ArrayList<Media>();

	// PRO / CONTRA
	public String proTitle;
	public String proLogo;
	public String proImage;

	public String contraTitle;
	public String contraLogo;
	public String contraImage;

	public String label;

	public RSSItem() {
		super();
	}

	public RSSItem(final Parcel in) {
		// The base fields come first in the Parcel, so super(in) must run before this class reads
		// its own fields.
		super(in);

		feedURL = in.readString();
		isTopNews = in.readByte() != 0;
		order = in.readInt();
		imageText = in.readString();
		proTitle = in.readString();
		proLogo = in.readString();
		proImage = in.readString();
		contraTitle = in.readString();
		contraLogo = in.readString();
		contraImage = in.readString();
		// readTypedList fills the existing media list, which the field initializer has already
		// created, in the order writeTypedList wrote it.
		in.readTypedList(media,Media.CREATOR);
		label = in.readString();
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest,flags);

		dest.writeString(feedURL);
		dest.writeByte((byte) (isTopNews ? 1 : 0));
		dest.writeInt(order);
		dest.writeString(imageText);
		dest.writeString(proTitle);
		dest.writeString(proLogo);
		dest.writeString(proImage);
		dest.writeString(contraTitle);
		dest.writeString(contraLogo);
		dest.writeString(contraImage);
		dest.writeTypedList(media);
		dest.writeString(label);
	}

	/**
	 * Sorting is done through DateUtils.REMOTE_DATES_COMPARATOR on the raw pubDate strings.
	 */
	public static Comparator<RSSItem> pubDateComparator = (RSSItem a, RSSItem b) -> DateUtils.REMOTE_DATES_COMPARATOR.compare(a.pubDate, b.pubDate);

	public static final Parcelable.Creator<RSSItem> CREATOR
			= new Parcelable.Creator<RSSItem>() {
		@Override
		public RSSItem createFromParcel(final Parcel in) {
			return new RSSItem(in);
		}

		@Override
		public RSSItem[] newArray(final int size) {
			return new RSSItem[size];
		}
	};

	/**
	 * This compares the type text. It hides BookmarkableItem.typeComparator, which compares
	 * bookmarkType, so which comparator is used depends on the class named in the call.
	 */
	public static final Comparator<RSSItem> typeComparator = (RSSItem a, RSSItem b) -> a.type.compareTo(b.type);

	/**
	 * Explicit comparisons avoid subtraction overflow. For example, MAX_VALUE minus -1 would wrap
	 * around to a negative number and reverse the order.
	 */
	public static final Comparator<RSSItem> orderComparator = (RSSItem a, RSSItem b) -> {
		int aOrder = a.order;
		int bOrder = b.order;
		if (aOrder > bOrder) {
			return 1;
		}
		if (aOrder < bOrder) {
			return -1;
		}
		return 0;
	};

}
