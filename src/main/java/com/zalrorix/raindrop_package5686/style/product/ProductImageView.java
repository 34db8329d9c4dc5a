/*
 * Shows product images as a strip of items, each one view-width wide and placed side by side, and
 * lets the ImageGallery parent draw and animate them. setImageItemTotalNum must run first to size
 * the array, and setProductView and setBaseStyle before the first image or touch. createItem then
 * fills the array slot by slot. A touch-down picks the touched item and its two neighbours, then
 * asks the ProductView's LoadImage task for the next slot's image. isAddItem stays true until the
 * next createItem call, so only one such request is open at a time.
 */
package com.zalrorix.raindrop_package5686.style.product;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalrorix.framework.constant.Constant;
import com.zalrorix.raindrop_package5686.style.Animation.MyTranslateAnimation;

public class ProductImageView extends ImageGallery implements View.OnTouchListener {
	/**
	 * Fixed-size array, filled in order from slot 0. It stays null until setImageItemTotalNum
	 * runs, and while it is null drawing and touch handling skip their item work.
	 */
	private Item items[] = null;
	/**
	 * Next free slot, which is also the number of items created so far.
	 */
	private int itemIndex = 0;
	/**
	 * Left edge for the next item placed by the non-add path; it grows by one view width per item.
	 */
	private int itemX = 0;
	private int WIDTH = 0;
	private View productView = null;
	private ProductView baseStyle = null;
	private int currentItemId = 0;
	/**
	 * Neighbours of currentItemId set on touch-down; they can be -1 or items.length at the ends.
	 */
	private int leftIndex = -1;
	private int rightIndex = -1;
	/**
	 * Set by loadNextItem and cleared by the next createItem, which then places the image after
	 * the last filled slot.
	 */
	private boolean isAddItem = false;

