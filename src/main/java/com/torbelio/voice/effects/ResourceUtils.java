/*
 * Reads raw resources and assets as bytes or UTF-8 text, resolves resource ids from names, and
 * fetches colors, dimensions, arrays, drawables and strings. Methods without a Context argument
 * use the context from ViewUtils; the others use the one passed in. When a raw resource or asset
 * cannot be opened, the byte readers print the error and return null instead of throwing.
 */
package com.torbelio.voice.effects;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.torbelio.voice.mobile.base.ViewUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class ResourceUtils {
	/**
	 * Resource type names to pass as the type argument of getResourceId.
	 */
	public static final String ATTR_TYPE = "attr";
	public static final String BOOL_TYPE = "bool";
	public static final String COLOR_TYPE = "color";
	public static final String DIMEN_TYPE = "dimen";
	public static final String ID_TYPE = "id";
	public static final String INTEGER_TYPE = "integer";
	public static final String STRING_TYPE = "string";
	public static final String STYLE_TYPE = "style";
	public static final String STYLEABLE_TYPE = "styleable";
	public static final String RAW_TYPE = "raw";
	public static final String ANIM_TYPE = "anim";
	public static final String MENU_TYPE = "menu";
	public static final String MIPMAP_TYPE = "mipmap";
	public static final String DRAWABLE_TYPE = "drawable";
	public static final String LAYOUT_TYPE = "layout";

	public static String readRawText(Context context, int rawId) {
		try {
			byte[] buffer = readRawBytes(context, rawId);
			return new String(buffer, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static byte[] readRawBytes(Context context, int rawId) {
		byte[] buffer = null;
		InputStream is = null;
		try {
			is = context.getResources().openRawResource(rawId);
			// The buffer is sized from available() and filled by one read() call, so its length is
			// what the stream reported at that moment. If opening fails, buffer stays null.
			buffer = new byte[is.available()];
			is.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					// Closing happens in finally, so the stream is released on both success and
					// failure.
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return buffer;
	}

	public static int getColorFrom(Context context, int colorId) {
		return context.getResources().getColor(colorId);
	}

	public static int getColor(int colorId) {
		return ViewUtils.getContext().getResources().getColor(colorId);
	}

	public static float getDimension(Context context, int resId) {
		return context.getResources().getDimension(resId);
	}

	public static int[] getIntArray(Context context, int resId) {
		return context.getResources().getIntArray(resId);
	}

	public static int getResourceId(Context ctx, String name, String type) {
		PackageManager pkgMan = ctx.getPackageManager();
		int id;
		try {
			// getIdentifier looks up the name and type in this app's package and gives 0 when
			// nothing matches. An exception also maps to 0, so callers test for 0.
			id = ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
			id = 0;
		}
		return id;
	}

	public static String[] getStringArray(Context context, int resId) {
		return context.getResources().getStringArray(resId);
	}

	public static String readAssetText(Context context, String assetPath) {
		byte[] buffer = readAssetBytes(context, assetPath);
		// Null from readAssetBytes, such as for a missing asset path, is passed straight back as
		// null.
		if (buffer == null) {
			return null;
		}
		String s = null;
		try {
			s = new String(buffer, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}

	public static byte[] readAssetBytes(Context context, String assetPath) {
		byte[] buffer = null;
		InputStream is = null;
		try {
			is = context.getAssets().open(assetPath);
			// Same sizing as readRawBytes: one read into a buffer of available() bytes from the
			// asset stream.
			buffer = new byte[is.available()];
			is.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return buffer;
	}

	public static Drawable getDrawableFrom(Context context, int drawId) {
		return context.getResources().getDrawable(drawId);
	}

	public static Drawable getDrawable(int drawId) {
		return ViewUtils.getContext().getResources().getDrawable(drawId);
	}

	public static String getString(int resId) {
		return ViewUtils.getContext().getResources().getString(resId);
	}

	public static String getStringFrom(Context context, int resId) {
		return context.getResources().getString(resId);
	}
}
