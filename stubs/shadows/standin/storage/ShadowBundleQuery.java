// Stand-in for the device's ContentResolver.query(uri, projection, selection, args, sortOrder), which asks providers in the bundle form.
package standin.storage;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/** Robolectric hands this query to the provider's old form, which a DocumentsProvider refuses. */
@Implements(ContentResolver.class)
public class ShadowBundleQuery extends ShadowContentResolver {

    @Implementation
    @Override
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null);
    }
}
