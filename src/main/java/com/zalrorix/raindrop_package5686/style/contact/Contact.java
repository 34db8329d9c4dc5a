/*
 * Builds the contact screen: inflates its layout once, loads a logo and a contact text file from
 * assets on background tasks, and shows one list row per parsed contact entry. The file is split
 * into entries keyed "0", "1", and so on, each a map from fixed keys to values, with lines matched
 * against localized labels that init() reads first. Once parsing ends, the latitude and longitude
 * arrays are filled by entry index and the adapter refreshes. Row clicks then open a browser, mail
 * app, dialer or the map screen with those coordinates, or show a dialog when coordinates are
 * absent.
 */
package com.zalrorix.raindrop_package5686.style.contact;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorix.raindrop_package5686.R;
import com.zalrorix.raindrop_package5686.RainDrop_package5686;
import com.zalrorix.raindrop_package5686.style.map.Map;
import com.zalrorix.rdbase.BaseStyle;
import com.zalrorix.rdbase.MyConstant;
import com.zalrorix.rdbase.loadresource.LoadAssetsImage;
import com.zalrorix.rdbase.loadresource.LoadAssetsImageInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class Contact implements LoadAssetsImageInterface, BaseStyle {

	private View contact = null;
	private ListView contactListView = null;
	private BaseAdapter contactListViewAdapter = null;
	private TextView back = null;
	private TextView message = null;
	private TextView messageNum = null;
	private ImageView logo = null;

	/**
	 * Labels read from resources in init(); a file line's text before its first colon must equal
	 * one of these exactly to be kept.
	 */
	private String mark_Split = "";
	private String mark_Name = "";
	private String mark_Address = "";
	private String mark_webSite = "";
	private String mark_Tel = "";
	private String mark_Fax = "";
	private String mark_Email = "";
	private String mark_PhoneWebsite = "";
	private String mark_Latitude = "";
	private String mark_Longitude = "";

	/**
	 * Fixed keys under which each entry's values are stored; the parser, onPostExecute and the
	 * adapter all use these same keys.
	 */
	private String name = "name";
	private String address = "address";
	private String website = "website";
	private String tel = "tel";
	private String fax = "fax";
	private String email = "email";
	private String latitude = "latitude";
	private String longitude = "longitude";
	private String phoneWebsite = "phoneWebsite";
	
	/**
	 * Indexed by entry position; a slot stays null when its entry lacks the coordinate or holds
	 * the literal text "null".
	 */
	private String[] latitudeArray = null;
	private String[] longitudeArray = null;

	/**
	 * Shared by the website and phone-website rows, whose text is built in getView as a label, " :
	 * ", then the value.
	 */
	private OnClickListener clickWebSite = new OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView text = (TextView) v;
			// The address follows "label : ", kept whole; one without a scheme opens as http.
			String url = text.getText().toString().split(":", 2)[1].trim();
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(url.contains("://") ? url : "http://" + url)));
		}
	};

	/**
	 * getView sets the address row's id to its entry position, so v.getId() indexes both
	 * coordinate arrays.
	 */
	private OnClickListener clickCompanyAddress = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Either array being null (contact file not yet loaded) throws here rather than
			// showing the dialog; an entry without both coordinates shows the dialog.
			if (latitudeArray.length > 0 && longitudeArray.length > 0
					&& latitudeArray.length == longitudeArray.length
					&& latitudeArray[v.getId()] != null && longitudeArray[v.getId()] != null) {
				// Passes the selected index and both whole arrays under the public keys declared
				// below.
				Intent intent = new Intent(activity, Map.class);
				intent.putExtra(selectedKey, v.getId());
				intent.putExtra(LatitudeKey, latitudeArray);
				intent.putExtra(LongitudeKey, longitudeArray);
				activity.startActivity(intent);
			} else {
				AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
				dlg.setMessage(activity.getResources().getString(
						R.string.nolnglat));
				dlg.setPositiveButton(R.string.ok, null);
				dlg.show();
			}
		}
	};

	/**
	 * Extra names under which the address click passes the selected index and the two arrays.
	 */
	public static final String selectedKey = "selectedKey";
	public static final String LatitudeKey = "LatitudeKey";
	public static final String LongitudeKey = "LongitudeKey";

	private OnClickListener clickCompanyEmail = new OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView text = (TextView) v;
			String emailTemp = text.getText().toString();
			if (emailTemp != null && !emailTemp.equals("")) {
				try {
					String[] ToEmails = emailTemp.split(":");
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.email_notification),
							Toast.LENGTH_SHORT).show();
					Uri uri = Uri.parse("mailto:" + ToEmails[1]);
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					activity.startActivity(it);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.email_notification),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private OnClickListener clickCompanyTel = new OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView text = (TextView) v;
			// Takes the text between the first and second colon; a row "Tel : 123" dials " 123".
			String[] phoneArray = text.getText().toString().split(":");
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + phoneArray[1]));
			activity.startActivity(intent);
		}
	};

	private OnClickListener clickMessage = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			activity.showMessage();
		}
	};

	private OnClickListener clickBack = new OnClickListener() {
		@Override
		public void onClick(View v) {
			activity.showFlipperPrevious();
		}
	};

	/**
	 * Logo delivered by LoadAssetsImage through loadAssetsImageInterface.
	 */
	private Bitmap mLogoImage = null;
	/**
	 * Parsed entries keyed "0" to "n-1" with no gaps; null until LoadContact finishes, which keeps
	 * the list empty.
	 */
	private HashMap<String, HashMap> ContactResult = null;

	private RainDrop_package5686 activity;

	public Contact(RainDrop_package5686 activity) {
		this.activity = activity;
	}

	@Override
	public View init() {
		// The view, listeners and both loaders are created only on the first call; later calls
		// reuse them and only refresh the message button's visibility.
		if (this.contact == null) {
			this.contact = this.activity.getLayoutInflater().inflate(
					R.layout.contact, null);
			this.mark_Split = this.activity.getResources().getString(
					R.string.contactSplit);
			this.mark_Name = this.activity.getResources().getString(
					R.string.contactname);
			this.mark_Address = this.activity.getResources().getString(
					R.string.contactaddress);
			this.mark_webSite = this.activity.getResources().getString(
					R.string.contactwebsite);
			this.mark_Tel = this.activity.getResources().getString(
					R.string.contacttel);
			this.mark_Fax = this.activity.getResources().getString(
					R.string.contactfax);
			this.mark_Email = this.activity.getResources().getString(
					R.string.contactemail);
			this.mark_PhoneWebsite = this.activity.getResources().getString(
					R.string.contactphonewebsite);
			this.mark_Latitude = this.activity.getResources().getString(
					R.string.latitude);
			this.mark_Longitude = this.activity.getResources().getString(
					R.string.longitude);

			this.back = (TextView) this.contact.findViewById(R.id.back);
			back.setOnClickListener(this.clickBack);
			this.message = (TextView) this.contact.findViewById(R.id.message);
			message.setOnClickListener(this.clickMessage);
			this.messageNum = (TextView) this.contact
					.findViewById(R.id.messagenum);
			this.activity.setShowMessageNum(this.messageNum,
					RainDrop_package5686.messages.size());
			this.activity.regMessageReceive(this.messageNum);
			this.logo = (ImageView) this.contact.findViewById(R.id.contact_logo);
			// The logo result arrives in loadAssetsImageInterface; logo is assigned just above, so
			// it exists by then.
			new LoadAssetsImage(this).execute(
					MyConstant.BASEPATH + File.separator + "contactus" + File.separator);
			this.contactListView = (ListView) this.contact.findViewById(R.id.contactListView);
			this.contactListView.setDivider(null);
			this.contactListViewAdapter = new ContactListAdapter();
			this.contactListView.setAdapter(this.contactListViewAdapter);
			// Parsing compares lines against the mark_ labels set above, so those assignments must
			// stay before this call.
			new LoadContact().execute(new String[] {
					MyConstant.BASEPATH + File.separator + "contactus" + File.separator
							+ "content.txt" });
		}
		// When logged out both the message button and its count are hidden; when logged in only
		// the button is made visible, and the count keeps the visibility it already has.
		if (!this.activity.isLogined) {
			this.message.setVisibility(LinearLayout.INVISIBLE);
			this.messageNum.setVisibility(TextView.INVISIBLE);
		} else {
			this.message.setVisibility(LinearLayout.VISIBLE);
		}
		return this.contact;
	}

	@Override
	public void onLeave() {
		if (null != mLogoImage) {
			if (!mLogoImage.isRecycled()) {
			}
			mLogoImage = null;
		}
	}

	private class LoadContact extends
			AsyncTask<String, String, HashMap<String, HashMap>> {
		
		/**
		 * Cleared after a split line so the bottom of the loop skips one read; reset to true on
		 * the next pass.
		 */
		private boolean isRead = true;
		
		/**
		 * Runs on the UI thread, so the fields set here are seen by the adapter and click
		 * handlers. The loop relies on keys running 0 to size-1, which the parser gives by
		 * counting hashMapIndex up from 0.
		 */
		protected void onPostExecute(HashMap<String, HashMap> result) {
			super.onPostExecute(result);
			if (result != null) {
				int resultSize = result.size();
				ContactResult = result;
				latitudeArray = new String[resultSize];
				longitudeArray = new String[resultSize];
				for (int i = 0; i < resultSize; i++) {
					HashMap<String, String> hashmap = result.get(String
							.valueOf(i));
					// An empty or "null" value leaves the slot null, which the address click
					// treats as no coordinate.
					String str = hashmap.get(latitude);
					if (str != null && !str.equals("")
							&& !str.equals("null")) {
						latitudeArray[i] = str;
					}
					str = hashmap.get(longitude);
					if (str != null && !str.equals("")
							&& !str.equals("null")) {
						longitudeArray[i] = str;
					}
				}
				contactListViewAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected HashMap<String, HashMap> doInBackground(String... params) {
			// An IOException returns only the entries already closed; the entry being filled at
			// that point is lost.
			HashMap<String, HashMap> resultMap = new HashMap<String, HashMap>(3);
			InputStream is = null;
			BufferedReader br = null;
			try {
				is = MyConstant.mAssetManager.open(params[0]);
				br = new BufferedReader(new InputStreamReader(is));
				String line = br.readLine();
				HashMap<String, String> hashmap = new HashMap<String, String>(3);
				int hashMapIndex = 0;
				while (line != null) {
					// Only the first colon splits: if the tel label were "Tel", the line
					// "Tel:12:34" stores "12:34". The label must match exactly, so "Tel " would
					// not; a label matching no mark is dropped, and a repeated label overwrites
					// the earlier value.
					int index = line.indexOf(":");
					if (index != -1) {
						String[] tmp = {line.substring(0, index),
								line.substring(index + 1, line.length()) };
						if (tmp.length == 2) {
							if (mark_Name.equals(tmp[0])) {
								hashmap.put(name, tmp[1]);
							} else if (mark_Address.equals(tmp[0])) {
								hashmap.put(address, tmp[1]);
							} else if (mark_webSite.equals(tmp[0])) {
								hashmap.put(website, tmp[1]);
							} else if (mark_Tel.equals(tmp[0])) {
								hashmap.put(tel, tmp[1]);
							} else if (mark_Fax.equals(tmp[0])) {
								hashmap.put(fax, tmp[1]);
							} else if (mark_Email.equals(tmp[0])) {
								hashmap.put(email, tmp[1]);
							} else if (mark_Latitude.equals(tmp[0])) {
								hashmap.put(latitude, tmp[1]);
							} else if (mark_Longitude.equals(tmp[0])) {
								hashmap.put(longitude, tmp[1]);
							} else if (mark_PhoneWebsite.equals(tmp[0])) {
								hashmap.put(phoneWebsite, tmp[1]);
							}
						}
					} else {
						// A split line closes the current entry; the line after it
						// is already read, so the next read is skipped once.
						if (line.equals(mark_Split)) {
							resultMap.put(String.valueOf(hashMapIndex),
									hashmap);
							hashMapIndex++;
							line = br.readLine();
							// An empty or missing line right after a split ends parsing with only
							// the closed entries, so no empty trailing entry is added.
							if (line != null && !line.equals("")) {
								isRead = false;
								hashmap = new HashMap<String, String>(3);
							} else {
								return resultMap;
							}
						}
					}
					if (isRead) {
						line = br.readLine();
					}
					if (!isRead) {
						isRead = true;
					}
				}
				// End of file closes the last entry, so a file with no split line gives one entry
				// at "0"; an empty file gives one empty entry.
				resultMap.put(String.valueOf(hashMapIndex), hashmap);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Each close has its own catch, so a failure closing the reader does not skip
				// closing the stream.
				if (null != br) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (null != is) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return resultMap;
		}

	}

	private class ContactListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count follows ContactResult, so the list stays empty until parsing finishes.
			return ContactResult != null ? ContactResult.size() : 0;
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
			Resources res = activity.getResources();
			View view = activity.getLayoutInflater().inflate(
					R.layout.contactitem, null);
			LinearLayout l = (LinearLayout) view
					.findViewById(R.id.contactItemLayout);
			TextView nameText = null;
			View v = null;
			// position matches the string keys because getCount is the map size and the keys have
			// no gaps.
			HashMap<String, String> hashmap = ContactResult.get(String
					.valueOf(position));
			String str = hashmap.get(name);
			if (str != null && !str.equals("")) {
				nameText = (TextView) view
						.findViewById(R.id.CompanyNameTextView);
				nameText.setText(res.getString(R.string.companyname) + " : "
						+ str);
			} else {
				l.findViewById(R.id.CompanyNameLine).setVisibility(
						LinearLayout.INVISIBLE);
				v = view.findViewById(R.id.CompanyNameLayout);
				l.removeView(v);
			}
			str = hashmap.get(website);
			if (str != null && !str.equals("")) {
				nameText = (TextView) view
						.findViewById(R.id.CompanyWebsiteTextView);
				nameText.setText(res.getString(R.string.companywebsite) + " : "
						+ str);
				nameText.setOnClickListener(clickWebSite);
			} else {
				l.findViewById(R.id.CompanyWebsiteLine).setVisibility(
						LinearLayout.INVISIBLE);
				v = view.findViewById(R.id.CompanyWebsiteLayout);
				l.removeView(v);
			}
			str = hashmap.get(email);
			if (str != null && !str.equals("")) {
				nameText = (TextView) view
						.findViewById(R.id.CompanyEmailTextView);
				nameText.setText(res.getString(R.string.companyemail) + " : "
						+ str);
				nameText.setOnClickListener(clickCompanyEmail);
			} else {
				l.findViewById(R.id.CompanyEmailLine).setVisibility(
						LinearLayout.INVISIBLE);
				v = view.findViewById(R.id.CompanyEmailLayout);
				l.removeView(v);
			}
			str = hashmap.get(tel);
			if (str != null && !str.equals("")) {
				nameText = (TextView) view.findViewById(R.id.CompanyTelTextView);
				nameText.setText(res.getString(R.string.companytel) + " : "
						+ str);
				nameText.setOnClickListener(clickCompanyTel);
			} else {
				l.findViewById(R.id.CompanyTelLine).setVisibility(
						LinearLayout.INVISIBLE);
				v = view.findViewById(R.id.CompanyTelLayout);
				l.removeView(v);
			}
			str = hashmap.get(address);
			if (str != null && !str.equals("")) {
				nameText = (TextView) view
						.findViewById(R.id.CompanyAddressTextView);
				nameText.setText(res.getString(R.string.companyaddress) + " : "
						+ str);
				// The id carries the entry position to clickCompanyAddress; it replaces the view's
				// layout id, so this view can't be looked up by that id afterwards.
				nameText.setId(position);
				nameText.setOnClickListener(clickCompanyAddress);
			} else {
				l.findViewById(R.id.CompanyAddressLine).setVisibility(
						LinearLayout.INVISIBLE);
				v = view.findViewById(R.id.CompanyAddressLayout);
				l.removeView(v);
			}
			str = hashmap.get(fax);
			// The fax row gets no click handler and is display only.
			if (str != null && !str.equals("")) {
				nameText = (TextView) view.findViewById(R.id.CompanyFaxTextView);
				nameText.setText(res.getString(R.string.contactfax) + " : "
						+ str);
			} else {
				l.findViewById(R.id.CompanyFaxLine).setVisibility(
						LinearLayout.INVISIBLE);
				v = view.findViewById(R.id.CompanyFaxLayout);
				l.removeView(v);
			}
			str = hashmap.get(phoneWebsite);
			// As with coordinates, the literal "null" counts as absent here; this row has no
			// separator line to hide.
			if (str != null && !str.equals("") && !str.equals("null")) {
				nameText = (TextView) view
						.findViewById(R.id.PhoneWebsiteTextView);
				nameText.setText(res.getString(R.string.contactphonewebsite)
						+ " : " + str);
				nameText.setOnClickListener(clickWebSite);
			} else {
				v = view.findViewById(R.id.PhoneWebsiteLayout);
				l.removeView(v);
			}
			return view;
		}

	}

	@Override
	public void setMessageNum(int messages) {

	}

	/**
	 * Stores the loaded bitmap and shows it in the logo view found in init().
	 */
	@Override
	public void loadAssetsImageInterface(Bitmap image) {
		this.mLogoImage = image;
		this.logo.setImageBitmap(this.mLogoImage);
	}

}
