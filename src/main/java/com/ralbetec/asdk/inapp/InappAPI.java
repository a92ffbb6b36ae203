package com.ralbetec.asdk.inapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.ralbetec.asdk.R;
import com.ralbetec.asdk.callback.TransactionStatusCallback;
import com.ralbetec.asdk.db.DatabaseHelper;
import com.ralbetec.asdk.model.BankPayment;
import com.ralbetec.asdk.model.PaypalPayment;
import com.ralbetec.asdk.model.SMSPayment;
import com.ralbetec.asdk.model.TransactionResult;

/**
 * Process-wide singleton. setContext must be called before any payment method, because every task
 * uses the context, dialog, network interface and database helper set there.
 */
public class InappAPI {
	private static volatile InappAPI api;
	private InappNetworkInterface ini;
	private Context context;
	private ProgressDialog pDialog;
	private DatabaseHelper db;
	
	/**
	 * Creates the single instance lazily and locks only while it is still null.
	 */
	public static InappAPI getInstance(){
		if(api==null){
			synchronized (InappAPI.class) {
				if(api==null){
					api = new InappAPI();
				}
			}
		}
		return api;
	}
	
	/**
	 * Each call replaces the context and builds a new dialog and database helper. Returns this for
	 * chaining.
	 */
	public InappAPI setContext(Context context){
		this.context = context;
		ini = InappNetworkInterface.getInstance().init(context);
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(context.getResources().getString(R.string.appotasdk_loading));
		// Cancelable, unlike the card screen's dialog. Dismissing it does not stop the running
		// request.
		pDialog.setCancelable(true);
		db = new DatabaseHelper(context);
		return this;
	}
	
	/**
	 * params[0] is the SMS body and params[1] the recipient address. params[2], the transaction
	 * ID, is used by the callers, not here.
	 */
	private void gotoSMS(String[] params){
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.putExtra("address", params[1]);
		it.putExtra("sms_body", params[0]);
		it.setType("vnd.android-dir/mms-sms");
		context.startActivity(it);
	}
	
	/**
	 * Opens the card screen with "redirect_uri", "state" and "tg" extras. InAppCardActivity reads
	 * its values from these keys.
	 */
	public void inAppCard(String redirectUri, String state, String serverSide,int direct){
		Intent call = new Intent(context, InAppCardActivity.class);
		call.putExtra("redirect_uri", redirectUri);
		call.putExtra("state", state);
		call.putExtra("tg", serverSide);
		call.putExtra("com.ralbetec.sdk.direct", direct);
		context.startActivity(call);
	}
	
