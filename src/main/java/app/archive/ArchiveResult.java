/*
 * A Parcelable record of an operation's id, name and list of ArchiveError items. The two plain
 * constructors stamp the current time in whole seconds. Only id, name and items go into a parcel,
 * so flags and timestamp read back as 0 after a round trip.
 */
package app.archive;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ArchiveResult implements Parcelable {
	public static final Creator<ArchiveResult> CREATOR = new Creator<ArchiveResult>() {
		public ArchiveResult createFromParcel(Parcel parcel) {
			return new ArchiveResult(parcel);
		}

		public ArchiveResult[] newArray(int size) {
			return new ArchiveResult[size];
		}
	};

	public final int id;
	public final String name;
	public int flags;
	public int timestamp;
	public final ArrayList<ArchiveError> items;

	public ArchiveResult(String name) {
		// Id -1 marks a result created without an id.
		this.id = -1;
		this.name = name;

		items = new ArrayList<>(3);
		// Milliseconds are divided down to seconds since the epoch and narrowed to int.
		timestamp = (int) (System.currentTimeMillis() / 1000);
		flags = 0;
	}


	public ArchiveResult(int id, int flags, String name) {
		this.id = id;
		this.name = name;

		items = new ArrayList<>(3);
		timestamp = (int) (System.currentTimeMillis() / 1000);
		this.flags = flags;
	}

	public ArchiveResult(Parcel parcel) {
		id = parcel.readInt();
		name = parcel.readString();
		ArrayList<ArchiveError> temp = parcel.createTypedArrayList(ArchiveError.CREATOR);

		// A null list from the parcel is replaced by an empty one, so items is non-null after
		// every constructor.
		if (temp == null)
			temp = new ArrayList<ArchiveError>(3);

		items = temp;
	}


	@Override public int describeContents() {
		return 0;
	}


	@Override public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(id);
		parcel.writeString(name);
		parcel.writeTypedList(items);
	}

} // ArchiveResult
