/*
 * Shows the products as a horizontally paged grid in which each page is as wide and high as this
 * view and holds four frame-and-label slots in two rows. setProductInfoArray packs the non-null
 * products, and createItemPage then builds the pages side by side. Each page lays out its frames
 * and label bars, then takes products in order from a shared cursor, so pages fill left to right
 * and leftover slots stay empty and are not drawn. onDraw hands the current page and its
 * neighbours to the parent gallery. Touches not blocked by a running animation also go to the
 * parent gallery, and a short tap puts the touched slot's path in the view's tag before calling
 * the registered click listener.
 */
package com.zalrorix.raindrop_package5686.style.product;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalrorix.framework.constant.Constant;
import com.zalrorix.raindrop_package5686.R;
import com.zalrorix.raindrop_package5686.RainDrop_package5686;
import com.zalrorix.raindrop_package5686.style.Animation.MyTranslateAnimation;

/**
 * className：ProductListGallery
 * 功能：控制产品列表九宫格样式的画布上控制及以下有多少个页面
 *	 每个页面含有四个图片——文字对，这些图片对应产品的logo，文字对应产品的名称
 */
public class ProductListGallery extends ImageGallery implements View.OnTouchListener{
	
	//总共有多少个产品项
	private ProductInfo[] info = null;		
	//产品的画布
	private View productList = null;
	//产品画布下面的所有产品页面
	private ItemPage[] itemPages = null;
	//下一个页面的横坐标
	private int ItemPageX = 0;
	/**
	 * Size of this view, read once in createItemPage; every page gets exactly this size.
	 */
	private int WIDTH = 0;
	private int HEIGHT = 0;
	/**
	 * Turns on anti-aliasing and bitmap filtering for the whole canvas in onDraw.
	 */
	private PaintFlagsDrawFilter pfd = null;
	
	/**
	 * Number of packed products; createInfo stops filling slots once its cursor reaches this.
	 */
	private int COUNT = 0;
	/**
	 * Must be set through setProductListGalleryListener before the first tap, because ACTION_UP
	 * calls it directly.
	 */
	private View.OnClickListener listener = null;
	/**
	 * Neighbour ids are the current id minus and plus one, so they can be -1 or equal to the page
	 * count at the ends.
	 */
	private int leftItemPageId = 0;
	private int rightItemPageId = 0;
	/**
	 * Set by ACTION_MOVE and cleared on DOWN and UP, so a press with no move always counts as a
	 * tap.
	 */
	private boolean isMove = false;
	/**
	 * Screen x of the last press, used against each move's screen x to measure the drag distance.
	 */
	private int downRawX = 0;
	//每个页面上的四个产品item间的间距
	private int GAP_X = 0;
	//可以接受的移动误差
	private final int MyDis = 10;
	//当前页面移动了多少距离
	private int MoveDis = 0;
	//当前页面的序号
	private int currentItemPageId = 0;
	//下一个要填入页面的产品序号
	private int infoContentIndex = 0;
	
	/**
	 * The parent gallery is handed this view, and touches come back to onTouch through the
	 * listener set here.
	 */
	public ProductListGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setView(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
	}
	/**
	 * 设置产品信息
	 * @param info
	 */
	public void setProductInfoArray(ProductInfo[] info){
		// Copies only the non-null entries, in their original order, so later index lookups never
		// meet a null product. The array itself must not be null, because its length is read.
		int index = 0;
		this.info = new ProductInfo[getCount(info)];
		
		for(int i = 0 ; i < info.length; i++){
			if(info[i] != null){
				this.info[index++] = info[i];
			}
		}
	}
	/**
	 * 获得所有产品的数量
	 * @param info
	 * @return
	 */
	private int getCount(ProductInfo[] info){
		// Counts the non-null slots; on the packed array this equals its length.
		int count = 0;
		for(int i = 0 ; i < info.length; i++){
			if(info[i] != null){
				count++;
			}
		}
		return count;
	}
	/**
	 * 设置产品画布
	 */
	public void setView(View view) {
		// Stores the outer screen view; it is redrawn after pages are built and is searched for
		// the title layout during hit tests.
		this.productList = view;
	}
	/**
	 * 设置九宫格样式
	 */
	public void setBaseStyle(ProductList baseStyle) {
			super.setBaseStyle(baseStyle);
	}
	