	private void gotoBank(BankPayment bank){
		Intent it = new Intent(context, InAppBankActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("bank", bank);
		it.putExtras(b);
		context.startActivity(it);
	}
	
	private void gotoPaypal(PaypalPayment pay){
		Intent it = new Intent(context, InAppPayPalActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("paypal", pay);
		b.putString("browse_action", "inappPaypal");
		it.putExtras(b);
		context.startActivity(it);
	}
	
	/**
	 * Every callInappSMS variant follows the same flow: send the request, then, on error code 0,
	 * look up the local syntax for the amount, broadcast the transaction ID within this app and
	 * open the messaging app. Only the request arguments differ.
	 */
	private void callInappSMS(final int amount, final String noticeURL,
			final String state, final String serverSide,final boolean shortSyntax){
		AsyncTask<Void, Void, SMSPayment> task = new AsyncTask<Void, Void, SMSPayment>() {
			@Override
			protected void onPostExecute(SMSPayment result) {
				super.onPostExecute(result);
				if(pDialog.isShowing()){
					pDialog.dismiss();
				}
				if(result.getErrorCode()!=0){
					Toast.makeText(context, result.getErrorMessage()+" [Error code:"+result.getErrorCode()+"]", Toast.LENGTH_SHORT).show();
				}
				else{
					// The syntax and transaction ID come from the local database by amount, not
					// from the server result. The returned array needs at least three entries.
					String[] params = db.getSMSSyntaxByAmount(amount);
					Intent goBack = new Intent("com.ralbetec.asdk.inapp.sms");
					goBack.setPackage(context.getPackageName());
					goBack.putExtra("trans_success", params[2]);
					context.sendBroadcast(goBack);
					gotoSMS(params);
				}
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if(!pDialog.isShowing()){
					pDialog.show();
				}
			}
			
			@Override
			protected SMSPayment doInBackground(Void... params) {
				return ini.inappSMS(amount, noticeURL, state, serverSide,shortSyntax);
			}
		};
		// From API 11, plain execute() runs tasks one at a time. The thread pool lets this request
		// run alongside other AsyncTasks.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
	
	private void callInappSMS(final int amount, final String noticeURL,final boolean shortSyntax){
		AsyncTask<Void, Void, SMSPayment> task = new AsyncTask<Void, Void, SMSPayment>() {
			@Override
			protected void onPostExecute(SMSPayment result) {
				super.onPostExecute(result);
				if(pDialog.isShowing()){
					pDialog.dismiss();
				}
				if(result.getErrorCode()!=0){
					Toast.makeText(context, result.getErrorMessage()+" [Error code:"+result.getErrorCode()+"]", Toast.LENGTH_SHORT).show();
				}
				else{
					String[] params = db.getSMSSyntaxByAmount(amount);
					Intent goBack = new Intent("com.ralbetec.asdk.inapp.sms");
					goBack.setPackage(context.getPackageName());
					goBack.putExtra("trans_success", params[2]);
					context.sendBroadcast(goBack);
					gotoSMS(params);
				}
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if(!pDialog.isShowing()){
					pDialog.show();
				}
			}
			
			@Override
			protected SMSPayment doInBackground(Void... params) {
				return ini.inappSMS(amount, noticeURL,shortSyntax);
			}
		};
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
	
	private void callInappSMS(final int amount, final String noticeURL) {
		AsyncTask<Void, Void, SMSPayment> task = new AsyncTask<Void, Void, SMSPayment>() {
			@Override
			protected void onPostExecute(SMSPayment result) {
				super.onPostExecute(result);
				if(pDialog.isShowing()){
					pDialog.dismiss();
				}
				if(result.getErrorCode()!=0){
					Toast.makeText(context, result.getErrorMessage()+" [Error code:"+result.getErrorCode()+"]", Toast.LENGTH_SHORT).show();
				}
				else{
					String[] params = db.getSMSSyntaxByAmount(amount);
					Intent goBack = new Intent("com.ralbetec.asdk.inapp.sms");
					goBack.setPackage(context.getPackageName());
					goBack.putExtra("trans_success", params[2]);
					context.sendBroadcast(goBack);
					gotoSMS(params);
				}
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if(!pDialog.isShowing()){
					pDialog.show();
				}
			}
			
			@Override
			protected SMSPayment doInBackground(Void... params) {
				return ini.inappSMS(amount, noticeURL);
			}
		};
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
	
	private void callInappSMS(final int amount) {
		AsyncTask<Void, Void, SMSPayment> task = new AsyncTask<Void, Void, SMSPayment>() {
			@Override
			protected void onPostExecute(SMSPayment result) {
				super.onPostExecute(result);
				if(pDialog.isShowing()){
					pDialog.dismiss();
				}
				if(result.getErrorCode()!=0){
					Toast.makeText(context, result.getErrorMessage()+" [Error code:"+result.getErrorCode()+"]", Toast.LENGTH_SHORT).show();
				}
				else{
					String[] params = db.getSMSSyntaxByAmount(amount);
					Intent goBack = new Intent("com.ralbetec.asdk.inapp.sms");
					goBack.setPackage(context.getPackageName());
					goBack.putExtra("trans_success", params[2]);
					context.sendBroadcast(goBack);
					gotoSMS(params);
				}
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if(!pDialog.isShowing()){
					pDialog.show();
				}
			}
			
			@Override
			protected SMSPayment doInBackground(Void... params) {
				return ini.inappSMS(amount);
			}
		};
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
	
	private void callInappSMS(final int amount,final boolean shortSyntax){
		AsyncTask<Void, Void, SMSPayment> task = new AsyncTask<Void, Void, SMSPayment>() {
			@Override
			protected void onPostExecute(SMSPayment result) {
				super.onPostExecute(result);
				if(pDialog.isShowing()){
					pDialog.dismiss();
				}
				if(result.getErrorCode()!=0){
					Toast.makeText(context, result.getErrorMessage()+" [Error code:"+result.getErrorCode()+"]", Toast.LENGTH_SHORT).show();
				}
				else{
					String[] params = db.getSMSSyntaxByAmount(amount);
					Intent goBack = new Intent("com.ralbetec.asdk.inapp.sms");
					goBack.setPackage(context.getPackageName());
					goBack.putExtra("trans_success", params[2]);
					context.sendBroadcast(goBack);
					gotoSMS(params);
				}
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if(!pDialog.isShowing()){
					pDialog.show();
				}
			}
			
			@Override
			protected SMSPayment doInBackground(Void... params) {
				return ini.inappSMS(amount, shortSyntax);
			}
		};
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
	
	/**
	 * On success, the BankPayment is passed to InAppBankActivity under "bank". On an error code, a
	 * toast is shown instead.
	 */
	private void callInappBank(final long amount,final String noticeURL,
			final String state, final String serverSide){
		AsyncTask<Void, Void, BankPayment> task = new AsyncTask<Void, Void, BankPayment>() {
			@Override
			protected void onPostExecute(BankPayment result) {
				super.onPostExecute(result);
				if(pDialog.isShowing()){
					pDialog.dismiss();
				}
				if(result.getErrorCode()!=0){
					Toast.makeText(context, result.getErrorMessage()+" [Error code:"+result.getErrorCode()+"]", Toast.LENGTH_SHORT).show();
				}
				else{
					gotoBank(result);
				}
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if(!pDialog.isShowing()){
					pDialog.show();
				}
			}
			
			@Override
			protected BankPayment doInBackground(Void... params) {
				return ini.inappBank(amount, noticeURL, state, serverSide);
			}
		};
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
	
	private void callInappPaypal(final double amount, final String noticeURL,
			final String state,final String serverSide){
		AsyncTask<Void, Void, PaypalPayment> task = new AsyncTask<Void, Void, PaypalPayment>() {
			@Override
			protected void onPostExecute(PaypalPayment result) {
				super.onPostExecute(result);
				if(pDialog.isShowing()){
					pDialog.dismiss();
				}
				if(result.getErrorCode()!=0){
					// Unlike the other flows, this toast shows only the error code and leaves out
					// the server's message.
					Toast.makeText(context, new StringBuilder().append(" [Error code:").append(result.getErrorCode()).append("]").toString(), Toast.LENGTH_SHORT).show();
				}
				else{
					// Opens InAppPayPalActivity with the payment under "paypal" and browse_action
					// set to "inappPaypal".
					gotoPaypal(result);
				}
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if(!pDialog.isShowing()){
					pDialog.show();
				}
			}
			
			@Override
			protected PaypalPayment doInBackground(Void... params) {
				return ini.inappPaypal(amount, noticeURL, state, serverSide);
			}
		};
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
	
	/**
	 * Pourchase item by SMS.
	 * @param amount sms amount that you want to make
	 * @param noticeURL your notice back url to listen transaction status 
	 * @param state your app local user id
	 * @param serverSide target value passed to the server
	 * @param shortSyntax get SMS syntax show press box price or long syntax show price
	 */
	public void inappSMS(int amount, String noticeURL,String state,String serverSide, boolean shortSyntax) {
		callInappSMS(amount, noticeURL, state, serverSide,shortSyntax);
	}
	
	/**
	 * Pourchase item by SMS.
	 * @param amount sms amount that you want to make
	 * @param noticeURL your notice back url to listen transaction status 
	 * @param shortSyntax get SMS syntax show press box price or long syntax show price
	 */
	public void inAppSMS(int amount, String noticeURL, boolean shortSyntax) {
		callInappSMS(amount, noticeURL, shortSyntax);
	}
	
	/**
	 * Pourchase item by SMS.
	 * @param amount sms amount that you want to make
	 * @param noticeURL your notice back url to listen transaction status 
	 */
	public void inAppSMS(int amount, String noticeURL) {
		callInappSMS(amount,noticeURL);
	}
	
	/**
	 * Pourchase item by SMS.
	 * @param amount sms amount that you want to make
	 * @param shortSyntax get SMS syntax show press box price or long syntax show price
	 */
	public void inAppSMS(int amount, boolean shortSyntax) {
		callInappSMS(amount,shortSyntax);
	}
	
	/**
	 * Pourchase item by SMS.
	 * @param amount sms amount that you want to make
	 */
	public void inAppSMS(int amount) {
		callInappSMS(amount);
	}
	
	/**
	 * Pourchase item by ATM bank.
	 * @param amount amount that you want to make
	 * @param noticeURL your notice back url to listen transaction status 
	 * @param state your app local user id
	 * @param serverSide target value passed to the server
	 */
	public void inAppBank(long amount,String noticeURL,String state,String serverSide){
		callInappBank(amount, noticeURL, state, serverSide);
	}
	
	/**
	 * Pourchase item by Paypal.
	 * @param amount USD amount that you want to make
	 * @param noticeURL your notice back url to listen transaction status 
	 * @param state your app local user id
	 * @param serverSide target value passed to the server
	 */
	public void inAppPaypal(double amount,String noticeURL,String state,String serverSide){
		callInappPaypal(amount, noticeURL, state, serverSide);
	}
	
	/**
	 * Check transaction status which user has confirm
	 * @param transactionId transaction id after user confirm success
	 * @param callback receives the success result or the error code and message
	 */
	public void checkTransactionStatus(final String transactionId,final TransactionStatusCallback callback){
		// Does not show the progress dialog. The only user-visible outcome is the callback.
		AsyncTask<Void, Void, TransactionResult> task = new AsyncTask<Void, Void, TransactionResult>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected TransactionResult doInBackground(Void... params) {
				return ini.checkTransactionStatus(transactionId);
			}

			@Override
			protected void onPostExecute(TransactionResult result) {
				super.onPostExecute(result);
				// Both callbacks run on the main thread, since they are called from onPostExecute.
				// Error code 0 alone means success.
				if(result.getErrorCode() == 0){
					callback.onTransactionSuccess(result);
				}
				else{
					callback.onTransactionError(result.getErrorCode(),result.getMessage());
				}
			}
		};
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
}
