/*
 * Holds the fields shared by items that can be bookmarked. It can be sent through a Parcel,
 * copied, compared by bookmark type, shown with a localized type label, and tested for preview
 * status. Parcel reading and writing must handle the fields in the same order. Two items are equal
 * when their itemId matches, whatever else they contain.
 */
package de.telsalix.domain;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import de.telsalix.R;

import java.util.Comparator;

public class BookmarkableItem implements Parcelable {
    /**
     * The order of declaration matters: typeComparator sorts by each constant's ordinal. The name
     * of each constant is also what travels through a Parcel.
     */
    public enum BookmarkTypes {
        MISCELLANEOUS, NEWS_ARTICLE, JOB_ITEM, PRINT_MAGAZINE, PRINT_ARTICLE, BLOG_ARTICLE, EXTERNAL_URL;
    }

    public String title = "";
    public String type = "";
    public String description = "";
    public String imagePath = "";
    public String itemId = "";
    /**
     * Every field starts as an empty string, or MISCELLANEOUS, or -1, so a new item has no null
     * fields until a caller assigns one.
     */
    public BookmarkTypes bookmarkType = BookmarkTypes.MISCELLANEOUS;
    public String email = "";
    public String url = "";
    public String homepage = "";
    public long categoryId = -1;
    public String category = "";
    public String pubDate = "";
    public String shareUrl = "";

    /**
     * Because enum compareTo uses declaration order, NEWS_ARTICLE sorts before JOB_ITEM and
     * EXTERNAL_URL sorts last.
     */
    public static Comparator<BookmarkableItem> typeComparator = (BookmarkableItem a, BookmarkableItem b) -> a.bookmarkType.compareTo(b.bookmarkType);

    public BookmarkableItem() {

    }

    /**
     * Each type picks a string resource. MISCELLANEOUS and any unmatched value fall through to the
     * misc label.
     */
    public String getLocalizedBookmarkValue(final Context context) {
        int resId;

        switch (bookmarkType) {
            case NEWS_ARTICLE:               resId =  R.string.bookmark_news_article; break;
            case JOB_ITEM:                   resId =  R.string.bookmark_job_item; break;
            case PRINT_MAGAZINE:             resId =  R.string.bookmark_print_magazine; break;
            case PRINT_ARTICLE:              resId =  R.string.bookmark_print_article; break;
            case BLOG_ARTICLE:               resId =  R.string.bookmark_blog_article; break;
            case EXTERNAL_URL:               resId =  R.string.bookmark_external_url; break;
            case MISCELLANEOUS:
            default:                         resId =  R.string.bookmark_misc;
        }

        return context.getString(resId);
    }

    /**
     * The match ignores case and checks type or category against either of two words, so category
     * "Vorschau" counts as a preview. Calling equalsIgnoreCase on the literals also gives false
     * for null fields.
     */
    public boolean isPreview() {
        return
                "PREVIEW".equalsIgnoreCase(type) || "VORSCHAU".equalsIgnoreCase(type) || "PREVIEW".equalsIgnoreCase(category) || "VORSCHAU".equalsIgnoreCase(category);
    }

    /**
     * Equality looks only at itemId. An RSSItem and a plain BookmarkableItem with the same id are
     * therefore equal.
     */
    public boolean equals(final Object obj) {
        if (obj instanceof BookmarkableItem) {
            return ((BookmarkableItem)obj).itemId.equals(itemId);
        } else {
            return false;
        }
    }

    /**
     * The read order must match writeToParcel exactly. Adding a field means adding it at the same
     * position in both methods.
     */
    public BookmarkableItem(final Parcel in) {
        title = in.readString();
        type = in.readString();
        description = in.readString();
        imagePath = in.readString();
        itemId = in.readString();
        // The type comes back from its name, so renaming an enum constant breaks parcels written
        // with the old name.
        bookmarkType = BookmarkTypes.valueOf(in.readString());
        email = in.readString();
        url = in.readString();
        homepage = in.readString();
        categoryId = in.readLong();
        category = in.readString();
        pubDate = in.readString();
        shareUrl = in.readString();
    }

    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(description);
        dest.writeString(imagePath);
        dest.writeString(itemId);
        dest.writeString(bookmarkType.name());
        dest.writeString(email);
        dest.writeString(url);
        dest.writeString(homepage);
        dest.writeLong(categoryId);
        dest.writeString(category);
        dest.writeString(pubDate);
        dest.writeString(shareUrl);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<BookmarkableItem> CREATOR = new Creator<BookmarkableItem>() {
        public BookmarkableItem createFromParcel(final Parcel in) {
            return new BookmarkableItem(in);
        }

        public BookmarkableItem[] newArray(final int size) {
            return new BookmarkableItem[size];
        }
    };

    /**
     * The copy is always a plain BookmarkableItem with the base fields only. Fields of a subclass
     * such as RSSItem are not copied.
     */
    public BookmarkableItem copy() {
        final BookmarkableItem item = new BookmarkableItem();

        item.title = this.title;
        item.type = this.type;
        item.description = this.description;
        item.imagePath = this.imagePath;
        item.itemId = this.itemId;
        item.bookmarkType = this.bookmarkType;
        item.email = this.email;
        item.url = this.url;
        item.homepage = this.homepage;
        item.categoryId = this.categoryId;
        item.category = this.category;
        item.pubDate = this.pubDate;
        item.shareUrl = this.shareUrl;

        return item;
    }
}
