/*
 * Forwards app actions to the shared ApiService singleton, mostly as one-line static
 * pass-throughs, and runs a few of them on AsyncExecutor background threads so the caller returns
 * at once. The service lives in a static field that only the constructor assigns, so an instance
 * must be built before any static method is called. Building another instance re-initialises that
 * same field. Where this class reports an outcome itself, it posts an event to EventBus rather
 * than returning a value. A Google token fetched in the background is parked in a static field
 * until CallbackReceiver hands it to loadUserInfo, which posts the resulting user info.
 */
package id.pelvetia.com.background;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.easy.facebook.android.b.w;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import id.pelvetia.com.R;
import id.pelvetia.com.event.BusEvents;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.model.AppStoreVnApplicationInfo;
import id.pelvetia.com.model.ContentItemInfo;
import id.pelvetia.com.model.UserInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import com.selraro.android.lib.newpopupmenu.ChoiceItem;

public final class BackgroundTasks {
	/**
	 * Shared by every instance and static method; it stays null until the first constructor runs,
	 * so a static call made earlier throws NullPointerException.
	 */
	private static ApiService service;
	/**
	 * Used by the instance methods that need resources, the package manager or a Context to pass
	 * to the service.
	 */
	private Context context;
	/**
	 * The process-wide default bus; sendAppVersion posts its error event here.
	 */
	private EventBus eventBus;

	public BackgroundTasks(Context context) {
		super();
		this.context = context;
		this.eventBus = EventBus.getDefault();
		// Replaces the static reference with whatever init returns for this Context on every
		// construction, so all instances and static calls then use the latest one.
		service = ApiService.getInstance().init(context);

	}

	/**
	 * Like most static members below, forwards its arguments unchanged to the same-named service
	 * method.
	 */
	public static void sendRequest(String ralbetecKey, String request) {
		service.sendRequest(ralbetecKey, request);
	}

	/**
	 * Asks for a single SKU, "inapp"; an encoding failure from the service is only printed, so the
	 * caller gets no signal either way.
	 */
	private static void loadInappProducts() {

		List<String> skus = new ArrayList<String>();
		skus.add("inapp");
		try {
			service.loadInappProducts(
					"code",
					"YOUR_CLIENT_ID",
					"http://localhost", skus, "ralbetec", "en");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public static void saveSetting(String ralbetecKey, String json) {
		service.saveSetting(ralbetecKey, json);
	}

	public static void reportEvent(String ralbetecKey,
			int event,
			String userid,
			int padding,
			int number) {
		service.reportEvent(ralbetecKey, event, userid, padding, number);
	}

	/**
	 * Sends the key with fixed client credentials and the "en" language tag; the caller supplies
	 * only the key.
	 */
	public static void fetchConfig(String ralbetecKey) {
		service.fetchConfig(
				ralbetecKey,
				"YOUR_CLIENT_ID",
				"YOUR_CLIENT_SECRET", "en");
	}

	private static void verifyPurchase(String ralbetecKey) {
		service.verifyPurchase(
				ralbetecKey,
				"YOUR_CLIENT_ID",
				"YOUR_CLIENT_SECRET");
	}

	/**
	 * Reads the lang string resource, which Android resolves for the current locale, and sends it
	 * with the access token AppUtils returns for this Context.
	 */
	public final void requestLanguage(String contentUrl) {
		String lang = context.getResources().getString(R.string.lang);
		// The profile asked for is the signed-in user's, whatever the caller hands in (the birthday
		// dialog hands its country code).
		service.requestLanguage(AppUtils.getAccessToken(context), lang);
	}

	/**
	 * An instance method only because the service call needs this object's Context; the four
	 * strings pass through unchanged.
	 */
	public final void sendWithContext(String ralbetecKey,
			String googleToken,
			String userId,
			String deviceId) {
		service.sendWithContext(context, ralbetecKey, googleToken, userId, deviceId);
	}

	public static void syncUserData(String ralbetecKey,
			String username,
			String email,
			String source) {
		service.syncUserData(ralbetecKey, username, email, source);
	}

	public static void reportDownload(String ralbetecKey,
			String deviceId,
			String downloadCode,
			String userCode,
			String username,
			String source) {
		service.reportDownload(ralbetecKey, deviceId, downloadCode, userCode, username, source);
	}

	public static void reportInstall(String ralbetecKey,
			String androidId,
			String userCode,
			String userName,
			String installCode,
			String source) {
		service.reportInstall(ralbetecKey, androidId, userCode, userName, installCode, source);
	}

	public static void submitRating(String ralbetecKey,
			String contentCode,
			String rating,
			String userCode,
			String deviceId,
			String username,
			String source) {
		service.submitRating(
				ralbetecKey,
				contentCode, rating, userCode, deviceId, username, source);
	}

	public static void updateProfile(String ralbetecKey,
			String userCode,
			String deviceId,
			String source) {
		service.updateProfile(ralbetecKey, userCode, deviceId, source);
	}

	public static void clearCache(String ralbetecKey) {
		service.clearCache(ralbetecKey);
	}

	public static void fetchIntoView(String ralbetecKey,
			String userId,
			View view,
			ChoiceItem info) {
		service.fetchIntoView(ralbetecKey, userId, view, info);
	}

	/**
	 * Reads this app's own versionName and versionCode from the package manager and sends them
	 * with the device id, the token and asStatus under the fixed tag android_pelvetia; a
	 * versionCode of 42 reaches the service as the string "42".
	 */
	public final void sendAppVersion(String token, boolean asStatus) {
		String android_version;
		String devId = AppUtils.getDeviceId2(context);

		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			// Flag 0 asks for the basic PackageInfo only, which already holds both version fields.
			packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);

			android_version = packageInfo.versionName;
			int versionCode = packageInfo.versionCode;
			service.sendAppVersion("android_pelvetia", devId, android_version,
					String.valueOf(versionCode), token, asStatus);
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, no request is sent; subscribers learn of it through
			// VersionErrorHolder on this instance's bus.
			e.printStackTrace();
			eventBus.post(new HomeDataHolders.VersionErrorHolder());
		}

	}

