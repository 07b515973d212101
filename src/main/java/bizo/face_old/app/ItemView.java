/*
 * Draws one movable, resizable overlay bitmap centred at (screenX, screenY), with a sizing handle
 * at its top-right corner and a red outline while active. Touches arrive through onTouch: a touch
 * inside the item's circle goes to the gesture detector, whose scroll callback drags the item, and
 * a touch on the handle enters resize mode, where each later touch grows or shrinks scaleFactor.
 * scale rebuilds itemImage from originalItemImage using scaleFactor and rotation, while the flip
 * methods transform the current itemImage. The host uses isItemTouched to switch the active state,
 * inactiveSizing to leave resize mode and dispose to release bitmaps.
 */
package bizo.face_old.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

@SuppressLint("NewApi")
public class ItemView extends View {
	/**
	 * Untransformed source bitmap, so repeated calls to scale start from full quality instead of
	 * compounding earlier resizes.
	 */
	private Bitmap originalItemImage;
	/**
	 * Handle bitmap currently drawn: itemSizeImage1 when idle, itemSizeImage2 while resizing.
	 */
	private Bitmap itemSizeImage;
	private Bitmap itemSizeImage1;
	private Bitmap itemSizeImage2;
	private Bitmap itemImage;
	
	/**
	 * Centre of the item in this view's coordinates; the constructor starts it at (item width,
	 * item height).
	 */
	private float screenX, screenY;	
	private GestureDetector gestureDetector;
	private GestureDetector.OnGestureListener gestureListener;
	/**
	 * Once set by a handle touch, every later onTouch resizes instead of hit-testing, until
	 * inactiveSizing clears it.
	 */
	private boolean changeSize = false;
	private boolean isActive = true;
	
	/**
	 * Anchor that setPosition offsets from; moveBy keeps it in step with the current centre.
	 */
	private float lastX, lastY;
	private float scaleFactor = 1f;
	/**
	 * Degrees added by flipItem, always 0, 90, 180 or 270, and reapplied by scale after scaling.
	 */
	private int rotation;


	public ItemView(Context context, Bitmap itemPicture) {		
		super(context);			
		
		
		initImages(itemPicture);
		this.screenX = itemImage.getWidth();
		this.screenY = itemImage.getHeight();
		
		setLastPosition(screenX, screenY);
		
		
		gestureListener = new GestureListener();
		gestureDetector = new GestureDetector(context, gestureListener, null, true);
		rotation = 0;
	}
	
	/**
	 * Resets both itemImage and originalItemImage to the given picture, discarding any earlier
	 * scale or flip.
	 */
	public void initImages(Bitmap itemPicture) {
		itemImage = itemPicture;
		itemSizeImage1 = BitmapFactory.decodeResource(getResources(),	R.drawable.bump_size1);
		itemSizeImage2 = BitmapFactory.decodeResource(getResources(),	R.drawable.bump_size2);
		originalItemImage = itemPicture;
		itemSizeImage = itemSizeImage1;
	} 
	
	public float getScale(){
		return this.scaleFactor;
	}
	/**
	 * Returns the item's centre rather than the view's own position; setX, getY and setY likewise
	 * act on the drawn item.
	 */
	@Override
	public float getX() {
		return screenX;
	}
	
	public int getItemWidth(){
		return this.itemImage.getWidth();
	}
	public int getItemHeight(){
		return this.itemImage.getHeight();
	}	
	@Override
	public void setX(float screenX) {
		this.screenX = screenX;
	}
		
	@Override
	public float getY() {
		return screenY;
	}

	@Override
	public void setY(float screenY) {
		this.screenY = screenY;
	}

	@Override
	public void onDraw(Canvas canvas) {
		//rysuj item
		int roundedScreenX = (int) screenX;
		int roundedScreenY = (int) screenY;
		drawBitmap(canvas, itemImage, roundedScreenX, roundedScreenY);
				
		if (isActive) {
			//rysuj sizing node
			drawBitmap(canvas, itemSizeImage, roundedScreenX + itemImage.getWidth() / 2, roundedScreenY - itemImage.getHeight() / 2);
			
			//rysuj otoczke
			drawBorder(canvas);
		}
	}

