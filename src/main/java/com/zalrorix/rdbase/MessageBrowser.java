/*
 * Lists stored messages in a flipper view and opens one message in detail on tap. init inflates
 * the layout once and then reloads the list on every call. The reload reads rows from the database
 * manager held in MyConstant through getListMsg(0, 10), and starts a DownloadTask that fetches
 * each message's image and drops it into a bitmap array indexed like the message vector. A long
 * press offers to delete all messages or just the pressed one, and then reloads. init must run
 * before showListMsg, because it is what assigns listView.
 */
package com.zalrorix.rdbase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.raindrop_package5686.R;
import com.zalrorix.raindrop_package5686.RainDrop_package5686;
import com.zalrorix.rdbase.message.contact.MessageInfo;
import com.zalrorix.rdbase.net.DownloadTask;
import com.zalrorix.rdbase.net.interfaces.DownLoadImage;

import java.util.Vector;

public class MessageBrowser implements BaseStyle {
	private MessageDetailBrowser messageDetailView;
	private RainDrop_package5686 activity = null;
	private ListView listView = null;
	private View mb = null;
	private View back = null;
	/**
	 * Shared back handler that returns the flipper to the previous view.
	 */
	private View.OnClickListener clickBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			activity.showFlipperPrevious();
		}
	};

	public MessageBrowser(RainDrop_package5686 context) {
		activity = context;
	}

	@Override
	public View init() {
		// The view tree is built only on the first call, and later calls reuse it; the clear and
		// reload below still run every time the screen is shown.
		if (mb == null) {
			mb = activity.getLayoutInflater().inflate(R.layout.messageview,
					null);
			listView = (ListView) mb.findViewById(R.id.msg_list);

			back = mb.findViewById(R.id.back);
			back.setOnClickListener(clickBack);
		}
		// The activity's shared messages collection is emptied on every call, including when the
		// view is reused.
		RainDrop_package5686.messages.clear();
		showListMsg();
		return mb;
	}

	private AdapterMessage mAdapterMessage = null;

	/**
	 * Called from init and after each delete: it reuses the one adapter, registers fresh listeners
	 * that replace earlier ones, reloads vector_msg and starts a new image download.
	 */
	private void showListMsg() {
		if (mAdapterMessage == null) {
			mAdapterMessage = new AdapterMessage();
		}
		listView.setAdapter(mAdapterMessage);
		listView.setOnItemLongClickListener(itemLongClick);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes both vector_msg and bitmaps; with no messages the list
				// shows one placeholder row, which opens nothing.
				if (vector_msg.size() == 0) {
					return;
				}
				// bitmaps[position] may still be null if that image has not arrived, and the
				// detail view is then built with a null bitmap.
				BaseStyle bs = new MessageDetailBrowser(activity,vector_msg.get(position),bitmaps[position]);
				activity.addFlipperView(bs.init(), bs);
			}

		});

		// The list is replaced wholesale here, before bitmaps is reassigned, so the adapter reads
		// the new vector with the matching array.
		vector_msg = MyConstant.myDBManager.getListMsg(0, 10);
		
		// One slot per message, filled by index as downloads arrive; slots stay null until then,
		// and a null slot hides the row's image. A download started for an earlier list fills
		// that list's slots, not these.
		final Bitmap[] slots = new Bitmap[vector_msg.size()];
		bitmaps = slots;
		
		// urls[i] is message i's image URL; onUpload writes slots[index], so the URL order must
		// match vector_msg for images to land on the right rows.
		String[] urls = new String[vector_msg.size()];
		for (int i = 0; i < vector_msg.size(); i++) {
			urls[i] = vector_msg.get(i).getImgUrl();
			System.out.println(urls[i]);
		}

		// A new task is made per reload; the listener below writes only into this call's slots
		// array.
		DownloadTask task = new DownloadTask();
		task.setDownloadInterface(new DownLoadImage() {
			
			@Override
			public void onUpload(int index, Object tag, Bitmap bitmap) {
				slots[index] = bitmap;
				// Redraws the rows; getView inflates a fresh row each time, so a newly filled slot
				// now shows its image.
				mAdapterMessage.notifyDataSetChanged();
			}
			
			@Override
			public void onEnd() {
				
			}
		}, activity);		
		task.execute(urls);
	}
	
	/**
	 * Same length and order as vector_msg; reassigned on each reload.
	 */
	private Bitmap[] bitmaps;
	/**
	 * Starts empty, so the adapter shows its placeholder row until showListMsg loads data.
	 */
	private Vector<MessageInfo> vector_msg = new Vector<MessageInfo>(3);

	/**
	 * One listener object is shared by every long press, so index and position carry over from the
	 * last press until reset.
	 */
	private AdapterView.OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener() {
		private int index = -1;// 删除的方式
		private int position = -1;// 要删除的信息 的位置

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			CharSequence[] items = {
					activity.getString(R.string.delete_all),
					activity.getString(R.string.delete_one) };
			// Kept for the OK button callback, which runs later when the dialog is confirmed.
			position = arg2;
			index = -1; // each dialog starts with nothing picked
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
					activity);
			builder.setTitle(R.string.del_msg_choice);// 删除方式标题
			// -1 leaves no choice preselected; choice 0 is "delete all" and 1 is "delete one",
			// following the order of items.
			builder.setSingleChoiceItems(items, -1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							index = item;// 设置删除方式
						}
					});
			builder.setPositiveButton(R.string.entry_dialog_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Pressing OK with nothing chosen leaves index at -1 and does nothing.
							if (index == 0) {
								MyConstant.myDBManager.deleteAll();
								showListMsg();
							}
							else if (index == 1 && position < vector_msg.size()) {
								// The stored id is a string and goes through Integer.parseInt,
								// which throws NumberFormatException if it is not numeric.
								String id = vector_msg.get(position).getId();
								MyConstant.myDBManager.delete(Integer
										.parseInt(id));

								
								DownloadTask.getPicName(vector_msg.get(position).getImgUrl());
								// 点确定后删除所选的信息
								showListMsg();
							}
						}
					});
			builder.setNegativeButton(R.string.entry_dialog_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			android.app.AlertDialog alert = builder.create();
			alert.show();
			// Returning true consumes the long press, so the click handler does not also fire.
			return true;
		}
	};

	/** 适配器 */
	private class AdapterMessage extends BaseAdapter {
		/**
		 * An empty list still reports one row so the "no data" layout appears; for example 0
		 * messages gives 1 row, and 3 messages gives 3 rows.
		 */
		@Override
		public int getCount() {
			if (vector_msg == null || vector_msg.size() == 0) {
				return 1;
			} else {
				return vector_msg.size();
			}
		}

		/**
		 * Rows are looked up by position in vector_msg, so getItem and getItemId carry nothing.
		 */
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
			// convertView is never recycled; each call inflates a new row, either the placeholder
			// or a message item.
			if (vector_msg == null || vector_msg.size() == 0) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.nodata, null);
			}
			if (vector_msg != null && vector_msg.size() != 0) {
				convertView = activity.getLayoutInflater().inflate(R.layout.msg_item, null);
				LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.contentLayout);
				MessageInfo msg = vector_msg.get(position);// 当前消息.
				// 内容.
				TextView tv_content = (TextView) convertView
						.findViewById(R.id.msg_content);
				tv_content
						.setText(msg.getContent());
				// 时间
				TextView tv_time = (TextView) convertView
						.findViewById(R.id.msg_time);
				tv_time.setText(msg.getDatetime());
				
				ImageView img = (ImageView)convertView.findViewById(R.id.msg_img);
				// A slot stays null until its download arrives; the image is hidden until then and
				// appears on the redraw that follows.
				if(bitmaps[position] != null) {
					img.setImageBitmap(bitmaps[position]);
				}
				else {
					img.setVisibility(View.GONE);
				}
				
				
				// The row carries its MessageInfo as its tag.
				convertView.setTag(msg);
			}
			return convertView;
		}

	}

	@Override
	public void onLeave() {
	}

	@Override
	public void setMessageNum(int num) {

	}

}
