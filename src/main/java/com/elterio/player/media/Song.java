/*
 * Holds one media-store row in final fields and passes it between components as a Parcelable.
 * writeToParcel writes the six fields in a fixed order, and CREATOR rebuilds a Song through the
 * private Parcel constructor, which reads them back in that same order. Equality and hashing use
 * the id alone, so two objects with one id count as the same song in lists and sets.
 */
package com.elterio.player.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A song of the library, as the media store lists it. Two songs are equal when they have the same
 * media store id.
 */
public class Song implements Parcelable {

    public final long id;
    public final String title;
    public final String artist;
    public final String album;
    public final long albumId;
    public final String path;

    public Song(long id, String title, String artist, String album, long albumId, String path) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.albumId = albumId;
        this.path = path;
    }

    /**
     * The reads must follow writeToParcel's order field for field; swapping two readString calls
     * would silently swap title, artist, album or path.
     */
    private Song(Parcel in) {
        this(in.readLong(), in.readString(), in.readString(), in.readString(), in.readLong(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(title);
        out.writeString(artist);
        out.writeString(album);
        out.writeLong(albumId);
        out.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Song && ((Song) other).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does, which keeps it consistent
        // with equals: ids 1 and 2^32 both give 1.
        return (int) (id ^ (id >>> 32));
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
