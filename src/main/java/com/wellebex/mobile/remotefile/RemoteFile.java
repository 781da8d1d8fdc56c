package com.wellebex.mobile.remotefile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file on a server, as RemoteFileService learns it before downloading: its URL, the name it is
 * saved under, its size in bytes (-1 when the server does not tell) and its MIME type.
 */
public class RemoteFile implements Parcelable {
	public String url;
	public String name;
	public long size;
	public String type;

	public RemoteFile(String url, String name, long size, String type) {
		this.url = url;
		this.name = name;
		this.size = size;
		this.type = type;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(name);
		dest.writeLong(size);
		dest.writeString(type);
	}

	public static final Parcelable.Creator<RemoteFile> CREATOR = new Parcelable.Creator<RemoteFile>() {
		public RemoteFile createFromParcel(Parcel in) {
			return new RemoteFile(in.readString(), in.readString(), in.readLong(), in.readString());
		}

		public RemoteFile[] newArray(int size) {
			return new RemoteFile[size];
		}
	};
}
