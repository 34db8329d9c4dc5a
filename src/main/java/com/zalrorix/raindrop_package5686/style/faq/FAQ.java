/*
 * Runs the FAQ screen. init inflates the layout once, wires the submit, back, message and
 * list-toggle buttons, and attaches an adapter that reads the shared size and arraylist fields.
 * Every request goes through activity.netWork with this object as callback, and
 * netTaskResultInterface updates size, pageNum, pageFlag and the rows before refreshing the
 * adapter. Rendering the last row asks for the next page when pageFlag allows it. The toggle
 * button switches between the personal and other lists, but mode only flips while isUpdateState is
 * set, which only the toggle click does.
 */
package com.zalrorix.raindrop_package5686.style.faq;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.framework.entity.ErrorCode;
import com.zalrorix.framework.net.NetTaskResultInterface;
import com.zalrorix.raindrop_package5686.R;
import com.zalrorix.raindrop_package5686.RainDrop_package5686;
import com.zalrorix.rdbase.BaseStyle;
import com.zalrorix.rdbase.MyConstant;
import com.zalrorix.rdbase.faq.FAQInfo;
import com.zalrorix.rdbase.faq.FAQList;
import com.zalrorix.rdbase.faq.FAQListparse;
import com.zalrorix.rdbase.question.QuestionResult;
import com.zalrorix.rdbase.question.Questionparser;

import java.util.ArrayList;

/**
 * FAQ
 */
public class FAQ implements BaseStyle, NetTaskResultInterface {
	private RainDrop_package5686 activity = null;
	/**
	 * Drives getCount and the last-row check. It follows the length of arraylist, except after a
	 * successful question, when it is set to zero ahead of the reload.
	 */
	private int size = 0;// 记录数量
	// FAQ列表数据
	private ArrayList<FAQInfo> arraylist = null;
	// 页码
	private int pageNum = 0;
	// 上一页下一页标志
	private String pageFlag = "";
	// 每页显示条数
	private int preNum = 0;
	// 返回键
	private TextView back = null;
	// 其他FAQ
	private TextView btn_Other_Faq = null;
	// 消息按钮&个数
	private TextView message = null;
	private TextView messageNum = null;
	// FAQ输入文本
	private EditText faqEditText = null;
	// 提交按钮
	private Button faqButton = null;
	// 内容
	private View faq = null;
	// 点击其他FAQ区分当前状态
	private int mode = -1;

	/**
	 * In OtherFaqTextMode the personal "myself" list is shown and the toggle fetches "other";
	 * PersonalFaqTextMode is the reverse. mode is -1 until init sets it.
	 */
	private final int OtherFaqTextMode = 0;
	private final int PersonalFaqTextMode = 1;

	// 提问内容，提问失败重试时使用
	protected String mEditTextString;
	// ListView
	private ListView listView = null;
	private BaseAdapter listViewAdapter = null;
	protected Object clickIndex;
	/**
	 * Only the toggle click sets this to true. Paging and the post-question reload set it to
	 * false, so their results leave mode and the button label unchanged.
	 */
	private boolean isUpdateState = false;

	/**
	 * The adapter uses size, the row count of the list shown, for its row count and for the
	 * next-page check.
	 */
	public FAQ(RainDrop_package5686 activity, FAQList faqlist, int pre_num) {
		this.activity = activity;
		size = faqlist.getFaqList().size();
		arraylist = faqlist.getFaqList();
		String num = faqlist.getPageNum();
		// An empty page number keeps 0. A non-numeric one makes Integer.valueOf throw
		// NumberFormatException.
		if (!"".equals(num)) {
			pageNum = Integer.valueOf(num);
		}
		pageFlag = faqlist.getPageFlag();
		preNum = pre_num;
	}

	private void setInEnableUpdateState(boolean isUpdateState) {
		this.isUpdateState = isUpdateState;
	}

	/**
	 * Runs only after a list with records arrives. Because the flip happens here and not on click,
	 * an empty toggle result leaves mode and label as they were.
	 */
	private void changeState() {
		if (isUpdateState) {
			if (mode == OtherFaqTextMode) {
				// 变为查看个人FAQ
				mode = PersonalFaqTextMode;
				btn_Other_Faq
						.setText(activity.getString(R.string.personalfaqbutton));
			} else if (mode == PersonalFaqTextMode) {
				mode = OtherFaqTextMode;
				btn_Other_Faq
						.setText(activity.getString(R.string.faq_));
			}
			btn_Other_Faq.setOnClickListener(clickOtherFAQ);
			btn_Other_Faq.invalidate();
		}
	}

