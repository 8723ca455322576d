/*
 * Holds one selectable jobs value: an id, a display value, an optional group id and a popularity
 * flag. It can be sent through a Parcel, sorted with popular entries first, and compared by id and
 * value.
 */
package de.telsalix.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class JobsDataItem implements Parcelable, Comparable<JobsDataItem> {
    /**
     * These two constants are plain id strings, "1" and "2".
     */
    public static final String TYPE_PART_TIME = "1";
    public static final String TYPE_NEW = "2";

    public String id = "";
    /**
     * groupId is neither written to nor read from the Parcel, so it is null in an item rebuilt
     * from a Parcel.
     */
    public String groupId = null;
    public String value = "";
    public boolean isPopular = false;

    public JobsDataItem() {}

    public JobsDataItem(final String value, final String id) {
        this.value = value;
        this.id = id;
    }

    /**
     * The read order (id, value, popularity as int) matches writeToParcel.
     */
    public JobsDataItem(final Parcel in) {
        id = in.readString();
        value = in.readString();
        isPopular = in.readInt() > 0;
    }

    public String toString() {
        return value;
    }

    /**
     * isPopular and groupId play no part in equality.
     */
    public boolean equals(final Object obj) {
        final JobsDataItem item = (JobsDataItem)obj;

        return id.equals(item.id) && value.equals(item.value);
    }

    /**
     * Only popularity decides the order, and all other pairs compare as 0. With a stable sort such
     * as Collections.sort, [a (not popular), b (popular)] becomes [b, a], while items of equal
     * popularity keep their order.
     */
    @Override
    public int compareTo(final JobsDataItem item) {
        if (isPopular && !item.isPopular) {
            return -1;
        } else if (!isPopular && item.isPopular) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(id);
        dest.writeString(value);
        dest.writeInt(isPopular ? 1 : 0);
    }

    public static final Creator<JobsDataItem> CREATOR = new Creator<JobsDataItem>() {
        @Override
        public JobsDataItem createFromParcel(final Parcel in) {
            return new JobsDataItem(in);
        }

        @Override
        public JobsDataItem[] newArray(final int size) {
            return new JobsDataItem[size];
        }
    };

}
