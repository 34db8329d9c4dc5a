/*
 * Callback pair that run() fires before the first step and after the last one.
 */
package com.zalrorix.raindrop_package5686.style.Animation;

public interface MyTranslateAnimationLinstener {
	public abstract void onMyTranslateAnimationStart();
	public abstract void onMyTranslateAnimationEnd();
}
