package com.zalrorix.framework.constant;

/**
 * 屏幕常量: the start activity fills in the screen size from the display.
 */
public class Constant {

	/** Width the product images are drawn for. */
	private static final int IMAGE_WIDTH = 480;

	public static int ScreenWidth = 0;

	public static int ScreenHeight = 0;

	/**
	 * 图片缩放比例: screen width over the 480 px the images are drawn for.
	 */
	public static double ConstantCodition() {
		// A 720 px wide screen gives 1.5. This is 0 until the start activity sets ScreenWidth.
		return (double) ScreenWidth / IMAGE_WIDTH;
	}
}
