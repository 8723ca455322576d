/*
 * Describes one media attachment: a file, a caption text, an image and whether it is an image or a
 * video. It can travel through a Parcel, with its fields written and read in the same order.
 */
package de.telsalix.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Media implements Parcelable {
    public enum MEDIATYPE {
        IMAGE, VIDEO
    }

    public String file;
    public String text;
    public String image;
    public MEDIATYPE type;

    public Media() {
    }

    public Media(final Parcel in) {
        file = in.readString();
        text = in.readString();
        image = in.readString();
        // The enum travels as a Serializable and is cast back after reading. This works because
        // writeToParcel writes it with writeSerializable at the same position.
        type = (MEDIATYPE) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(file);
        dest.writeString(text);
        dest.writeString(image);
        dest.writeSerializable(type);
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(final Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(final int size) {
            return new Media[size];
        }
    };
}
