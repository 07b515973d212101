/*
 * Lists the files in the OldFace folder on external storage as absolute paths and shows them in a
 * grid through GalleryAdapter. Tapping a cell opens GalleryPhotosActivity with the whole path
 * array and the tapped index. The list is read before the grid is built, because the adapter takes
 * it.
 */
package bizo.face_old.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;

public class Gallery1Activity extends Activity{
	
	protected String[] files;
	
	   
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_layout);	
		getFilesFromFolder();		
		initGallery();		
    }
	
	private void getFilesFromFolder() {		
		String pathToSD = Environment.getExternalStorageDirectory().getAbsolutePath();
		File file = new File(pathToSD+"/OldFace/");
		// File.list returns bare names, in no guaranteed order.
		files = file.list();
		// the folder may not exist yet
		if(files == null) {
			files = new String[0];
		}
		
		// After the message, an empty folder still gets an empty grid.
		if(files.length<=0) {
			Toast.makeText(getApplicationContext(),"You do not have any photos in gallery.",Toast.LENGTH_LONG).show();
		}
		
		for(int i=0;i<files.length;i++){
			// Names become absolute paths, which both the adapter and the photo viewer open
			// directly.
			files[i] = file.getAbsolutePath()+"/"+files[i];
		}		
	}
	
	private void initGallery(){
		GridView gridView = (GridView)findViewById(R.id.galleryView);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		GalleryAdapter galleryAdaper = new GalleryAdapter(getApplicationContext(),R.layout.gallery_row_layout ,files,metrics);
		gridView.setAdapter(galleryAdaper);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                	Intent i = new Intent(getApplicationContext(),GalleryPhotosActivity.class);
                    /** Using intent i need to pass current position & list of image paths */
                    i.putExtra("photos", files);
                    // The position indexes the same files array, so it matches the path handed
                    // over.
                    i.putExtra("current", position);                    
                    startActivity(i);
            }
		});
	}
}
