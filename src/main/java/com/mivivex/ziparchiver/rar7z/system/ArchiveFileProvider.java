/*
 * Serves single entries of archives as content. Every call first decodes the Uri path into an
 * archive path, an optional entry name after "&FILE=", an optional entry id after "&ID=" and an
 * optional archive type after "&TYPE=", plus an optional password carried encrypted in the
 * fragment. getType maps the entry name's extension to a MIME type. query opens the archive
 * through NArc to report the entry's name and size, and openFile opens it and asks it for a proxy
 * descriptor to the entry. Before either opens an archive, ensureResolver fills the shared
 * ZAIO.contentResolver for "/uri/" paths, and every write, insert, update or delete request ends
 * in an exception.
 */
package com.mivivex.ziparchiver.rar7z.system;

import common.util.ArchiveUtils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import app.archive2.ArchivePath;
import ui.helpers.TextUtils;
import ui.helpers.UiUtils;

import com.mivivex.ziparchiver.rar7z.ZApp;
import com.mivivex.ziparchiver.rar7z.archiver.NArc;
import com.mivivex.ziparchiver.rar7z.io.ZAIO;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class ArchiveFileProvider extends ContentProvider
{
	/**
	 * Columns that query returns when the caller passes a null projection.
	 */
	public static final String[] DEFAULT_PROJECTION = { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };

	@Override
	public boolean onCreate()
	{
		return true;
	}

	/**
	 * Sets the shared resolver only for paths under "/uri/" and only while none is set yet, so a
	 * resolver that is already there is kept.
	 */
	public final void ensureResolver(ArchivePath archivePath)
	{
		if (archivePath.path != null && archivePath.path.startsWith("/uri/"))
		{
			Context ctx = getAppContext();
			if (ctx != null && ZAIO.contentResolver == null)
			{
				ZAIO.contentResolver = ctx.getContentResolver();
			}
		}
	}

	/**
	 * Tries the context held in ZApp first, then this provider's application context, then the
	 * provider's own context; it returns null only when ZApp holds none and no context is
	 * attached.
	 */
	public final Context getAppContext()
	{
		Context ctx = ZApp.applicationContext;
		if (ctx != null)
		{
			return ctx;
		}
		if (getContext() == null)
		{
			return null;
		}
		ctx = getContext().getApplicationContext();
		if (ctx != null)
		{
			return ctx;
		}
		return getContext();
	}

	/**
	 * Markers are cut from the end in the order FILE, ID, TYPE, so
	 * "/a.zip&TYPE=zip&ID=3&FILE=x/y.txt" gives entry "x/y.txt", id "3", type "zip" and path
	 * "/a.zip"; the check pos > 0 means a marker at index 0 is not recognised.
	 */
	public final Pair<ArchivePath, String> parseArchiveUri(Uri uri)
	{
		if (getContext() == null)
		{
			throw new IllegalStateException("No Context attached");
		}
		String entry, id, type, password = null;

		String path = uri.getPath();
		if (path == null)
		{
			throw new IllegalStateException("Incorrect Uri");
		}
		int pos = path.indexOf("&FILE=");
		if (pos > 0)
		{
			// The entry name runs to the end of the path, so any marker text written after
			// "&FILE=" becomes part of the name.
			entry = path.substring(pos + 6);
			path = path.substring(0, pos);
		}
		else
		{
			entry = null;
		}
		pos = path.indexOf("&ID=");
		if (pos > 0)
		{
			id = path.substring(pos + 4);
			path = path.substring(0, pos);
		}
		else
		{
			id = null;
		}
		pos = path.indexOf("&TYPE=");
		if (pos > 0)
		{
			type = path.substring(pos + 6);
			path = path.substring(0, pos);
		}
		else
		{
			type = null;
		}

		// An encrypted password may be passed in the fragment, prefixed with "P"
		String fragment = uri.getFragment();
		if (fragment != null && fragment.startsWith("P"))
		{
			KeyStore keyStore = null;
			try
			{
				keyStore = KeyStore.getInstance("AndroidKeyStore");
				keyStore.load(null);

				// The AES-GCM key under alias "za#file#enc" is created on first use; any keystore
				// failure here is swallowed.
				if (!keyStore.containsAlias("za#file#enc"))
				{
					KeyGenerator keyGenerator = KeyGenerator.getInstance(
							KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
					keyGenerator.init(new KeyGenParameterSpec.Builder("za#file#enc",
							KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
							.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
							.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
							.setRandomizedEncryptionRequired(false).build());
					keyGenerator.generateKey();
				}
			}
			catch (IOException | NoSuchAlgorithmException | CertificateException | KeyStoreException | NoSuchProviderException | InvalidAlgorithmParameterException e)
			{
				// Ignore all exceptions here
			}
			// After the "P" is dropped, the rest is Base64 ciphertext that is decrypted with a
			// 128-bit tag and the constant IV bytes below; on any listed failure password stays
			// null and the archive is opened without one.
			fragment = fragment.substring(1);
			if (fragment != null)
			{
				try
				{
					byte[] bytes = Base64.decode(fragment, Base64.DEFAULT);

					Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
					GCMParameterSpec spec = new GCMParameterSpec(128, "fixed_direct".getBytes());
					cipher.init(Cipher.DECRYPT_MODE, (SecretKey)keyStore.getKey("za#file#enc", null), spec);
					bytes = cipher.doFinal(bytes);
					password = new String(bytes, "UTF-8");
				}
				catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | UnrecoverableKeyException
						| KeyStoreException | IllegalBlockSizeException | InvalidAlgorithmParameterException
						| InvalidKeyException | UnsupportedEncodingException e)
				{
					// Just safely continue
				}
			}
		}
		// A Uri must name the entry by name, by id or both; a Uri with neither is rejected.
		if (entry == null && id == null)
		{
			throw new IllegalStateException("Incorrect Uri");
		}
		// When only an id is given, the entry name is stored as an empty string.
		ArchivePath archivePath = new ArchivePath("arch", path, entry == null ? "" : entry);
		archivePath.entryId = id;
		archivePath.host = type;
		return new Pair<>(archivePath, password);
	}

	@Override
	public String getType(Uri uri)
	{
		Pair<ArchivePath, String> pair = parseArchiveUri(uri);
		// With no usable extension or no known MIME type, the result falls back to
		// application/octet-stream.
		String extension = UiUtils.getExtension(pair.first.fragment), contentType = null;
		if (TextUtils.hasText(extension))
		{
			contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return contentType != null ? contentType : "application/octet-stream";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		throw new UnsupportedOperationException("No support inserts");
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		Pair<ArchivePath, String> result = parseArchiveUri(uri);
		// An absent id becomes -1, which makes the archive look the entry up by name; a
		// non-numeric id throws NumberFormatException here.
		int itemId = result.first.entryId != null ? Integer.parseInt(result.first.entryId) : -1, attempt;
		ensureResolver(result.first);
		if ("r".equals(mode) || "rt".equals(mode))
		{
			boolean outOfMemory = false;
			NArc archive = null;
			try
			{
				archive = NArc.openWithOptions(result.first.path, result.first.host, result.second);
				// The descriptor is tried at most twice: an OutOfMemoryError triggers a gc and a
				// retry, and a second one marks the file as too big. A returned descriptor leaves
				// the method without closing the archive.
				for (attempt = 0; attempt < 2; attempt++)
				{
					if (archive == null)
					{
						break;
					}
					try
					{
						ParcelFileDescriptor fd = archive.createProxyDescriptor(getAppContext(), itemId, result.first.fragment,
								Integer.MAX_VALUE, true);
						if (fd != null)
						{
							return fd;
						}
						// A null descriptor ends the loop at once, with no retry.
						break;
					}
					catch (OutOfMemoryError oom)
					{
						System.gc();
						if (attempt == 1) outOfMemory = true;
					}
				}
			}
			catch (Exception ignore)
			{
			}
			// Every path that reaches this point has failed, so the archive is closed before the
			// exception is thrown.
			if (archive != null) try
			{
				archive.close();
			}
			catch (Exception ignore)
			{
			}
			if (outOfMemory) throw new IllegalArgumentException("ZipArchiver: File is too big for direct open");
			// Open failures, a null archive or a null descriptor all end here.
			throw new FileNotFoundException();
		}
		// Only "w" and "wt" get past this check as write modes.
		if (!"w".equals(mode) && !"wt".equals(mode))
		{
			throw new IllegalArgumentException("Invalid mode: " + mode);
		}
		// Every write request ends in an exception, and this check only picks the message: a
		// listed type, or no type with a path ArchiveUtils accepts, reaches the final throw.
		if (result.first.host == null || !(result.first.host.equals("apk") || result.first.host.equals("zip") ||
				result.first.host.equals("7z") || result.first.host.equals("tar") ||
				result.first.host.equals("jar") || result.first.host.equals("wim")))
		{
			if (result.first.host != null || !ArchiveUtils.isArchivePath(result.first.path))
				throw new IllegalArgumentException("ZipArchiver: Operation not supported for this type of archive");
		}
		throw new IllegalArgumentException("ZipArchiver: Edit file is supported only in Donation/Pro version");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Pair<ArchivePath, String> result = parseArchiveUri(uri);
		if (projection == null)
		{
			projection = DEFAULT_PROJECTION;
		}
		// Arrays are sized to the projection, filled only for known columns in projection order,
		// then trimmed to i; for example {SIZE, "_data", DISPLAY_NAME} yields the columns SIZE and
		// DISPLAY_NAME.
		String[] cols = new String[projection.length];
		Object[] values = new Object[cols.length];
		int i = 0;
		ensureResolver(result.first);
		// Try-with-resources closes the archive; a null archive or a missing entry yields a null
		// cursor.
		try(NArc archive = NArc.openWithOptions(result.first.path, result.first.host, result.second))
		{
			NArc.NArcItem item = archive == null ? null : (result.first.entryId != null ?
					archive.getItem(Integer.parseInt(result.first.entryId), null) :
					archive.getItem(-1, result.first.fragment));
			if (item == null)
			{
				return null;
			}
			// first OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE
			for (String col : projection)
			{
				if (OpenableColumns.DISPLAY_NAME.equals(col))
				{
					cols[i] = OpenableColumns.DISPLAY_NAME;
					values[i++] = UiUtils.getFileName(item.getPath());
				}
				else if (OpenableColumns.SIZE.equals(col))
				{
					cols[i] = OpenableColumns.SIZE;
					values[i++] = item.getSize();
				}
			}
			String[] finalColumns = new String[i];
			System.arraycopy(cols, 0, finalColumns, 0, i);
			Object[] finalValues = new Object[i];
			System.arraycopy(values, 0, finalValues, 0, i);
			MatrixCursor cursor = new MatrixCursor(finalColumns, 1);
			cursor.addRow(finalValues);
			return cursor;
		}
		catch(Exception e)
		{
			// Any failure while opening the archive or reading the entry returns null instead of
			// throwing.
			return null;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException("No support updates");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		// Deletes are refused with the same message that updates use.
		throw new UnsupportedOperationException("No support updates");
	}
}
