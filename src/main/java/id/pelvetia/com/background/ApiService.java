/*
 * Sends the app's requests to its store server and turns each answer into event holders for the
 * screens. Each public request method builds a name/value form and hands it to call(), which
 * attaches a Reply that remembers the op path, the screen's tag and any extra request values.
 * Reply splits the answer into success or failure, and done() or failed() then choose holders by
 * comparing the op string and post them on the shared bus. Two ops use their own reply classes
 * instead, and the "misc/" ops send positional keys and post nothing. The service is a lazily
 * created singleton; init(context) must run before any request, because the helper, base address
 * and bus are all set there.
 */
package id.pelvetia.com.background;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ralbetec.asdk.model.RalbetecAccessToken;
import com.selraro.android.lib.newpopupmenu.ChoiceItem;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.R;
import id.pelvetia.com.event.BusEvents;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.model.AppStoreVnApplicationInfo;
import id.pelvetia.com.model.BannerItem;
import id.pelvetia.com.model.CategoryItem;
import id.pelvetia.com.model.CollectionList;
import id.pelvetia.com.model.ContentItemInfo;
import id.pelvetia.com.model.DownloadLink;
import id.pelvetia.com.model.FBFeedItem;
import id.pelvetia.com.model.PelvetiaUpdateData;
import id.pelvetia.com.model.Giftbox;
import id.pelvetia.com.model.RecommendItem;
import id.pelvetia.com.model.UserDownloaded;
import id.pelvetia.com.model.UserInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the store server. Every operation posts its form to one path under the base address
 * (string resource api_base_url); the answer is {"status": true, "data": ...} or
 * {"status": false, "message": ..., "code": n}, and the holder its screen waits for is posted on
 * the default bus. The tag a screen passes comes back inside the holder it filters by.
 */
public class ApiService {
	/**
	 * Log tag, also used by both nested reply classes through ApiService.TAG.
	 */
	static String TAG = "ApiService";
	/**
	 * The one shared instance. fetchUserInfo and registerAccount reach it statically rather than
	 * through a reference the caller holds.
	 */
	private static ApiService instance;
	/**
	 * The default bus, set by init. done, failed and both nested replies post through it, so it
	 * must be set before any answer comes back.
	 */
	EventBus eventBus;
	private Context context;
	/**
	 * Request helper bound to the context given to init; every request, including the synchronous
	 * profile fetch, goes through it.
	 */
	private AQuery aq;
	/**
	 * Prefix for every op path. Ops are appended with no separator, for example the base plus
	 * "user/info".
	 */
	private String baseUrl;
	/**
	 * Shared by parse() and fetchUserInfo, so snake_case answer keys land in camelCase model
	 * fields.
	 */
	private final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

	/**
	 * The first call creates the instance and later calls return the same one. The new instance
	 * has no context, helper, base address or bus until init runs.
	 */
	public static ApiService getInstance() {
		if (instance == null) {
			instance = new ApiService();
		}
		return instance;
	}

	/**
	 * Must run before any request, because call(), the replies and fetchUserInfo read the fields
	 * set here. It returns this so a caller can chain getInstance().init(ctx) with a request.
	 */
	public ApiService init(Context context) {
		this.context = context;
		aq = new AQuery(context);
		baseUrl = context.getResources().getString(R.string.api_base_url);
		eventBus = EventBus.getDefault();
		return this;
	}

