package com.lansalio.fluenz.persistence;

import android.content.Context;

import com.lansalio.android.commons.FilesystemUtil;
import com.lansalio.android.commons.ZipUtil;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public class AssetFileSystem {
	
	/**
	 * Check if the asset already exists in local filesystem.
	 * 
	 * @param context
	 * @param directory
	 * @param name
	 * @return
	 */
	public static boolean existsAsset(Context context, String directory, String name) {
		return FilesystemUtil.exists(context, directory, fixFilename(name));
	}
	
	/**
	 * Check if the folder already exists in local filesystem.
	 * 
	 * @param context
	 * @param directory
	 * @return
	 */
	public static boolean existsAsset(Context context, String directory) {
		return FilesystemUtil.exists(context, directory, null);
	}
	
	/**
	 * Fixes a filename for Android usage (no "http://" or query parameters)
	 * 
	 * @param filename
	 * @return
	 */
	public static String fixFilename(String filename) {
		String res = filename;
		try {
			res = getUrlWithoutParameters(filename);
		} catch(Exception e) {}
		res = res.replaceFirst("http://", "");
		res = res.replaceFirst("https://", "");
		
		return res;
	}
	
	/**
	 * Removes old files in directory if those files were modified before 'days'
	 * days ago.
	 * 
	 * @param context
	 * @param directory
	 * @param days
	 * @param exceptFile
	 * @return
	 */
	public static int gcAssets(Context context, String directory, String exceptFile, long days) {
		return FilesystemUtil.gcFiles(context, exceptFile, directory, days);
	}
	
	/**
	 * Returns an URL without query parameters.
	 * 
	 * @param url
	 * @return
	 * @throws URISyntaxException
	 */
	private static String getUrlWithoutParameters(String url) throws URISyntaxException {
	    // Rebuilding from parts keeps scheme, authority, path and fragment, and drops only the
	    // query.
	    URI uri = new URI(url);
	    return new URI(uri.getScheme(), 
	                   uri.getAuthority(), 
	                   uri.getPath(), 
	                   null, // Ignore the query part of the input url
	                   uri.getFragment()).toString();
	}
	
	/**
	 * Saves asset to local filesystem.
	 * 
	 * @param context
	 * @param directory
	 * @param name
	 * @param bytes
	 * @throws Exception
	 */
	public static void saveAsset(Context context, String directory, String name, byte[] bytes) throws Exception {
		String fixedName = fixFilename(name);
		if(!FilesystemUtil.exists(context, directory, fixedName)) {
			FilesystemUtil.saveFile(context, directory, fixedName, bytes);
		}
	}
	
	/**
	 * Get file from local filesystem.
	 * 
	 * @param context
	 * @param directory
	 * @param name
	 * @return
	 */
	public static File getAsset(Context context, String directory, String name) {
		File f = FilesystemUtil.getFile(
				context, directory, fixFilename(name));
		return f;
	}

	/**
	 * Get file bytes from local filesystem.
	 * 
	 * @param context
	 * @param directory
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public static byte[] getAssetBytes(Context context, String directory, String name) throws Exception {
		byte[] bytes = FilesystemUtil.getFileBytes(
				context, directory, fixFilename(name));
		return bytes;
	}
	
	/**
	 * Unzips a file to de path expecified in "toPath"
	 * 
	 * @param context
	 * @param fromPath
	 * @param toPath
	 * @return
	 */
	public static boolean unzipFile(Context context, String fromPath, String toPath) {
		// Delegates to ZipUtil with two fixed flags whose meaning is set by that library.
		return ZipUtil.unpackZip(context, fromPath, toPath, true, false);
	}
}
