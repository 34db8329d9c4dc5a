/*
 * Lays out a horizontal row of items by their x positions and pages between them with the finger.
 * onTouch records the item under the finger on down, shifts that item by the drag on move and
 * lines the others up beside it, and on up calls toLeft or toRight. Those either animate every
 * item one page over or animate them back. Each animation is counted in aniCount; only when the
 * last one ends is the refresh run and touch re-enabled, and until then onTouch ignores input.
 * setABSItem supplies the items and, once the view has a width, WIDTH and scrollLimit.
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
import android.view.View.OnTouchListener;

import com.zalrorix.raindrop_package5686.style.Animation.MyTranslateAnimation;
import com.zalrorix.raindrop_package5686.style.Animation.MyTranslateAnimationLinstener;
import com.zalrorix.raindrop_package5686.style.Animation.MyTranslateAnimationUpdateUI;

import java.util.concurrent.atomic.AtomicInteger;

public class ImageGallery extends View implements OnTouchListener
,MyTranslateAnimationLinstener {
    
    private boolean isAniStart = false;//为了防止在动画尚未结束时操作手指所加上的限制条件
    private final AtomicInteger aniCount = new AtomicInteger();// 尚未结束的动画个数
    
    public boolean isAniStart() {
        return isAniStart;
    }

    private View productView = null;//ProductView本身
    
    public void setProductView(View productView) {
        this.productView = productView;
    }

    /**
     * 按下时需要刷新的视图
     */
    private View view = null;
    
    public void setView(View view) {
        this.view = view;
    }
    
    /**
     * Only asks the view given to setView to redraw; it is called on each ACTION_DOWN and does
     * nothing if no view was set.
     */
    public void clearScreen(){
        if(view != null)
        {
            view.postInvalidate();
        }
    }
    
    /**
     * Moves the touched item by the drag distance measured from its x at the down event, not from
     * its last position. For example, downRawX 300, x 250 and currentItemX 0 give moveDis 50 and
     * newItemX -50. The first item cannot be pulled right of 0 and the last counted item cannot be
     * pushed left of 0, so the row stops at its ends.
     */
    public int calculateScrollCurrentItemX(int x,int downRawX,int currentItemId,int currentItemX,ParentItem[] items)
    {
        int moveDis = downRawX - x;
        int newItemX = currentItemX - moveDis;
        if(newItemX > 0 && currentItemId == 0)
        {
            newItemX = 0;
        }
        // "Last" is index currentItemNum() - 1, the count of non-null entries minus one, not
        // items.length - 1.
        if(newItemX < 0 && currentItemId == (currentItemNum() - 1))
        {
            newItemX = 0;
        }
        items[currentItemId].setX(newItemX);
        return newItemX;
    }
    
    /**
     * Lays the neighbours out edge to edge around the current item: items after it start at its
     * right edge, and each pushes the next one further right by its own width. Null slots are
     * skipped without taking space.
     */
    public void calculateScrollOtherItemX(ParentItem[] items,int currentItemX,int currentItemId){
        int nextItemX = currentItemX + items[currentItemId].getWidth();
        for(int i = currentItemId + 1;i < items.length;i++)
        {
            if(items[i] != null)
            {
                items[i].setX(nextItemX);
                nextItemX += items[i].getWidth();
            }
        }
        
        // Items before the current one are placed leftwards, starting one width of the immediately
        // preceding item to the left and stepping down by each placed item's width.
        if(currentItemId - 1 >= 0)
        {
            int lastItemX = currentItemX - items[currentItemId -1].getWidth();
            for(int j = currentItemId - 1;j >= 0;j--)
            {
                if(items[j] != null)
                {
                    items[j].setX(lastItemX);
                    if(items[j] != null)
                    {
                        lastItemX -= items[j].getWidth();
                    }
                }
            }
        }
    }

    /**
     * Shifts every item left by nextItemX so the next item lands at x 0. With the next item at
     * 180, it goes to 0 and a current item at -300 goes to -480. Null slots keep target 0 and get
     * no animation in addAni.
     */
    public int[] initTargetLeftX(ParentItem[] items,int nextItemX){
        int[] targetX = new int[items.length];
        for(int i = 0;i < targetX.length;i++)
        {
            if(items[i] != null)
            {
                targetX[i] = items[i].getX() - nextItemX;
            }
        }
        return targetX;
    }
    
    /**
     * Undoes an unfinished left drag: every item moves right by WIDTH - nextItemX, so the next
     * item returns to the right edge. With WIDTH 480 and the next item at 300, all items move 180
     * right.
     */
    public int[] initRestoreLeftX(ParentItem[] items,int nextItemX,int WIDTH){
        int[] targetX = new int[items.length];
        for(int i = 0;i < items.length;i ++)
        {
            if(items[i] != null)
            {
                targetX[i] = items[i].getX() + (WIDTH - nextItemX);
            }
        }
        return targetX;
    }
    
    /**
     * Pages right: lastEndItemX is the current item's x, and all items move right by WIDTH minus
     * its magnitude so the current item reaches WIDTH. With WIDTH 480 and x 300, all items move
     * 180 right.
     */
    public int[] initTargetRightX(ParentItem[] items,int lastEndItemX,int WIDTH){
        int[] targetX = new int[items.length];
        for(int i = 0;i < items.length;i++)
        {
            if(items[i] != null)
            {
                targetX[i] = items[i].getX() + (WIDTH - Math.abs(lastEndItemX));
            }
        }
        return targetX;
    }
    
    /**
     * Undoes an unfinished right drag by moving every item left by the magnitude of the current
     * item's x, putting that item back at 0; x 100 moves everything 100 left.
     */
    public int[] initRestoreRightX(ParentItem[] items,int lastEndItemX){
        int[] targetX = new int[items.length];
        for(int i = 0;i < items.length;i++)
        {
            if(items[i] != null)
            {
                targetX[i] = items[i].getX() - Math.abs(lastEndItemX);
            }
        }
        return targetX;
    }
    
    /**
     * Starts one animation per non-null item, from its present x to its target, all reporting to
     * listener. aniCount is raised before each start so the end callback can tell when the last of
     * the batch has finished; a null item adds nothing to the count.
     */
    public void addAni(int[] targetX,ParentItem[] items,MyTranslateAnimationLinstener listener,boolean isToLeft){
        for(int i = 0;i < targetX.length;i++)
        {
            if(items[i] != null)
            {
                MyTranslateAnimation ani = items[i].createMyTranslateAnimation(items[i].getX(), targetX[i]);
                ani.setToLeft(isToLeft);
                ani.setView(this);
                ani.setBackResult(listener);
                aniCount.incrementAndGet();
                ani.start();
            }
        }
    }
    

    
    /**
     * 计算绘图坐标
     * 以当前Item的坐标为准，
     * 计算leftIndex，rightIndex对应Item的坐标并绘制
     */
    public void drawLeft(Canvas canvas,Paint paint,int leftIndex,int currentId,ProductImageView.Item[] items){
        // Places the left neighbour one current-item width left of the current item before
        // drawing, so drawn positions follow the current item. Its bitmap is drawn shifted right
        // by the item's itemAnditembitmapDis_X.
        if(leftIndex >= 0)
        {
            if(items[leftIndex] != null)
            {
                int leftX = items[currentId].getX() - items[currentId].getWidth();
                items[leftIndex].setX(leftX);
                items[leftIndex].getItemBitmap().setX(items[leftIndex].getX() + items[leftIndex].getItemAnditembitmapDis_X());
                items[leftIndex].getItemBitmap().draw(canvas, paint);
            }
            
        }
    }
    /**
     * Same placement for ItemPage, which draws itself instead of through a separate bitmap.
     */
    public void drawLeft(Canvas canvas,Paint paint,int leftIndex,int currentId,ProductListGallery.ItemPage[] items){
        if(leftIndex >= 0)
        {
            if(items[leftIndex] != null)
            {
                int leftX = items[currentId].getX() - items[currentId].getWidth();
                items[leftIndex].setX(leftX);
                items[leftIndex].draw(canvas, paint,items[leftIndex]);
            }
            
        }
    }
    
    public void drawMid(Canvas canvas,Paint paint,int currentId,ProductImageView.Item[] items){
        if(items[currentId] != null)
        {
            items[currentId].setX(items[currentId].getX());
            items[currentId].getItemBitmap().setX(items[currentId].getX() + items[currentId].getItemAnditembitmapDis_X());
            items[currentId].getItemBitmap().draw(canvas, paint);
        }
    }
    public void drawMid(Canvas canvas,Paint paint,int currentId,ProductListGallery.ItemPage[] items){
        if(items[currentId] != null)
        {
            items[currentId].setX(items[currentId].getX());
            items[currentId].draw(canvas, paint,items[currentId]);
        }
    }

    public void drawRight(Canvas canvas,Paint paint,int rightIndex,int currentId,ProductImageView.Item[] items){
        // Unlike the left side, the right index is also checked against the array end, since
        // currentItemId + 1 can pass the last slot.
        if((rightIndex >= 0) && (rightIndex <= items.length - 1))
        {
            if(items[rightIndex] != null)
            {
                int rightX = items[currentId].getX() + items[currentId].getWidth();
                items[rightIndex].setX(rightX);
                items[rightIndex].getItemBitmap().setX(items[rightIndex].getX() + items[rightIndex].getItemAnditembitmapDis_X());
                items[rightIndex].getItemBitmap().draw(canvas, paint);
            }
        }
    }

    public void drawRight(Canvas canvas,Paint paint,int rightIndex,int currentId,ProductListGallery.ItemPage[] items){
        if((rightIndex >= 0) && (rightIndex <= items.length - 1))
        {
            if(items[rightIndex] != null)
            {
                int rightX = items[currentId].getX() + items[currentId].getWidth();
                items[rightIndex].setX(rightX);
                items[rightIndex].draw(canvas, paint,items[rightIndex]);
            }
        }
    }

    /**
     * Scales both axes by the same factor through a matrix, with filtering on, into a new bitmap;
     * a 200x100 bitmap at scale 0.5 comes out about 100x50.
     */
    public static Bitmap scaleBitmap(Bitmap orgbitmap,double scale){
        int bitmapWidth = orgbitmap.getWidth();
        int bitmapHeight = orgbitmap.getHeight();
        
        float scaleWidth = 1.0f,scaleHeight = 1.0f;
        scaleWidth *= scale;
        scaleHeight *= scale;
        
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbitmap = Bitmap.createBitmap(orgbitmap,0,0,bitmapWidth,bitmapHeight,matrix,true);
        return newbitmap;
        
    }
    
    private ParentItem[] items = null;//每次添加，移除一个都得刷新一下数组
    /**
     * WIDTH and scrollLimit are taken only while still 0. If this is called before layout,
     * getWidth() is 0, both stay 0 and are retried on the next call. scrollLimit is half the
     * width, the point past which a drag pages instead of springing back.
     */
    public void setABSItem(ParentItem[] items){
        if(WIDTH == 0)
        {
            WIDTH = getWidth();
        }
        if(scrollLimit == 0)
        {
            scrollLimit = WIDTH/2;
        }
        this.items = items;
    }

    private int scrollLimit = 0;
    private int WIDTH = 0;
    private int currentItemId;
    private int currentItemX;
    
    /**
     * Hit-tests each non-null item as a column from its x across its width and from 0 to the
     * view's bottom; the first match sets currentItemId and its x. If nothing matches, the values
     * from the previous touch remain.
     */
    private void getCurrentItem(int x,int y){
        if(items != null)
        {
            for(int i = 0;i < items.length;i++){
                if(items[i] != null)
                {
                    int itemX = items[i].getX();
                    int itemWidth = items[i].getWidth();
                    Rect rect = new Rect(itemX, 0, itemX + itemWidth, this.getBottom());
                    if(rect.contains(x, y))
                    {
                        currentItemId = i;
                        currentItemX = items[i].getX();
                        return;
                    }
                }
            }
        }
    }
    
    /**
     * Either or both base styles may be set; toLeft and toRight adjust loadProductIndex on each
     * non-null one, and the end callback passes both to the refresh.
     */
    private ProductList baseStyleList = null;
    private ProductView baseStyleView = null;
    public void setBaseStyle(ProductList baseStyle)
    {
        this.baseStyleList = baseStyle;
    }
    public void setBaseStyle(ProductView baseStyle)
    {
        this.baseStyleView = baseStyle;
    }
    
    private void BorderLimit(){
        int lastItemEndX = items[currentItemNum() - 1].getX() + items[currentItemNum() - 1].getWidth();
        if(lastItemEndX < WIDTH)
        {
            int lastItemX = WIDTH - items[currentItemNum() - 1].getWidth();
            items[currentItemNum() - 1].setX(lastItemX);
        }
        if(items[0].getX() > 0)
        {
            items[0].setX(0);
        }
    }

    /**
     * Pages to the next item when one exists and its left edge has been dragged past scrollLimit,
     * animating everything left and advancing loadProductIndex; otherwise springs the row back.
     * With WIDTH 480 and scrollLimit 240, a next item at 200 pages and one at 300 springs back.
     */
    public void toLeft(){
        
        if((currentItemId + 1) <= (currentItemNum() - 1))
        {
            int nextItemX = items[currentItemId + 1].getX();
            if(nextItemX < scrollLimit)
            {
                int[] targetX = initTargetLeftX(items, nextItemX);
                addAni(targetX,items,this,true);
                
                if(baseStyleView != null)
                {
                    baseStyleView.loadProductIndex++;
                }
                if(baseStyleList != null)
                {
                    baseStyleList.loadProductIndex++;
                }
            }
            else
            {
                int[] targetX = initRestoreLeftX(items, nextItemX, WIDTH);
                addAni(targetX,items,this,false);
            }
        }
    }
    
    /**
     * Counts non-null slots; toLeft, toRight and the scroll clamp treat this count minus one as
     * the last index.
     */
    private int currentItemNum(){
        int currentItemNum = 0;
        if(items != null)
        {
            for(int i = 0;i < items.length;i++)
            {
                if(items[i] != null)
                {
                    currentItemNum++;
                }
            }    
        }
        return currentItemNum;
    }
    
    /**
     * Mirror of toLeft: it needs a previous item, and pages when the current item's left edge has
     * moved right past scrollLimit, lowering loadProductIndex; otherwise the item animates back to
     * 0. The local currentItemX reads the item's live position and hides the field saved at down.
     */
    public void toRight(){
        if((currentItemId - 1) >= 0)
        {
            int currentItemX = items[currentItemId].getX();
            if(currentItemX > scrollLimit)
            {
                int[] targetX = initTargetRightX(items, currentItemX, WIDTH);
                addAni(targetX, items,this,false);
                
                if(baseStyleView != null)
                {
                    baseStyleView.loadProductIndex--;
                }
                if(baseStyleList != null)
                {
                    baseStyleList.loadProductIndex--;
                }
            }
            else
            {
                int[] targetX = initRestoreRightX(items, currentItemX);
                addAni(targetX,items,this,true);
            }
        }
    }

    private int downRawX = 0;
    private int downRawY = 0;
    
    private int leftIndex = -1;
    private int rightIndex = -1;
    
    @Override
    public boolean onTouch(View v,MotionEvent event) {
        // While a page animation runs, touches are not consumed, so a drag cannot change positions
        // mid-animation.
        if(isAniStart)
        {
            return false;
        }
        int action = event.getAction();
        // Raw screen coordinates are used so the measured drag does not change as the view scrolls
        // its content; the item under the finger is found with the view's own coordinates.
        int rawX = (int)event.getRawX();
        if(items != null)
        {
            switch(action)
            {
                case MotionEvent.ACTION_DOWN:
                    clearScreen();
                    // The drag origin is saved here, and getCurrentItem captures currentItemX, so
                    // every move is computed from this fixed start.
                    downRawX = (int)event.getRawX();
                    downRawY = (int)event.getRawY();
                    getCurrentItem((int)event.getX(), (int)event.getY());//计算currentItemId,XY;
                    leftIndex = currentItemId - 1;
                    rightIndex = currentItemId + 1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.postInvalidate();
                    // this.currentItemX is the x saved at down, not the result of the previous
                    // move, so moves do not accumulate.
                    int currentItemX = calculateScrollCurrentItemX(rawX, downRawX, currentItemId, this.currentItemX,items);
                    calculateScrollOtherItemX(items,currentItemX,currentItemId);
                    this.postInvalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // Any release with no leftward movement goes to toRight, which springs the row
                    // back if the current item has not passed scrollLimit.
                    if(rawX < downRawX)
                    {
                        toLeft();
                    }
                    else
                    {
                        toRight();
                    }
                    this.postInvalidate();
                    break;
            }
        }
        // Events are consumed whenever no animation is running, so the following moves and the up
        // reach this listener.
        return true;
    }

    /**
     * Position and width are in this view's coordinates; itemAnditembitmapDis_X is added to x when
     * an item's bitmap is drawn. As an inner class, each instance belongs to an ImageGallery.
     */
    public class ParentItem
    {
        private int x = 0;
        private int width = 0;
        
        private int itemAnditembitmapDis_X = 0;
        private int itemAnditembitmapDis_Y = 0;
        
        public void setX(int x){
            this.x = x;
        }
        public int getX(){
            return this.x;
        }
        public void setWidth(int width){
            this.width = width;
        }
        public int getWidth(){
            return this.width;
        }
        
        public MyTranslateAnimation createMyTranslateAnimation(int srcX,int toX){
            MyTranslateAnimation _ani =  new MyTranslateAnimation(srcX,toX);
            _ani.setItem(this);
            return _ani;
        }
        
        public void setItemAnditembitmapDis_X(int itemAnditembitmapDis_X) {
            this.itemAnditembitmapDis_X = itemAnditembitmapDis_X;
        }
        public int getItemAnditembitmapDis_X() {
            return itemAnditembitmapDis_X;
        }
        public void setItemAnditembitmapDis_Y(int itemAnditembitmapDis_Y) {
            this.itemAnditembitmapDis_Y = itemAnditembitmapDis_Y;
        }
        public int getItemAnditembitmapDis_Y() {
            return itemAnditembitmapDis_Y;
        }
    }
    
    /**
     * Registers itself as its own touch listener and becomes focusable in touch mode, so onTouch
     * receives this view's events.
     */
    public ImageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
    }

    @Override
    public void onMyTranslateAnimationEnd() {
        // When the last running animation ends, hands the UI refresh for the new load index to
        // MyTranslateAnimationUpdateUI, then unblocks touch input.
        if(aniCount.decrementAndGet() > 0)
        {
            return;
        }
        MyTranslateAnimationUpdateUI _update = new MyTranslateAnimationUpdateUI();
        if(baseStyleList != null)
        {
            _update.setBaseStyle(baseStyleList);
        }
        if(baseStyleView != null)
        {
            _update.setBaseStyle(baseStyleView);
        }
        _update.execute("");
        isAniStart = false;
    }
    @Override
    public void onMyTranslateAnimationStart() {
        // isAniStart is set on each start callback and cleared only once aniCount has dropped to
        // zero.
        isAniStart = true;
    }
        
}
