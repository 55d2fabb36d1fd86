package tools.hadi;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper
{
	/** The whole file as one Base64 line (no line breaks), as the web service takes it. */
	public static String encodeFileToBase64Binary(String path) throws IOException
	{
		InputStream in = new FileInputStream(new File(path));
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		}
		finally
		{
			in.close();
		}
	}

	/** File path of a picked image (before KitKat). Never null: falls back to uri.getPath(). */
	public static String getPathFromUri(Context context, Uri uri)
	{
		String path = null;
		if (uri != null && "content".equalsIgnoreCase(uri.getScheme()))
			path = queryDataColumn(context, uri);
		return path != null ? path : pathOf(uri);
	}

	/**
	 * Same for KitKat and later, where the picker may return a document URI; its data column is
	 * tried first, then the media item named by the document id.
	 */
	@TargetApi(android.os.Build.VERSION_CODES.KITKAT)
	public static String getPathFromUri_KitKat(Context context, Uri uri)
	{
		if (uri == null)
			return "";
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return pathOf(uri);

		String path = queryDataColumn(context, uri);
		if (path == null)
		{
			try
			{
				// document ids of the media provider look like "image:123"
				String docId = android.provider.DocumentsContract.getDocumentId(uri);
				String[] split = docId.split(":");
				String id = split[split.length - 1];
				Cursor cursor = context.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA },
						MediaStore.Images.Media._ID + "=?", new String[] { id }, null);
				path = readFirst(cursor);
			}
			catch (Exception ex)
			{
				path = null;
			}
		}
		return path != null ? path : pathOf(uri);
	}

	/** Copies the file src over dst. */
	public static void copy(String src, String dst) throws IOException
	{
		InputStream in = new FileInputStream(src);
		try
		{
			OutputStream out = new FileOutputStream(dst);
			try
			{
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) > 0)
					out.write(buffer, 0, len);
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
	}

	private static String queryDataColumn(Context context, Uri uri)
	{
		try
		{
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			return readFirst(cursor);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	private static String readFirst(Cursor cursor)
	{
		if (cursor == null)
			return null;
		try
		{
			if (cursor.moveToFirst())
			{
				int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (idx >= 0)
					return cursor.getString(idx);
			}
			return null;
		}
		finally
		{
			cursor.close();
		}
	}

	private static String pathOf(Uri uri)
	{
		if (uri == null || uri.getPath() == null)
			return "";
		return uri.getPath();
	}
}
