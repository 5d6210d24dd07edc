/*
 * Carries an error code and message between Android components as a Parcelable. The Parcel
 * constructor rebuilds an instance by reading the int and then the string, which is the same order
 * writeToParcel writes them.
 */
package app.archive;

import android.os.Parcel;
import android.os.Parcelable;

public class ArchiveError implements Parcelable {
	public static final Creator<ArchiveError> CREATOR = new Creator<ArchiveError>() {
		public ArchiveError createFromParcel(Parcel parcel) {
			return new ArchiveError(parcel);
		}

		public ArchiveError[] newArray(int size) {
			return new ArchiveError[size];
		}
	};
	public final int code;
	public final String message;

	/**
	 * An error made from a message alone gets code 0.
	 */
	public ArchiveError(String message) {
		this.code = 0;
		this.message = message;
	}

	public ArchiveError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public ArchiveError(Parcel parcel) {
		code = parcel.readInt();
		message = parcel.readString();
	}

	@Override public int describeContents() {
		return 0;
	}


	/**
	 * The write order must match the Parcel constructor's read order; if either side changes
	 * alone, the code and message are read from the wrong positions.
	 */
	@Override public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(code);
		parcel.writeString(message);
	}

} // ArchiveError
