/*
 * Runs the app's single window: a ViewFlipper whose child 0 is the home menu, and whose later
 * children each pair with a BaseStyle in mStyles, pushed by addFlipperView and popped by
 * showFlipperPrevious or Back. At start it records the screen size, loads product names from
 * assets, and fires two background requests (advert and update check) whose replies come back to
 * this activity's own netTaskResultInterface. The FAQ, verification-code and login requests go
 * through netWork with userTask as listener, so each reply is told apart by its entity type. A
 * successful login starts an InstantMessage connection whose callbacks queue incoming messages in
 * the static messages vector, refresh every registered badge and post a notification. Opening the
 * message screen saves that queue to the database and empties it.
 */
package com.zalrorix.raindrop_package5686;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalrorix.framework.ad.Advert;
import com.zalrorix.framework.ad.parser.AdParser;
import com.zalrorix.framework.autoupdate.AutoUpdate;
import com.zalrorix.framework.autoupdate.AutoUpdateParse;
import com.zalrorix.framework.autoupdate.AutoUpdateTask;
import com.zalrorix.framework.constant.Constant;
import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.entity.ErrorCode;
import com.zalrorix.framework.net.NetTaskDownImage;
import com.zalrorix.framework.net.NetTaskDownImageResultInterface;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.framework.parser.AbstractBaseParser;
import com.zalrorix.raindrop_package5686.style.contact.Contact;
import com.zalrorix.raindrop_package5686.style.effect.EffectText;
import com.zalrorix.raindrop_package5686.style.faq.FAQ;
import com.zalrorix.raindrop_package5686.style.intro.Intro;
import com.zalrorix.raindrop_package5686.style.product.ProductList;
import com.zalrorix.rdbase.BaseStyle;
import com.zalrorix.rdbase.BrowserWeb;
import com.zalrorix.rdbase.MessageBrowser;
import com.zalrorix.rdbase.MyConstant;
import com.zalrorix.rdbase.checktel.CheckTel;
import com.zalrorix.rdbase.checktel.CheckTelParser;
import com.zalrorix.rdbase.faq.FAQList;
import com.zalrorix.rdbase.faq.FAQListparse;
import com.zalrorix.rdbase.login.LoginParser;
import com.zalrorix.rdbase.login.LoginResult;
import com.zalrorix.rdbase.message.DatabaseManager;
import com.zalrorix.rdbase.message.GetMessageInfo;
import com.zalrorix.rdbase.message.InstantMessage;
import com.zalrorix.rdbase.message.MessageView;
import com.zalrorix.rdbase.message.contact.MessageInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * Start activity: the home menu is the first child of the flipper and every screen opened from it
 * is stacked above it. It also carries the network, login and message plumbing the screens call.
 */
