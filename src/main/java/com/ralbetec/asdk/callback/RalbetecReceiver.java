/*
 * Dispatches SDK broadcasts by their action string, looks up the outcome of a login, item
 * purchase, top-up or in-app payment, and hands it to the subclass's abstract hooks. Each
 * onReceive first binds the InappAPI, ItemAPI, TopupAPI and AccessTokenUtil singletons to the
 * incoming Context and reads the saved access token. Item and top-up lookups send that token
 * along, while in-app status checks take only a transaction id. The login branch reports to none
 * of the hooks, and an unmatched action does nothing.
 */
package com.ralbetec.asdk.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralbetec.asdk.commons.AccessTokenUtil;
import com.ralbetec.asdk.inapp.InappAPI;
import com.ralbetec.asdk.items.ItemAPI;
import com.ralbetec.asdk.model.RalbetecAccessToken;
import com.ralbetec.asdk.model.CardPayment;
import com.ralbetec.asdk.model.ItemTransactionInfo;
import com.ralbetec.asdk.model.TransactionInfo;
import com.ralbetec.asdk.model.TransactionResult;
import com.ralbetec.asdk.topup.TopupAPI;

public abstract class RalbetecReceiver extends BroadcastReceiver {
	/**
	 * These API fields are reassigned at the start of every onReceive, so they always hold the
	 * singletons bound to the latest Context.
	 */
	private InappAPI api;
	private ItemAPI itemApi;
	private TopupAPI topupApi;

	/**
	 * This is read before any branch runs, so a token saved by the login branch only reaches the
	 * field on a later broadcast.
	 */
	private String accessToken;

	@Override
	public void onReceive(final Context context, Intent intent) {
		api = InappAPI.getInstance().setContext(context);
		itemApi = ItemAPI.getInstance().setContext(context);
		topupApi = TopupAPI.getInstance().setContext(context);
		final String action = intent.getAction();
		accessToken = AccessTokenUtil.getInstance().init(context)
				.getSavedAccessToken();

		// It is kept as a final local so the anonymous callback below can save the new token.
		final AccessTokenUtil atUtil = AccessTokenUtil.getInstance().init(
				context);
		// Exchanges the request_token extra for a user access token with the language fixed to
		// "en". Success only persists the token, and failure only shows a short Toast.
		if (TextUtils.equals(action, "login")) {
			atUtil.getUserAccessToken(
					intent.getStringExtra("request_token"), "en",
					new GetAccessTokenCallback() {

						@Override
						public void onGetAccessTokenSuccess(
								RalbetecAccessToken accessToken) {
							atUtil.saveAccessToken(accessToken);
						}

						@Override
						public void onGetAccessTokenError(String error) {
							Toast.makeText(context, error, Toast.LENGTH_SHORT)
									.show();
						}
					});
		} else if (TextUtils.equals(action, "listitem")) {

			// The listitem and buyitem branches are identical. Both treat the trans_success extra
			// as an item transaction id and report the result through onBuyItemSuccess or
			// onBuyItemFail.
			final String itemTranId = intent.getExtras().getString(
					"trans_success");
			itemApi.getItemTransactionInfo(itemTranId, accessToken,
					new GetItemTransactionInfoCallback() {

						@Override
						public void onSuccess(ItemTransactionInfo info,
								String msg) {
							onBuyItemSuccess(info, msg);
						}

						@Override
						public void onError(int errorCode, String msg) {
							onBuyItemFail(errorCode, msg);
						}
					});

		} else if (TextUtils.equals(action, "buyitem")) {

			// getExtras() returns null when the intent has no extras, so this broadcast must carry
			// a trans_success extra.
			final String itemTranId = intent.getExtras().getString(
					"trans_success");
			itemApi.getItemTransactionInfo(itemTranId, accessToken,
					new GetItemTransactionInfoCallback() {

						@Override
						public void onSuccess(ItemTransactionInfo info,
								String msg) {
							onBuyItemSuccess(info, msg);
						}

						@Override
						public void onError(int errorCode, String msg) {
							onBuyItemFail(errorCode, msg);
						}
					});

		} else if (TextUtils.equals(action, "topup")) {

			// getPaymentDetails takes the token first and the id second, which is the reverse of
			// getItemTransactionInfo.
			final String tranId = intent.getExtras().getString("trans_success");
			topupApi.getPaymentDetails(accessToken, tranId,
					new PaymentDetailsCallback() {

						@Override
						public void onGetPaymentDetailsSuccess(
								TransactionInfo info) {
							onTopupTYMSuccess(info);
						}

						@Override
						public void onGetPaymentDetailsFail(int errorCode,
								String msg) {
							onTopupTYMFail(errorCode, msg);
						}
					});
		} else if (TextUtils.equals(action, "com.ralbetec.asdk.inapp.bank")) {
			// The bank, SMS and PayPal branches read the transaction id from the trans_success
			// string extra and report through the in-app hooks.
			String tranId = intent.getStringExtra("trans_success");
			api.checkTransactionStatus(tranId, new TransactionStatusCallback() {

				@Override
				public void onTransactionSuccess(TransactionResult result) {
					onInAppTransactionSuccess(result);
				}

				@Override
				public void onTransactionError(int errorCode, String msg) {
					onInAppTransactionFail(errorCode, msg);
				}
			});
		} else if (TextUtils.equals(action, "com.ralbetec.asdk.inapp.sms")) {
			String tranId = intent.getStringExtra("trans_success");
			api.checkTransactionStatus(tranId, new TransactionStatusCallback() {

				@Override
				public void onTransactionSuccess(TransactionResult result) {
					onInAppTransactionSuccess(result);
				}

				@Override
				public void onTransactionError(int errorCode, String msg) {
					onInAppTransactionFail(errorCode, msg);
				}
			});
		} else if (TextUtils.equals(action, "com.ralbetec.asdk.inapp.card")) {
			// Card broadcasts instead carry a serialized CardPayment under "card", and its
			// transaction id is what gets checked. The extra must be present and of that type.
			CardPayment card = (CardPayment) intent.getExtras()
					.getSerializable("card");
			api.checkTransactionStatus(card.getTransactionId(),
					new TransactionStatusCallback() {

						@Override
						public void onTransactionSuccess(TransactionResult result) {
							onInAppTransactionSuccess(result);
						}

						@Override
						public void onTransactionError(int errorCode, String msg) {
							onInAppTransactionFail(errorCode, msg);
						}
					});
		} else if (TextUtils.equals(action, "com.ralbetec.asdk.inapp.paypal")) {
			String tranId = intent.getStringExtra("trans_success");
			api.checkTransactionStatus(tranId, new TransactionStatusCallback() {

				@Override
				public void onTransactionSuccess(TransactionResult result) {
					onInAppTransactionSuccess(result);
				}

				@Override
				public void onTransactionError(int errorCode, String msg) {
					onInAppTransactionFail(errorCode, msg);
				}
			});
		}
	}

	/**
	 * Receives the status result for any of the four in-app actions: bank, SMS, card or PayPal.
	 */
	public abstract void onInAppTransactionSuccess(TransactionResult result);

	public abstract void onInAppTransactionFail(int errorCode,
			String errorMessage);

	/**
	 * Called for both listitem and buyitem. The second argument is the message passed to
	 * GetItemTransactionInfoCallback.onSuccess.
	 */
	public abstract void onBuyItemSuccess(ItemTransactionInfo info,
			String errorMessage);

	public abstract void onBuyItemFail(int errorCode, String errorMessage);

	public abstract void onTopupTYMSuccess(TransactionInfo info);

	public abstract void onTopupTYMFail(int errorCode, String errorMessage);

}