	public static void logTransaction(String ralbetecKey,
			String userid,
			String userGoogle,
			String tid) {
		service.logTransaction(ralbetecKey, userid, userGoogle, tid);
	}

	public static void sendCounter(String ralbetecKey, int devId) {
		service.sendCounter(ralbetecKey, devId);
	}

	public static void recordInstall(String itemId,
			String referrer,
			String source,
			String callee) {

		service.recordInstall(itemId, referrer, source, callee);
	}

	public static void recordSearch(String query, String callee, String referrer) {
		service.recordSearch(query, callee, referrer);

	}

	public static void recordView(String source, String itemId, String callee) {
		service.recordView(source, itemId, callee);

	}

	public final void uploadContent(String callee,
			String userGoogle,
			String tid,
			String json,
			String signature) {
		service.uploadContent(context, callee, userGoogle, tid, json, signature);
	}

	private void uploadPrivate(String encoded,
			String userGoogle,
			String tid,
			String json,
			String signature) {
		service.uploadPrivate(context, encoded, userGoogle, tid, json, signature);
	}

	public static void sendPing(String userId, String deviceId) {
		service.sendPing(userId, deviceId);
	}

	public static void sendFeedback(String info, String errorSummery) {
		service.sendFeedback(info, errorSummery);
	}

	public static void submitTimedEvent(String url,
			String ralbetecKey,
			String packageInfo,
			long  Action) {
		service.submitTimedEvent(url, ralbetecKey, packageInfo, Action);
	}

	/**
	 * Sends with the fixed action "attach"; requestAttachedApp makes the same call and also posts
	 * an event.
	 */
	public static void attachPayload(String bundle, String packageBundle) {
		service.sendPayload("attach", bundle, packageBundle);

	}

	public static void registerDevice(String developedId,
			String compressed,
			String junkPackage,
			boolean isPerAds,
			String account) {
		service.registerDevice(developedId, compressed, junkPackage, isPerAds, account);
	}

