/*
 * Builds the product list screen. init inflates the layout once, wires the back, message and ad
 * controls, prepares the shared photo-frame bitmaps and starts loadProduct. That task lists the
 * product asset folders off the main thread and builds a ProductInfo, with an optional logo, for
 * each folder named in mDataName. It also reads a phone number from tel.txt. On completion it adds
 * one index point per page of four products and hands the array to ProductListGallery. Clicking a
 * gallery item pushes a ProductView onto the activity's flipper.
 */
package com.zalrorix.raindrop_package5686.style.product;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.framework.constant.Constant;
import com.zalrorix.raindrop_package5686.R;
import com.zalrorix.raindrop_package5686.RainDrop_package5686;
import com.zalrorix.rdbase.BaseStyle;
import com.zalrorix.rdbase.MyConstant;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

public class ProductList implements BaseStyle {
	/**
	 * Static, and set from the first line of tel.txt; it stays as it was if that file is absent or
	 * cannot be read.
	 */
	public static String mTelNum;
	private RainDrop_package5686 activity = null;
	private View productList = null;
	private LinearLayout indexPoint = null;
	private ImageView pointsIV[] = null;
	private TextView back = null;
	private TextView message = null;
	private TextView messageNum;
	private ProductListGallery listGallery = null;
	/**
	 * Page highlighted by drawPoint, which clamps it into the range of points.
	 */
	public int loadProductIndex = 0;
	/**
	 * -1 until the first highlight, so there is no earlier point to reset.
	 */
	private int selectedPoint = -1;
	/**
	 * Indexed like the asset listing; entries with no known name, including tel.txt, stay null.
	 */
	private ProductInfo products[] = null;
	
