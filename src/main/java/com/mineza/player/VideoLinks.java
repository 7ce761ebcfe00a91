package com.mineza.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stream of a video: its url and its quality. In a list of streams the
 * first one is the HD one.
 */
public class VideoLinks implements Parcelable {

	public String url;
	public String quality;

	public VideoLinks(String url, String quality) {
		this.url = url;
		this.quality = quality;
	}

	protected VideoLinks(Parcel in) {
		url = in.readString();
		quality = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(quality);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<VideoLinks> CREATOR = new Creator<VideoLinks>() {
		@Override
		public VideoLinks createFromParcel(Parcel in) {
			return new VideoLinks(in);
		}

		@Override
		public VideoLinks[] newArray(int size) {
			return new VideoLinks[size];
		}
	};
}