	/**
	 * 移入画布，根据页面大小，创建产品画布上展开的及以下的页面
	 */
	public void createItemPage(){
		//保存产品总数量
		COUNT = getCount(info);
		// Must run after layout, since the page size comes from getWidth and getHeight; the
		// itemPages null check means pages are built only once, so ItemPageX keeps accumulating
		// safely.
		pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
		//画布宽度包括每个页面的宽度
		WIDTH = getWidth();
		//画布高度包括每个页面的高度
		HEIGHT = getHeight();
		//产品信息不为空且尚未建立页面时，建立产品页面
		if(info != null && itemPages == null){
			// Page count is COUNT divided by four, rounded up, with at least one page: 9 products
			// give 9/4 = 2 plus 1 for the remainder, so 3 pages; 8 give 2; 0 to 4 give 1.
			if(COUNT > 4){
				int itemPageCount = COUNT/4;
				//如果产品数量为n(n>4并且n%4>0)，则每个页面放4个产品，建立n/4+1个产品页面
				if(COUNT%4 > 0){
					itemPageCount++;
				}
				itemPages = new ItemPage[itemPageCount];
			}else{
				//如果产品数量为n(n<=4)，则只建立一个产品页面
				itemPages = new ItemPage[1];
			}
			
			// Steps must stay in this order: label bars are placed from the icons' positions, and
			// createInfo fills both arrays while advancing the shared product cursor. Each page
			// starts where the previous one ends: for a 480 wide view, pages sit at x 0, 480 and
			// 960.
			for(int i = 0; i < itemPages.length; i++){
				//创建并设置所有的页面
				itemPages[i] = new ItemPage();
				itemPages[i].setX(ItemPageX);
				itemPages[i].setY(0);
				itemPages[i].setWidth(WIDTH);
				itemPages[i].setHeight(HEIGHT);
				itemPages[i].createItemIcon(itemPages[i]);
				itemPages[i].createItemText(itemPages[i]);
				itemPages[i].createInfo();
				ItemPageX += itemPages[i].getWidth();
			}
			if(productList != null){
				//画布上重绘，调用OnDraw()
				productList.postInvalidate();
			}
		}
		
	}
	
