package bizo.face_old.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Task for loading image from external URI. If the URI is HTTP based, it has
 * first to be downloaded locally and then loaded as a file. To protect against
 * OOM error, picture is scaled down when it would need more than
 * <code>1 / MEMORY_PART_PER_BITMAP</code> of the pixels that fit into the
 * memory available for the application. Landscape pictures are rotated to
 * portrait.
 * 
 * Bitmaps are loaded as RGB565 what should be enough quality in most cases
 * 
 */
public class LoadImageTask extends AsyncTask<Void, Void, Void> implements ITask {
	private final static double MEMORY_PART_PER_BITMAP = 4.0;

	private String loadingMessage;
	private Context context;
	private Uri srcUri;
	private Uri dstUri;
	private ITaskProgressListener listener;
		
	private TaskResult result;

	/**
	 * Initialize the task. At this stage nothing is loaded into main memory,
	 * only parameters are stored
	 * 
	 * @param uriToImage
	 *            external uri to bitmap
	 * @param context
	 *            application context
	 */
	public LoadImageTask(Uri uriToImage, Context context) {
		this.context = context;
		this.srcUri = uriToImage;
		this.loadingMessage = "Loading image " + uriToImage;
	}

	/**
	 * Pixel budget: maxMemory minus used heap, minus 1 MiB, minus a pad of max(10% of max, 4 MiB),
	 * divided by 4 bytes per pixel. For example, with a 64 MiB max and 20 MiB used, the budget is
	 * about 9.6 million pixels.
	 */
	private long getMaxPixelsNumber() {
		long memoryForApp = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() + (1024 * 1024);
		long memoryPad = Math.max(Runtime.getRuntime().maxMemory() / 10, 4 * 1024 * 1024);
		
		return (Runtime.getRuntime().maxMemory() - memoryForApp - memoryPad) / 4;
	}

	/**
	 * Returns the linear factor whose square divides the area down to the limit. A 4000x3000 image
	 * (12M pixels) with a 3M limit gives 2.
	 */
	private double getScale(long maxPixelsPerBitmap, int bitmapWidth, int bitmapHeight) {
		if (bitmapWidth * bitmapHeight >= maxPixelsPerBitmap) {
			// scale down is required to get image desired size
			return Math.sqrt((1.0 * bitmapWidth * bitmapHeight) / maxPixelsPerBitmap);
		} else {
			return 1.0;
		}
	}

	/**
	 * Returns the largest power of two strictly below scale, with a minimum of 1. Scale 2 gives 1,
	 * 3 gives 2, and 5 gives 4. The sampled decode is therefore never smaller than the target.
	 */
	private int getPrescale(double scale) {
		int prescale = 1;

		// start with scale 1 and check if it is enough; if not then increment
		// scale by two
		while (prescale * 2 < scale) {
			prescale = prescale * 2;
		}

		return prescale;
	}