	// ListView的Adapter
	private class FAQAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// With no records, one row is still reported so getView can show the nodata layout.
			// For example, size 0 gives 1 and size 20 gives 20.
			return size > 0 ? size : 1;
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
			// Record rows reuse a record row as convertView (a recycled nodata row has no fields),
			// and the nodata row is inflated fresh on every call.
			if (size > 0) {
				if (convertView == null || convertView.findViewById(R.id.phonenumber) == null) {
					convertView = activity.getLayoutInflater().inflate(
							R.layout.faqlistitem, null);
				}
				// position is below size here, because getCount returns size whenever size is
				// positive.
				FAQInfo faqInfo = arraylist.get(position);
				TextView phonenumber = (TextView) convertView
						.findViewById(R.id.phonenumber);
				phonenumber.setText(faqInfo.getMobileNum());
				TextView date = (TextView) convertView.findViewById(R.id.date);
				date.setText(faqInfo.getDate());
				TextView product = (TextView) convertView
						.findViewById(R.id.product);
				product.setText(faqInfo.getProduct());
				TextView ask = (TextView) convertView.findViewById(R.id.ask);
				ask.setText(activity.getResources().getString(R.string.askText)
						+ ":" + faqInfo.getAsk());
				TextView answer = (TextView) convertView
						.findViewById(R.id.answer);
				answer.setText(activity.getResources().getString(
						R.string.answerText)
						+ ":" + faqInfo.getAnswer());
				// 最后一条记录并且pageFlag中有“down”,查看下一页信息
				if (position == size - 1
						&& ("down".equals(pageFlag) || "up/down"
								.equals(pageFlag))) {
					// The request asks for page pageNum + 1, preNum records, of the list shown
					// ("myself" in OtherFaqTextMode); pageNum and pageFlag follow the page that
					// arrives, and the update state is off so the toggle keeps its label.
					setInEnableUpdateState(false);
					// Example: with pageNum 2, preNum 10 and pageFlag "up/down", rendering the
					// last row requests page 3 with 10 records.
					activity.netWork(activity.getResources().getString(
							R.string.faqurl), FAQ.this, new FAQListparse(
							activity.getResources().getString(R.string.company_id),
							activity.getResources()
									.getString(R.string.productid), String
									.valueOf(pageNum + 1), String.valueOf(preNum),
							MyConstant.mTelNum, mode == OtherFaqTextMode ? "myself" : "other"), true, true);
				}
			} else {
				// 没有FAQ记录
				convertView = activity.getLayoutInflater().inflate(
						R.layout.nodata, null);
			}
			return convertView;
		}
	}

	// 提交
	private View.OnClickListener clickFAQ = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The text is kept in mEditTextString so a retry can resend it after the result
			// handler clears the field.
			mEditTextString = faqEditText.getText().toString();
			if (!mEditTextString.equals(null) && !mEditTextString.equals("")) {
				// Questionparser gets an empty second argument, and the answer comes back as a
				// QuestionResult in netTaskResultInterface.
				activity.netWork(activity.getResources().getString(
						R.string.faqurl), FAQ.this, new Questionparser(
						activity.getResources().getString(R.string.company_id), "",
						MyConstant.mTelNum, mEditTextString), true, true);
			} else {
				new AlertDialog.Builder(activity)
						.setTitle(R.string.text_is_null)
						.setPositiveButton(R.string.entry_dialog_ok, null)
						.show();

			}
		}
	};
	// 其他FAQ / 个人FAQ
	private View.OnClickListener clickOtherFAQ = new View.OnClickListener() {
		public void onClick(View v) {
			setInEnableUpdateState(true);
			// Both branches fetch page 0 with faqPreNum records, not preNum. Each names the list
			// not currently shown, and mode flips only when that result arrives with records.
			if (mode == OtherFaqTextMode) {
				activity.netWork(activity.getResources().getString(
						R.string.faqurl), FAQ.this, new FAQListparse(
						activity.getResources().getString(R.string.company_id),
						activity.getResources().getString(R.string.productid),
						"0", String.valueOf(faqPreNum), MyConstant.mTelNum, "other"),
						true, true);
			} else if (mode == PersonalFaqTextMode) {
				activity.netWork(activity.getResources().getString(
						R.string.faqurl), FAQ.this, new FAQListparse(
						activity.getResources().getString(R.string.company_id),
						activity.getResources().getString(R.string.productid),
						"0", String.valueOf(faqPreNum), MyConstant.mTelNum,"myself"),
						true, true);
			}
		}
	};
	// 消息
	private View.OnClickListener clickMessage = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			activity.showMessage();
		}
	};
	// 返回
	private View.OnClickListener clickBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			activity.showFlipperPrevious();
		}
	};
	/**
	 * Page size for the toggle and the post-question reload; paging uses preNum from the
	 * constructor instead.
	 */
	private int faqPreNum=20;//Faq 查询个数

	@Override
	public View init() {
		// Built once, and later calls return the same view with its listeners and adapter. mode
		// must be set here before any list request, since paging and the toggle branch on it.
		if (faq == null) {
			faq = activity.getLayoutInflater().inflate(R.layout.faqlist, null);
			
	
			faqEditText = (EditText) faq.findViewById(R.id.faqEditText);
			faqButton = (Button) faq.findViewById(R.id.faqButton);
			faqButton.setOnClickListener(clickFAQ);
			back = (TextView) faq.findViewById(R.id.back);
			back.setOnClickListener(clickBack);
			mode = OtherFaqTextMode;
			btn_Other_Faq = (TextView) faq.findViewById(R.id.otherfaq);
			btn_Other_Faq.setOnClickListener(clickOtherFAQ);

			// 消息
			message = (TextView) faq.findViewById(R.id.message);
			message.setOnClickListener(clickMessage);
			messageNum = (TextView) faq.findViewById(R.id.messagenum);
			// The badge starts from the current size of RainDrop_package5686.messages, and the
			// same view is registered with regMessageReceive.
			activity.setShowMessageNum(messageNum,
					RainDrop_package5686.messages.size());
			activity.regMessageReceive(messageNum);
			// 数据
			listView = (ListView) faq.findViewById(R.id.faq_list);
			// 创建Adapter 并加入数据
			listViewAdapter = new FAQAdapter();
			listView.setAdapter(listViewAdapter);
		}
		return faq;
	}

	@Override
	public void onLeave() {
	}

	@Override
	public void setMessageNum(int num) {
	}

	@Override
	public void netTaskResultInterface(BaseEntity myBaseEntity) {
		if (myBaseEntity != null) {
			if (myBaseEntity instanceof ErrorCode) {
				// 错误信息
				ErrorCode errorCode = (ErrorCode) myBaseEntity;
				String errorCodeTxt = errorCode.getErrorCode();
				// An empty error code shows no dialog.
				if (!"".equals(errorCodeTxt)) {
					String message = activity.getResources().getString(
							R.string.showerrorcode)
							+ errorCodeTxt;
					AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
					dlg.setMessage(message);
					dlg.setPositiveButton(R.string.ok, null);
					dlg.show();
					activity.closeProgressDialog();
				}
			} else if (myBaseEntity instanceof FAQList) {
				// FAQ列表
				FAQList fAQList = (FAQList) myBaseEntity;
				if (fAQList != null) {
					ArrayList<FAQInfo> fAQInfoList = fAQList.getFaqList();
					// An empty result leaves the rows, page number, pageFlag and mode unchanged;
					// only the progress dialog is closed.
					if (fAQInfoList.size() > 0) {
						size = fAQInfoList.size();
						pageNum = "".equals(fAQList.getPageNum()) ? 0 : Integer.valueOf(fAQList.getPageNum());
						pageFlag = fAQList.getPageFlag();
						// Rows are replaced in place in the list the adapter reads, so a new page
						// replaces the previous one rather than being appended.
						arraylist.clear();
						for (int i = 0; i < size; i++) {
							arraylist.add(fAQInfoList.get(i));
						}
						listViewAdapter.notifyDataSetChanged();
						
						changeState();
					}
				}
				activity.closeProgressDialog();
			} else if (myBaseEntity instanceof QuestionResult) {
				activity.closeProgressDialog();
				// 问题提交返回
				QuestionResult question = (QuestionResult) myBaseEntity;
				
				// Only the result "yes" counts as success; anything else offers a retry that
				// resends the saved text.
				if ("yes".equals(question.getResult())) {
					AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
					dlg.setMessage(activity.getResources().getString(
							R.string.questionsuccess));
					dlg.setPositiveButton(R.string.ok, null);
					dlg.show();
					
					// In OtherFaqTextMode the personal list is on screen, so it is reloaded from
					// page 0 to include the new question. The other list is left as it is.
					if(mode == OtherFaqTextMode) {
						arraylist.clear();
						size = 0; // "no data" until the reload comes
						setInEnableUpdateState(false);
						activity.netWork(activity.getResources().getString(
								R.string.faqurl), FAQ.this, new FAQListparse(
								activity.getResources().getString(R.string.company_id),
								activity.getResources().getString(R.string.productid),
								"0", String.valueOf(faqPreNum), MyConstant.mTelNum, "myself"),
								true, true);
						// Notifying after the clear shows the nodata row until the reload's result
						// refills the list.
						listViewAdapter.notifyDataSetChanged();

					}
			
				} else {
					AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
					dlg.setMessage(activity.getResources().getString(
							R.string.questionfail));
					dlg.setPositiveButton(R.string.retry, clickQuestion);
					dlg.setNegativeButton(R.string.back, null);
					dlg.show();
				}
			}
		}
		// Runs after every callback, including null and error results, so the input field is
		// emptied even after a failed submission. The text survives in mEditTextString.
		faqEditText.setText("");
	}

	// 提问失败后重试提交
	private DialogInterface.OnClickListener clickQuestion = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Retry sends the text saved at submission, not the field, which the result handler
			// has already cleared.
			if ("".equals(mEditTextString)) {
				new AlertDialog.Builder(activity)
						.setTitle(R.string.text_is_null)
						.setPositiveButton(R.string.entry_dialog_ok, null)
						.show();
			} else {

				activity.netWork(activity.getResources().getString(
						R.string.faqurl), FAQ.this, new Questionparser(
						activity.getResources().getString(R.string.company_id), "",
						MyConstant.mTelNum, mEditTextString), true, true);
			}
		}
	};

}