public class RainDrop_package5686 extends Activity implements NetTaskResultInterface,
		NetTaskDownImageResultInterface, GetMessageInfo {

	// 收到尚未保存的消息：{内容, 图片地址}
	public static Vector<String[]> messages = new Vector<String[]>(3);
	public static Bitmap photoFrame_left = null;
	public static Bitmap photoFrame_right = null;
	public static Bitmap buttonBG = null;
	// 产品目录名 -> 产品名
	public static HashMap<String, String> mDataName = new HashMap<String, String>();

	/**
	 * Public so screens holding this activity can read the login state and the advert; mAdImg
	 * stays null until the advert image arrives.
	 */
	public boolean isLogined = false;
	public String mAdUrl = null;
	public Bitmap mAdImg = null;

	private ViewFlipper mFlipper = null;
	// 首页之上的各个画面，与flipper的第1..n个子视图一一对应
	private Vector<BaseStyle> mStyles = new Vector<BaseStyle>(3);
	// 显示消息数的角标
	private Vector<TextView> mBadges = new Vector<TextView>(3);
	private View mHomeMessage = null;
	private ProgressDialog mProgressDialog = null;
	private AlertDialog mLoginDialog = null;
	private InstantMessage mInstantMessage = null;
	// 登录用的验证码，也是消息服务器的密码
	private String mCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These static handles are used by other screens, so they are set before any screen is
		// built; onDestroy closes the database manager made here.
		MyConstant.mAssetManager = getAssets();
		MyConstant.myDBManager = new DatabaseManager(this);
		// The width feeds Constant.ConstantCodition, the image scale factor; e.g. a 720 px wide
		// display gives 720 / 480 = 1.5.
		Constant.ScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		Constant.ScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		buttonBG = BitmapFactory.decodeResource(getResources(), R.drawable.buttonbg);
		// Fills mDataName before the home menu exists, so it is ready before any product screen
		// can be opened.
		loadDataName();
		setContentView(R.layout.main);
		mFlipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);
		// The home view becomes child 0, and showFlipperPrevious never removes it because it stops
		// when one child is left.
		mFlipper.addView(initHome());

		// 广告与升级检查
		netWork(getString(R.string.ad_url), this, new AdParser(getString(R.string.appid),
				getString(R.string.infoaddressid)), false, true);
		// Stays empty if the package lookup fails, and the update check is still sent with that
		// empty version.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Passing this as listener routes the AutoUpdate reply to netTaskResultInterface below,
		// the same method that receives the advert reply.
		new AutoUpdateTask(this, new AutoUpdateParse(version, getString(R.string.appid),
				getString(R.string.company_id)), this, true).execute(getString(R.string.updateurl1));
	}

	private View initHome() {
		View home = getLayoutInflater().inflate(R.layout.style_a, null);
		((EffectText) home.findViewById(R.id.maintext)).setText(getString(R.string.app_name));
		int[] entries = { R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.faq, R.id.login,
				R.id.message };
		for (int i = 0; i < entries.length; i++) {
			// All entries share clickHome, which tells them apart by view id.
			home.findViewById(entries[i]).setOnClickListener(clickHome);
		}
		mHomeMessage = home.findViewById(R.id.message);
		TextView messageNum = (TextView) home.findViewById(R.id.messagenum);
		// The badge starts with the count of messages already queued and joins mBadges, so later
		// arrivals and showMessage update it.
		setShowMessageNum(messageNum, messages.size());
		regMessageReceive(messageNum);
		// isLogined is false on first creation, so both start hidden. A successful login reveals
		// only mHomeMessage; the badge becomes visible once a count above zero is set on it.
		if (!isLogined) {
			mHomeMessage.setVisibility(View.INVISIBLE);
			messageNum.setVisibility(View.INVISIBLE);
		}
		return home;
	}

	/**
	 * 读取 android/product/names.txt 的 "目录名=产品名" 行
	 */
	private void loadDataName() {
		// Lines without '=' or starting with it are skipped, and a repeated folder name keeps the
		// later product name; e.g. "shoes = Running Shoe" maps "shoes" to "Running Shoe". A read
		// failure is printed and keeps the entries read so far.
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					getAssets().open("android/product/names.txt"), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				int index = line.indexOf('=');
				if (index > 0) {
					mDataName.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener clickHome = new View.OnClickListener() {
		public void onClick(View v) {
			BaseStyle style = null;
			// The four text entries build a screen and reach addFlipperView below. FAQ, login and
			// any other id (the message entry) return early, since they open through a request, a
			// dialog or showMessage.
			switch (v.getId()) {
			case R.id.text1:
				style = new ProductList(RainDrop_package5686.this);
				break;
			case R.id.text2:
				style = new Intro(RainDrop_package5686.this);
				break;
			case R.id.text3:
				style = new Contact(RainDrop_package5686.this);
				break;
			case R.id.text4:
				style = new BrowserWeb(RainDrop_package5686.this);
				break;
			case R.id.faq:
				// The "20" sent here matches the 20 passed to the FAQ screen when userTask
				// receives the reply.
				netWork(getString(R.string.faqurl), userTask, new FAQListparse(
						getString(R.string.company_id), getString(R.string.productid), "0", "20",
						MyConstant.mTelNum, "myself"), true, true);
				return;
			case R.id.login:
				showLogin();
				return;
			default:
				showMessage();
				return;
			}
			addFlipperView(style.init(), style);
		}
	};

	/**
	 * Keeps mStyles in step with the flipper: the view at child index n pairs with mStyles element
	 * n-1. Showing the new last child makes it the current screen.
	 */
	public void addFlipperView(View view, BaseStyle style) {
		mFlipper.addView(view);
		mStyles.add(style);
		mFlipper.setDisplayedChild(mFlipper.getChildCount() - 1);
	}

	/**
	 * Does nothing when only the home view is left. Otherwise the top style gets onLeave, the
	 * previous child is displayed, and only then is the last view removed, so the view being
	 * removed is no longer the one shown.
	 */
	public void showFlipperPrevious() {
		int last = mFlipper.getChildCount() - 1;
		if (last < 1) {
			return;
		}
		mStyles.remove(mStyles.size() - 1).onLeave();
		mFlipper.setDisplayedChild(last - 1);
		mFlipper.removeViewAt(last);
	}

	public ViewFlipper getFlipper() {
		return mFlipper;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pops one screen while any is stacked above home; on the home view it falls through
		// to the default Activity handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mFlipper.getChildCount() > 1) {
			showFlipperPrevious();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setShowMessageNum(TextView badge, int num) {
		// E.g. 3 shows "3" and makes the badge visible; 0 sets the text "0" but hides it.
		badge.setText(String.valueOf(num));
		badge.setVisibility(num > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	public void regMessageReceive(TextView badge) {
		// Badges are only ever added here, so each one registered keeps receiving counts from
		// showMessage and getMessageInfo_GetMessage.
		mBadges.add(badge);
	}

	/**
	 * 保存收到的消息，然后打开消息列表
	 */
	public void showMessage() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < messages.size(); i++) {
			MessageInfo msg = new MessageInfo();
			msg.setContent(messages.get(i)[0]);
			// Each message is stamped with the time it is saved here, not the time it arrived.
			msg.setDatetime(format.format(new Date()));
			msg.setImgUrl(messages.get(i)[1]);
			MyConstant.myDBManager.saveMessage(msg);
		}
		// The shared queue is cleared only after every entry is saved, and every badge is zeroed
		// so the counts match the now-empty queue.
		messages.clear();
		for (int i = 0; i < mBadges.size(); i++) {
			setShowMessageNum(mBadges.get(i), 0);
		}
		BaseStyle style = new MessageBrowser(this);
		addFlipperView(style.init(), style);
	}

	/**
	 * 通过 AutoUpdateTask 发送请求，结果交给 listener；flag 为 true 时错误码原样返回
	 */
	public void netWork(String url, NetTaskResultInterface listener, AbstractBaseParser parser,
			boolean showProgress, boolean flag) {
		// A new progress dialog replaces any open one, so only one is tracked; only userTask
		// closes it when a reply arrives.
		if (showProgress) {
			closeProgressDialog();
			mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
		}
		new AutoUpdateTask(listener, parser, this, flag).execute(url);
	}

	public void closeProgressDialog() {
		// Nulling the field makes a second call do nothing.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private void showTips(String text) {
		new AlertDialog.Builder(this).setMessage(text).setPositiveButton(R.string.ok, null).show();
	}

	private void showLogin() {
		View view = getLayoutInflater().inflate(R.layout.inputtelphonenum, null);
		final EditText tel = (EditText) view.findViewById(R.id.username_edit);
		final EditText code = (EditText) view.findViewById(R.id.password_view);
		// getButton returns the buttons only after show() has created them, which is why the
		// listeners below are attached afterwards.
		mLoginDialog = new AlertDialog.Builder(this).setTitle(R.string.login).setView(view)
				.setPositiveButton(R.string.login, null)
				.setNeutralButton(R.string.getverifycode, null)
				.setNegativeButton(R.string.cancel, null).show();
		// 两个按钮都不关闭对话框：取验证码后还要输入验证码，登录失败可以重试
		mLoginDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						String number = tel.getText().toString();
						// An empty number is refused locally, and no request is sent.
						if ("".equals(number)) {
							showTips(getString(R.string.pleaseinputtel));
						} else {
							netWork(getString(R.string.loginurl), userTask, new CheckTelParser(
									getString(R.string.infoaddress),
									getString(R.string.infoaddressid), number), true, true);
						}
					}
				});
		mLoginDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The typed code is kept in mCode because, after a successful login, the
						// same code is the message-server password.
						mCode = code.getText().toString();
						netWork(getString(R.string.loginurl), userTask, new LoginParser(mCode,
								getString(R.string.infoaddressid), getString(R.string.appid)),
								true, true);
					}
				});
	}

	/**
	 * 用户发起的请求（FAQ、取验证码、登录）的结果
	 */
	private NetTaskResultInterface userTask = new NetTaskResultInterface() {
		public void netTaskResultInterface(BaseEntity baseEntity) {
			// Closes the progress dialog first, then branches on the reply's type; a reply
			// matching none of the branches is ignored.
			closeProgressDialog();
			if (baseEntity instanceof FAQList) {
				BaseStyle style = new FAQ(RainDrop_package5686.this, (FAQList) baseEntity, 20);
				addFlipperView(style.init(), style);
			} else if (baseEntity instanceof CheckTel) {
				// result "true" means a code was sent; any other value, including empty, shows the
				// not-registered text.
				showTips(getString("true".equals(((CheckTel) baseEntity).getResult())
						? R.string.getverifycodetext : R.string.telnotreg));
			} else if (baseEntity instanceof LoginResult) {
				LoginResult result = (LoginResult) baseEntity;
				if ("true".equals(result.getResult())) {
					// Login state, phone number and the message entry are set before connecting;
					// onResume later uses isLogined and mCode to reconnect.
					isLogined = true;
					MyConstant.mTelNum = result.getTel();
					mLoginDialog.dismiss();
					mHomeMessage.setVisibility(View.VISIBLE);
					showTips(getString(R.string.loginsuccess));
					if (mInstantMessage == null) { // a second login reconnects the same one
						mInstantMessage = new InstantMessage(RainDrop_package5686.this);
					}
					mInstantMessage.LoginIn(MyConstant.mTelNum, mCode);
				} else {
					showTips(getString(R.string.loginerror) + result.getMsg());
				}
			} else if (baseEntity instanceof ErrorCode) {
				// A failed request arrives as ErrorCode, and its code is appended to the error
				// text.
				showTips(getString(R.string.showerrorcode) + ((ErrorCode) baseEntity).getErrorCode());
			}
		}
	};

	/**
	 * 启动时的广告与升级检查结果
	 */
	@Override
	public void netTaskResultInterface(BaseEntity baseEntity) {
		// These startup requests opened no progress dialog, so none is closed here. An advert
		// whose result is not "true" is dropped without fetching its image.
		if (baseEntity instanceof Advert) {
			Advert ad = (Advert) baseEntity;
			if ("true".equals(ad.getResult())) {
				mAdUrl = ad.getAdUrl();
				// The bitmap comes back in netTaskDownImageResultInterface; mAdUrl is already set
				// by then.
				new NetTaskDownImage(this, this, false).execute(ad.getAdImg());
			}
		} else if (baseEntity instanceof AutoUpdate) {
			final AutoUpdate update = (AutoUpdate) baseEntity;
			// Only the exact text "yes" offers an update. The download button opens url with
			// ACTION_VIEW, so the system chooses the app that handles it.
			if ("yes".equals(update.getUpdate())) {
				new AlertDialog.Builder(this).setTitle(R.string.update)
						.setMessage(getString(R.string.update_msg) + update.getDescribe())
						.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.getUrl())));
							}
						}).setNegativeButton(R.string.cancel, null).show();
			}
		}
	}

	@Override
	public void netTaskDownImageResultInterface(Bitmap result) {
		// mAdImg is stored even when null, but only a non-null image is pushed to the ProductList
		// screens currently stacked.
		mAdImg = result;
		for (int i = 0; result != null && i < mStyles.size(); i++) {
			if (mStyles.get(i) instanceof ProductList) {
				((ProductList) mStyles.get(i)).setAdImg();
			}
		}
	}

	@Override
	public void getMessageInfo_Login(String strReturn) {
		// Only "no" is reported; any other reply to the message login shows nothing.
		if ("no".equals(strReturn)) {
			showTips(getString(R.string.loginerror) + getString(R.string.message));
		}
	}

	@Override
	public void getMessageInfo_GetMessage(Vector<String[]> received) {
		// New messages are appended to the unsaved queue, so every badge shows the running total;
		// e.g. 2 queued plus 3 received shows 5.
		messages.addAll(received);
		for (int i = 0; i < mBadges.size(); i++) {
			setShowMessageNum(mBadges.get(i), messages.size());
		}
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From API 26 a notification needs a channel; creating the "messages" channel again on
		// later calls is permitted.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel("messages",
					getString(R.string.message), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, "messages");
		} else {
			builder = new Notification.Builder(this);
		}
		// Tapping the notification opens MessageView directly rather than this activity;
		// FLAG_IMMUTABLE is required for PendingIntents on recent Android.
		PendingIntent intent = PendingIntent.getActivity(this, 0,
				new Intent(this, MessageView.class), PendingIntent.FLAG_IMMUTABLE);
		// One fixed id means each new batch replaces the earlier notification instead of adding
		// another.
		nm.notify(R.string.messagetext, builder.setSmallIcon(R.drawable.icon)
				.setTicker(getString(R.string.imcoming_message_ticker_text))
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.messagetext))
				.setContentIntent(intent).setAutoCancel(true).build());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reconnects on return only after a successful login whose connection has dropped, reusing
		// the stored number and mCode.
		if (isLogined && mInstantMessage != null && !mInstantMessage.isConnectIM()) {
			mInstantMessage.connectIM(MyConstant.mTelNum, mCode);
		}
	}

	@Override
	protected void onDestroy() {
		// The message connection is left before the database manager from onCreate is closed.
		super.onDestroy();
		if (mInstantMessage != null) {
			mInstantMessage.leaveIM();
		}
		MyConstant.myDBManager.close();
	}
}