	/**
	 * 重写OnDraw,放到productList上
	 */
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		// One Paint is shared by every page in this pass, so text size, colour and bold set by a
		// label stay on it for later drawing.
		if(itemPages != null){
			canvas.setDrawFilter(pfd);
			Paint paint = new Paint();
			super.drawMid(canvas, paint, currentItemPageId, itemPages);
			super.drawLeft(canvas, paint, leftItemPageId, currentItemPageId, itemPages);
			super.drawRight(canvas, paint, rightItemPageId, currentItemPageId, itemPages);
		}
		
	}
	
	public void setProductListGalleryListener(View.OnClickListener listener){
		this.listener = listener;
	}
	/**
	 * 重写onTouch事件
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// While an animation runs, the event is dropped and not passed to the parent gallery.
		if(super.isAniStart()){//当判断当前的动画是否开始
			return false;
		}
		if(itemPages != null){
			int eventAction = event.getAction();
			//获得所有页面在X上的值，即绝对的X值
			super.setABSItem(itemPages);
			int curRawX = (int)event.getRawX();
			switch(eventAction){
			case MotionEvent.ACTION_MOVE://当手指滑动时
				//获得当前手指移动的距离
				MoveDis = Math.abs(downRawX - curRawX);
				isMove = true;
				break;
			// The page lookup uses view-relative coordinates, while the tap test on UP uses screen
			// coordinates.
			case MotionEvent.ACTION_DOWN://当手指放下时
				//根据手指的点按坐标，获得当前的页面
				getCurrentItemPage((int)event.getX(), (int)event.getY());
				//相对于当前页面的左侧页面
				leftItemPageId = currentItemPageId - 1;
				//相对于当前页面的右侧页面
				rightItemPageId = currentItemPageId + 1;
				
				isMove = false;
				downRawX = (int)event.getRawX();
				break;
			case MotionEvent.ACTION_UP://当手指离开屏幕时
				// A tap is a press with no move, or with under 10 px of horizontal drift; the tag
				// becomes the touched icon's path, or null when no icon is hit.
				if(!isMove || MoveDis < MyDis){
					//根据手指的抬起坐标，获得点击的Item
					v.setTag(getItemIconTag((int)event.getRawX(), (int)event.getRawY()));
					//传递当前点击的Item的Tag，以跳转到相应的Activity
					listener.onClick(v);
				}
				isMove = false;
				break;
			}
		}
		
		// Every event that reaches here is also passed to the parent gallery, which handles the
		// swipe itself.
		return super.onTouch(v, event);
	}
	/**
	 * 获得当前点击的Item的所在的Tag
	 * @param x
	 * @param y
	 * @return
	 */
	private String getItemIconTag(int x, int y){
		// Icon y values are relative to the page, so the title layout's height is added to compare
		// with screen y. Example: an icon at (90,30) sized 150x120 under a 50 high title tests the
		// rectangle from (90,80) to (240,200). Icon x values are those set by the last draw, so
		// hidden pages keep their last drawn positions. The first matching icon on any page wins.
		int titleLayoutHeight = this.productList.findViewById(R.id.titleLayout).getHeight();
		for(int i = 0; i < itemPages.length; i++){
			ItemIcon[] itemIcons = itemPages[i].getItemIcons();
			for(int j = 0; j < itemIcons.length; j++){
				Rect rect = new Rect(itemIcons[j].getX(), itemIcons[j].getY()+titleLayoutHeight, itemIcons[j].getX()+itemIcons[j].getWidth(), itemIcons[j].getY()+itemIcons[j].getHeight()+titleLayoutHeight);
				if(rect.contains(x, y)){
					return itemIcons[j].getPath();
				}
			}
		}
		return null;
	}
	/**
	 * 获得当前屏幕上的页面
	 * @param x
	 * @param y
	 */
	private void getCurrentItemPage(int x, int y){
		// Picks the first page whose current rectangle contains the point; if none does, the
		// previous current page is kept.
		for(int i = 0; i < itemPages.length; i++){
			Rect rect = new Rect(itemPages[i].getX(), itemPages[i].getY(), itemPages[i].getX()+itemPages[i].getWidth(), itemPages[i].getY()+itemPages[i].getHeight());
			if(rect.contains(x, y)){
				currentItemPageId = i;
				break;
			}
		}
	}
	
	/**
	 * 将产品展示页面定义为 ItemPage，继承于父页面
	 *	每个页面有四个拍立得图片，每个拍立得图片由两部分组成，图片和图片下面的文字
	 *	每个页面上的四个图片是分两行显示的
	 */
	public class ItemPage extends ParentItem{
		
		/**
		 * Each page holds four slots, filled left frame, right frame, left frame, right frame.
		 */
		private final int everyItemPageItemIconNum = 4;
		private final Bitmap[] itemIconImages = new Bitmap[]{RainDrop_package5686.photoFrame_left,
															RainDrop_package5686.photoFrame_right,
															RainDrop_package5686.photoFrame_left,
															RainDrop_package5686.photoFrame_right};
		//每个拍立得图片的分隔条
		private final Bitmap itemIconTextImage = BitmapFactory.decodeResource(getResources(), R.drawable.textbg);
		private int x = 0;
		private int y = 0;
		private int width = 0;
		private int height = 0;
		private int GAP_Y = 0;
		private ItemIcon[] itemIcons = null;
		private ItemText[] itemTexts = null;
		/**
		 * Running x cursor for the next icon in the current row.
		 */
		private int itemIconX = 0;
		//记录当前的是第几行
		private int RowCount = 0;
		
		/**
		 * x and width are also passed to ParentItem, while y and height are kept only here.
		 */
		public void setX(int x){
			this.x = x;
			super.setX(x);
		}
		public int getX(){
			return this.x;
		}
		public void setY(int y){
			this.y = y;
		}
		public int getY(){
			return this.y;
		}
		public void setWidth(int width){
			this.width = width;
			super.setWidth(width);
		}
		public int getWidth(){
			return this.width;
		}
		public void setHeight(int height){
			this.height = height;
		}
		public int getHeight(){
			return this.height;
		}
		/**
		 * 获得创建好了的拍立得图片
		 * @return
		 */
		public ItemIcon[] getItemIcons(){
			return this.itemIcons;
		}
		/**
		 * 获得创建好了的分隔条图片
		 * @return
		 */
		public ItemText[] getItemTexts(){
			return this.itemTexts;
		}
		
		/**
		 * 根据页面的高度，获得每个拍立得之间的垂直间距
		 */
		private void GAP_Y(){
			// The vertical space left after two frames and two label bars is split into four equal
			// gaps. Example: height 400, frame 120, bar 20 gives (400 - 240 - 40) / 4 = 30.
			GAP_Y = (ProductListGallery.this.getHeight() - itemIconImages[0].getHeight()*2 - itemIconTextImage.getHeight()*2)/4;
		}
		/**
		 * 根据页面的宽度，获得拍立得之间的水平间距
		 * @param itemPage
		 */
		private void GAP_X(ItemPage itemPage){
			// Computed on the first page and shared through the outer field, so later pages with
			// larger x reuse it; it is recomputed only while it is zero. Example: x 0, width 480,
			// frame 150 gives (240 - 150) / 2 = 45.
			if(GAP_X == 0){
				int X2 = itemPage.getX()+itemPage.getWidth();
				GAP_X = ((X2 + itemPage.getX())/2 - itemIconImages[0].getWidth())/2;
			}
			
		}
		/**
		 * 在页面上创建拍立得图片
		 * @param itemPage
		 */
		public void createItemIcon(ItemPage itemPage){
			//获得图片的垂直间距
			GAP_Y();
			//获得图片的水平间距
			GAP_X(itemPage);
			itemIcons = new ItemIcon[everyItemPageItemIconNum];
			//考虑到每个页面是分两行显示的，因此，先保存每个页面的图片的初始化的水平坐标
			int initItemIconX = itemPage.getX()+GAP_X*2;
			itemIconX = initItemIconX;
			for(int i = 0; i < everyItemPageItemIconNum; i++){
				itemIcons[i] = new ItemIcon();
				itemIcons[i].setWidth(itemIconImages[i].getWidth());
				itemIcons[i].setHeight(itemIconImages[i].getHeight());
				//设置拍立得的横坐标
				//由子视图的横坐标与父视图的横坐标之间的距离决定
				itemIcons[i].setX(itemIconX);
				// The offset from the page is stored so draw can place the icon again when the
				// page moves.
				itemIcons[i].setItemPageAndItemIconDis_X(Math.abs(itemPage.getX() - itemIconX));
				// Row 0 sits one gap down; row 1 is below a frame, a bar and two gaps: with frame
				// 120, bar 20 and gap 30 that is 30 and 200.
				if(RowCount == 0){
					//设置拍立得的纵坐标
					itemIcons[i].setY(RowCount * itemIcons[i].getHeight()+GAP_Y);
				}else{
					itemIcons[i].setY(RowCount * itemIcons[i].getHeight()+itemIconTextImage.getHeight()+(RowCount+1)*GAP_Y);
				}
				itemIcons[i].setBitmapBg(itemIconImages[i]);
				itemIconX += itemIcons[i].getWidth();
				//每行只有两个拍立得，因此i%2+1>1的话，行数加一，水平坐标重新赋初值
				if(i%2+1 > 1){
					RowCount++;
					itemIconX = initItemIconX;
				}
			}
		}
		/**
		 * 在每个拍立得下面添加分隔条
		 * @param itemPage
		 */
		public void createItemText(ItemPage itemPage){
			itemTexts = new ItemText[everyItemPageItemIconNum];
			for(int i = 0; i < everyItemPageItemIconNum; i++){
				itemTexts[i] = new ItemText();
				//分隔条的横坐标，为某一个对应的拍立得的横坐标加上某一个对应的拍立得的宽度除以二减去分隔条的宽度除以二
				itemTexts[i].setX((itemIcons[i].getX() + itemIcons[i].getX()+itemIcons[i].getWidth()-itemIconTextImage.getWidth())/2);
				//分隔条的纵坐标为某一个对应的拍立得的纵坐标加上对应拍立得的高度加上拍立得之间的间距的一半
				itemTexts[i].setY(itemIcons[i].getY()+itemIcons[i].getHeight()+GAP_Y/2);
				itemTexts[i].setWidth(itemIconTextImage.getWidth());
				itemTexts[i].setHeight(itemIconTextImage.getHeight());
				itemTexts[i].setBitmap(itemIconTextImage);
				//保存每个页面上对应的拍立得图片的位置
				itemTexts[i].setItemPageAndItemTextDis_X(Math.abs(itemPage.getX() - itemTexts[i].getX()));
			}
		}
		/**
		 * 进行每个拍立得上的图片及图片下方的文字的赋值
		 */
		public void createInfo(){
			// Products are taken in order across all pages through the shared infoContentIndex;
			// slots past the last product keep a null path and draw skips them.
			for(int i = 0; i < itemIcons.length; i++){
				if(infoContentIndex <= COUNT-1){
					//按序给每个拍立得的路径赋值，作为每个拍立得的跳转路径
					itemIcons[i].setPath(info[infoContentIndex].getPath());
					// Only the logo is optional; a slot without one still shows its frame and
					// name.
					if(info[infoContentIndex].getLogo() != null){
						//按序给每个拍立得的logo，作为拍立得的图片
						itemIcons[i].setImageContent(info[infoContentIndex].getLogo());
					}
					//按序给每个拍立得的文字描述文件赋值
					itemTexts[i].setTextContent(info[infoContentIndex].getName());
					infoContentIndex++;
				}
			}
		}
		
		/**
		 * 对页面上内容的进行绘制
		 * @param canvas
		 * @param paint
		 * @param page
		 */
		public void draw(Canvas canvas, Paint paint, ItemPage page){
			if(this.getItemIcons() != null){
				for(int i = 0; i < this.getItemIcons().length; i++){
					//如果拍立得对应的跳转路径不为空
					if(this.getItemIcons()[i].getPath() != null){
						//设置拍立得在画布上的坐标
						this.getItemIcons()[i].setX(this.x+this.getItemIcons()[i].getItemPageAndItemIconDis_X());
						//绘制拍立得图片
						this.getItemIcons()[i].draw(canvas, paint);
						//设置拍立得下方的文字在画布上的坐标
						this.getItemTexts()[i].setX(this.x+this.getItemTexts()[i].getItemPageAndItemTextDis_X());
						//绘制拍立得下方的文字
						this.getItemTexts()[i].draw(canvas, paint);
					}
				}
			}
		}
		/**
		 * 创建动画
		 * @param src
		 * @param to
		 * @return
		 */
		public MyTranslateAnimation createMyTranslateAnimation(int src, int to){
			// The animation is bound to this page so it can move it from src to to.
			MyTranslateAnimation myTranslateAnimation = new MyTranslateAnimation(src, to);
			myTranslateAnimation.setItemPage(this);
			return myTranslateAnimation;
		}
	};
	
	/**
	 * 拍立得图片
	 */
	private class ItemIcon{
		//拍立得对应的跳转路径
		private String Path = null;
		//及某个页面和某个页面的子视图，需要重点指明是某个页面中的视图
		//因为页面和页面的子视图是有层次关系的，每个页面可以看作是父视图，而子视图则是每个页面中的某个拍立得图片
		//这个是表示，在某个页面中的拍立得图片距离父视图坐标之间的距离
		private int ItemPageAndItemIconDis_X = 0;
		/**
		 * View coordinates; x is rewritten from the page's x on every draw.
		 */
		private int x = 0;
		private int y = 0;
		private int width = 0;
		private int height = 0;
		//拍立得logo的背景
		private Bitmap imageBg = null;
		//拍立得logo
		private Bitmap imageContent = null;
		
		public void setItemPageAndItemIconDis_X(int moveDis){
			this.ItemPageAndItemIconDis_X = moveDis;
		}
		public int getItemPageAndItemIconDis_X(){
			return this.ItemPageAndItemIconDis_X;
		}
		public void setPath(String Path){
			this.Path = Path;
		}
		public String getPath(){
			return this.Path;
		}
		
		public void setX(int x){
			this.x = x;
		}
		public int getX(){
			return this.x;
		}
		public void setY(int y){
			this.y = y;
		}
		public int getY(){
			return this.y;
		}
		public void setWidth(int width){
			this.width = width;
		}
		public int getWidth(){
			return this.width;
		}
		public void setHeight(int height){
			this.height = height;
		}
		public int getHeight(){
			return this.height;
		}
		public void setBitmapBg(Bitmap image){
			this.imageBg = image;
		}
		public Bitmap getImageBg(){
			return this.imageBg;
		}
		/**
		 * 设置产品图片
		 * 并根据不同的手机屏幕缩放产品图片大小
		 * @param map
		 */
		public void setImageContent(Bitmap map){
			//首先判断手机屏幕的大小
			if(Constant.ScreenWidth == 240){
				Matrix mMatrix = new Matrix();
				// Width and height are scaled by separate factors, so the logo is stretched to the
				// fixed box and may lose its aspect ratio. Example: a 200x160 logo on a 320 wide
				// screen gets factors 0.61 and 0.60625.
				mMatrix.setScale(92f/map.getWidth(), 72f/map.getHeight());
				Bitmap b = Bitmap.createBitmap(map, 0, 0, map.getWidth(), map.getHeight(), mMatrix, true);
				this.imageContent = b;
			}else if(Constant.ScreenWidth < 480){
				// 320 and the other widths below 480 take the 320 logo size, wider ones the 480 one
				Matrix mMatrix = new Matrix();
				mMatrix.setScale(122f/map.getWidth(), 97f/map.getHeight());
				Bitmap b = Bitmap.createBitmap(map, 0, 0, map.getWidth(), map.getHeight(), mMatrix, true);
				this.imageContent = b;
			}else{
				Matrix mMatrix = new Matrix();
				mMatrix.setScale(180f/map.getWidth(), 140f/map.getHeight());
				Bitmap b = Bitmap.createBitmap(map, 0, 0, map.getWidth(), map.getHeight(), mMatrix, true);
				this.imageContent = b;
			}
			
		}
		
		public Bitmap getImageContent(){
			return this.imageContent;
		}
		
		public void draw(Canvas canvas, Paint paint){
			if(this.getImageBg() != null){
				//绘制拍立得框架
				canvas.drawBitmap(this.getImageBg(), x, y, paint);
			}
			
			if(this.getImageContent() != null){
				
				// Centres the logo inside the frame, one pixel higher: a frame at (90,30) sized
				// 150x120 with a 122x97 logo draws it at (104,40).
				int ItemIconY2 = this.getY() + this.getHeight();
				int imageContentY = (this.getY() + ItemIconY2 - this.getImageContent().getHeight())/2;
				int ItemIconX2 = this.getX() + this.getWidth();
				int imageContentX = (this.getX() + ItemIconX2 - this.getImageContent().getWidth())/2;
				//绘制拍立得的logo
				canvas.drawBitmap(this.getImageContent(), imageContentX, imageContentY - 1, paint);
			}
			
		}
	}
	/**
	 * 分隔条定义
	 */
	private class ItemText{
		/**
		 * Horizontal distance from the bar to its page's left edge, used by draw to follow the
		 * page.
		 */
		private int ItemPageAndItemTextDis_X = 0;
		//分隔条距离父容器的横坐标
		private int x = 0;
		//分隔条距离父容器的纵坐标
		private int y = 0;
		private int width = 0;
		private int height = 0;
		private Bitmap image = null;
		private String textContent = null;
		
		public void setItemPageAndItemTextDis_X(int moveDis){
			this.ItemPageAndItemTextDis_X = moveDis;
		}
		public int getItemPageAndItemTextDis_X(){
			return this.ItemPageAndItemTextDis_X;
		}
		public void setX(int x){
			this.x = x;
		}
		public int getX(){
			return this.x;
		}
		public void setY(int y){
			this.y = y;
		}
		public int getY(){
			return this.y;
		}
		public void setWidth(int width){
			this.width = width;
		}
		public int getWidth(){
			return this.width;
		}
		public void setHeight(int height){
			this.height = height;
		}
		public int getHeight(){
			return this.height;
		}
		public void setBitmap(Bitmap image){
			this.image = image;
		}
		public Bitmap getImage(){
			return this.image;
		}
		public void setTextContent(String info){
			this.textContent = info;
		}
		public String getTextContent(){
			return this.textContent;
		}
		
		public void draw(Canvas canvas, Paint paint){
			//绘制分隔条
			if(this.getImage() != null){
				canvas.drawBitmap(this.getImage(), x, y, paint);
			}
			//绘制分隔条上面的文字
			if(this.getTextContent() != null){
				int textY = 0;
				// Only widths 240, 480 and 320 set a text size and extra offset; other widths keep
				// the paint's current size and use an offset of 0.
				if(Constant.ScreenWidth == 240){
					//设置字体大小及与分隔条的距离
					paint.setTextSize(11);
					textY = 3;
				}else if(Constant.ScreenWidth == 480){
					paint.setTextSize(20);
					textY = 11;
				}else if(Constant.ScreenWidth == 320){
					paint.setTextSize(13);
					textY = 5;
				}
				//字符串的长度
				int fontWidth = (int)paint.measureText(this.getTextContent(), 0, this.getTextContent().length());
				Paint.FontMetrics fm = paint.getFontMetrics();
				//字符串的高度
				int fontHeight = (int)Math.ceil(fm.descent - fm.top) + 2;
				//文字的横坐标的确定
				int textX = (this.x + this.x + this.width - fontWidth)/2;
				// The baseline is half the text height below the bar's top, plus 2 px and the
				// size-specific offset.
				int newTextY = this.y + fontHeight/2 + 2 + textY;
				// Colour and fake bold stay on the shared paint after this call.
				paint.setColor(0xFFF7F4C7);
				paint.setFakeBoldText(true);
				canvas.drawText(this.getTextContent(), textX, newTextY, paint);
			}
		}
	}

}