	private View.OnClickListener adImgClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (!"".equals(activity.mAdUrl) &&activity.mAdUrl!=null) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://" + activity.mAdUrl)));
			}
		}
	};
	
	private View.OnClickListener clickMessage = new View.OnClickListener() {
		public void onClick(View v) {
			activity.showMessage();
		}
	};

	public ProductList(RainDrop_package5686 activity) {
		this.activity = activity;
	}
	
	private View.OnClickListener clickBack = new View.OnClickListener() {
		public void onClick(View v) {
			activity.showFlipperPrevious();
		}
	};
	
	private View.OnClickListener clickItem = new View.OnClickListener() {
		public void onClick(View v) {
			String path = (String)v.getTag();
			// The view's tag carries the product asset path. Clicks are ignored once the flipper
			// holds 3 or more views.
			if(path != null && activity.getFlipper().getChildCount() < 3) {
				BaseStyle child = new ProductView(activity, path);
				activity.addFlipperView(child.init(), child);
			}
		}
	};
	
	/**
	 * Builds the view only on the first call. Every call then sets the message controls'
	 * visibility from the login state.
	 */
	public View init() {
		if (null == productList) {
			productList = activity.getLayoutInflater().inflate(
					R.layout.product_list, null);
			back = (TextView) productList.findViewById(R.id.back);
			back.setOnClickListener(clickBack);
			// The ad is shown here only if the image is already loaded; setAdImg can be called
			// later for that.
			if(activity.mAdImg != null) {
				setAdImg();
			}
			
			message = (TextView) productList.findViewById(R.id.message);
			message.setVisibility(View.INVISIBLE);
			messageNum = (TextView)productList.findViewById(R.id.messagenum);
			activity.setShowMessageNum(messageNum,
					RainDrop_package5686.messages.size());
			activity.regMessageReceive(messageNum);
			message.setOnClickListener(clickMessage);
			indexPoint = (LinearLayout)productList.findViewById(R.id.IndexPoint);
			// The frames are static and shared, so they are decoded and resized only once per
			// process.
			if(RainDrop_package5686.photoFrame_left == null){
				RainDrop_package5686.photoFrame_left=BitmapFactory.decodeResource(activity.getResources(),R.drawable.photoframe_left);
				AdaptImage(RainDrop_package5686.photoFrame_left);
			}
			if(RainDrop_package5686.photoFrame_right == null){
				RainDrop_package5686.photoFrame_right=BitmapFactory.decodeResource(activity.getResources(),R.drawable.photoframe_right);
				AdaptImage(RainDrop_package5686.photoFrame_right);
			}


			loadProduct lp = new loadProduct();
			// The argument is not read by doInBackground.
			lp.execute("");
		}
		if(!activity.isLogined){
			message.setVisibility(View.INVISIBLE);
			messageNum.setVisibility(View.INVISIBLE);
		}else{
			message.setVisibility(View.VISIBLE);
		}
		return productList;
	}
	
	/**
	 * Needs init to have inflated productList first.
	 */
	public void setAdImg() {
		ImageView adImg = (ImageView)productList.findViewById(R.id.adImg);
		adImg.setImageBitmap(activity.mAdImg);
		adImg.setOnClickListener(adImgClick);
		productList.postInvalidate();
	}

	
	/**
	 * Acts only when Constant.ScreenWidth is 240. It finds the frame by reference, so it must get
	 * the static field's current bitmap, which it then replaces with a resized copy.
	 */
	private void AdaptImage(Bitmap b){
		if(Constant.ScreenWidth == 240){
			if( b == RainDrop_package5686.photoFrame_left){
				Matrix m = new Matrix();
				m.setScale(105.0f/RainDrop_package5686.photoFrame_left.getWidth(), 90.0f/RainDrop_package5686.photoFrame_left.getHeight());
				Bitmap newbitmap = Bitmap.createBitmap(RainDrop_package5686.photoFrame_left, 0, 0, RainDrop_package5686.photoFrame_left.getWidth(), RainDrop_package5686.photoFrame_left.getHeight(), m, true);
				RainDrop_package5686.photoFrame_left = newbitmap;
			
			}else if(b == RainDrop_package5686.photoFrame_right){
				Matrix m = new Matrix();
				m.setScale(105.0f/RainDrop_package5686.photoFrame_right.getWidth(), 90.0f/RainDrop_package5686.photoFrame_right.getHeight());
				Bitmap newbitmap = Bitmap.createBitmap(RainDrop_package5686.photoFrame_right, 0, 0, RainDrop_package5686.photoFrame_right.getWidth(), RainDrop_package5686.photoFrame_right.getHeight(), m, true);
				RainDrop_package5686.photoFrame_right = newbitmap;
			}
		}
	}

	@Override
	public void onLeave() {
		
	}

	@Override
	public void setMessageNum(int messageNum) {
	}
	
	/**
	 * Resets the earlier point, clamps the index, then highlights it. Example: with 3 points and
	 * loadProductIndex 5, point 2 is highlighted and the index becomes 2.
	 */
	public void drawPoint() {
		if(pointsIV != null) {
			if(selectedPoint != -1) {
				pointsIV[selectedPoint].setImageResource(R.drawable.point);
			}
			if (loadProductIndex < 0){
				loadProductIndex = 0;
			}
			if (loadProductIndex >= pointsIV.length - 1){
				loadProductIndex = pointsIV.length - 1;
			}
			pointsIV[loadProductIndex].setImageResource(R.drawable.pointed);
			selectedPoint = loadProductIndex;
		}
	}
	
    /**
     * Counts the filled slots only.
     */
    private int getCount(ProductInfo[] products) {
    	int count = 0;
    	for(int i = 0; i < products.length; i++) {
    		if(products[i] != null) {
    			count++;
    		}
    	}
    	return count;
    }

	/**
	 * Reads only the first line. Errors are printed and leave mTelNum unchanged; it runs on the
	 * background thread.
	 */
	private void loadTel(String path) {
		InputStream in = null;
		BufferedReader br = null;
		try {
			in = MyConstant.mAssetManager.open(path);
			br = new BufferedReader(new InputStreamReader(in));
			mTelNum = br.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if( br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if( in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class loadProduct extends AsyncTask<String, String, String> {
		private final static String TEL_FILE_NAME = "tel.txt";
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			// Null slots from tel.txt and unnamed folders are excluded from the count.
			int count = products == null ? 0 : getCount(products);
			if(products == null || count <= 0) {
				return ;
			}
			// one index point per page of four products
			int a = count / 4;
			// Example: 9 products give 9 / 4 = 2, and the remainder adds one, making 3 points.
			if(count % 4 > 0) {
				a++;
			}
			// A single page shows no points, and pointsIV stays null, so drawPoint does nothing.
			if(a > 1) {
				pointsIV = new ImageView[a];
				LinearLayout.LayoutParams para; 
				para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				for(int i=0 ; i<pointsIV.length ; i++) {
					if(pointsIV[i] == null) {
						pointsIV[i] = new ImageView(activity);
					}
					// All points share one LayoutParams with a 5-pixel right margin.
					para.setMargins(0, 0, 5, 0);
					pointsIV[i].setBackgroundResource(R.drawable.point);
					pointsIV[i].setLayoutParams(para);
					indexPoint.addView(pointsIV[i]);
				}
				drawPoint();
			}
			// The gallery is set up whatever the page count.
			listGallery =  (ProductListGallery)productList.findViewById(R.id.productListGallery);
			listGallery.setView(productList);
			listGallery.setBaseStyle(ProductList.this);
			listGallery.setProductInfoArray(ProductList.this.products);
			listGallery.setProductListGalleryListener(clickItem);
			listGallery.createItemPage();
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				String path = MyConstant.BASEPATH+File.separator+"product";
				String[] products = MyConstant.mAssetManager.list(path);
				if(products != null && products.length > 0) {
					ProductList.this.products = new ProductInfo[products.length];
					for(int j=0; j<ProductList.this.products.length; j++) {
						// Entries with no name in mDataName are skipped, apart from reading the
						// phone number when the entry is tel.txt.
						if(RainDrop_package5686.mDataName.get(products[j]) == null) {
							// try to load tel num
							if(TEL_FILE_NAME.equals(products[j])) {
								String pathtmp = path+File.separator+TEL_FILE_NAME;
								loadTel(pathtmp);
							}
							continue;
						}
						ProductList.this.products[j] = new ProductInfo();
						ProductList.this.products[j].setName(RainDrop_package5686.mDataName.get(products[j]));
						ProductList.this.products[j].setPath(path+File.separator+products[j]);
						
						boolean haslogo = false;
						String filetmp = null;
						String[] tmp = MyConstant.mAssetManager.list(path+File.separator+products[j]);
						// Picks a file whose name contains "_visualize" as the logo.
						for(int k=0; k<tmp.length; k++) {
							if( tmp[k].indexOf("_visualize") != -1) {
								filetmp = tmp[k];
							}
						}
						String pathtmp = path+File.separator+products[j]+File.separator+filetmp;
						// If more than one file contains "_visualize", the last one wins.
						haslogo = filetmp == null || Arrays.asList(tmp).indexOf(filetmp) < 0 ? false : true;
						if(haslogo) {
							ProductList.this.products[j].setLogoPath(pathtmp);
							// The full logo is decoded here, off the main thread.
							InputStream in = MyConstant.mAssetManager.open(pathtmp);
							Bitmap b = BitmapFactory.decodeStream(in);
							in.close();
							ProductList.this.products[j].setLogo(b);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
