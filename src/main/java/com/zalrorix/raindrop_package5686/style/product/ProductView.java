/*
 * Builds and runs a product-browsing screen. It inflates a layout with back, dial and message
 * controls, fills a Gallery with the HTML asset pages found under one asset folder, and draws a
 * row of index dots that marks the selected page. Tapping a page opens a text dialog; its input
 * goes out through the activity's network call, together with a product id cut from the page's
 * file name. The reply arrives in netTaskResultInterface, which shows a success, retry or
 * error-code dialog. productPath is the one ordered list behind the gallery, the id lookup and the
 * image-loading tasks, and the two AsyncTask classes read assets on a worker thread before
 * updating dots and images on the UI thread.
 */
package com.zalrorix.raindrop_package5686.style.product;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.framework.constant.Constant;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.entity.ErrorCode;
import com.zalrorix.framework.log.Debug;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.raindrop_package5686.R;
import com.zalrorix.raindrop_package5686.RainDrop_package5686;
import com.zalrorix.raindrop_package5686.style.product.addone.WebViewAdapter;
import com.zalrorix.rdbase.BaseStyle;
import com.zalrorix.rdbase.MyConstant;
import com.zalrorix.rdbase.question.QuestionResult;
import com.zalrorix.rdbase.question.Questionparser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class ProductView implements BaseStyle, NetTaskResultInterface {

    
    /**
     * Static, so other classes read the size measured by the latest init call; both stay 0 until
     * init runs.
     */
    public static int screenWidth = 0;   // 屏幕宽度
	public static int screenHeight = 0;   // 屏幕高度
    
	/**
	 * The last question text and the page index it was asked about, stored so clickQuestion can
	 * resend the same request after a failure.
	 */
	private String mEditTextString;
	private int clickIndex;
	
	private RainDrop_package5686 activity;
	
	private View productView;
	private BaseAdapter galleryAdapter = null;
	private LinearLayout indexPoint = null;
    private TextView message = null;
    private TextView messageNum;
    private ProductImageView productImgView = null;
    // message 上的用户触发事件监听器
    private OnClickListener clickMessage = new OnClickListener(){
		@Override
		public void onClick(View v) {
			activity.showMessage();
		}
    };

    
    /**
     * Batch size for loadAllImageMethod, which rewrites it; after one call with 5 paths it holds
     * 3, after one with 2 paths it holds 2.
     */
    private int initImageNum = 3; // 默认初始化前3张
    
    /**
     * Index of the dot drawPoint last highlighted, or -1 while none is.
     */
    private int selectedPoint= -1;
    
    /**
     * Set to the page count in init; drawPoint clamps it into the dot array's range and highlights
     * that dot.
     */
    public int loadProductIndex = 0;
    
    /**
     * Gallery positions are indexes into this list, so the adapter, getProductId and LoadImage
     * must all see the same order.
     */
    private ArrayList<String> productPath = new ArrayList<String>(initImageNum);
    
    private ImageView[] pointsIV = null;
    
    private OnClickListener clickBack = new OnClickListener() {
		
		public void onClick(View v) {

			activity.showFlipperPrevious();
				
		}
	};
    
    private String path = "";
    public ProductView(RainDrop_package5686 rainDrop_package5686, String path) {
		this.activity = rainDrop_package5686;
		this.path = path;
	}
    
    @Override
    public View init() {
    	// Inflated without a parent; the caller places the returned view.
    	productView = activity.getLayoutInflater().inflate(R.layout.product_view, null);
    	
		View back = productView.findViewById(R.id.back);
		back.setOnClickListener(clickBack);
		View call = productView.findViewById(R.id.telphone);
		call.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A null number means none is known, so a toast is shown instead of dialing.
				if (ProductList.mTelNum == null) {
					Toast.makeText(activity,
							R.string.no_tel_num_call, Toast.LENGTH_LONG)
							.show();
				} else {
					// ACTION_DIAL opens the dialer with the number filled in rather than placing
					// the call.
					Intent CallIntent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + ProductList.mTelNum));
					CallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(CallIntent);
				}
			}
		});
		
		message = (TextView)productView.findViewById(R.id.message);
		this.messageNum = (TextView) productView.findViewById(R.id.messagenum);
		// Seeds the badge with the size of the activity's shared message list, then hands the same
		// view to the activity for later updates.
		activity.setShowMessageNum(messageNum, RainDrop_package5686.messages.size());
		activity.regMessageReceive(this.messageNum);
		
    	screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
    	message.setOnClickListener(clickMessage);
    	
		Gallery gallery = (Gallery)productView.findViewById(R.id.Gallery);
		// findAllHtml returns productPath itself, so the adapter and productPath share one list.
		ArrayList<String> al=findAllHtml();
		if (al != null
				&& al.size() ==0) {
			Toast.makeText(activity,
					R.string.no_product_info, Toast.LENGTH_LONG)
					.show();
		}
		gallery.setAdapter(new WebViewAdapter(activity, al, new OnClickListener(){

			public void onClick(View v) {
				showAnswerDialog(v);
			}}));
		
		indexPoint = ((LinearLayout)productView.findViewById(R.id.IndexPoint));
		
		// Sizes the dot row to the page count; pointSelected draws nothing while it is 0.
		loadProductIndex = al.size();
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				pointSelected(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
    
		//判断是否登录如果登录则显示不登录则不显示
		if(!activity.isLogined){
			//如果没登陆则不现实信息提示
			message.setVisibility(View.INVISIBLE);
			messageNum.setVisibility(View.INVISIBLE);
		}else {
			message.setVisibility(View.VISIBLE);
		}
    	return productView;
    }

    /**
     * The Send handler takes the clicked view's tag as the page index. It stores the text and
     * index in fields before sending, so the retry listener can reuse them, and empty text shows a
     * notice instead of a request.
     */
    private void showAnswerDialog(final View v) {
        final AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
        Debug.out("path:  "+path);
        LayoutInflater factory = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View view = factory.inflate(R.layout.text_dialog, null);
        dlg.setView(view);
        dlg.setPositiveButton(R.string.dialog_btn_send, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText et = (EditText) view.findViewById(R.id.dialog_edit);
				// The view's tag must hold a decimal page index; Integer.parseInt throws
				// NumberFormatException otherwise.
				Debug.out(et.getText().toString()+"  id:  "+getProductId(Integer.parseInt(v.getTag().toString())));
				
				mEditTextString =  et.getText().toString();
				clickIndex = Integer.parseInt(v.getTag().toString());
				if("".equals(mEditTextString)){					
					new AlertDialog.Builder(activity).setTitle(R.string.text_is_null).setPositiveButton(R.string.entry_dialog_ok,null).show();
				}else{
			        
					// Posts to the faqurl resource address with a Questionparser built from the
					// company id, product id, MyConstant.mTelNum and the text; this object
					// receives the reply.
					activity.netWork(activity.getResources().getString(R.string.faqurl), ProductView.this, new Questionparser(
			    			activity.getResources().getString(R.string.company_id), 
			    			getProductId(clickIndex), MyConstant.mTelNum, mEditTextString), true, true);
				}
				
			}
        	
        });
        dlg.setNegativeButton(R.string.dialog_btn_cancel, null);
        dlg.show();
	}
    
	private String getProductId(int position){
    	String str = productPath.get(position);
    	return str.substring(str.lastIndexOf('o')+1, str.lastIndexOf('.'));
    }
	
    private ArrayList<String> findAllHtml(){
        try {
			String[] fileList = MyConstant.mAssetManager.list(path);
			if(fileList != null && fileList.length >0){
				for(int i=0;i<fileList.length;i++){
					if(fileList[i].endsWith("html")){
						productPath.add("file:///android_asset/"+path+File.separator+fileList[i]);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Collections.sort(productPath, new Comparator<String>(){
			public int compare(String first, String second) {
				return first.length()>second.length()?1:first.length()<second.length()?-1:first
						.compareTo(second);
			}
		});
		return productPath;
    }
    
    /**
     * 小图标选中时，状态图更改
     * @param position   // 当前页面位置
     */
    private void pointSelected(int position){
		// Every selection rebuilds the dots from scratch: old views are removed, a new array is
		// filled, and only the dot at position gets the pointed drawable.
		if(loadProductIndex >= 1){
			
			indexPoint.removeAllViews();
			pointsIV = new ImageView[loadProductIndex];
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			for(int i=0;i<pointsIV.length;i++){
				if(pointsIV[i] == null)
					pointsIV[i] = new ImageView(activity);
				// All dots share one LayoutParams whose 5-pixel right margin spaces them apart.
				lp.setMargins(0, 0, 5, 0);
				int pointId = R.drawable.point;
				if(position == i)
					pointId = R.drawable.pointed;
				pointsIV[i].setBackgroundResource(pointId);
				pointsIV[i].setLayoutParams(lp);
				indexPoint.addView(pointsIV[i]);
			}
			
		}
		 
	}

    /**
     * 结束显示界面时，回收内存
     */
    @Override
    public void onLeave() {
		
		// The image view is released only when one has been set; System.gc follows either way.
		if(productImgView != null)
			productImgView.ItemBitmapGC();

    	System.gc();
    }

    /**
     * 加载产品内的前几张图片
     */
    private void loadAllImageMethod(){
    	
    	// Caps the batch at 3: 5 paths give indexes "0","1","2", and 2 paths give "0","1", passed
    	// as strings to LoadImage.
    	if(productPath.size() > initImageNum){
    		initImageNum = 3;
    	}else {
    		initImageNum = productPath.size();
    	}
    	
        LoadImage load = new LoadImage();
    	String[] idArray = new String[initImageNum];
    	for(int i=0;i<idArray.length;i++){
    		idArray[i] = String.valueOf(i);
    	}
 	   	load.execute(idArray);
    }
    
       @Override
       public void setMessageNum(int num) {
       }
       
       /**
        * 改变小圆点状态
        */
       public void drawPoint(){
    	   // Resets the previous dot, then clamps loadProductIndex into 0..length-1 before
    	   // highlighting it; with 4 dots and loadProductIndex 7, dot 3 is marked.
    	   if(pointsIV != null){
	    	   if(selectedPoint != -1)
	    		   pointsIV[selectedPoint].setImageResource(R.drawable.point);
	    	   
	    	   if(loadProductIndex < 0)
	    		   loadProductIndex = 0;
	    	   if(loadProductIndex >= pointsIV.length-1)
	    		   loadProductIndex = pointsIV.length-1;
	
	    	   pointsIV[loadProductIndex].setImageResource(R.drawable.pointed);
	           selectedPoint = loadProductIndex;
    	   }
       }
       
       /**
        * 加载图片方法
        * @param result    图片集合
        */
       private void loadBitmap(Vector<Bitmap> result){
    	   // Passes the full path count, which can exceed the number of bitmaps added in this
    	   // batch.
    	   productImgView.setImageItemTotalNum(productPath.size());
 		   for(int i=0;i<result.size();i++){
 		       Bitmap b = result.elementAt(i);
 	           productImgView.createItem(b );
 		   }
 		   result.clear();
       }

@Override
public void netTaskResultInterface(BaseEntity myBaseEntity) {
	
	// Only QuestionResult replies are handled; for any other entity the progress dialog stays
	// open.
	if (myBaseEntity instanceof QuestionResult) {
		QuestionResult myQuestionResult = (QuestionResult)myBaseEntity;
		String result = myQuestionResult.getResult();
		
		
       // An ErrorCode reply with an empty code shows no dialog, but the progress dialog is still
       // closed below.
       if (myQuestionResult instanceof ErrorCode){
       
    	  // 获取错误码
       	String errorCode = ((ErrorCode)myQuestionResult).getErrorCode();
       	if (!"".equals(errorCode)){
       		
       		// 如果错误码存在.则显示错误码
       		String message = activity.getResources().getString(R.string.showerrorcode) + errorCode;
               AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
               dlg.setMessage(message);
               dlg.setPositiveButton(R.string.ok, null);
               dlg.show();
       		
       	}
       }else if ("yes".equals(result)){
       	// 当返回的结果为yes的时则
		       String message = activity.getResources().getString(R.string.questionsuccess);
		       AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
		       dlg.setMessage(message);
		       dlg.setPositiveButton(R.string.ok, null);
		       dlg.show();
	
       }else {
       	// 提问失败，提示重试
			   AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
			   dlg.setMessage(activity.getResources().getString(R.string.questionfail));
			   dlg.setPositiveButton(R.string.retry, clickQuestion);
			   dlg.setNegativeButton(R.string.back, null);
			   dlg.show();
       }
		
		activity.closeProgressDialog();
		
		
	}
	
}

/**
 * Resends the stored text and index without reopening the input dialog; empty stored text shows
 * the same notice as the Send button.
 */
private DialogInterface.OnClickListener clickQuestion = new DialogInterface.OnClickListener(){

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		if("".equals(mEditTextString)){					
			new AlertDialog.Builder(activity).setTitle(R.string.text_is_null).setPositiveButton(R.string.entry_dialog_ok,null).show();
		}else{
	        
			activity.netWork(activity.getResources().getString(R.string.faqurl), ProductView.this, new Questionparser(
	    			activity.getResources().getString(R.string.company_id), 
	    			getProductId(clickIndex), MyConstant.mTelNum, mEditTextString), true, true);
		}
		
	}};

/**
 * On a worker thread, lists the folder given as params[0] and appends path plus each entry name
 * that lacks "visualize". The prefix comes from the path field, not params[0]. These
 * asset-relative paths are the form LoadImage hands to AssetManager.open.
 */
private class loadProduct extends AsyncTask<String, String, String>{

	@Override
	protected String doInBackground(String... params) {
		
		try {
			String[] fileList = MyConstant.mAssetManager.list(params[0]);
			if(fileList != null && fileList.length >0){
				for(int i=0;i<fileList.length;i++){
					if(fileList[i].indexOf("visualize") == -1)
						productPath.add(path+File.separator+fileList[i]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread: adds one plain dot per path, refreshes the adapter if one is set,
		// starts the first image batch, then lets drawPoint mark the current dot.
		super.onPostExecute(result);
	     
		if(productPath != null && productPath.size() > 0 ){
			if(productPath.size() >= 1){
				
				pointsIV = new ImageView[productPath.size()];
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				for(int i=0;i<pointsIV.length;i++){
					if(pointsIV[i] == null)
						pointsIV[i] = new ImageView(activity);
					lp.setMargins(0, 0, 5, 0);
					pointsIV[i].setBackgroundResource(R.drawable.point);
					pointsIV[i].setLayoutParams(lp);
					indexPoint.addView(pointsIV[i]);
				}
			}
			
		
		}
		  if(galleryAdapter != null)
		       	 galleryAdapter.notifyDataSetChanged();
		
		loadAllImageMethod();
    	drawPoint();
	}
			
}

	      /**
	       * 完成功能:加载图片
	       */
	      public class LoadImage extends AsyncTask<String, String, Vector<Bitmap> >{
	      	
	          /**
	           * Holds the most recently decoded bitmap between loop iterations.
	           */
	          private Bitmap b = null;
	          
	      	protected void onPostExecute(Vector<Bitmap> result) {
	      		super.onPostExecute(result);
	      		// A null result (after an IOException) or an empty one adds nothing to the image
	      		// view.
	      		if(result != null && result.size() >0){
	      			loadBitmap(result);
	      			result.clear();
	      		}
	      	}
	      	
	      	/**
	      	 * Decodes the requested indexes in order using RGB_565, which takes 2 bytes per pixel
	      	 * instead of ARGB_8888's 4. It scales each bitmap with ImageGallery.scaleBitmap and
	      	 * collects it. One IOException discards the whole batch by returning null.
	      	 */
	      	protected Vector<Bitmap> doInBackground(String... params) {
	      		try {
	      			Vector<Bitmap> bitmap = new Vector<Bitmap>();
	  		    	BitmapFactory.Options opt = new BitmapFactory.Options();  
	                opt.inPreferredConfig = Bitmap.Config.RGB_565;   
	                for(int i=0;i<params.length;i++){
	                  	// Each param is a decimal index into productPath, and that entry must be
	                  	// an asset-relative path for AssetManager.open.
	                  	InputStream in = MyConstant.mAssetManager.open(productPath.get(Integer.parseInt(params[i])));
	                  	b = BitmapFactory.decodeStream(in, null, opt);
	                  	in.close();
	                	b = ImageGallery.scaleBitmap(b, Constant.ConstantCodition());
	                	bitmap.addElement(b);
	                }	
	                return bitmap;
	  			} catch (IOException e) {
	  				e.printStackTrace();
	  				return null;
	  			}
	      	}
	      }
}
