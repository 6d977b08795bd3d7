/*
 * Collects small helpers that join strings, ints and objects into text, plus two arithmetic
 * scalers, a debug logger, a Binder reader and an error-logging factory. The methods share no
 * state. The append variants write into a builder the caller owns and return its whole contents.
 * The newBuilder variants return a fresh builder for further appends.
 */
package app.util.text;

import android.net.Uri;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.lang.reflect.Type;

import org.xmlpull.v1.XmlPullParser;

/**
 * Shared string-building helpers.
 */
public class StringHelper
{
	public static StringBuilder concatToBuilder(String a, String b, String c) {
		return new StringBuilder().append(a).append(b).append(c);
	}

	/**
	 * Appends the fragment's toString to the caller's builder, which keeps that text, then logs
	 * the full builder at debug level under tag.
	 */
	public static void logFragment(StringBuilder sb, Fragment f, String tag) {
		sb.append(f);
		Log.d(tag, sb.toString());
	}

	/**
	 * Recycles the parcel right after reading the binder, so the caller must not read from or
	 * recycle in again.
	 */
	public static IObjectWrapper readBinderInterface(Parcel in) {
		IObjectWrapper svc = IObjectWrapper.Stub.asInterface(in.readStrongBinder());
		in.recycle();
		return svc;
	}

	/**
	 * initial only sets the builder's starting capacity and adds no text; for example (16, "id",
	 * 7) gives "id7".
	 */
	public static String concatStringInt(int initial, String a, int b) {
		return new StringBuilder(initial).append(a).append(b).toString();
	}

	public static String concatMixed5(int initial, String a, int b, String c, int d) {
		return new StringBuilder(initial).append(a).append(b).append(c).append(d).toString();
	}

	public static String concatWithCapacity3(int initial, String a, String b) {
		return new StringBuilder(initial).append(a).append(b).toString();
	}

	/**
	 * Shifts x by origin, scales it, then adds offset: x 5, origin 1, scale 2, offset 3 gives
	 * (5-1)*2+3 = 11.
	 */
	public static float scaleOffset(float x, float origin, float scale, float offset) {
		return (x - origin) * scale + offset;
	}

	/**
	 * Multiplies before dividing, and the int division truncates toward zero: x 7, scale 3,
	 * divisor 2, offset 1 gives 21/2 = 10, plus 1 = 11. A zero divisor throws ArithmeticException,
	 * and a large x*scale wraps around.
	 */
	public static int scaleIntOffset(int x, int scale, int divisor, int offset) {
		return (x * scale) / divisor + offset;
	}

	public static String concatWithCapacity4(int initial, String a, String b, String c) {
		return new StringBuilder(initial).append(a).append(b).append(c).toString();
	}

	public static String concatWithCapacity5(int initial, String a, String b, String c, String d) {
		return new StringBuilder(initial).append(a).append(b).append(c).append(d).toString();
	}

	public static String appendRecyclerState(RecyclerView rv, StringBuilder sb) {
		sb.append(rv.toString());
		return sb.toString();
	}

	/**
	 * Appends the simple name twice, once before each separator, and returns the builder's whole
	 * text, not just the part added here.
	 */
	public static String appendSimpleNames(Class cls, StringBuilder sb, String sep1, String sep2) {
		sb.append(cls.getSimpleName());
		sb.append(sep1);
		sb.append(cls.getSimpleName());
		sb.append(sep2);
		return sb.toString();
	}

	public static String concatInt(String a, int b) {
		return a + b;
	}

	public static String concatIntBetween(String a, int b, String c) {
		return a + b + c;
	}

	public static String concatTwoInts(String a, int b, String c, int d) {
		return a + b + c + d;
	}

	public static String concatLong(String a, long b) {
		return a + b;
	}

	public static String concatUri(String a, Uri uri) {
		return a + uri;
	}

	public static String concatFragment(String a, Fragment f, String b) {
		return a + f + b;
	}

	/**
	 * String.valueOf turns a null a into "null", so lengthPlus(null, 2) returns 6 instead of
	 * throwing.
	 */
	public static int lengthPlus(String a, int delta) {
		return String.valueOf(a).length() + delta;
	}

	public static String concatTwo(String a, String b) {
		return a + b;
	}

	public static String concatThree(String a, String b, String c) {
		return a + b + c;
	}

	public static String concatType(String a, Type t) {
		return a + t;
	}

	public static String appendIntString(StringBuilder sb, int i, String s) {
		sb.append(i);
		sb.append(s);
		return sb.toString();
	}

	public static String appendFragmentString(StringBuilder sb, Fragment f, String s) {
		sb.append(f);
		sb.append(s);
		return sb.toString();
	}

	public static String appendTwoStrings(StringBuilder sb, String a, String b) {
		sb.append(a);
		sb.append(b);
		return sb.toString();
	}

	public static String appendParserPosition(XmlPullParser parser, StringBuilder sb, String suffix) {
		sb.append(parser.getPositionDescription());
		sb.append(suffix);
		return sb.toString();
	}

	public static StringBuilder newBuilderMixed5(int initial, String a, int b, String c, int d) {
		return new StringBuilder(initial).append(a).append(b).append(c).append(d);
	}

	public static StringBuilder newBuilderFour(int initial, String a, String b, String c, String d) {
		return new StringBuilder(initial).append(a).append(b).append(c).append(d);
	}

	public static StringBuilder newBuilderFrom(String s) {
		return new StringBuilder().append(s);
	}

	/**
	 * Logs at error level under the tag StringHelper and returns the exception without throwing
	 * it. The caller must throw it, and the exception carries neither msg nor t.
	 */
	public static RemoteException remoteFailure(String msg, Throwable t) {
		Log.e("StringHelper", msg, t);
		return new RemoteException();
	}

	public static StringBuilder newBuilderIntString(String a, int b, String c) {
		return new StringBuilder().append(a).append(b).append(c);
	}

	public static StringBuilder newBuilderTwo(String a, String b) {
		return new StringBuilder().append(a).append(b);
	}
}
