/*
 * Adds city, issue, workplace, function and a top-job flag to BookmarkableItem and carries them
 * through a Parcel. After the superclass part, the Parcel constructor must read in exactly the
 * order writeToParcel writes: city, issue, the flag as an int, workplace, then function.
 */
package de.telsalix.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import de.telsalix.domain.BookmarkableItem;

public class JobsSearchItem extends BookmarkableItem {

    public String city = "";
    public String issue = "";
    public String workplace = "";
    public String function = "";
    public boolean isTopJob = false;

    public JobsSearchItem() {
        super();
    }

    public JobsSearchItem(Parcel in) {
        super(in);

        city = in.readString();
        issue = in.readString();
        // Any positive int reads as true; writeToParcel only writes 1 or 0.
        isTopJob = in.readInt() > 0;
        workplace = in.readString();
        function = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(city);
        dest.writeString(issue);
        dest.writeInt(isTopJob ? 1 : 0);
        dest.writeString(workplace);
        dest.writeString(function);
    }

    public static final Parcelable.Creator<JobsSearchItem> CREATOR = new Parcelable.Creator<JobsSearchItem>() {
        public JobsSearchItem[] newArray(int size) {
            return new JobsSearchItem[size];
        }

        public JobsSearchItem createFromParcel(Parcel in) {
            return new JobsSearchItem(in);
        }
    };
}
