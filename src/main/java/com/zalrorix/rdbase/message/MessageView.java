/*
 * Shows locally stored messages in a list and lets the user delete one or all of them. On creation
 * it cancels the message notification. It then saves each pending entry with non-empty content
 * from RainDrop_package5686.messages into the database, stamped with the current time, and clears
 * that list. Finally it loads the rows through DatabaseManager into vector_msg for the adapter. A
 * long press opens a single-choice dialog whose OK button deletes rows and reloads the list.
 */
package com.zalrorix.rdbase.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.raindrop_package5686.R;
import com.zalrorix.raindrop_package5686.RainDrop_package5686;
import com.zalrorix.rdbase.message.contact.MessageInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class MessageView extends Activity {

	// debug tag
	private static final String TAG = "MessageView";

	// 数据库操作类
	private DatabaseManager myDBManager = null;

	// 消息列表
	private ListView listView = null;

	// ListView的控制器
	private AdapterMessage mAdapterMessage = null;

	// 存放本地所有的消息记录
	private Vector<MessageInfo> vector_msg = new Vector<MessageInfo>(3);

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化数据库
		myDBManager = new DatabaseManager(MessageView.this);
		// 清除提示消息的状态栏
		NotificationManager myNM = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		myNM.cancel(R.string.messagetext);

		// 画面
		setContentView(R.layout.messageview);

		// 获取组件ID
		listView = (ListView) this.findViewById(R.id.msg_list);

		// 保存消息到本地数据库
		for (int i = 0; i < RainDrop_package5686.messages.size(); i++) {
			// Each entry is read as content at index 0 and image URL at index 1.
			String[] message = RainDrop_package5686.messages.get(i);
			if (!"".equals(message[0])) {
				MessageInfo msg = new MessageInfo();
				SimpleDateFormat _simpdateformat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				msg.setContent(message[0]);
				// The timestamp is the moment this screen stores the entry, formatted with the
				// yyyy-MM-dd HH:mm:ss pattern.
				msg.setDatetime(_simpdateformat.format(new Date()));
				msg.setImgUrl(message[1]);
				myDBManager.saveMessage(msg);
			}
		}

		// Clearing after saving keeps the same entries from being stored again when the screen
		// opens next.
		RainDrop_package5686.messages.clear();

		// 本地数据库显示消息信息
		showListMsg();
	}

	// 显示消息
	private void showListMsg() {
		// 初始化ListView的适配器
		if (mAdapterMessage == null) {
			mAdapterMessage = new AdapterMessage();
		}
		// The adapter reads the vector_msg field on every getCount and getView call instead of
		// keeping its own copy, so the list follows whatever vector is assigned below.
		listView.setAdapter(mAdapterMessage);
		// 设置长按事件触发器
		listView.setOnItemLongClickListener(itemLongClick);
		// 取数据库东西放进集合
		vector_msg = myDBManager.getListMsg(0, 10);
	}

	// 长按事件触发器
	private AdapterView.OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener() {
		// These listener fields carry state from the long press to the dialog buttons that run
		// later: index is the chosen option and position is the pressed row.
		private int index = -1; // 表示选项
		private int position = -1;

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {

			CharSequence[] items = { getString(R.string.delete_all),
					getString(R.string.delete_one) };

			position = arg2;
			index = -1; // each dialog starts with nothing picked

			AlertDialog.Builder builder = new AlertDialog.Builder(
					MessageView.this);
			builder.setTitle(R.string.del_msg_choice);
			builder.setSingleChoiceItems(items, -1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							index = item;
						}
					});
			// 确定
			builder.setPositiveButton(R.string.entry_dialog_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Option 0 deletes everything and option 1 deletes the pressed row. If
							// nothing was picked, index stays -1 and OK does nothing.
							if (index == 0) {
								// 删除所有
								myDBManager.deleteAll();
								// 显示
								showListMsg();
							} else if (index == 1 && position < vector_msg.size()) {
								// With no data the list shows a single placeholder row, which
								// deletes nothing.
								String id = vector_msg.get(position).getId();
								// 删除一个
								myDBManager.delete(Integer.parseInt(id));
								// 显示
								showListMsg();
							}
						}
					});
			// 取消
			builder.setNegativeButton(R.string.entry_dialog_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			// 构建
			AlertDialog alert = builder.create();
			// 显示
			alert.show();
			return true;
		}
	}; // 长按

	// 单击事件触发器
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		// A click dialog like the long-press one, where only option 1, deleting the pressed row,
		// has any effect on OK.
		private int index = -1; // 表示选项
		private int position = -1;

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			CharSequence[] items = { getString(R.string.delete_all),
					getString(R.string.delete_one) };

			position = arg2;

			AlertDialog.Builder builder = new AlertDialog.Builder(
					MessageView.this);
			builder.setTitle(R.string.del_msg_choice);
			builder.setSingleChoiceItems(items, -1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							index = item;
						}
					});

			builder.setPositiveButton(R.string.entry_dialog_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (index == 1) {
								String id = vector_msg.get(position).getId();
								// 删除一个
								myDBManager.delete(Integer.parseInt(id));
								// 显示
								showListMsg();
							}
						}
					});

			// 取消
			builder.setNegativeButton(R.string.entry_dialog_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			// 构建
			AlertDialog alert = builder.create();
			// 显示
			alert.show();
		}
	}; // 单击

	// 关闭数据库连接
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any database connection the helper still holds.
		myDBManager.close();
	}

	/**
	 * 消息记录显示列表控制器
	 */
	private class AdapterMessage extends BaseAdapter {

		@Override
		public int getCount() {
			// An empty or null list reports one row, so the placeholder layout is shown instead of
			// a blank list.
			return (vector_msg == null || vector_msg.size() == 0) ? 1
					: vector_msg.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated for every row and convertView is never reused. The
			// placeholder uses R.layout.nodata, and real rows use R.layout.msg_item, showing only
			// the content text.
			if (vector_msg == null || vector_msg.size() == 0) {
				// 如果无数据，则显示无数据的列表
				convertView = getLayoutInflater().inflate(
						R.layout.nodata, null);
			}

			if (vector_msg != null && vector_msg.size() != 0) {
				convertView = getLayoutInflater().inflate(
						R.layout.msg_item, null);
				// position indexes vector_msg directly, so row 0 is the newest message as returned
				// by getListMsg.
				MessageInfo msg = vector_msg.get(position);
				TextView tv_content = (TextView) convertView
						.findViewById(R.id.msg_content);
				tv_content.setText(msg.getContent());
			}

			return convertView;
		}

	}

}