	private Bitmap loadBitmap(Uri imageUri) {
		// get input stream to bitmap
		InputStream is;
		try {
			is = context.getContentResolver().openInputStream(imageUri);
		} catch (FileNotFoundException e) {
			return null;
		}

		try {
			// load bounds
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The bounds pass consumes the stream, which is why it is closed and reopened before
			// the real decode.
			BitmapFactory.decodeStream(is, null, options);

			// A -1 size means the decoder could not read an image header.
			if (options.outWidth == -1 || options.outHeight == -1) {
				// bitmap bounds not found. probably dealt with incorrect bitmap
				return null;
			}
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			try {
				is.close();
			} catch (Exception e) {
			}
			try {
				is = context.getContentResolver().openInputStream(imageUri);
			} catch (FileNotFoundException e) {
				return null;
			}

			long maxPixelsNumber = getMaxPixelsNumber();
			// A single bitmap may use only a quarter of the total pixel budget.
			long maxPixelsPerBitmap = (long) (maxPixelsNumber / MEMORY_PART_PER_BITMAP);

			// image fits intro memory requirements: no need to scale or use prescale parameters
			double scale = getScale(maxPixelsPerBitmap, options.outWidth, options.outHeight);
			if (scale == 1.0) {
				return BitmapFactory.decodeStream(is, null, options);
			}

			int dstWidth = (int) (options.outWidth / scale);
			int dstHeight = (int) (options.outHeight / scale);
			int prescale = getPrescale(scale);

			// Both the sampled decode and its scaled copy exist at once during createScaledBitmap,
			// so their sizes are added.
			int memoryRequirement = options.outWidth / prescale * options.outHeight / prescale;
			int leftPixels = dstWidth * dstHeight;

			if (memoryRequirement + leftPixels > maxPixelsNumber) {
				// not enough memory: use prescale 2x as large
				options.inSampleSize = prescale * 2;

				return BitmapFactory.decodeStream(is, null, options);
			} 
			
			options.inSampleSize = prescale;
			// enough memory to load with prescale and resize
			Bitmap partialBitmap = BitmapFactory.decodeStream(is, null, options);
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(partialBitmap, dstWidth, dstHeight, false);
			partialBitmap.recycle();
			
			System.gc();
			
			return scaledBitmap;
			
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private Uri downloadBitmap(Uri externalUri) {
		File workingDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File dstFile = null;
		
		// make working dir in case it does not exist
		workingDir.mkdirs(); 
		
		try {
			dstFile = FileDownloader.download(context, externalUri, workingDir);
		} catch (IOException e) {
			Log.e("LoadImageTask", "Bitmap downloading has failed", e);
			return null;
		}
		
		return Uri.fromFile(dstFile);
	}

	@Override
	public void start() {
		this.execute((Void) null);
	}
	
	@Override
	public void setListener(ITaskProgressListener listener) {
		this.listener = listener;
		if (listener != null) {
			listener.onProgress(loadingMessage);
			
			// A listener attached late still receives the progress message and, once onPostExecute
			// has run without a listener, the result.
			if (getStatus() == Status.FINISHED && result != null && result.isCompleted()) {
				listener.onComplete(result);
			}
		}
	}
	@Override
	protected Void doInBackground(Void... arg0) {
		// Only http and https sources are downloaded first. Every other scheme is opened directly
		// through the content resolver.
		String uriScheme = srcUri.getScheme();
		if ("http".equalsIgnoreCase(uriScheme) || "https".equalsIgnoreCase(uriScheme)) {
			// external bitmap comes from remote source. it needs to be first downloaded
			dstUri = downloadBitmap(srcUri);
			if (dstUri == null) {
				result = new TaskResult(true, false, "Error while downloading image");
				return null;
			}
		} else {
			dstUri = srcUri;
		}
		
		Bitmap centreViewBitmap = loadBitmap(dstUri);
		if (centreViewBitmap != null) {
			result = new TaskResult(true, true, null);
			
			if (centreViewBitmap.getWidth() > centreViewBitmap.getHeight()) {
				// rotate landscape picture to portrait orientation
				Matrix matrix = new Matrix();
				matrix.preRotate(90);
				
				Bitmap oldBitmap = centreViewBitmap;
				centreViewBitmap = Bitmap.createBitmap(centreViewBitmap,0, 0, 
						centreViewBitmap.getWidth(), 
						centreViewBitmap.getHeight(), matrix, false);
				
				// createBitmap may return the same object, so the source is recycled only when a
				// new bitmap was produced.
				if (oldBitmap != centreViewBitmap) {
					oldBitmap.recycle();
				}
			}
		} else {
			result = new TaskResult(true, false, "Error while loading image");
		}

		result.setResult(centreViewBitmap);
		return null;
	}

	@Override
	protected void onPostExecute(Void arg1) {
		if (this.listener != null) {
			listener.onComplete(result);
			// The result is cleared after delivery, so a listener set afterwards receives only the
			// progress message.
			result = null;
			listener = null;
		}
	}
}
