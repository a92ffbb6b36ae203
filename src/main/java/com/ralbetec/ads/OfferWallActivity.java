/*
 * Shows a server-supplied list of offers and reports confirmations and rewards back to the server.
 * Each onResume empties the list and calls loadOffers. Its success callback fills offerList
 * through the adapter, then posts a confirm request for each confirm item whose package is
 * installed and a reward request for each reward item. A successful confirm response carries
 * further reward items, which go through the same reward path. Reward requests also add to
 * totalReward, which is broadcast within the app, and tapping an offer opens its install URL with
 * a device-status flag appended.
 */
package com.ralbetec.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ralbetec.ads.callback.OfferWallCallback;
import com.ralbetec.ads.commons.AESUtil;
import com.ralbetec.ads.commons.Util;
import com.ralbetec.ads.model.ConfirmItem;
import com.ralbetec.ads.model.OfferItem;
import com.ralbetec.ads.model.OfferWall;
import com.ralbetec.ads.model.RewardItem;
import com.ralbetec.ads.network.AdsTask;
import com.ralbetec.ads.network.RalbetecRequest;
import com.ralbetec.ads.network.MyVolley;
import com.ralbetec.ads.tool.RootUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferWallActivity extends Activity implements OnItemClickListener{

	private ListView listView;
	private OfferAdapter adapter;
	private ImageLoader imageLoader;
	private List<OfferItem> offerList;
	private OfferWall offerWall;
	private RequestQueue requestQueue;
	/**
	 * Running sum of per-item rewards. It is never reset, so each broadcast carries everything
	 * added since onCreate, across repeated onResume loads.
	 */
	private int totalReward = 0;
	/**
	 * Set to 1 when RootUtil reports a rooted device and 0 otherwise, then sent as the status
	 * query value when an offer is tapped.
	 */
	private int isRooted = 0;
	private TextView title;
	/**
	 * Intent extras passed straight to getOfferWall; getStringExtra yields null when the starting
	 * intent omits them.
	 */
	private String state, target;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.offer_wall);
		// Runs before the image loader and request queue are read below.
		MyVolley.init(this);
		
		listView = (ListView) findViewById(R.id.list_offer);
		title = (TextView) findViewById(R.id.title);
		imageLoader = MyVolley.getImageLoader();
		offerList = new ArrayList<OfferItem>();
		// The adapter wraps offerList itself, so adapter.clear() in onResume and offerList.add()
		// in loadOffers act on the same backing list.
		adapter = new OfferAdapter(this, R.layout.offer_item, offerList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
				
		requestQueue = MyVolley.getRequestQueue();
		
		state = getIntent().getStringExtra("state");
		target = getIntent().getStringExtra("target");
		
		if(RootUtil.isDeviceRooted()) {
			isRooted = 1;
		} else {
			isRooted = 0;
		}
	}

	private void loadOffers() {
		AdsTask.getInstance().init(OfferWallActivity.this).getOfferWall(state, target, new OfferWallCallback() {
			
			@Override
			public void onGetOfferWallSuccess(OfferWall offerWall) {
				// Stored before confirmOffers runs, because confirmOffers reads this field rather
				// than taking a parameter.
				OfferWallActivity.this.offerWall = offerWall;
				title.setText(offerWall.getTitle());
				List<OfferItem> items = offerWall.getOfferItems();
				for (OfferItem offerItem : items) {
					offerList.add(offerItem);
				}
				// Items were added to the backing list directly, bypassing the adapter, so the
				// ListView must be told to redraw.
				adapter.notifyDataSetChanged();
				confirmOffers();
				try {
					// Rewards from the wall response itself; further rewards can arrive later from
					// confirm responses.
					reward(OfferWallActivity.this.offerWall.getRewardList());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onGetOfferWallError(String error) {
				Toast.makeText(OfferWallActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		});
		
	}

	private void confirmOffers()  {
		try {
			List<ConfirmItem> confirmList = offerWall.getConfirmList();
			if(confirmList.size() > 0) {
				for (ConfirmItem confirmItem : confirmList) {
					// Only offers whose package is already on the device are confirmed, and each
					// one gets its own queued request.
					if(Util.checkAppInstalled(OfferWallActivity.this,
							confirmItem.getPackageName())) {
						// method 1 = POST
						RalbetecRequest request = new RalbetecRequest(1,
								Util.getServerUrl(this) + "ads/offer.php?action=confirm",
								getParams(decryptConfirmId(confirmItem)),
								onConfirmSuccess(), onConfirmFail());
						requestQueue.add(request);
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private Listener<JSONObject> onConfirmSuccess() {
		return new Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				
				System.err.println(response.toString());
				List<RewardItem> rewardList = new ArrayList<RewardItem>();
				try {
					// Every key below is read with getString. A single missing field throws
					// JSONException before reward runs, so no reward in that response is sent.
					JSONObject jsonObject = response.getJSONObject("data");
					JSONArray jsonArray = jsonObject.getJSONArray("reward_apps");
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						RewardItem rewardItem = new RewardItem();
						rewardItem.setAvatar(jsonObject.getString("avatar"));
						rewardItem.setName(jsonObject.getString("name"));
						rewardItem.setPackageName(jsonObject.getString("appid"));
						rewardItem.setReward(jsonObject.getString("reward"));
						rewardItem.setRewardId(jsonObject.getString("reward_id"));
						rewardItem.setRewardPoint(jsonObject.getString("reward_point"));
						rewardItem.setRewardRate(jsonObject.getString("reward_rate"));
						rewardItem.setVersion(jsonObject.getString("version"));
						rewardList.add(rewardItem);
					}
					reward(rewardList);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private List<BasicNameValuePair> getParams(String confirmID) {
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("client_id", Util.getClientId(this)));
		nameValuePairs.add(new BasicNameValuePair("confirm_id", confirmID));
		return nameValuePairs;
	}

	private ErrorListener onConfirmFail() {
		return new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors without a localized message are dropped with no toast.
				if(error.getLocalizedMessage() != null) {
					Toast.makeText(OfferWallActivity.this, "Confirm fail: "
							+ error.getLocalizedMessage(), Toast.LENGTH_SHORT)
							.show();
					System.err.println(error.getStackTrace());
				}
			}
		};
	}

	private void reward(List<RewardItem> rewardList) throws UnsupportedEncodingException {
		// An empty list queues nothing and sends no broadcast.
		if(rewardList.size() > 0) {
			for (RewardItem rewardItem : rewardList) {
				// method 1 = POST
				RalbetecRequest request = new RalbetecRequest(1,
						Util.getServerUrl(this) + "ads/offer.php?action=reward",
						getRewardParams(decryptRewardId(rewardItem.getRewardId())),
						onRewardSuccess(), onRewardFail());
				requestQueue.add(request);
				// Integer division truncates: a rate of 50 with a point of 10 adds 5, while a rate
				// of 5 with a point of 10 adds 0. The sum grows when the request is queued, not
				// when the server answers.
				totalReward += (Integer.parseInt(rewardItem.getRewardRate())/Integer.parseInt(rewardItem.getRewardPoint()));
			}
			
			Intent intent = new Intent("com.ralbetec.ads.receive");
			// Restricting the intent to this package keeps the broadcast to receivers inside this
			// app.
			intent.setPackage(getPackageName());
			intent.putExtra("reward", totalReward);
			sendBroadcast(intent);
		}
	}
	
	/**
	 * Unlike getParams, only the decrypted reward id is sent, with no client id.
	 */
	private List<BasicNameValuePair> getRewardParams(String rewardId) {
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("reward_id", rewardId));
		return nameValuePairs;
	}
	
	private Listener<JSONObject> onRewardSuccess() {
		return new Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				
				System.err.println(response.toString());
			}
		};
	}
	
	private ErrorListener onRewardFail() {
		return new ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				if(error.getLocalizedMessage() != null) {
					Toast.makeText(OfferWallActivity.this, "Reward fail: "
							+ error.getLocalizedMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
	}

	private class OfferAdapter extends ArrayAdapter<OfferItem> {

		public OfferAdapter(Context context, int resource, List<OfferItem> list) {
			super(context, resource, list);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// ListView passes back recycled rows. New rows are inflated once and their child views
			// cached in a ViewHolder tag, so reused rows skip findViewById.
			if(convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.offer_item, null);
				holder = new ViewHolder();
				holder.appName = (TextView) convertView.findViewById(R.id.app_name);
				holder.condition = (TextView) convertView.findViewById(R.id.condition);
				holder.getFree = (TextView) convertView.findViewById(R.id.get_free);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.icon = (NetworkImageView) convertView.findViewById(R.id.icon);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			OfferItem item = getItem(position);
			if(item != null) {
				holder.appName.setText(item.getName());
				holder.condition.setText(item.getCondition());
				holder.getFree.setText(item.getReward());
				// The price text is shown upper-cased and always in the green colour resource.
				holder.price.setText(item.getPrice().toUpperCase());
				holder.price.setTextColor(getResources().getColor(R.color.green));
				// NetworkImageView fetches the avatar URL through the shared Volley image loader.
				holder.icon.setImageUrl(item.getAvatar(), imageLoader);
			}
			return convertView;
		}
	}
	
	public static class ViewHolder {
		TextView appName;
		TextView condition;
		TextView getFree;
		TextView price;
		NetworkImageView icon;
	}

	private String decryptConfirmId(ConfirmItem confirmItem) throws UnsupportedEncodingException {
		// The confirm id arrives as Base64 text. Its UTF-8 bytes are decoded with NO_WRAP and the
		// resulting bytes are handed to AESUtil.decrypt with this activity as context.
		return AESUtil.decrypt(this, Base64.decode(confirmItem.getConfirmId().getBytes("UTF-8") ,Base64.NO_WRAP));
	}
	
	private String decryptRewardId(String rewardId) throws UnsupportedEncodingException {
		return AESUtil.decrypt(this, Base64.decode(rewardId.getBytes("UTF-8") ,Base64.NO_WRAP));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Emptying first stops each resume from appending a second copy of the offers when
		// loadOffers refills the list.
		adapter.clear();
		// Loading runs on every resume, so confirm and reward requests are sent again each time
		// the activity returns to the foreground.
		loadOffers();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OfferItem item = (OfferItem) parent.getItemAtPosition(position);
		String url = item.getInstallURL();
		// Parameters are appended with '&', so the install URL is expected to already contain a
		// query string. For example, with the checked package present on a rooted device the URL
		// gains "&asvn=1&status=1".
		if(Util.checkAppInstalled(this, "com.asvn2013.vn")) {
			url += "&asvn=1" + "&status=" + isRooted;
		} else {
			url += "&status=" + isRooted;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}
	
}
