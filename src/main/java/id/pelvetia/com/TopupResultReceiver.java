package id.pelvetia.com;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.ralbetec.asdk.callback.RalbetecReceiver;
import com.ralbetec.asdk.model.ItemTransactionInfo;
import com.ralbetec.asdk.model.TransactionInfo;
import com.ralbetec.asdk.model.TransactionResult;
import com.ralbetec.asdk.topup.TopupAPI;

/**
 * Receives the results of the payment SDK screens the app opens: the sign-in that TopupAPI.topupTYM
 * starts without a token ("login") and the TYM top-up itself ("topup"), and shows the outcome.
 * The screens that start the top-up register it with filter() for as long as they live: its SDK base
 * opens progress dialogs on the context it is given, which must be an activity. Every living screen
 * hears each result; the one that started the top-up (TopupAPI's context) handles it.
 */
public class TopupResultReceiver extends RalbetecReceiver {
	private final Context screen;
	private Context context;

	public TopupResultReceiver(Context screen) {
		this.screen = screen;
	}

	public static IntentFilter filter() {
		IntentFilter filter = new IntentFilter("login");
		filter.addAction("topup");
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (TopupAPI.getInstance().getContext() != screen) {
			return;
		}
		this.context = context;
		super.onReceive(context, intent);
	}

	@Override
	public void onTopupTYMSuccess(TransactionInfo info) {
		Toast.makeText(context, "+" + info.getTopup().getTym() + " TYM", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onTopupTYMFail(int errorCode, String errorMessage) {
		Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onInAppTransactionSuccess(TransactionResult result) {
	}

	@Override
	public void onInAppTransactionFail(int errorCode, String errorMessage) {
	}

	@Override
	public void onBuyItemSuccess(ItemTransactionInfo info, String errorMessage) {
	}

	@Override
	public void onBuyItemFail(int errorCode, String errorMessage) {
	}
}