	/**
	 * Static nested receiver, so the system can create it without an outer instance; it ignores
	 * the intent and, on any broadcast, loads user info with whatever token requestGoogleToken
	 * last stored, which is null if none has succeeded yet.
	 */
	public static class CallbackReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadUserInfo(pendingToken);
		}

	}

	/**
	 * Runs the save on an AsyncExecutor background thread and returns at once; the list is
	 * captured by reference, not copied here, so changing it afterwards can change what gets
	 * saved.
	 */
	public final void saveAppsAsync(final String ralbetecKey,
			final List<AppStoreVnApplicationInfo> packageInfos) {
		AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {

			@Override
			public void run() throws Exception {
				service.saveApps(ralbetecKey, packageInfos);
			}
		});

	}

	/**
	 * Same as saveAppsAsync, adding the delete-existing flag and the type for the service.
	 */
	public final void saveAppsAsyncDetailed(final String ralbetecKey,
			final List<AppStoreVnApplicationInfo> packageInfos,
			final boolean bDeleteAllExisting,
			final String type) {
		AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {

			@Override
			public void run() throws Exception {
				service.saveAppsDetailed(ralbetecKey, packageInfos, bDeleteAllExisting, type);
			}
		});

	}

	/**
	 * Background save for content items; like the app variants, the list is captured by reference
	 * and nothing is reported from here.
	 */
	public final void saveContentAsync(final String ralbetecKey,
			final List<ContentItemInfo> contentInfos) {
		AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {

			@Override
			public void run() throws Exception {
				service.saveContent(ralbetecKey, contentInfos);
			}
		});

	}

	/**
	 * Same as saveContentAsync, adding the delete-existing flag and the cached type.
	 */
	public final void saveContentAsyncDetailed(final String ralbetecKey,
			final List<ContentItemInfo> contentInfos,
			final boolean bDeleteAllExisting,
			final String cachedType) {
		AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {

			@Override
			public void run() throws Exception {
				service.saveContentDetailed(ralbetecKey, contentInfos, bDeleteAllExisting, cachedType);
			}
		});

	}

	/**
	 * Written by requestGoogleToken's background thread and read by CallbackReceiver; as a plain
	 * static it holds only the last successful token and keeps it until overwritten.
	 */
	private static String pendingToken;

	/**
	 * GoogleAuthUtil.getToken blocks on the network, which is why it runs on an AsyncExecutor
	 * thread; the Activity parameter shadows the context field inside this method.
	 */
	private void requestGoogleToken(final Activity context,
			final String account,
			final String scope) {
		AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {

			@Override
			public void run() throws Exception {
				HomeDataHolders.GoogleTokenHolder bus = new HomeDataHolders.GoogleTokenHolder();

				try {
					String token = GoogleAuthUtil.getToken(context, account,
							scope);
					String coded = token;
					// Stored before the post, so by the time subscribers see GoogleTokenHolder, a
					// CallbackReceiver broadcast would already read this token.
					pendingToken = token;
					bus.setValue(coded);
					EventBus.getDefault().post(bus);
				} catch (IOException e) {
					// Network and auth errors map to different events so subscribers can tell them
					// apart; in both cases pendingToken keeps its previous value.
					EventBus.getDefault().post(new BusEvents.NetworkFailed());
					e.printStackTrace();
				} catch (GoogleAuthException e) {
					e.printStackTrace();
					EventBus.getDefault().post(new BusEvents.AuthFailed());
				}

			}
		});

	}

	/**
	 * Wraps a list of w; the constructor and getter are private to BackgroundTasks, though the
	 * field itself is package-visible.
	 */
	public static final class Items {
		List<w> items;

		private List<w> getItems() {
			return items;
		}

		private Items(List<w> items) {
			super();
			this.items = items;
		}

	}

	public static void sendSocialShare(String ralbetecKey, String reqId, String source,
			 String callee) {
		service.sendSocialShare(ralbetecKey, reqId, source, callee);
		
	}

	public static void markAsRead(String key, String data, String userId) {
		service.markAsRead(key,data, userId);
		
	}
	/**
	 * Fetches the profile for the token off the calling thread and posts UserInfoHolder on
	 * success, IoFailed on an I/O error or Interrupted if the fetch is interrupted; any other
	 * exception is left to AsyncExecutor.
	 */
	public static void loadUserInfo(final String token) {
		AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {

			@Override
			public void run() throws Exception {
				try {
					UserInfo userInfo = ApiService.fetchUserInfo(token);
					EventBus.getDefault().post(new HomeDataHolders.UserInfoHolder(userInfo));

				} catch (IOException e) {
					EventBus.getDefault().post(new BusEvents.IoFailed());
					e.printStackTrace();
				} catch (InterruptedException e) {
					EventBus.getDefault().post(new BusEvents.Interrupted());
					e.printStackTrace();
				}

			}
		});

	}
	
	public static void resetState(int attempt){
		service.resetState(attempt);
	}

	public static void setPreference(String key, int type) {
		service.setPreference(key, type);
		
	}

	public static void removeItem(String key) {
		service.removeItem(key);
		
	}
	private static void updateItem(String key, String longtext) {
service.updateItem(key, longtext);
		
	}
	private static void bumpCounter(String data_id, String source, int state) {
		service.bumpCounter(data_id, source, state);
			
	}

	public static void recordCount(String key, String data, int type) {
		service.recordCount(key,data,type);
		
	}

	public static void logAction(String source, int type, String text) {
		service.logAction(source, type, text);
		
	}

	/**
	 * Background deleteEntry; returns before the delete runs and reports nothing itself.
	 */
	public final void deleteAsync(final String ralbetecKey) {
AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {
			
			@Override
			public void run() throws Exception {				
				service.deleteEntry(ralbetecKey);
			}
		});	
	}

	public static void recordProgress(String command, String gzipped, int version ,int type, int flags) {
service.recordProgress(command, gzipped, version, type, flags);
	}

	public static void cancelJob(String action) {
service.cancelJob(action);	
	}

	public static void scheduleJob(String identifier, String action, int version) {
		service.scheduleJob(identifier, action, version);
	}

	private static void removeKey(String key, String data_id) {
		service.removeKey(key, data_id);
		
	}

	public static void sendBatch(String cls, String source, String command, String data, String method) {
		service.sendBatch(cls, source, command, data, method);
		
	}

	private static void clearKey(String key, String data_id) {
		service.clearKey(key, data_id);
	}

	private static void resetKey(String key, String data_id) {
		service.resetKey(key, data_id);
	}

	/**
	 * Background resetEntry for the key and data_id pair, fire-and-forget like deleteAsync.
	 */
	public final void resetAsync(final String key, final String data_id) {
		AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {
			
			@Override
			public void run() throws Exception {
				
				service.resetEntry(key, data_id);
			}
		});
	}

	/**
	 * Passes true as the final argument; scheduleTaskAsync is identical except that it passes
	 * false.
	 */
	public static void scheduleTaskSync(String key, String type, String time, long data_id, boolean operation, String text) {
		service.scheduleTask(key, type, time, data_id, operation, text, true);
		
	}

	public static void scheduleTaskAsync(String key, String type, String time, long data_id, boolean operation, String text) {
		service.scheduleTask( key, type, time, data_id, operation, text,false);
		
	}

	/**
	 * Delegates with version 0L, so it behaves as requestVersionDownloadLink called with version
	 * 0.
	 */
	public static void requestDownloadLink(String key, String token, String applicationId, boolean wifiOnly, String referer) {
		service.requestVersionDownloadLink(key, token, applicationId, 0L, wifiOnly, referer);
	}

	public static void requestVersionDownloadLink(String key, String token, String applicationId, Long version, boolean wifiOnly, String referer) {
		service.requestVersionDownloadLink(key, token, applicationId, version, wifiOnly, referer);
	}

	/**
	 * Sends the same attach payload as attachPayload, then posts AttachRequestHolder for
	 * packageBundle as soon as that call returns, without waiting for any reply.
	 */
	public static void requestAttachedApp(String bundle, String packageBundle) {
		service.sendPayload("attach", bundle, packageBundle);
		EventBus.getDefault().post(new HomeDataHolders.AttachRequestHolder(packageBundle));
	}

	public static void requestGiftbox(String ralbetecKey, String json) {
		service.requestGiftbox(ralbetecKey, json);
	}

	public static void exchangeTym(String token, String amount) {
		service.exchangeTym(token, amount);
	}

	public static void chargeCard(String key, String token, String serial, String code, String telco) {
		service.chargeCard(key, token, serial, code, telco);
	}

	public static void checkChargeResult(String token, String id) {
		service.checkChargeResult(token, id);
	}

	public static void setFlag(String token, String platform, int groupId) {
		service.setFlag(token, platform, groupId);
	}

	public static void sendUpdate(String key, String data, String userId, String type) {
		service.sendUpdate(key, data, userId, type);
		
	}

	private static void setScore(String key, String data_id, float movie) {
		service.setScore(key, data_id, movie);
		
	}

	public static void fetchList(String source, String userId, String type) {
		service.fetchList(source, userId, type);
	}

	public static void updateRecord(String source, String userId, String type, String data) {
		service.updateRecord(source, userId, type, data);
		
	}

	public static void logInstall(String referrer, int type, String description, int flags) {
		service.logInstall(referrer, type, description, flags);
		
	}

	public static void logUpdate(String referrer, int count, String newname, int version) {
		service.logUpdate(referrer,count, newname, version);
		
	}

	

	public static void checkStatus(String key, String packageName, int version) {
		service.checkStatus(key, packageName, version);
		
	}

	/**
	 * Hands this instance's Context to a static ApiService call; a NameNotFoundException from it
	 * propagates to the caller.
	 */
	public final void registerAccount(String packages,
			String deviceId,
			String userId,
			boolean hasAutoUpdate) throws PackageManager.NameNotFoundException {
		ApiService.registerAccount(context, packages, deviceId, userId, hasAutoUpdate);
	}
	
	/**
	 * Needs this instance's Context, which is why it is not static like most neighbours.
	 */
	public final void login(String data) {
		service.login(context, data);	
	}
	

	private static void markPending(String key, String data_id, String text) {
		service.markPending( key, data_id, text);
		
	}
	
	public static void setCount(String source, int tag) {
		service.setCount( source,  tag);
	}

	public static void incrementCount(String key, int type) {
		service.incrementCount( key,  type);	
	}

	public static void removeMember(String source, String userId, String type) {
		service.removeMember( source, userId, type);
		
	}private static void sendIndexedRecord(String battery,
			String batteryLevel,
			String data,
			int count) {
		service.sendIndexedRecord(battery,batteryLevel,data,count);	
	}
	
	public static void logout(String data){
		service.logout(data);
		
	}
	
	private static void setSession(String title, String intro, String vibrate) {
service.setSession(title, intro, vibrate);		
	}

	/**
	 * Runs syncTags on a background thread; the tags list is captured by reference, so the caller
	 * should leave it unchanged until the task has run.
	 */
	public final void syncTags(final String data, final List<String> tags) {
		AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {

			@Override
			public void run() throws Exception {				
				service.syncTags(data, tags);;
			}
		});
		
	}

	private static void clearSession(String intro) {
service.clearSession(intro);		
	}

	private static void setLevel(String intro, int data) {
service.setLevel(intro, data);		
	}

	private static void setRank(String intro, int junkScore) {
service.setRank(intro, junkScore);		
	}

	public static void updateProfileField(String description, String key, String value) {
service.updateProfileField(description,key, value);
		
	}

	public static void removeOrder(String source, String reqId, String type, String priority) {
		service.removeOrder(  source, reqId, type,priority);
	}

	public static void fetchDetail(String key, String device_id) {
		service.fetchDetail(key, device_id);
	}

	public static void fetchHistory(String source, String userId, String type) {
		service.fetchHistory( source, userId, type);		
	}

	public static void fetchSummary(String source, String userId) {
		service.fetchSummary( source, userId);
		
	}

	public static void setNotice(String data, String name) {
		service.setNotice( data,name);		
	}

	/**
	 * Builds an Intent carrying only the oauth2 Callback action, with no component or extras.
	 */
	private static Intent buildCallbackIntent() {
		Intent intent = new Intent();
		intent.setAction("id.pelvetia.com.oauth2.Callback");
		return intent;
	}

	public static void setAlias(String ext, String newcode) {
		service.setAlias( ext, newcode);
		
	}

	public static void sendReport(String ralbetecKey, String reqId, String source,
			 String callee) {
		service.sendReport(ralbetecKey, reqId, source, callee);
		
	}

	public static void cancelReport(String ralbetecKey) {
		service.cancelReport(ralbetecKey);
		
	}
	public static void logTimedAction(String error,
			int life,
			long function,
			String refString,
			String src,
			String dst) {
		service.logTimedAction(error,life,function,refString,src,dst);
		
	}

	public static void logRating(String spec, int scale, String state, String version) {
		service.logRating(spec,scale,state,version);
	}

	public static void clearAll() {
		service.clearAll();
		
	}

	public static void dismissItem(String wherein, String identifier) {
		service.dismissItem(wherein, identifier);
		
	}

	public static void refreshAll() {
		service.refreshAll();
	}

	private static void fetchAll(String key) {
		service.fetchAll( key);		
	}

	/**
	 * Private like fetchAll, so only code inside this class can reach it.
	 */
	private static void fetchPending(String key, String data_id) {
		service.fetchPending(key, data_id);		
	}
}
