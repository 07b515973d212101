/*
 * Groups public static mutable fields shared across the process: an image path, URI and bitmap,
 * coordinates, radii, and bright and power values.
 */
package bizo.face_old.app;

import android.graphics.Bitmap;
import android.net.Uri;

public class EfektSettings {
	public static String path="";
	public static Uri imageUri=null;
	public static Bitmap bitmap;
	public static float efektX;
	public static float efektY;
	public static float efektX1;
	public static float efektY1;
	public static int bright;
	public static int power;
	public static float radius;
	public static float radius1;
}
