package com.ralbetec.asdk.inapp;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralbetec.asdk.R;
import com.ralbetec.asdk.model.SMSOption;
import com.ralbetec.asdk.model.SMSPayment;

import java.util.List;

/**
 * Lists the SMS options of the SMSPayment passed in. Tapping one opens the messaging app with that
 * option's syntax filled in, then closes this screen.
 */
public class InAppSMSActivity extends ListActivity implements AdapterView.OnItemClickListener{
	private SMSPayment sms;
	private String transactionId;
	private SMSOptionAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appotasdk_activity_sms);
		// Requires a serializable SMSPayment under the "sms" extra. Without it this line throws.
		sms = (SMSPayment) getIntent().getExtras().getSerializable("sms");
		transactionId = sms.getTransactionID();
		adapter = new SMSOptionAdapter(this,R.layout.appotasdk_sms_item, sms.getSmsOptions());
		getListView().setAdapter(adapter);
		getListView().setOnItemClickListener(this);
	}
	@Override
	public void onBackPressed() {
		// Result code 104 with the transaction ID is returned on back as well as after choosing an
		// option.
		setResult(104,
				getIntent().putExtra("trans_success", transactionId));
		finish();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		SMSOption option = (SMSOption) parent.getItemAtPosition(position);
		
		// The send number goes into "address" and the syntax into "sms_body" for the messaging
		// app; setType clears the tel: URI.
		Uri uri = Uri.parse("tel:" + option.getSendNumber());

		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		it.putExtra("sms_body", option.getSyntax());
		it.putExtra("address", option.getSendNumber());
		it.setType("vnd.android-dir/mms-sms");
		startActivity(it);
		
		setResult(104,
				getIntent().putExtra("trans_success", transactionId));
		finish();
	}
	
	private static class ViewHoler {
		TextView amount;
	}
	
	private class SMSOptionAdapter extends ArrayAdapter<SMSOption> {
		public SMSOptionAdapter(Context context, int textViewResourceId,List<SMSOption> objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// a ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row
			ViewHoler holder;
			
			// When convertView is not null, we can reuse it directly, there is no need
			// to reinflate it. We only inflate a new View when the convertView supplied
			// by ListView is null
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.appotasdk_sms_item, null);
				holder = new ViewHoler();
				// Creates a ViewHolder and stores a reference to the price view
				holder.amount = (TextView) convertView.findViewById(R.id.sms_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHoler)convertView.getTag();
			}
			SMSOption option = getItem(position);
			if(option!=null){
				// The amount is truncated toward zero. For example, 10000.75 shows as "10000"
				// followed by a space and the currency.
				holder.amount.setText(new StringBuilder().append(Double.valueOf(option.getAmount()).intValue()).append(" ").append(option.getCurrency()).toString());
			}
			return convertView;
		}
	}
}
