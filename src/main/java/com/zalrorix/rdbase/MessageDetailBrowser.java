/*
 * Shows one message in full, with its image, time and content, plus a back button that returns the
 * flipper to the previous view. The bitmap comes from the list's download slots and may be null if
 * it had not yet arrived when the row was tapped.
 */
package com.zalrorix.rdbase;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrorix.raindrop_package5686.R;
import com.zalrorix.raindrop_package5686.RainDrop_package5686;
import com.zalrorix.rdbase.message.contact.MessageInfo;

public class MessageDetailBrowser implements BaseStyle {
	private RainDrop_package5686 activity = null;
	private View mb;
	private View back = null;
	private View.OnClickListener clickBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			activity.showFlipperPrevious();
		}
	};
	
	private Bitmap mBitmap;
	private MessageInfo mMessage;

	public MessageDetailBrowser(RainDrop_package5686 context,
			MessageInfo message, Bitmap bitmap) {
		activity = context;
		// Kept as given, including null; it is applied to the ImageView once, in init.
		mBitmap = bitmap;
		mMessage = message;
	}

	@Override
	public View init() {
		// The fields are filled only on the first init; later calls return the same view
		// unchanged.
		if (mb == null) {
			mb = activity.getLayoutInflater().inflate(
					R.layout.message_detail_view, null);

			back = mb.findViewById(R.id.back);
			back.setOnClickListener(clickBack);

			((ImageView) mb.findViewById(R.id.img)).setImageBitmap(mBitmap);
			((TextView) mb.findViewById(R.id.time)).setText(mMessage.getDatetime());
			((TextView) mb.findViewById(R.id.content)).setText(mMessage.getContent());
		}
		return mb;
	}

	@Override
	public void onLeave() {

	}

	@Override
	public void setMessageNum(int num) {

	}
}
