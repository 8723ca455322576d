/*
 * Search hit that extends BookmarkableItem with rank, source, date and thumbnail, can be sorted by
 * rank, and is carried through a Parcel. After the superclass part, the Parcel constructor reads
 * rank, url, source, date and thumbnail in the same order writeToParcel writes them; url is
 * inherited rather than declared here.
 */
package de.telsalix.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import de.telsalix.domain.BookmarkableItem;

import java.util.Comparator;

public class SearchResultItem extends BookmarkableItem {

    public int rank = 0;
    public String source = "";
    public String date = "";
    public String thumbnail = "";

    /**
     * Orders by ascending rank, so ranks 3, 1, 2 sort to 1, 2, 3; equal ranks compare as 0, so a
     * stable sort keeps them in their input order.
     */
    public static Comparator<SearchResultItem> rankComparator = new Comparator<SearchResultItem>() {
        @Override
        public int compare(SearchResultItem first, SearchResultItem second) {
            if (first.rank > second.rank) {
                return 1;
            } else if (first.rank < second.rank) {
                return -1;
            }
            return 0;
        }
    };

    public SearchResultItem() {
        super();
    }

    public SearchResultItem(Parcel in) {
        super(in);

        rank = in.readInt();
        url = in.readString();
        source = in.readString();
        date = in.readString();
        thumbnail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(rank);
        dest.writeString(url);
        dest.writeString(source);
        dest.writeString(date);
        dest.writeString(thumbnail);
    }

    public static final Parcelable.Creator<SearchResultItem> CREATOR = new Parcelable.Creator<SearchResultItem>() {
        public SearchResultItem[] newArray(int size) {
            return new SearchResultItem[size];
        }

        public SearchResultItem createFromParcel(Parcel in) {
            return new SearchResultItem(in);
        }
    };
}
