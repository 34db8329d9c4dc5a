/*
 * Task whose background step does nothing and exists only so drawPoint runs afterwards on the UI
 * thread for whichever targets were set. Each target is cleared after its call, so running the
 * same instance's post step again draws nothing.
 */
package com.zalrorix.raindrop_package5686.style.Animation;

import android.os.AsyncTask;

import com.zalrorix.raindrop_package5686.style.product.ProductList;
import com.zalrorix.raindrop_package5686.style.product.ProductView;

public class MyTranslateAnimationUpdateUI extends AsyncTask {

	private ProductView baseStyle = null;
	private ProductList _baseStyle = null;

	public void setBaseStyle(ProductView baseStyle) {
		this.baseStyle = baseStyle;
	}
	
	public void setBaseStyle(ProductList baseStyle) {
		this._baseStyle = baseStyle;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (null != this.baseStyle) {
			this.baseStyle.drawPoint();			
			this.baseStyle = null;
		}
		if (null != this._baseStyle) {
			this._baseStyle.drawPoint();
			this._baseStyle = null;
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return null;
	}

}