	public ProductImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setView(this);
		 setFocusable(true);
		 setFocusableInTouchMode(true);
		setOnTouchListener(this);
	}

	/**
	 * Needs items allocated, because items.length is read first. When the array is full the bitmap
	 * is dropped: with length 3 and itemIndex 3 it returns at once.
	 */
	public void createItem(Bitmap itemBitmap) {
		if(itemIndex > items.length - 1) {
			return ;
		}
		// Read again on each call, so items take the current view width; before layout this is 0.
		WIDTH = this.getWidth();
		if(!isAddItem) {
			Item item = new Item();
			item.setX(itemX);
			item.setY(0);
			item.setWidth(WIDTH);
			item.setHeight(itemBitmap.getHeight());
			item.createItemBitmap(itemBitmap);
			items[itemIndex] = item;
			itemIndex++;
			itemX += WIDTH;
		} else {
			Item item = getLastItem();
			Item addItem = new Item();
			// With no item yet (a load asked for before the first one came), it starts at itemX.
			addItem.setX(item == null ? itemX : item.getX() + item.getWidth());
			addItem.setY(0);
			addItem.setWidth(WIDTH);
			addItem.setHeight(itemBitmap.getHeight());
			addItem.createItemBitmap(itemBitmap);
			items[itemIndex] = addItem;
			itemIndex++;
			isAddItem = false;
		}
		// Redraws the host view and hands it to the parent after every added item.
		productView.postInvalidate();
		super.setProductView(productView);
	}
	
	/**
	 * Returns the highest filled slot scanning from the end, or null when every slot is empty.
	 */
	private Item getLastItem() {
		Item item = null;
		for(int i = items.length - 1; i >= 0; i--) {
			if(items[i] != null) {
				item = items[i];
				break;
			}
		}
		return item;
	}

	/**
	 * Only the first call allocates; later sizes are ignored until ItemBitmapGC nulls the array.
	 */
	public void setImageItemTotalNum(int ImageItemTotalNum) {
		if(items == null) {
			this.items = new Item[ImageItemTotalNum];
		}
	}

	public void setProductView(View v) {
		this.productView = v;
	}
	
	/**
	 * Kept here as well because loadNextItem builds its LoadImage task from this instance.
	 */
	public void setBaseStyle(ProductView style) {
		super.setBaseStyle(style);
		this.baseStyle = style;
	}
	
	/**
	 * Recycles every bitmap and drops the array. After this, drawing and touches do nothing until
	 * setImageItemTotalNum is called again, and createItem fills the new array from its start.
	 */
	public void ItemBitmapGC() {
		 if (items != null) {
	            for (int i = 0; i < items.length; i++) {
	            	if(items[i] != null) {
	                if(items[i].getItemBitmap()!=null){
	                    if(!items[i].getItemBitmap().getImage().isRecycled()){
	                        items[i].getItemBitmap().getImage().recycle();
	                    }
	                    items[i].getItemBitmap().setImage(null);
	                }
	            }
	        }
		 }
	        items = null;
	        itemIndex = 0;
	        itemX = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		if(items != null) {
		super.drawMid(canvas, paint, currentItemId, items);
		
		super.drawLeft(canvas, paint, leftIndex, currentItemId, items);
		super.drawRight(canvas, paint, rightIndex, currentItemId, items);
		}
	}
	
	/**
	 * Hit test against item rectangles that share the view's x coordinates. The caller passes the
	 * touch's view coordinates. If nothing matches, currentItemId keeps its previous value.
	 */
	private void getCurrentItem(int x, int y) {
		if (items != null) {
			for(int i = 0; i < items.length; i++) {
				if(items[i] != null) {
					int currentItem_x = items[i].getX();
					int currentItem_width = items[i].getWidth();
					// The rectangle spans the item's x range and reaches down to the host view's
					// bottom. Example: an item at x 480 with width 480 matches touches from x 480
					// up to 959.
					Rect r = new Rect(currentItem_x, 0, currentItem_x + currentItem_width, productView.getBottom());
					if(r.contains(x, y)) {
						currentItemId = i;
						break;
					}
				}
			}
		}
	}

	/**
	 * While the parent's animation runs, touches are refused and not passed on. Otherwise the
	 * parent always gets the event after the down handling.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (super.isAniStart()) {  
            return false;  
        }
		int action = event.getAction();
		if (items != null) {
			super.setABSItem(items);
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (items != null) {
				getCurrentItem((int)event.getX(), (int)event.getY());
				// Example: touching item 2 makes 1 and 3 the neighbours drawn beside it.
				leftIndex = currentItemId-1;
				rightIndex = currentItemId+1;
				loadNextItem();
				gcOtherImage();
			}
			break;	
		}
		return super.onTouch(v, event);
		
	}

	/**
	 * Only one request at a time, and only while a slot is free. Example: with itemIndex 2 and
	 * length 5, the task gets "2". baseStyle must be set.
	 */
	private void loadNextItem() {
		if(items != null && itemIndex <= (items.length - 1) && !isAddItem) {
			isAddItem = true;
			String[] params = new String[1];
			params[0] = String.valueOf(itemIndex);
			ProductView.LoadImage loadImage = baseStyle.new LoadImage();
			loadImage.execute(params);
		}
	}

	public void gcOtherImage() {
		if(items != null) {
		for(int i=0; i<items.length; i++) {
			if(i != currentItemId && i != leftIndex && i != rightIndex) {
				Item item = items[i];
				if(item != null && item.getItemBitmap() != null && item.getItemBitmap().getImage() != null) {
				}
			}
		}
		}
		System.gc();
	}

	/**
	 * Keeps its own copies of x and width while also passing them, and the bitmap offsets, to
	 * ParentItem. Height and y live only here.
	 */
	public class Item extends ImageGallery.ParentItem {
		private int width = 0;
		private int height = 0;
		private int x = 0;
		private int y = 0;
		private int itemAnditembitmapDis_X = 0;
		private int itemAnditembitmapDis_Y = 0;
		private ItemBitmap itemBitmap = null;

		public Item() {
			super();
		}

		public void setWidth(int width) {
			this.width = width;
			super.setWidth(width);
		}

		public int getWidth() {
			return this.width;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public int getHeight() {
			return this.height;
		}

		public void setX(int x) {
			this.x = x;
			super.setX(x);
		}

		public int getX() {
			return this.x;
		}

		public void setY(int y) {
			this.y = y;
		}

		public int getY() {
			return this.y;
		}

		public void setItemAnditembitmapDis_X(int itemAnditembitmapDis_X) {
			this.itemAnditembitmapDis_X = itemAnditembitmapDis_X;
			super.setItemAnditembitmapDis_X(itemAnditembitmapDis_X);
		}

		public int getItemAnditembitmapDis_X() {
			return this.itemAnditembitmapDis_X;
		}

		public void setItemAnditembitmapDis_Y(int itemAnditembitmapDis_Y) {
			this.itemAnditembitmapDis_Y = itemAnditembitmapDis_Y;
			super.setItemAnditembitmapDis_Y(itemAnditembitmapDis_Y);
		}

		public int getItemAnditembitmapDis_Y() {
			return this.itemAnditembitmapDis_Y;
		}

		/**
		 * Must run after setX and setWidth. The scaled bitmap is centred across the item's span
		 * and vertically in the view. Example: x 480, width 480, bitmap 425 wide gives (480 + 960
		 * - 425) / 2 = 507, an offset of 27; a view 600 high and a bitmap 500 high give y 50.
		 */
		public void createItemBitmap(Bitmap bitmap) {
			itemBitmap = new ItemBitmap();
			int item_x2 = this.getX() + this.getWidth();
			itemBitmap.setImage(bitmap);
			itemBitmap.setX((this.getX() + item_x2 - itemBitmap.getImage()
					.getWidth()) / 2);
			itemBitmap.setY((ProductImageView.this.getHeight() - itemBitmap
					.getImage().getHeight()) / 2);
			this.setItemAnditembitmapDis_X(Math.abs(this.getX()
					- itemBitmap.getX()));
			this.setItemAnditembitmapDis_Y(Math.abs(this.getY()
					- itemBitmap.getY()));
		}

		public ItemBitmap getItemBitmap() {
			return this.itemBitmap;
		}
		
		/**
		 * The returned animation is bound to this item.
		 */
		public MyTranslateAnimation createMyTranslateAnimation(int fromXDelta, int toXDelta) {
			MyTranslateAnimation ta = new MyTranslateAnimation(fromXDelta, toXDelta);
			ta.setItem(this);
			return ta;
		}
		
		/**
		 * Requires createItemBitmap to have run, or the bitmap holder is null.
		 */
		public void draw(Canvas canvas, Paint paint) {
			this.getItemBitmap().draw(canvas, paint);
		}
	}

	public class ItemBitmap {
		public int scaleNum = 0;
		private Bitmap bitmap = null;
		private int x = 0;
		private int y = 0;

		/**
		 * A null argument is ignored and the previous bitmap is kept. Otherwise the image is
		 * stretched to a fixed size picked by Constant.ScreenWidth, so its aspect ratio is not
		 * kept. Other widths leave the matrix as identity and copy the image at its own size.
		 */
		public void setImage(Bitmap bitmap) {
			if(bitmap != null) {
				Matrix m = new Matrix();
				if(Constant.ScreenWidth == 240){
						m.setScale(200.0f/bitmap.getWidth(), 215.0f/bitmap.getHeight());
				}else if(Constant.ScreenWidth == 320){
					if(bitmap.getWidth() < 375){
						m.setScale(265.0f/bitmap.getWidth(), 360.0f/bitmap.getHeight());
					}else{
						m.setScale(265.0f/bitmap.getWidth(), 360.0f/bitmap.getHeight());
					}
				}else if(Constant.ScreenWidth == 480) {
					if(bitmap.getWidth() > 500){
						m.setScale(425.0f/bitmap.getWidth(), 500.0f/bitmap.getHeight());
					}else{
						m.setScale(425.0f/bitmap.getWidth(), 500.0f/bitmap.getHeight());
					}
				}
				Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				this.bitmap = newbitmap;
			}
		}

		public Bitmap getImage() {
			return this.bitmap;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getX() {
			return this.x;
		}

		public void setY(int y) {
			this.y = y;
		}

		public int getY() {
			return this.y;
		}
		
		/**
		 * Nothing is drawn while no bitmap is held.
		 */
		public void draw(Canvas canvas, Paint paint) {
			if(this.bitmap != null) {
				canvas.drawBitmap(this.bitmap, this.x, this.y, paint);
			}
		}
	}
}
