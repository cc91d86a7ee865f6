/*
 * Loads and draws a large image split into square asset tiles, holding only the tiles that a
 * visible rectangle touches. initialize sizes the grid for a scale. updateBitmaps fills the
 * touched cells from assets through an LRU cache, and drawFrame places each held tile on a canvas
 * with a matrix. Tiles that leave the rectangle are dropped from the grid but stay in the cache,
 * so scrolling back is usually a cache hit. initCache must run before any tile load, which the
 * constructor ensures.
 */
package com.alvonor.hiddenobject.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.util.LruCache;

import com.alvonor.hiddenobject.Util;

public class TileGrid {
	
	public static final float TILE_SIZE = 256f;
	
	float scale = 1;
	float originalWidth = 4096f;
	float originalHeight = 4096f;

	int tilesWidth;
	int tilesHeight;
	/**
	 * Indexed [x][y]; a null cell means the tile is not held, either not loaded yet or outside the
	 * last visible rectangle.
	 */
	Bitmap[][] bitmaps;
	Context context;
	Matrix matrix = new Matrix();
	
	private static final String TAG = "TileGrid";
	String folderName = "";
	
	public TileGrid(Context context, int width, int height, float scale, String folderName){
		this.context = context;
		this.originalWidth = width;
		this.originalHeight = height;
		this.scale = scale;
		this.folderName = folderName;
		
		initCache();
		initialize(scale);
	}
	
	public void initialize(float scale){
		this.scale = scale;
		// Clears the old array using the old tilesWidth and tilesHeight, so it must run before
		// they are recomputed; on the first call bitmaps is still null and nothing happens.
		removeAllTiles();
		// Rounds up so a partial edge tile still gets a cell: 4096 wide at scale 1 gives 4096/256
		// = 16 columns, at scale 2 gives 4096/512 = 8.
		tilesWidth = (int)Math.ceil(originalWidth / (TILE_SIZE * scale));
		tilesHeight = (int)Math.ceil(originalHeight / (TILE_SIZE * scale));
		bitmaps = new Bitmap[tilesWidth][];
		for(int i=0;i< tilesWidth;i++){
			bitmaps[i] = new Bitmap[tilesHeight];
		}
	}
	
	public float getScale(){
		return scale;
	}
	
	public void updateBitmaps(Rect grid){
		float tileSize = TILE_SIZE * scale;
		// The rectangle is in the same units as the scaled tile size: with tileSize 256, left 600
		// gives startX 2. End indices are inclusive, and negative starts need no clamp because the
		// loop only compares them.
		int startX = (int) (grid.left / tileSize);
		int startY = (int) (grid.top / tileSize);
		int endX =  (int) (grid.right / tileSize);
		int endY = (int) (grid.bottom / tileSize);
		removeUnusedTiles(startX, endX, startY, endY);
		for(int x=0; x<tilesWidth; x++){
			for(int y=0; y<tilesHeight; y++){
				if(x >= startX && x <= endX && y >= startY && y <= endY && bitmaps[x][y] == null){						
					// The path uses the row-major index and the scale truncated to int, e.g. scale
					// 1, x 3, y 2 and 16 columns give tiles/1/tile_35.png; scale 1.5 also reads
					// folder 1.
					bitmaps[x][y] = loadBitmap(context, folderName + "tiles/" + (int)scale + "/tile_" + (x + y * tilesWidth) + ".png");
				}	
			}
		}	
	}
	
	private Bitmap loadBitmap(Context context, String fileName){
		Bitmap bitmap = getBitmapFromMemCache(fileName);
		// A failed asset load returns null and is not cached, so the same tile is retried on the
		// next update.
		if(bitmap == null){
			bitmap = Util.getBitmapFromAsset(context, fileName);
			if(bitmap != null){
				addBitmapToMemoryCache(fileName, bitmap);	
			}				
		}
		return bitmap;
	}
	
	private void removeUnusedTiles(int startX, int endX, int startY, int endY){
		for(int x=0; x<tilesWidth; x++){
			for(int y=0; y<tilesHeight; y++){
				if(x < startX || x > endX || y < startY || y > endY){
					if(bitmaps[x][y] != null){
						bitmaps[x][y] = null;						
					}	
				}
				
			}
		}	
	}
	
	public void removeAllTiles() {
		if(bitmaps != null){
			for(int x=0; x<tilesWidth; x++){
				for(int y=0; y<tilesHeight; y++){
					if(bitmaps[x][y] != null){
						bitmaps[x][y] = null;
					}
				}
			}			
		}		
	}
	
	protected void drawFrame(Canvas canvas, float scale, Rect grid, Paint bgPaint) {
		float tileSize = TILE_SIZE * this.scale;
		// Starts are clamped to 0 because the loops below begin at them and use them as array
		// indices; the ends need no clamp since the loops stop at tilesWidth and tilesHeight.
		int startX = Math.max((int) (grid.left / tileSize), 0);
		int startY = Math.max((int) (grid.top / tileSize), 0);
		int endX =  (int) (grid.right / tileSize);
		int endY =  (int) (grid.bottom / tileSize);
		removeUnusedTiles(startX, endX, startY, endY);
		float distanceX = 0;
		float distanceY = 0;
		float curScale = this.scale * scale;
		// Cells that are not loaded yet show this fill colour.
		canvas.drawColor(Color.BLUE);
		
		for(int x=startX; x<tilesWidth; x++){
			for(int y=startY; y<tilesHeight; y++){
				if(x <= endX && y <= endY){
					matrix.reset();
					matrix.setScale(curScale, curScale);
					// Puts grid.left at canvas x 0: tile x starts at x * curScale * 256 and the
					// view shifts by scale * grid.left, e.g. this.scale 1, scale 2, grid.left 300
					// and x 1 give 512 - 600 = -88. distanceX and distanceY stay zero.
					matrix.postTranslate(-(scale * grid.left) + (distanceX * curScale) + x * (curScale * TILE_SIZE),  - (scale * grid.top) + ((distanceY * curScale) + y * (curScale * TILE_SIZE)));
					if(bitmaps[x][y] != null){
						canvas.drawBitmap(bitmaps[x][y], matrix, bgPaint);	
					}	
				}							
			}
		}	
	}
	
	
	private LruCache<String, Bitmap> mMemoryCache;
	private void initCache(){
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
		     @Override
		     protected int sizeOf(String key, Bitmap bitmap) {
		         // The cache size will be measured in kilobytes rather than
		         // number of items.
		         return bitmap.getByteCount() / 1024;
		     }
		};
	}

	
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
	    // The lookup also marks an existing entry as recently used; an entry already present is
	    // kept, not replaced.
	    if (getBitmapFromMemCache(key) == null) {
	        mMemoryCache.put(key, bitmap);
	    }
	}

	public Bitmap getBitmapFromMemCache(String key) {
	    return mMemoryCache.get(key);
	}
	
}
