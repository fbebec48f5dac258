/*
 * Abstract PDF renderer whose concrete cores are built by factories registered under library
 * names. open takes the factory stored under defaultLibrary and has it create a core for the file.
 * Callers then count pages, read page sizes and render page patches with a RenderCookie, and call
 * destroy when done.
 */
package com.velnovio.proxy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public abstract class MuPdfCore {

	public static String libraryName = "mupdf_v1.14.1";
	public static String libraryNameLegacy = "mupdf_v1.9a";
	public static String libraryNameLatest = "mupdf_v1.19.1";
	public static String libraryNameAlt = "pdf_ium";
	public static String defaultLibrary = "mupdf_v1.19.1";

	/**
	 * Keyed by the library name strings above; registering the same name twice replaces the
	 * earlier factory.
	 */
	public static Map<String, CoreFactory> factories = new HashMap<>();

	public static void registerFactory(String lib, CoreFactory factory) {
		factories.put(lib, factory);
	}

	private static boolean isX86() {
		// Matches any ABI string that contains 86, so both x86 and x86_64.
		if (Build.CPU_ABI.contains("86")) {
			return true;
		}
		return false;
	}

	public static MuPdfCore open(Context context, String filename) {
		// A factory must already be registered under defaultLibrary, because an absent key makes
		// the lookup return null before create is called.
		MuPdfCore muPdfCore = factories.get(defaultLibrary).create(context, filename);
		// the ABI check result is currently unused
		isX86();
		return muPdfCore;
	}
	public abstract int countPages();
	public abstract PointF getPageSize(int page);
	public abstract Bitmap drawPage(int page,
		int pageW,
		int pageH,
		int patchX,
		int patchY,
		int patchW,
		int patchH,
		RenderCookie cookie);

	public abstract RenderCookie newCookie();
	public abstract boolean needsPassword();
	public abstract void destroy();

	public interface CoreFactory {
		MuPdfCore create(Context context, String filename);
	}

	public interface RenderCookie {
		void abort();
		void progress();
		long getValue();
	};
}