	/** Form of name/value pairs. */
	private static Map<String, Object> form(Object... pairs) {
		// Reads the arguments two at a time, and a trailing key with no value is dropped because i
		// + 1 must stay below the length. Example: form("a", 1, "b") gives {a="1"}.
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			// Every value is sent as text: null becomes an empty string, true becomes "true" and a
			// List becomes its toString form. A repeated key keeps the later value, and a key that
			// is not a String fails the cast.
			params.put((String) pairs[i], pairs[i + 1] == null ? "" : String.valueOf(pairs[i + 1]));
		}
		return params;
	}

	private void call(String op, String tag, Object[] extra, Map<String, Object> params) {
		// The Reply carries op, tag and extra, so the answer can be routed without the service
		// keeping any per-request state.
		aq.ajax(baseUrl + op, params, JSONObject.class, new Reply(op, tag, extra));
	}

	/** Operations nobody reaches: the request is sent and the answer only logged. */
	private void plain(String op, Object... values) {
		// Keys are positional. For example, plain("x", "k", 5) sends {p0="k", p1="5"}. Unlike
		// form(), a null value here is sent as the text "null".
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < values.length; i++) {
			params.put("p" + i, String.valueOf(values[i]));
		}
		// The empty tag, the null extra and the lack of any branch for these ops in done() or
		// failed() together mean the answer goes only to the log.
		call(op, "", null, params);
	}

	/**
	 * Values that done() and failed() read back by index. For "content/top", extra(store, offset)
	 * is read as extra[0] = store and extra[1] = offset, so the order here must match those reads.
	 */
	private static Object[] extra(Object... values) {
		return values;
	}

	/**
	 * Posts in argument order, so a screen listening for two holders of one answer receives them
	 * in this order.
	 */
	private void post(Object... holders) {
		for (Object holder : holders) {
			eventBus.post(holder);
		}
	}

	private <T> T parse(Object data, Type type) {
		// Turns data back into JSON text for Gson; a JSONObject or JSONArray prints as its JSON. A
		// missing data value becomes the text "null", which Gson reads as null.
		return gson.fromJson(String.valueOf(data), type);
	}

	private static Type listOf(Class<?> c) {
		// Builds the runtime type List<c>, so Gson creates elements of class c rather than generic
		// maps.
		return TypeToken.getParameterized(List.class, c).getType();
	}

	/** The server's order for a list label: new, download, paid or hot. */
	private String order(String label) {
		// Compares the label, ignoring case, with the localised tab titles. Any other label,
		// including the hot tab's own title, yields "hot". Example: a label equal to the top_paid
		// string sends order "paid". A null label throws here.
		if (label.equalsIgnoreCase(context.getResources().getString(R.string.top_new))) {
			return "new";
		} else if (label.equalsIgnoreCase(context.getResources().getString(R.string.top_download))) {
			return "download";
		} else if (label.equalsIgnoreCase(context.getResources().getString(R.string.top_paid))) {
			return "paid";
		}
		return "hot";
	}

	/** Reads the {status, data|message} answer and hands it to done() or failed(). */
	final class Reply extends AjaxCallback<JSONObject> {
		/**
		 * Op path that done() and failed() compare to pick the holders.
		 */
		private final String op;
		/**
		 * The screen's tag, passed back inside the holders so each screen keeps only its own
		 * answers.
		 */
		private final String tag;
		/**
		 * Request values that the answer itself lacks, read by index; null for ops that need none.
		 */
		private final Object[] extra;

		Reply(String op, String tag, Object[] extra) {
			this.op = op;
			this.tag = tag;
			this.extra = extra;
		}

		@Override
		public void callback(String url, JSONObject object, AjaxStatus status) {
			// No JSONObject came back, from a transport error or a body that is not JSON. The
			// status code is passed on with a null message, and failed() reads that as a
			// non-server error.
			if (object == null) {
				android.util.Log.e(TAG, op + " Error: " + status.getCode());
				failed(op, tag, extra, null, status.getCode());
				return;
			}
			android.util.Log.d(TAG, status.getCode() + ":" + object.toString());
			try {
				// getBoolean throws if "status" is missing or not a boolean. That error, like a
				// Gson error raised inside done(), lands in the catch below.
				if (object.getBoolean("status")) {
					done(op, tag, extra, object.opt("data"));
				} else {
					// optString returns "" rather than null when the server sends no message, so a
					// server refusal is never taken for a transport error. A missing code defaults
					// to 1.
					failed(op, tag, extra, object.optString("message"), object.optInt("code", 1));
				}
			} catch (JSONException | JsonSyntaxException e) {
				e.printStackTrace();
				// A malformed answer is reported as code -2 with a null message, so failed()
				// handles it exactly like a transport error.
				failed(op, tag, extra, null, -2);
			}
		}
	}

	/**
	 * Ops with no branch here post nothing on success, among them "user/logout",
	 * "device/register", "device/unregister", "banners/click", "billing/exchange",
	 * "billing/card_result" and every "misc/" op.
	 */
	void done(String op, String tag, Object[] extra, Object data) {
		if (op.equals("user/info")) {
			UserInfo user = parse(data, UserInfo.class);
			// Both holders carry the same parsed user, so two separate kinds of listener each
			// receive their own event.
			post(new HomeDataHolders.UserInfoHolder(user), new HomeDataHolders.UserInfoHolderEU(user));
		} else if (op.equals("user/login")) {
			post(new HomeDataHolders.LoginHolder((RalbetecAccessToken) parse(data, RalbetecAccessToken.class)));
		} else if (op.equals("user/register")) {
			post(new HomeDataHolders.AccessTokenNameHolder((RalbetecAccessToken) parse(data, RalbetecAccessToken.class)));
		} else if (op.equals("user/register_google")) {
			post(new HomeDataHolders.AccessTokenHolder((RalbetecAccessToken) parse(data, RalbetecAccessToken.class)));
		} else if (op.equals("user/register_facebook")) {
			post(new HomeDataHolders.SessionTokenHolder((RalbetecAccessToken) parse(data, RalbetecAccessToken.class)));
		} else if (op.equals("user/login_google")) {
			post(new HomeDataHolders.GoogleLoginHolder((RalbetecAccessToken) parse(data, RalbetecAccessToken.class)));
		} else if (op.equals("user/login_facebook")) {
			post(new HomeDataHolders.FacebookLoginHolder((RalbetecAccessToken) parse(data, RalbetecAccessToken.class)));
		} else if (op.equals("user/password")) {
			// Here the answer's data is a plain value that is shown as the success text, not JSON
			// to parse.
			post(new HomeDataHolders.SuccessMessageHolder(String.valueOf(data)));
		} else if (op.equals("user/downloads")) {
			List<UserDownloaded> items = parse(data, listOf(UserDownloaded.class));
			// extra[0] is the store that incrementCount sent, passed back so the screen knows
			// which store this list belongs to.
			post(new HomeDataHolders.UserDownloadedListHolder(items, (Integer) extra[0]));
		} else if (op.equals("content/top")) {
			List<ContentItemInfo> items = parse(data, listOf(ContentItemInfo.class));
			// There are three outcomes. Items post a title holder and a list holder. An empty
			// first page (offset 0) posts NoContentHolder. An empty later page ends the paging:
			// offset 20 with [] posts ListEndHolder and then NoMoreContentHolder.
			if (items.size() > 0) {
				post(new HomeDataHolders.ContentItemListTitleHolder(items, (Integer) extra[0], tag),
						new HomeDataHolders.ContentItemListHolder(items, tag));
			} else if ((Integer) extra[1] == 0) {
				post(new HomeDataHolders.NoContentHolder(tag));
			} else {
				post(new HomeDataHolders.ListEndHolder(tag), new HomeDataHolders.NoMoreContentHolder(tag));
			}
		} else if (op.equals("content/categories")) {
			List<CategoryItem> categories = parse(data, listOf(CategoryItem.class));
			post(new HomeDataHolders.CategoryListHolder(categories, tag));
		} else if (op.equals("content/details")) {
			post(new HomeDataHolders.ContentItemHolder((ContentItemInfo) parse(data, ContentItemInfo.class)));
		} else if (op.equals("content/versions")) {
			List<ContentItemInfo.Version> versions = parse(data, listOf(ContentItemInfo.Version.class));
			post(new HomeDataHolders.VersionListHolder(versions, tag));
		} else if (op.equals("content/version_price")) {
			// The view and choice item come from fetchIntoView and go back unchanged, so the
			// screen can act on the row that asked.
			View view = (View) extra[0];
			ChoiceItem item = (ChoiceItem) extra[1];
			// A missing "bought" flag reads as false, so the version is treated as not yet bought.
			if (((JSONObject) data).optBoolean("bought")) {
				post(new HomeDataHolders.BoughtVersionPriceHolder(view, item, tag));
			} else {
				post(new HomeDataHolders.VersionPriceHolder(view, item, tag));
			}
		} else if (op.equals("banners/list")) {
			List<BannerItem> banners = parse(data, listOf(BannerItem.class));
			post(new HomeDataHolders.BannerListKeyHolder(banners, tag));
		} else if (op.equals("banners/featured")) {
			// The featured answer is an object keyed by string, read into a map from key to
			// banner.
			Map<String, BannerItem> banners = parse(data, TypeToken.getParameterized(Map.class, String.class, BannerItem.class).getType());
			post(new HomeDataHolders.BannerMapHolder(banners, tag));
		} else if (op.equals("purchase/obtain") || op.equals("purchase/buy")) {
			// The answer's data is not read. The holder carries the application id and the version
			// sent in the request, the version boxed as a Long, together with the tag.
			post(new HomeDataHolders.NamedTimestampHolder((String) extra[0], (Long) extra[1], tag));
		} else if (op.equals("purchase/batch")) {
			// extra: the list sent and whether it holds content items or installed apps
			if (extra[1].equals("content")) {
				post(new HomeDataHolders.ContentItemListHolder((List<ContentItemInfo>) extra[0], tag));
			} else {
				post(new HomeDataHolders.AppInfoListHolder((List<AppStoreVnApplicationInfo>) extra[0]));
			}
		} else if (op.equals("download/link")) {
			DownloadLink link = parse(data, DownloadLink.class);
			// The tag chooses the holder: "attach" and "service" each have their own. Any other
			// tag gets the named holder, with the application id taken from extra[0].
			if (tag.equals("attach")) {
				post(new HomeDataHolders.DownloadLinkHolder(link, tag));
			} else if (tag.equals("service")) {
				post(new HomeDataHolders.ServiceDownloadLinkHolder(link, tag));
			} else {
				post(new HomeDataHolders.DownloadNamedLinkHolder(link, tag, (String) extra[0]));
			}
		} else if (op.equals("download/links")) {
			List<DownloadLink> links = parse(data, listOf(DownloadLink.class));
			post(new HomeDataHolders.DownloadLinkListHolder(links));
		} else if (op.equals("giftbox/check")) {
			// The "category" tag, sent only by requestGiftbox, posts PurchasedDownloadHolder
			// whatever the data says. Other tags read the "ready" flag, where a missing flag means
			// false.
			if (tag.equals("category")) {
				post(new HomeDataHolders.PurchasedDownloadHolder());
			} else if (((JSONObject) data).optBoolean("ready")) {
				Giftbox giftbox = parse(((JSONObject) data).opt("giftbox"), Giftbox.class);
				post(new HomeDataHolders.GiftboxReadyHolder(), new HomeDataHolders.GiftboxHolder((String) extra[0], giftbox, "ready"));
			} else {
				post(new HomeDataHolders.GiftConfirmedHolder(), new HomeDataHolders.GiftboxConfirmedHolder());
			}
		} else if (op.equals("giftbox/action")) {
			// A "confirm" action posts success and "cancel" posts nothing. Any other action parses
			// a Giftbox and passes the action itself as the holder's third value, next to the
			// package name from extra[0].
			if (tag.equals("confirm")) {
				post(new HomeDataHolders.GiftSuccessHolder());
			} else if (!tag.equals("cancel")) {
				post(new HomeDataHolders.GiftboxHolder((String) extra[0], (Giftbox) parse(data, Giftbox.class), tag));
			}
		} else if (op.equals("giftbox/success")) {
			post(new HomeDataHolders.StringPairHolderAD(String.valueOf(data), tag));
		} else if (op.equals("giftbox/receive")) {
			post(new HomeDataHolders.StringValueHolderCI(String.valueOf(data)));
		} else if (op.equals("gift/code")) {
			post(new HomeDataHolders.TextFlagHolder(String.valueOf(data), true));
		} else if (op.equals("reviews/add")) {
			post(new HomeDataHolders.CommentSentHolder());
		} else if (op.equals("search/hot_tags")) {
			List<String> tags = parse(data, listOf(String.class));
			post(new HomeDataHolders.HotTagListHolder(tags));
		} else if (op.equals("search/recommend")) {
			List<RecommendItem> items = parse(data, listOf(RecommendItem.class));
			post(new HomeDataHolders.RecommendListHolder(items));
		} else if (op.equals("search/query") || op.equals("search/developer")) {
			// A search answer is an object with an "items" array and a "total" count.
			JSONObject page = (JSONObject) data;
			List<ContentItemInfo> items = parse(page.opt("items"), listOf(ContentItemInfo.class));
			// extra[0] is the store that was sent; checkStatus always passes 2.
			int store = (Integer) extra[0];
			if (tag.equals("stage")) {
				// The "stage" tag, sent by logInstall, posts one title holder even for an empty
				// page, and its title is the total as text. For example, a total of 37 gives "37".
				post(new HomeDataHolders.ContentItemListTitleHolder(items, store, String.valueOf(page.optInt("total"))));
			} else if (items.size() > 0) {
				HomeDataHolders.ContentItemListCounterHolder holder = new HomeDataHolders.ContentItemListCounterHolder(items, store);
				// The holder's offset field takes the server's total, not the offset sent.
				holder.offset = page.optInt("total");
				post(holder);
			} else {
				post(new HomeDataHolders.IntPairHolder(2, store));
			}
		} else if (op.equals("collections/lists")) {
			List<CollectionList> lists = parse(data, listOf(CollectionList.class));
			post(new HomeDataHolders.CollectionListHolder(lists));
		} else if (op.equals("collections/home")) {
			List<CollectionList> lists = parse(data, listOf(CollectionList.class));
			post(new HomeDataHolders.CollectionListKeyHolder(lists, tag));
		} else if (op.equals("app/version")) {
			// The parsed update object is posted itself, not wrapped in a holder, so listeners
			// subscribe to its own type.
			post((Object) parse(data, PelvetiaUpdateData.class));
		} else if (op.equals("collections/items")) {
			List<ContentItemInfo> items = parse(data, listOf(ContentItemInfo.class));
			post(new HomeDataHolders.CollectionItemsHolder(items));
		} else if (op.equals("feed/list")) {
			List<FBFeedItem> items = parse(data, listOf(FBFeedItem.class));
			post(new HomeDataHolders.FeedItemListHolder(items));
		} else if (op.equals("feed/link")) {
			JSONObject link = (JSONObject) data;
			// optString yields "" for a missing kind or id.
			post(new HomeDataHolders.ItemLinkHolder(link.optString("kind"), link.optString("id")));
		} else if (op.equals("billing/card")) {
			// The tag is the one chargeCard received, returned next to the answer text.
			post(new HomeDataHolders.TwoStringHolder(String.valueOf(data), tag));
		}
	}

	void failed(String op, String tag, Object[] extra, String message, int code) {
		// A null message means there was no server text: either no JSON came back or the answer
		// was malformed (-2). Its text becomes "Error " plus the code, such as "Error 404" or
		// "Error -2". Ops with no branch below post nothing on failure, among them "user/info",
		// "content/categories", the banner ops, "collections/home", "giftbox/action" and
		// "app/version".
		boolean http = message == null;
		if (http) {
			message = "Error " + code;
		}
		// For these four ops, a non-server error posts only SyncStarted, while a server refusal
		// posts the op's own message holder.
		if (op.equals("user/login") || op.equals("user/register") || op.equals("feed/list") || op.equals("feed/link")) {
			if (http) {
				post(new BusEvents.SyncStarted());
			} else if (op.equals("user/login")) {
				post(new HomeDataHolders.LoginErrorHolder(message));
			} else if (op.equals("user/register")) {
				post(new HomeDataHolders.ErrorMessageHolder(message));
			} else if (op.equals("feed/list")) {
				post(new HomeDataHolders.FeedErrorHolder(message));
			} else {
				post(new HomeDataHolders.DownloadMessageHolder(message));
			}
		} else if (op.equals("user/register_google") || op.equals("user/register_facebook")) {
			post(new HomeDataHolders.RegisterMessageHolder(message));
		} else if (op.equals("user/login_google") || op.equals("user/login_facebook")) {
			HomeDataHolders.ErrorCodeHolder holder = new HomeDataHolders.ErrorCodeHolder(code);
			// The "gg" or "fb" mark tells the listener which sign-in failed. The holder carries
			// the code, not the message.
			holder.first = op.equals("user/login_google") ? "gg" : "fb";
			post(holder);
		} else if (op.equals("user/password")) {
			// Several ops below split the same way: a non-server error posts CountHolder(code) and
			// a server refusal posts the message.
			post(http ? new HomeDataHolders.CountHolder(code) : new HomeDataHolders.FailureMessageHolder(message));
		} else if (op.equals("user/downloads")) {
			// The pair here is (store, code), whereas a failed search posts (code, store).
			post(new HomeDataHolders.IntPairHolder((Integer) extra[0], code));
		} else if (op.equals("content/top")) {
			// Both holders are posted whatever the cause, and the message is not used.
			post(new HomeDataHolders.CodeMessageHolder(code, tag), new HomeDataHolders.CountHolder(code));
		} else if (op.equals("content/details")) {
			if (http) {
				post(new HomeDataHolders.CountHolder(code), new HomeDataHolders.ErrorCountHolder(code));
			} else {
				post(new HomeDataHolders.StringValueHolder(message), new HomeDataHolders.EmptyResultHolder());
			}
		} else if (op.equals("purchase/obtain") || op.equals("purchase/buy") || op.equals("purchase/batch")) {
			post(http ? new HomeDataHolders.CountHolder(code) : new HomeDataHolders.StringPairHolder(message, tag));
		} else if (op.equals("download/link") || op.equals("download/links")) {
			if (http) {
				post(new HomeDataHolders.CountHolder(code));
			} else {
				// A server refusal posts four holders with the same message, so each kind of
				// screen waiting on a link gets one; three of them also carry the tag.
				post(new HomeDataHolders.MessageHolder(message, tag), new HomeDataHolders.DownloadErrorHolder(message, tag),
						new HomeDataHolders.DownloadLinkErrorHolder(message, tag), new HomeDataHolders.ErrorMessageHolder(message));
			}
		} else if (op.equals("gift/code")) {
			// This is the same holder as success, with the flag false. A transport error shows up
			// as a text like "Error 500".
			post(new HomeDataHolders.TextFlagHolder(message, false));
		} else if (op.equals("reviews/add")) {
			post(http ? new HomeDataHolders.CountHolder(code) : new HomeDataHolders.IntValueHolder(code));
		} else if (op.equals("search/recommend")) {
			post(new HomeDataHolders.RecommendErrorHolder(code));
		} else if (op.equals("search/query") || op.equals("search/developer")) {
			// A "stage" search posts only the store; other searches post the code and then the
			// store.
			post(tag.equals("stage") ? new HomeDataHolders.IntValueHolder((Integer) extra[0]) : new HomeDataHolders.IntPairHolder(code, (Integer) extra[0]));
		} else if (op.equals("billing/exchange")) {
			// "billing/exchange" has no branch in done(), so only its failures reach a screen.
			post(http ? new HomeDataHolders.CountHolderDW(code) : new HomeDataHolders.StringValueHolderAR(message));
		} else if (op.equals("billing/card")) {
			post(http ? new HomeDataHolders.CountHolder(code) : new HomeDataHolders.TextHolder(message));
		} else if (op.equals("content/versions") || op.equals("content/version_price")
				|| op.equals("giftbox/check") || op.equals("search/hot_tags") || op.equals("collections/lists")
				|| op.equals("collections/items")) {
			// These ops post only the code, whether the server refused or the request failed.
			post(new HomeDataHolders.CountHolder(code));
		}
	}

	private static String slugs(List<?> items) {
		StringBuilder builder = new StringBuilder();
		for (Object item : items) {
			// ContentItemInfo contributes its application id and anything else is cast to
			// AppStoreVnApplicationInfo for its slug, so any other element type throws here.
			String slug = item instanceof ContentItemInfo ? ((ContentItemInfo) item).getApplicationId()
					: ((AppStoreVnApplicationInfo) item).getSlug();
			// A comma goes in only once the builder holds text, so none leads. Example: slugs a
			// and b give "a,b", and an empty list gives "".
			builder.append(builder.length() == 0 ? "" : ",").append(slug);
		}
		return builder.toString();
	}

	// Account

	public void requestLanguage(String token, String lang) {
		// The token and language go to "user/info"; success posts the two user holders.
		call("user/info", "", null, form("token", token, "lang", lang));
	}

	public void sendWithContext(Context context, String key, String userName, String password, String lang) {
		// Success posts LoginHolder with the parsed access token. A server refusal posts
		// LoginErrorHolder, and a transport or parse error posts SyncStarted.
		call("user/login", "", null, form("key", key, "username", userName, "password", password, "lang", lang));
	}

	public void uploadContent(Context context, String key, String userName, String password, String email, String lang) {
		// Success posts AccessTokenNameHolder. A server refusal posts ErrorMessageHolder, and
		// other errors post SyncStarted.
		call("user/register", "", null, form("key", key, "username", userName, "password", password, "email", email, "lang", lang));
	}

	public void reportDownload(String key, String googleToken, String userName, String password, String email, String lang) {
		// Success posts AccessTokenHolder; any failure posts RegisterMessageHolder with the
		// message or its "Error n" text.
		call("user/register_google", "", null, form("key", key, "google_token", googleToken, "username", userName, "password", password, "email", email, "lang", lang));
	}

	public void reportInstall(String key, String fbToken, String userName, String password, String email, String lang) {
		// Success posts SessionTokenHolder; failure is handled as for register_google.
		call("user/register_facebook", "", null, form("key", key, "fb_token", fbToken, "username", userName, "password", password, "email", email, "lang", lang));
	}

	public void syncUserData(String key, String googleToken, String email, String lang) {
		// Success posts GoogleLoginHolder; failure posts ErrorCodeHolder marked "gg".
		call("user/login_google", "", null, form("key", key, "google_token", googleToken, "email", email, "lang", lang));
	}

	public void updateProfile(String key, String fbToken, String email, String lang) {
		// Success posts FacebookLoginHolder; failure posts ErrorCodeHolder marked "fb".
		call("user/login_facebook", "", null, form("key", key, "fb_token", fbToken, "email", email, "lang", lang));
	}

	/** The Google profile of a Google token, fetched on the caller's thread. */
	public static UserInfo fetchUserInfo(String googleToken) throws IOException, InterruptedException {
		// Uses the shared instance's helper and base address, so init must already have run.
		// aq.sync waits for the answer before continuing.
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>();
		callback.url(instance.baseUrl + "user/google_profile").type(JSONObject.class).params(form("google_token", googleToken));
		instance.aq.sync(callback);
		JSONObject object = callback.getResult();
		// A missing object and a false status both throw, carrying the HTTP code or the server's
		// message respectively.
		if (object == null || !object.optBoolean("status")) {
			throw new IOException(object == null ? "google profile Error: " + callback.getStatus().getCode() : object.optString("message"));
		}
		// data is taken as text and mapped with the shared snake_case Gson.
		return instance.gson.fromJson(object.optString("data"), UserInfo.class);
	}

	public void logout(String token) {
		// "user/logout" has no branch in done() or failed(), so the answer is only logged.
		call("user/logout", "", null, form("token", token));
	}

	public void logRating(String token, int userId, String oldPassword, String newPassword) {
		// The user id goes as text. Success posts the answer's data as the success message.
		call("user/password", "", null, form("token", token, "user_id", userId, "old_password", oldPassword, "new_password", newPassword));
	}

	public void incrementCount(String token, int storeType) {
		// The store is sent in the form and also kept in extra, so both the success and the
		// failure holder can carry it.
		call("user/downloads", "", extra(storeType), form("token", token, "store", storeType));
	}

	public static void registerAccount(Context context, String token, String registrationId, String allowPush, boolean launched) throws PackageManager.NameNotFoundException {
		// versionName of this app's own package; NameNotFoundException passes to the caller.
		String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		// Static, and it goes through getInstance(), so the instance must already be initialised.
		// launched is sent as "true" or "false", and no holder is posted for either outcome.
		getInstance().call("device/register", "", null, form("token", token, "reg_id", registrationId, "allow_push", allowPush, "launched", launched, "version", version));
	}

	public void login(Context context, String registrationId) {
		// Only the registration id is sent, to "device/unregister"; no holder is posted for either
		// outcome.
		call("device/unregister", "", null, form("reg_id", registrationId));
	}

	// Lists, details and banners

	public void reportEvent(String label, int category, String token, int store, int offset) {
		// The label serves as the tag and, through order(), as the sort. extra(store, offset) lets
		// done() tell an empty first page from the end of paging.
		call("content/top", label, extra(store, offset), form("order", order(label), "category", category, "token", token, "store", store, "offset", offset));
	}

	public void recordProgress(String label, String token, int store, int category, int offset) {
		// The same request as reportEvent, but the order is always "hot" whatever the label.
		call("content/top", label, extra(store, offset), form("order", "hot", "category", category, "token", token, "store", store, "offset", offset));
	}

	public void fetchSummary(String token, String store) {
		// The store string doubles as the tag, so category lists are filtered by store.
		call("content/categories", store, null, form("token", token, "store", store));
	}

	public void sendSocialShare(String token, String applicationId, String packageId, String referer) {
		// The answer carries no tag, so every screen listening for these holders receives it.
		call("content/details", "", null, form("token", token, "application_id", applicationId, "package_id", packageId, "referer", referer));
	}

	public void markAsRead(String token, String applicationId, String label) {
		call("content/versions", label, null, form("token", token, "application_id", applicationId));
	}

	public void fetchIntoView(String label, String token, View view, ChoiceItem item) {
		// The version id comes from the choice item, and the view and item travel along in extra.
		call("content/version_price", label, extra(view, item), form("token", token, "version_id", item.getId()));
	}

	public void recordSearch(String token, String platform, String label) {
		// The label is sent as the key and also used as the tag; recordView does the same with its
		// window argument.
		call("banners/list", label, null, form("token", token, "platform", platform, "key", label));
	}

	public void recordView(String token, String platform, String window) {
		call("banners/list", window, null, form("token", token, "platform", platform, "key", window));
	}

	public void recordInstall(String token, String platform, String kind, String page) {
		// The kind is sent and also used as the tag for the featured map.
		call("banners/featured", kind, null, form("token", token, "platform", platform, "kind", kind, "page", page));
	}

	public void cancelJob(String bannerUrl) {
		// Requests the banner's own address as given, not under the base address and without a
		// form. The reply is labelled "banners/click", which has no branch, so it is only logged.
		aq.ajax(bannerUrl, JSONObject.class, new Reply("banners/click", "", null));
	}

	public void dismissItem(String token, String bannerId) {
		// Same op label, but sent under the base address with token and id; nothing is posted
		// either way.
		call("banners/click", "", null, form("token", token, "id", bannerId));
	}

	public void logTransaction(String token, String store, String platform, String installed) {
		// The answer goes to AppUpdatesReply, not Reply, with a new list each call, so each answer
		// fills its own list.
		aq.ajax(baseUrl + "apps/updates", form("token", token, "store", store, "platform", platform, "installed", installed),
				JSONObject.class, new AppUpdatesReply(this, new ArrayList()));
	}

	// Get, buy and download

	public void submitTimedEvent(String tag, String token, String applicationId, long version) {
		// extra(applicationId, version) is what done() posts back, because it does not read the
		// answer's data for this op.
		call("purchase/obtain", tag, extra(applicationId, version), form("token", token, "application_id", applicationId, "version", version));
	}

	public void scheduleTask(String tag, String token, String applicationId, long version, boolean rooted, String referer, boolean buy) {
		// buy chooses between a purchase and a direct link request. Both send rooted and referer,
		// and only the purchase keeps the version in extra.
		if (buy) {
			call("purchase/buy", tag, extra(applicationId, version), form("token", token, "application_id", applicationId, "version", version, "rooted", rooted, "referer", referer));
		} else {
			call("download/link", tag, extra(applicationId), form("token", token, "application_id", applicationId, "version", version, "rooted", rooted, "referer", referer));
		}
	}

	public void requestVersionDownloadLink(String tag, String token, String applicationId, Long version, boolean wifiOnly, String referer) {
		// form() sends a null version as an empty string; wifi_only goes as "true" or "false".
		call("download/link", tag, extra(applicationId), form("token", token, "application_id", applicationId, "version", version, "wifi_only", wifiOnly, "referer", referer));
	}

	public void sendPayload(String tag, String token, String slug) {
		// Bypasses call(), so the answer goes to AttachedPurchaseReply and never reaches done() or
		// failed().
		aq.ajax(baseUrl + "purchase/attached", form("token", token, "application_id", slug), JSONObject.class, new AttachedPurchaseReply(this, slug, tag));
	}

	public void saveApps(String token, List<AppStoreVnApplicationInfo> apps) {
		// The list and the marker "apps" travel in extra; on success done() posts this same list
		// as AppInfoListHolder.
		call("purchase/batch", "", extra(apps, "apps"), form("token", token, "slugs", slugs(apps)));
	}

	public void saveAppsDetailed(String token, List<AppStoreVnApplicationInfo> apps, boolean rooted, String referer) {
		// The slugs go comma-joined; success posts DownloadLinkListHolder, with no tag.
		call("download/links", "", null, form("token", token, "slugs", slugs(apps), "rooted", rooted, "referer", referer));
	}

	public void saveContent(String token, List<ContentItemInfo> items) {
		// The marker "content" makes done() post the list as ContentItemListHolder with an empty
		// tag.
		call("purchase/batch", "", extra(items, "content"), form("token", token, "slugs", slugs(items)));
	}

	public void saveContentDetailed(String token, List<ContentItemInfo> items, boolean rooted, String referer) {
		call("download/links", "", null, form("token", token, "slugs", slugs(items), "rooted", rooted, "referer", referer));
	}

	// Gift boxes and gift codes

	public void saveSetting(String token, String applicationId) {
		// The empty tag makes done() read the "ready" flag, and the application id in extra goes
		// into GiftboxHolder.
		call("giftbox/check", "", extra(applicationId), form("token", token, "application_id", applicationId));
	}

	public void requestGiftbox(String token, String applicationId) {
		// The "category" tag makes success post PurchasedDownloadHolder whatever the answer holds.
		call("giftbox/check", "category", extra(applicationId), form("token", token, "application_id", applicationId));
	}

	public void removeOrder(String token, String giftSlug, String action, String packageName) {
		// The action is both sent and used as the tag, which decides the holder; the package name
		// travels in extra.
		call("giftbox/action", action, extra(packageName), form("token", token, "slug", giftSlug, "action", action, "package", packageName));
	}

	public void updateProfileField(String token, String giftSlug, String state) {
		// The gift slug is the tag, posted next to the answer text on success.
		call("giftbox/success", giftSlug, null, form("token", token, "slug", giftSlug, "state", state));
	}

	public void removeMember(String token, String key, String value) {
		call("giftbox/receive", "", null, form("token", token, "key", key, "value", value));
	}

	public void sendFeedback(String userName, String code) {
		// No token is sent. Success posts TextFlagHolder with the answer text and true.
		call("gift/code", "", null, form("username", userName, "code", code));
	}

	// Reviews, search, collections and news feed

	public void sendUpdate(String token, String applicationId, String comment, String rating) {
		// A server refusal posts IntValueHolder with the server's code; other errors post
		// CountHolder.
		call("reviews/add", "", null, form("token", token, "application_id", applicationId, "comment", comment, "rating", rating));
	}

	public void fetchList(String token, String platform, String limit) {
		// The limit is sent as the text given; success posts the parsed tag strings.
		call("search/hot_tags", "", null, form("token", token, "platform", platform, "limit", limit));
	}

	public void updateRecord(String token, String store, String offset, String limit) {
		// Offset and limit go as text; a failure posts RecommendErrorHolder with the code.
		call("search/recommend", "", null, form("token", token, "store", store, "offset", offset, "limit", limit));
	}

	public void logUpdate(String token, int store, String query, int offset) {
		// An empty tag gives paged results; logInstall sends the same query tagged "stage".
		call("search/query", "", extra(store), form("token", token, "store", store, "q", query, "offset", offset));
	}

	public void logInstall(String token, int store, String query, int offset) {
		call("search/query", "stage", extra(store), form("token", token, "store", store, "q", query, "offset", offset));
	}

	public void checkStatus(String token, String developer, int offset) {
		// A developer search puts store 2 in extra, which every holder for it carries.
		call("search/developer", "", extra(2), form("token", token, "developer", developer, "offset", offset));
	}

	public void setFlag(String token, String platform, int groupId) {
		// setFlag and deleteEntry both use "collections/lists", with different form fields.
		call("collections/lists", "", null, form("token", token, "platform", platform, "group_id", groupId));
	}

	public void deleteEntry(String key) {
		call("collections/lists", "", null, form("key", key));
	}

	public void resetEntry(String token, String key) {
		// The key is also the tag, so each home collection block can keep its own list.
		call("collections/home", key, null, form("token", token, "key", key));
	}

	public void logAction(String token, int listId, String device) {
		call("collections/items", "", null, form("token", token, "list_id", listId, "device", device));
	}

	public void resetState(int limit) {
		// Only the limit is sent. A server refusal posts FeedErrorHolder, and other errors post
		// SyncStarted.
		call("feed/list", "", null, form("limit", limit));
	}

	public void sendRequest(String token, String link) {
		// Success posts the link's kind and id; a server refusal posts DownloadMessageHolder.
		call("feed/link", "", null, form("token", token, "link", link));
	}

	// TYM: top-up and exchange

	public void exchangeTym(String token, String amount) {
		// Success posts nothing. A server refusal posts StringValueHolderAR, and other errors post
		// CountHolderDW.
		call("billing/exchange", "", null, form("token", token, "amount", amount));
	}

	public void chargeCard(String tag, String token, String serial, String code, String telco) {
		// The tag comes back in TwoStringHolder with the answer text.
		call("billing/card", tag, null, form("token", token, "serial", serial, "code", code, "telco", telco));
	}

	public void checkChargeResult(String token, String chargeId) {
		// "billing/card_result" has no branch in done() or failed(), so the answer is only logged.
		call("billing/card_result", "", null, form("token", token, "id", chargeId));
	}

	public void sendAppVersion(String platform, String deviceId, String versionName, String versionCode, String token, boolean asStatus) {
		// as_status goes as "true" or "false"; success posts the parsed update object itself.
		call("app/version", "", null, form("platform", platform, "device_id", deviceId, "version_name", versionName, "version_code", versionCode, "token", token, "as_status", asStatus));
	}

	// Operations no screen reaches

	public void loadInappProducts(String responseType, String clientId, String redirectUri, List<String> skus, String scope, String lang) throws UnsupportedEncodingException { plain("inapp/products", responseType, clientId, URLEncoder.encode(redirectUri, "UTF-8"), skus, scope, lang); }
	/**
	 * Each of these sends its arguments as p0, p1, … in the order given. A List is sent as its
	 * toString text, and an int or float as its decimal text.
	 */
	public void fetchConfig(String key, String clientId, String clientSecret, String lang) { plain("misc/fetch_config", key, clientId, clientSecret, lang); }
	public void verifyPurchase(String key, String clientId, String clientSecret) { plain("misc/verify_purchase", key, clientId, clientSecret); }
	public void submitRating(String key, String a, String b, String c, String d, String e, String f) { plain("misc/submit_rating", key, a, b, c, d, e, f); }
	public void clearCache(String key) { plain("misc/clear_cache", key); }
	public void sendCounter(String key, int value) { plain("misc/send_counter", key, value); }
	public void uploadPrivate(Context context, String a, String b, String c, String d, String e) { plain("misc/upload_private", a, b, c, d, e); }
	public void sendPing(String a, String b) { plain("misc/send_ping", a, b); }
	public void registerDevice(String a, String b, String c, boolean d, String e) { plain("misc/register_device", a, b, c, d, e); }
	public void setPreference(String key, int value) { plain("misc/set_preference", key, value); }
	public void removeItem(String key) { plain("misc/remove_item", key); }
	public void updateItem(String key, String value) { plain("misc/update_item", key, value); }
	public void bumpCounter(String a, String b, int c) { plain("misc/bump_counter", a, b, c); }
	public void recordCount(String a, String b, int c) { plain("misc/record_count", a, b, c); }
	public void scheduleJob(String a, String b, int c) { plain("misc/schedule_job", a, b, c); }
	public void removeKey(String a, String b) { plain("misc/remove_key", a, b); }
	public void sendBatch(String a, String b, String c, String d, String e) { plain("misc/send_batch", a, b, c, d, e); }
	public void clearKey(String a, String b) { plain("misc/clear_key", a, b); }
	public void resetKey(String a, String b) { plain("misc/reset_key", a, b); }
	public void setScore(String a, String b, float c) { plain("misc/set_score", a, b, c); }
	public void markPending(String a, String b, String c) { plain("misc/mark_pending", a, b, c); }
	public void setCount(String a, int b) { plain("misc/set_count", a, b); }
	public void sendIndexedRecord(String a, String b, String c, int d) { plain("misc/send_indexed_record", a, b, c, d); }
	public void setSession(String a, String b, String c) { plain("misc/set_session", a, b, c); }
	public void syncTags(String a, List<String> tags) { plain("misc/sync_tags", a, tags); }
	public void clearSession(String a) { plain("misc/clear_session", a); }
	public void setLevel(String a, int b) { plain("misc/set_level", a, b); }
	public void setRank(String a, int b) { plain("misc/set_rank", a, b); }
	public void fetchDetail(String a, String b) { plain("misc/fetch_detail", a, b); }
	public void fetchHistory(String a, String b, String c) { plain("misc/fetch_history", a, b, c); }
	public void setNotice(String a, String b) { plain("misc/set_notice", a, b); }
	public void setAlias(String a, String b) { plain("misc/set_alias", a, b); }
	public void sendReport(String a, String b, String c, String d) { plain("misc/send_report", a, b, c, d); }
	public void cancelReport(String a) { plain("misc/cancel_report", a); }
	public void logTimedAction(String a, int b, long c, String d, String e, String f) { plain("misc/log_timed_action", a, b, c, d, e, f); }
	/**
	 * No values, so the form is empty.
	 */
	public void clearAll() { plain("misc/clear_all"); }
	public void refreshAll() { plain("misc/refresh_all"); }
	public void fetchAll(String a) { plain("misc/fetch_all", a); }
	public void fetchPending(String a, String b) { plain("misc/fetch_pending", a, b); }

	/**
	 * Appends parsed apps to the caller's list without clearing it, so repeated calls on one list
	 * accumulate entries. flag is always true.
	 */
	static final class AppUpdatesReply extends AjaxCallback
	{
	    /**
	     * The service whose bus receives every holder this reply posts.
	     */
	    final ApiService outer;
	        /**
	         * The list logTransaction passes in, filled in place.
	         */
	        private final List items;
	        private final boolean flag;
        
	        AppUpdatesReply( ApiService apiservice,  List items)
	        {
           
	            outer = apiservice;
	            this.items = items;
	            flag= true;
	        }
	        @Override
	        public final void callback( String url,  Object response,  AjaxStatus status)
	        {
	            // logTransaction asked for JSONObject.class, so the response is a JSONObject or
	            // null.
	            JSONObject object = (JSONObject)response;
	            if(object != null)
	            {
	                try
	                {
	                    if(object.getBoolean("status"))
	                    {
	                        // LOWER_CASE_WITH_UNDERSCORES maps a JSON key such as "version_name" to
	                        // the Java field versionName.
	                        Gson gson = (new GsonBuilder()).setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
	                        // getJSONArray throws when "data" is missing or not an array, and that
	                        // ends in CountHolder(-2).
	                        JSONArray jsonArray = object.getJSONArray("data");
	                        // An empty "data" array returns early. That also skips the debug log
	                        // below, so successful empty responses are never logged.
	                        if(jsonArray.length() == 0)
	                        {
	                            outer.eventBus.post(new HomeDataHolders.NoDataHolder());
	                            return;
	                        } else
	                        {
	                            // If element i fails to parse, items 0..i-1 stay in the list. Only
	                            // CountHolder(-2) is posted, with no list event.
	                            for(int i = 0; i < jsonArray.length(); i++)
	                            {
	                                // Each element is printed back to JSON text and read by Gson
	                                // into one app record.
	                                AppStoreVnApplicationInfo pInfo = gson.fromJson(jsonArray.getJSONObject(i).toString(), AppStoreVnApplicationInfo.class);
	                                items.add(pInfo);
	                            }

	                            // The holder carries this list object itself, together with flag.
	                            outer.eventBus.post(new HomeDataHolders.AppInfoListFlagHolder(items, flag));
	                        }
	                    } else
	                    {
	                        // A false status posts the same NoDataHolder as an empty array.
	                        // Subscribers cannot tell "server said no" from "nothing to show".
	                        outer.eventBus.post(new HomeDataHolders.NoDataHolder());
	                    }
	                }
	                catch(JSONException json)
	                {
	                    json.printStackTrace();
	                    // -2 marks a JSON shape error and cannot collide with an HTTP status code.
	                    outer.eventBus.post(new HomeDataHolders.CountHolder(-2));
	                }
	                catch(JsonSyntaxException json)
	                {
	                    json.printStackTrace();
	                    outer.eventBus.post(new HomeDataHolders.CountHolder(-2));
	                }
	                android.util.Log.d(ApiService.TAG, (new StringBuilder(String.valueOf(status.getCode()))).append(":").append(object.toString()).toString());
	            } else
	            {
	                // A null object means the request produced no JSON. The HTTP code is passed on
	                // as-is.
	                android.util.Log.e(ApiService.TAG, (new StringBuilder("check content update Error: ")).append(status.getCode()).toString());
	                outer.eventBus.post(new HomeDataHolders.CountHolder(status.getCode()));
	            }
	        }
		
	        /**
	         * Same handling as callback(), including the early return on an empty array.
	         */
	        private void handleResponse(JSONObject object, AjaxStatus status) {
				  if(object != null)
		            {
		                try
		                {
		                    if(object.getBoolean("status"))
		                    {
		                        Gson gson = (new GsonBuilder()).setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
		                        JSONArray jsonArray = object.getJSONArray("data");
		                        if(jsonArray.length() == 0)
		                        {
		                            outer.eventBus.post(new HomeDataHolders.NoDataHolder());
		                            return;
		                        } else
		                        {
		                            for(int i = 0; i < jsonArray.length(); i++)
		                            {
		                                AppStoreVnApplicationInfo pInfo = gson.fromJson(jsonArray.getJSONObject(i).toString(), AppStoreVnApplicationInfo.class);
		                                items.add(pInfo);
		                            }

		                            outer.eventBus.post(new HomeDataHolders.AppInfoListFlagHolder(items, flag));
		                        }
		                    } else
		                    {
		                        outer.eventBus.post(new HomeDataHolders.NoDataHolder());
		                    }
		                }
		                catch(JSONException json)
		                {
		                    json.printStackTrace();
		                    outer.eventBus.post(new HomeDataHolders.CountHolder(-2));
		                }
		                android.util.Log.d(ApiService.TAG, (new StringBuilder(String.valueOf(status.getCode()))).append(":").append(object.toString()).toString());
		            } else
		            {
		                android.util.Log.e(ApiService.TAG, (new StringBuilder("check content update Error: ")).append(status.getCode()).toString());
		                outer.eventBus.post(new HomeDataHolders.CountHolder(status.getCode()));
		            }
			
			}
	    }

	/**
	 * Handles a response with a "status" flag. True posts NamedTimestampHolder with the title, the link
	 * and a number that is always 0. False posts the server's "message" paired with the link.
	 */
	static final class AttachedPurchaseReply extends AjaxCallback
	{
	    final ApiService outer;
	        private final int number;
	        private final String link;
	        private final String title;
        
	        /**
	         * The second argument becomes the title and the third the link. sendPayload passes the
	         * slug and then the tag, so success posts (slug, 0, tag), the same shape
	         * "purchase/obtain" posts.
	         */
	        AttachedPurchaseReply( ApiService apiservice,  String title,  String link)
	        {
	            super();
	            outer = apiservice;
	            this.title = title;
	            number = 0;
	            this.link = link;
	        }
	        @Override
	        public final void callback( String url,  Object response,  AjaxStatus status)
	        {
	            // A null object means no usable JSON came back. The HTTP code is then forwarded to
	            // subscribers in place of a parsed result.
	            JSONObject object = (JSONObject)response;
	            if(object != null)
	            {
	                try
	                {
	                    // getBoolean throws when "status" is missing, which leads to
	                    // CountHolder(-2).
	                    if(object.getBoolean("status"))
	                    {
	                        outer.eventBus.post(new HomeDataHolders.NamedTimestampHolder(title, number, link));
	                    } else
	                    {
	                        // getString throws when "message" is missing, which also ends in
	                        // CountHolder(-2), whereas Reply substitutes "" in that case.
	                        outer.eventBus.post(new HomeDataHolders.StringPairHolder(object.getString("message"), link));
	                    }
	                }
	                catch(JSONException json)
	                {
	                    json.printStackTrace();
	                    outer.eventBus.post(new HomeDataHolders.CountHolder(-2));
	                }
	                // Runs after either branch, including after a JSON error, so every non-null
	                // response is logged with its code.
	                android.util.Log.d(ApiService.TAG, (new StringBuilder(String.valueOf(status.getCode()))).append(":").append(object.toString()).toString());
	            } else
	            {
	                android.util.Log.e(ApiService.TAG, (new StringBuilder("buy attached Error: ")).append(status.getCode()).toString());
	                outer.eventBus.post(new HomeDataHolders.CountHolder(status.getCode()));
	            }
	        }

		
	        /**
	         * Same handling as callback(), but it takes an already-cast object.
	         */
	        private void handleResponse(JSONObject object, AjaxStatus status) {
				  if(object != null)
		            {
		                try
		                {
		                    if(object.getBoolean("status"))
		                    {
		                        outer.eventBus.post(new HomeDataHolders.NamedTimestampHolder(title, number, link));
		                    } else
		                    {
		                        outer.eventBus.post(new HomeDataHolders.StringPairHolder(object.getString("message"), link));
		                    }
		                }
		                catch(JSONException json)
		                {
		                    json.printStackTrace();
		                    outer.eventBus.post(new HomeDataHolders.CountHolder(-2));
		                }
		                android.util.Log.d(ApiService.TAG, (new StringBuilder(String.valueOf(status.getCode()))).append(":").append(object.toString()).toString());
		            } else
		            {
		                android.util.Log.e(ApiService.TAG, (new StringBuilder("buy attached Error: ")).append(status.getCode()).toString());
		                outer.eventBus.post(new HomeDataHolders.CountHolder(status.getCode()));
		            }
			
			}
	    }
}