	private void drawBitmap(Canvas canvas, Bitmap bmp, int x, int y) {
		// Centres the bitmap on (x, y) instead of using (x, y) as its top-left corner.
		canvas.drawBitmap(bmp, x - bmp.getWidth() / 2, y - bmp.getHeight() / 2, null);
	}

	/**
	 * Event obslugujacy dotkniecie w ekran
	 */
public void onTouch(MotionEvent event) {
		
		float clickX = event.getX();
		float clickY = event.getY();
					
		if(!changeSize){
			if(isItemClicked(clickX, clickY)) {
				//sprawdz czy klikniety item
				itemSizeImage = itemSizeImage1;
				// Only touches inside the item's circle reach the gesture detector, so only they
				// can drag the item.
				gestureDetector.onTouchEvent(event);
			} else if(isSizingClicked(clickX, clickY)){
				//sprawdz czy klikniety sizing	
				itemSizeImage = itemSizeImage2;
				//ustaw flagi
				changeSize = true;
			} else{
				itemSizeImage = itemSizeImage1;
			}
		} else {			
				// In resize mode a touch right of and above the corner grows the item by 0.03 and
				// any other touch shrinks it; shrinking stops once the factor falls below 0.10.
				if(clickX > (screenX + itemImage.getWidth() / 2) && clickY < (screenY - itemImage.getHeight() / 2)){
					//powieksz
					scaleFactor += 0.03;
				} else {
					//pomniejsz
					if(scaleFactor>= 0.10)
						scaleFactor -= 0.03;
				}
				
				scale(scaleFactor);
			
		}
		invalidate();
	}
	
	/*
	 * sprawdz czy klikniety item
	 */
	private boolean isItemClicked(float clickX, float clickY) {
		// The hit area is a circle of radius half the item width, whatever the height: for a
		// 100-wide item at (150,200), (190,230) is exactly 50 away and counts.
		return Math.sqrt((clickX - screenX) * (clickX - screenX)
				+ (clickY - screenY) * (clickY - screenY)) <= itemImage
				.getWidth() / 2;
	}
	
	/*
	 * sprawdz czy klikniety sizing
	 */
	private boolean isSizingClicked(float clickX, float clickY) {
		// The handle is hit within half the current handle image's width of the item's top-right
		// corner.
		return Math.sqrt((clickX - (screenX + itemImage.getWidth() / 2))
				* (clickX - (screenX + itemImage.getWidth() / 2))
				+ (clickY - (screenY - itemImage.getHeight() / 2))
				* (clickY - (screenY - itemImage.getHeight() / 2))) <= itemSizeImage.getWidth() / 2;
	}
	
	public void inactiveSizing(){
		itemSizeImage = itemSizeImage1;
		changeSize = false;
		invalidate();
	}
	
	/*
	 * event obslugujacy klkniecie w item lub w szarkte
	 */
	public boolean isItemTouched(MotionEvent event) {
		// Repeats the item and handle hit tests, and also claims the touch while resizing, so an
		// active resize keeps the item selected.
		boolean b = false;
		//stan normalny
		if ((Math.sqrt((event.getX() - screenX) * (event.getX() - screenX)
						+ (event.getY() - screenY) * (event.getY() - screenY)) <= itemImage
						.getWidth() / 2)
		// strzałka
				|| (Math.sqrt((event.getX() - (screenX + itemImage.getWidth() / 2))
				* (event.getX() - (screenX + itemImage.getWidth() / 2))
				+ (event.getY() - (screenY - itemImage.getHeight() / 2))
				* (event.getY() - (screenY - itemImage.getHeight() / 2))) <= itemSizeImage.getWidth() / 2)
				|| changeSize) {
			isActive = true;
			invalidate();
			b = true;
		} else {
			isActive = false;
			invalidate();
		}
		return b;
	}
	
