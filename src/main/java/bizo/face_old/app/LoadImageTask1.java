package bizo.face_old.app;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Task for loading the image from <code>EfektSettings.imageUri</code>. The
 * picture is subsampled so that its longer side roughly fits the given
 * height, or 200 pixels when the given height is smaller.
 * 
 */
public class LoadImageTask1 extends AsyncTask<Void, Void, Void> implements ITask {
	private final static double MEMORY_PART_PER_BITMAP = 4.0;

	private String loadingMessage;
	private Context context;
	private ITaskProgressListener listener;
	private int s_width = 0;
	private int s_height = 0;
	private TaskResult result;
	private String pathToImage;

	/**
	 * Initialize the task. At this stage nothing is loaded into main memory,
	 * only parameters are stored
	 * 
	 * @param pathToImage
	 *            path shown in the loading message
	 * @param screenWidth
	 *            target width
	 * @param screenHeight
	 *            target height
	 * @param context
	 *            application context
	 */
	public LoadImageTask1(String pathToImage, int screenWidth, int screenHeight, Context context) {
		
		this.pathToImage = pathToImage;
		this.context = context;
		this.loadingMessage = "Loading image " + pathToImage;
		s_width = screenWidth;
		s_height = screenHeight;
	}

	/**
	 * After a cancel, AsyncTask skips onPostExecute, so the listener never receives onComplete.
	 */
	public void cancelTask(boolean mayInterruptIfRunning){
		this.cancel(mayInterruptIfRunning);
    }


	
	private long getMaxPixelsNumber() {
		long memoryForApp = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() 
							+ (1024 * 1024);
		
		long memoryPad = Math.max(Runtime.getRuntime().maxMemory() / 10, 4 * 1024 * 1024);		
		long ret = (Runtime.getRuntime().maxMemory() - memoryForApp - memoryPad) / 4;
		long boob_booth_ograniczenie = 1920000;
		if(ret > boob_booth_ograniczenie)
			ret = boob_booth_ograniczenie;
	
		return ret;
	}

	private double getScale(long maxPixelsPerBitmap, int bitmapWidth, int bitmapHeight) {
		if (bitmapWidth * bitmapHeight >= maxPixelsPerBitmap) {
			// scale down is required to get image desired size
			return Math.sqrt((1.0 * bitmapWidth * bitmapHeight) / maxPixelsPerBitmap);
		} else {
			return 1.0;
		}
	}

	private int getPrescale(double scale) {
		int prescale = 1;

		// start with scale 1 and check if it is enough; if not then increment
		// scale by two
		while (prescale * 2 < scale) {
			prescale = prescale * 2;
		}

		return prescale;
	}

	
	/**
	 * Each of the three decodes opens its own stream on EfektSettings.imageUri and closes it.
	 * Returns null when the bounds cannot be read.
	 */
	public Bitmap loadBitmap() {
		// load bounds
		Bitmap result = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
	    ContentResolver cr = context.getContentResolver();
	    try {
			InputStream in = cr.openInputStream(EfektSettings.imageUri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

			if(options.outWidth != -1 && options.outHeight != -1) {
				
				Log.d("OLD SIZE:",Integer.toString(options.outWidth) +"x"+
						Integer.toString(options.outHeight));
	
				
				int mEffectLayoutWidth = 0;
				int mEffectLayoutHeight = 200;
				
				// The target is 200 pixels unless the given height is larger, in which case the
				// given height is used.
				if(s_height > mEffectLayoutHeight){
					mEffectLayoutWidth = s_width;
					mEffectLayoutHeight = s_height;
				}
				double scale = 1.0;
				
				// The longer side is divided by the target height. For example, a 3000x2000 image
				// with an 800 target gives a scale of 3.75.
				if( options.outHeight > options.outWidth){
					if(options.outHeight > mEffectLayoutHeight){
						scale = (double) options.outHeight / mEffectLayoutHeight;
					}
				}
				else{
					if(options.outWidth > mEffectLayoutHeight){
						scale = (double) options.outWidth / mEffectLayoutHeight;
					}
				}
				// image already fits the target size: no need to scale or use prescale parameters
				if (scale == 1.0) {
					options.inJustDecodeBounds = false;
					try {
						InputStream in = cr.openInputStream(EfektSettings.imageUri);
						Bitmap loaded = BitmapFactory.decodeStream(in, null, options);
						in.close();
						return loaded;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				int dstWidth = 0;
				int dstHeight = 0;
				options.inJustDecodeBounds = false;
				dstWidth = (int) (options.outWidth / scale);
				dstHeight = (int) (options.outHeight / scale);
				
				int prescale = getPrescale(scale);

	
				
				 // dstWidth and dstHeight are only logged. The returned bitmap is the sampled
				 // decode, for example 1500x1000 for scale 3.75 with prescale 2.
				 Log.d("NEW SIZE:",Integer.toString(dstWidth) +"x"+
	 				 Integer.toString(dstHeight));
				 result = null;
				 
				 // A power-of-two sample size below the scale, so the bitmap can be up to twice
				 // the target.
				 options.inSampleSize = prescale;

					// load with prescale only
					try {
						InputStream in = cr.openInputStream(EfektSettings.imageUri);
						result = BitmapFactory.decodeStream(in, null, options);
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				return result;	
	}

		else{
			return result;
			}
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
			
			if (getStatus() == Status.FINISHED && result != null && result.isCompleted()) {
				listener.onComplete(result);
			}
		}
	}
	/**
	 * The result is always set before returning, so onComplete never receives null.
	 */
	@Override
	protected Void doInBackground(Void... arg0) {
		
		Bitmap centreViewBitmap = loadBitmap();
		
		if (centreViewBitmap != null) {
			result = new TaskResult(true, true, null);
			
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
			result = null;
			listener = null;
		}
	}
}
