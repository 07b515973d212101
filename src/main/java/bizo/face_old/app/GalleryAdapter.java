/*
 * Supplies grid cells, each an ImageView showing one picture from an array of file paths. Each
 * cell decodes its picture with LoadImageTask1, sized from the display metrics, and also records
 * that file's URI in EfektSettings.imageUri.
 */
package bizo.face_old.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.io.File;

public class GalleryAdapter extends ArrayAdapter<String> {	
	public Context CONTEXT;
	private String images[];
	DisplayMetrics dm; 
	
	public GalleryAdapter(Context context, int textViewResourceId,String[] objects,DisplayMetrics DM) {
		super(context, textViewResourceId, objects);
		this.CONTEXT = context;
		this.images = objects;
		this.dm = DM;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;

		// A recycled cell is reused; only a missing one is inflated.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.gallery_row_layout, null);
		}
		
		Log.d("GalleryAdapter",images[position]);
		ImageView image = (ImageView) v.findViewById(R.id.imageView1);
		
		File image_file = new File(images[position]);
		EfektSettings.imageUri = Uri.fromFile(image_file);
		// After the swap below, width is always the shorter screen side and height the longer. A
		// 1080 by 1920 screen gives width 1080 and height 1920 in either orientation.
		int width = dm.heightPixels;
		int height = dm.widthPixels;
		
		//portrait mode
		if(width>height){
			int schowek = width;
			width = height;
			height = schowek;
		}
		// loadBitmap returns the bitmap directly, so the decode happens on the calling thread
		// while the cell is being built.
		LoadImageTask1 currentTask = new LoadImageTask1(images[position],width,height,CONTEXT);
		Bitmap basicBitmap;
		basicBitmap = currentTask.loadBitmap();
		image.setImageBitmap(basicBitmap);
		return v;
	}
	
	private void initImageViewTouch(){
	}
	
}