	private void drawBorder(Canvas canvas) {
		Paint paint= new Paint();
		paint.setColor(Color.RED);
		// Four segments, each given as two x,y points, tracing the item's bounding box.
		float pts[] = new float[] 
				{
				(screenX - itemImage.getWidth() / 2), 
					(screenY - itemImage.getHeight() / 2),
				(screenX - itemImage.getWidth() / 2),
					(screenY + itemImage.getHeight() / 2),
				
				(screenX - itemImage.getWidth() / 2),
					(screenY + itemImage.getHeight() / 2),
				(screenX + itemImage.getWidth() / 2),
					(screenY + itemImage.getHeight() / 2),
				
				(screenX + itemImage.getWidth() / 2),
					(screenY + itemImage.getHeight() / 2),
				(screenX + itemImage.getWidth() / 2),
					(screenY - itemImage.getHeight() / 2),
				
				(screenX + itemImage.getWidth() / 2),
					(screenY - itemImage.getHeight() / 2),
				(screenX - itemImage.getWidth() / 2),
					(screenY - itemImage.getHeight() / 2) };
		canvas.drawLines(pts, paint);

	}

	/**
	 * Starts from originalItemImage so scaling never compounds; horizontal and vertical flips are
	 * not reapplied here. If createBitmap throws, itemImage keeps its previous bitmap.
	 */
	public void scale(float scale){
		Matrix matrix = new Matrix();
    	matrix.postScale(scale, scale);
    	matrix.postRotate(rotation);
    	try{
    	itemImage = Bitmap.createBitmap(originalItemImage, 0, 0,
        		originalItemImage.getWidth(),
        		originalItemImage.getHeight(), matrix, true);
    	}
    	catch(java.lang.IllegalArgumentException e){
    		e.printStackTrace();
    	}
    	catch(java.lang.OutOfMemoryError ex){
    		Toast.makeText(getContext(), "Memory error", Toast.LENGTH_SHORT).show();
    		
    	}
    
    	invalidate();
	}
	
	/**
	 * Only stores the factor; the bitmap changes on the next scale call.
	 */
	public void setScale(float scale){
		this.scaleFactor = scale;
	}
	
	/**
	 * Gestury
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Scroll distances are the old position minus the new, hence the negation to follow
			// the finger.
			moveBy(-distanceX, -distanceY);
			invalidate();
			return true;
		}
	}
	public void inactive() {
		isActive = false;
		invalidate();
	}	
	public void moveBy(float dx, float dy) {
		screenX += dx;
		screenY += dy;
		setLastPosition(screenX, screenY);
	}

	public void setLastPosition() {
		lastX = screenX;
		lastY = screenY;
		Log.d("ItemView","SetLastPosition");
	}

	public void setLastPosition(float x, float y) {
		lastX = x;
		lastY = y;
	}

	/**
	 * Relative to the anchor, not absolute: with the anchor at (100,100), setPosition(10,-5) gives
	 * (110,95). No redraw is requested.
	 */
	public void setPosition(float x, float y) {
		screenX = lastX + x;
		screenY = lastY + y;

	}
	/**
	 * Rotates the current itemImage by 90 degrees, and the counter lets scale reproduce the same
	 * rotation from the original.
	 */
	public void flipItem() {
		
		Matrix matrix = new Matrix();

		matrix.preRotate(90);
		rotation+=90;
		if(rotation >= 360)
			rotation = 0;
		
		itemImage = Bitmap.createBitmap(itemImage,0, 0, 
				itemImage.getWidth(), 
				itemImage.getHeight(), matrix, false);
		
		invalidate();
	}
	
	public void flipItemHor() {

		
		Matrix matrix = new Matrix();

		matrix.preScale(-1, 1);

		itemImage = Bitmap.createBitmap(itemImage,0, 0, 
				itemImage.getWidth(), 
				itemImage.getHeight(), matrix, false);
		
		invalidate();
	}
	public void flipItemVer() {
		
		Matrix matrix = new Matrix();

		matrix.preScale(1, -1);

		itemImage = Bitmap.createBitmap(itemImage,0, 0, 
				itemImage.getWidth(), 
				itemImage.getHeight(), matrix, false);
		
		invalidate();
	}
		
	public void dispose(){
		
		// Hides the handle and outline before the bitmaps are recycled; none of them may be drawn
		// or transformed afterwards.
		inactive();
		
		itemImage.recycle();        
        itemSizeImage.recycle();
        itemSizeImage1.recycle();
        itemSizeImage2.recycle();
        
    }
}
