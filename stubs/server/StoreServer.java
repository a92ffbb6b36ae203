/*
 * Stand-in for the store server the app talks to through ApiService (the real one cannot be had):
 * a small local HTTP server that answers every ApiService path from the catalog it ships
 * (/server/catalog.json) and serves the downloadable files itself (apps as package archives that
 * Debian's aapt packs). Accounts live in memory.
 * Billing answers unpaid: TYM purchases, card top-ups and TYM exchanges never succeed. The SDK
 * hosts are answered by SdkStandIn on the same server.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StoreServer implements HttpHandler {
	private static final int PAGE = 20;
	private static final int BIRTHDAY_TYM = 6;

	private final HttpServer httpServer;
	private final JsonObject catalog;
	private final List<JsonObject> items = new ArrayList<JsonObject>();
	private final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, Set<String>> owned = new HashMap<String, Set<String>>();
	private final Map<String, JsonArray> history = new HashMap<String, JsonArray>();
	private final Map<String, JsonObject> giftStates = new HashMap<String, JsonObject>();
	private final Set<String> usedCodes = new HashSet<String>();
	private final Set<String> devices = new HashSet<String>();
	private final Map<String, Integer> bannerClicks = new HashMap<String, Integer>();

	/** A refused request: answered {"status": false, "message": ..., "code": ...}. */
	static final class Refused extends Exception {
		final int code;

		Refused(String message, int code) {
			super(message);
			this.code = code;
		}
	}

	private StoreServer(int port) throws IOException {
		catalog = readJson("/server/catalog.json");
		for (JsonElement item : catalog.getAsJsonArray("items")) {
			items.add(item.getAsJsonObject());
		}
		for (JsonElement element : catalog.getAsJsonArray("users")) {
			JsonObject user = element.getAsJsonObject();
			users.put(user.get("user_name").getAsString(), user);
			Set<String> slugs = new HashSet<String>();
			for (JsonElement slug : user.getAsJsonArray("owned")) {
				slugs.add(slug.getAsString());
			}
			owned.put(user.get("user_name").getAsString(), slugs);
		}
		httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		httpServer.createContext("/", this);
		SdkStandIn.register(httpServer);
	}

	public static StoreServer start(int port) throws IOException {
		StoreServer server = new StoreServer(port);
		server.httpServer.start();
		return server;
	}

	public void stop() {
		httpServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(port);
		System.out.println("Store server on http://127.0.0.1:" + port + "/");
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		if (path.startsWith("files/")) {
			send(exchange, 200, "application/octet-stream", file(path.substring(6)));
			return;
		}
		Map<String, String> form = form(exchange.getRequestURI().getRawQuery());
		form.putAll(form(new String(read(exchange.getRequestBody()), "UTF-8")));
		JsonObject answer = new JsonObject();
		try {
			JsonElement data = answer(path, form, base);
			answer.addProperty("status", true);
			answer.add("data", absolute(data, base));
		} catch (Refused refused) {
			answer.addProperty("status", false);
			answer.addProperty("message", refused.getMessage());
			answer.addProperty("code", refused.code);
		}
		json(exchange, answer);
	}

	private JsonElement answer(String path, Map<String, String> form, String base) throws Refused {
		String user = tokens.get(value(form, "token"));
		String slug = value(form, "application_id");
		if (path.equals("user/info")) {
			return profile(signedIn(user));
		} else if (path.equals("user/login")) {
			JsonObject account = users.get(value(form, "username"));
			if (account == null || !account.get("password").getAsString().equals(value(form, "password"))) {
				throw new Refused("Wrong user name or password", 3);
			}
			return token(account.get("user_name").getAsString());
		} else if (path.equals("user/logout")) {
			return new JsonPrimitive(tokens.remove(value(form, "token")) != null ? "signed out" : "not signed in");
		} else if (path.equals("user/register")) {
			return register(value(form, "username"), value(form, "password"), value(form, "email"));
		} else if (path.equals("user/register_google") || path.equals("user/register_facebook")
				|| path.equals("user/login_google") || path.equals("user/login_facebook") || path.equals("user/google_profile")) {
			throw new Refused("Google and Facebook sign-in are not available", 1);
		} else if (path.equals("user/password")) {
			JsonObject account = users.get(signedIn(user));
			if (!account.get("password").getAsString().equals(value(form, "old_password"))) {
				throw new Refused("The old password is wrong", 4);
			}
			if (value(form, "new_password").length() == 0) {
				throw new Refused("The new password is empty", 5);
			}
			account.addProperty("password", value(form, "new_password"));
			return new JsonPrimitive("Password changed");
		} else if (path.equals("user/downloads")) {
			JsonArray list = new JsonArray();
			JsonArray all = history.get(signedIn(user));
			for (int i = 0; all != null && i < all.size(); i++) {
				if (all.get(i).getAsJsonObject().get("store").getAsString().equals(value(form, "store"))) {
					list.add(all.get(i));
				}
			}
			return list;
		} else if (path.equals("device/register")) {
			devices.add(value(form, "reg_id"));
			return new JsonPrimitive("registered");
		} else if (path.equals("device/unregister")) {
			return new JsonPrimitive(devices.remove(value(form, "reg_id")) ? "unregistered" : "unknown");
		} else if (path.equals("app/version")) {
			JsonObject latest = catalog.getAsJsonObject("app_version");
			boolean newer = latest.get("version_code").getAsInt() > number(form, "version_code");
			if (!newer && !value(form, "as_status").equals("true")) {
				throw new Refused("This version is up to date", 2);
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("mess_title", newer ? "Version " + latest.get("version_name").getAsString() + " is available"
					: "Version " + value(form, "version_name") + " is the latest");
			return answer;
		} else if (path.equals("birthday/check")) {
			JsonObject account = user == null ? null : users.get(user);
			boolean today = account != null && account.has("birthday")
					&& account.get("birthday").getAsString().equals(new SimpleDateFormat("MM-dd", Locale.US).format(new Date()));
			if (value(form, "action").equals("confirm")) {
				if (!today) {
					throw new Refused("No birthday gift today", 1);
				}
				if (account.has("birthday_received")) {
					throw new Refused("The birthday gift was already received", 22);
				}
				account.addProperty("birthday_received", true);
				account.addProperty("yellow_tym", account.get("yellow_tym").getAsInt() + BIRTHDAY_TYM);
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("birthday", today);
			answer.addProperty("gold_tym", today ? BIRTHDAY_TYM : 0);
			return answer;
		} else if (path.equals("content/top")) {
			return page(top(value(form, "order"), number(form, "store"), number(form, "category")), number(form, "offset"), user);
		} else if (path.equals("content/categories")) {
			JsonArray list = new JsonArray();
			for (JsonElement element : catalog.getAsJsonArray("categories")) {
				for (JsonObject item : items) {
					if (item.get("category_id").equals(element.getAsJsonObject().get("id")) && storeOf(item).equals(value(form, "store"))) {
						list.add(element);
						break;
					}
				}
			}
			return list;
		} else if (path.equals("content/details")) {
			JsonObject item = item(slug.length() > 0 ? slug : value(form, "package_id"));
			return details(item, user);
		} else if (path.equals("content/versions")) {
			return item(slug).get("versions");
		} else if (path.equals("content/version_price")) {
			JsonObject item = itemOfVersion(number(form, "version_id"));
			JsonObject answer = new JsonObject();
			answer.addProperty("bought", owns(user, item));
			answer.add("version", version(item, number(form, "version_id")));
			return answer;
		} else if (path.equals("banners/list")) {
			JsonArray list = new JsonArray();
			for (JsonElement element : catalog.getAsJsonArray("banners")) {
				JsonObject banner = element.getAsJsonObject();
				boolean window = banner.get("page").getAsString().equals("newsfeed_window");
				if (banner.get("platform").getAsString().equals(value(form, "platform"))
						&& window == value(form, "key").equals("newsfeed_window")) {
					list.add(banner(banner, base));
				}
			}
			return list;
		} else if (path.equals("banners/featured")) {
			JsonObject map = new JsonObject();
			for (JsonElement element : catalog.getAsJsonArray("banners")) {
				JsonObject banner = element.getAsJsonObject();
				if (banner.get("platform").getAsString().equals(value(form, "platform"))
						&& !banner.get("page").getAsString().equals("newsfeed_window")) {
					map.add(banner.get("key").getAsString(), banner(banner, base));
				}
			}
			return map;
		} else if (path.equals("banners/click")) {
			Integer clicks = bannerClicks.get(value(form, "id"));
			bannerClicks.put(value(form, "id"), clicks == null ? 1 : clicks + 1);
			return new JsonPrimitive("counted");
		} else if (path.equals("apps/updates")) {
			return updates(value(form, "installed"));
		} else if (path.equals("purchase/obtain") || path.equals("purchase/buy") || path.equals("purchase/attached")) {
			obtain(user, item(slug), number(form, "version"));
			return JsonNull.INSTANCE;
		} else if (path.equals("purchase/batch")) {
			for (String each : value(form, "slugs").split(",")) {
				obtain(user, item(each), 0);
			}
			return JsonNull.INSTANCE;
		} else if (path.equals("download/link")) {
			return link(user, item(slug), number(form, "version"), base);
		} else if (path.equals("download/links")) {
			JsonArray links = new JsonArray();
			for (String each : value(form, "slugs").split(",")) {
				links.add(link(user, item(each), 0, base));
			}
			return links;
		} else if (path.equals("giftbox/check")) {
			JsonObject item = item(slug);
			if (!catalog.getAsJsonObject("giftboxes").has(slug)) {
				throw new Refused("This item has no gift box", 6);
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("ready", gift(user, slug).get("used").getAsInt() == 0 && !owns(user, item));
			answer.add("giftbox", gift(user, slug));
			return answer;
		} else if (path.equals("giftbox/action")) {
			JsonObject state = gift(user, value(form, "slug"));
			if (value(form, "action").equals("cancel")) {
				giftStates.remove(user + "/" + value(form, "slug"));
				return new JsonPrimitive("cancelled");
			} else if (value(form, "action").equals("confirm")) {
				state.addProperty("shared", true);
				return new JsonPrimitive("confirmed");
			}
			// "check": the share offer stays open until the share is confirmed, whether or not the
			// install's "success" came first.
			JsonObject answer = state.deepCopy();
			answer.addProperty("used", state.has("shared") ? 1 : 0);
			return answer;
		} else if (path.equals("giftbox/success")) {
			JsonObject state = gift(signedIn(user), value(form, "slug"));
			if (state.get("used").getAsInt() == 1) {
				throw new Refused("This gift was already received", 7);
			}
			state.addProperty("used", 1);
			JsonObject account = users.get(user);
			String tym = state.get("type").getAsString();
			account.addProperty(tym, account.get(tym).getAsInt() + state.get("value").getAsInt());
			return new JsonPrimitive("Gift received");
		} else if (path.equals("giftbox/receive")) {
			gift(user, value(form, "value").replace(":1", "")).addProperty("recorded", value(form, "key"));
			return new JsonPrimitive("recorded");
		} else if (path.equals("gift/code")) {
			String code = value(form, "code").trim().toUpperCase(Locale.US);
			if (!catalog.getAsJsonObject("gift_codes").has(code)) {
				throw new Refused("Unknown gift code", 8);
			}
			JsonObject account = users.get(value(form, "username"));
			if (account == null) {
				throw new Refused("Unknown user", 23);
			}
			if (!usedCodes.add(code)) {
				throw new Refused("This gift code has already been used", 9);
			}
			JsonObject gift = catalog.getAsJsonObject("gift_codes").getAsJsonObject(code);
			String tym = gift.get("type").getAsString();
			account.addProperty(tym, account.get(tym).getAsInt() + gift.get("value").getAsInt());
			return gift.get("text");
		} else if (path.equals("reviews/add")) {
			signedIn(user);
			return review(item(slug), value(form, "rating"));
		} else if (path.equals("search/hot_tags")) {
			JsonArray tags = catalog.getAsJsonObject("hot_tags").getAsJsonArray(value(form, "platform"));
			return tags == null ? new JsonArray() : tags;
		} else if (path.equals("search/recommend")) {
			JsonArray list = new JsonArray();
			for (JsonObject item : top("hot", number(form, "store"), 0)) {
				JsonObject recommend = new JsonObject();
				for (String key : new String[] {"application_id", "total_rate", "sum_rate", "title", "avatar", "price", "price2"}) {
					recommend.add(key, item.get(key));
				}
				list.add(recommend);
			}
			return list;
		} else if (path.equals("search/query") || path.equals("search/developer")) {
			List<JsonObject> found = new ArrayList<JsonObject>();
			String query = value(form, "q").toLowerCase(Locale.US);
			for (JsonObject item : items) {
				String text = (item.get("title").getAsString() + " " + item.get("tags").getAsString() + " "
						+ item.get("author").getAsString() + " " + item.get("description").getAsString()).toLowerCase(Locale.US);
				if (path.equals("search/developer") ? item.get("author").getAsString().equalsIgnoreCase(value(form, "developer"))
						: item.get("store").getAsInt() == number(form, "store") && text.contains(query)) {
					found.add(item);
				}
			}
			JsonObject result = new JsonObject();
			result.add("items", page(found, number(form, "offset"), user));
			result.addProperty("total", found.size());
			return result;
		} else if (path.equals("collections/lists")) {
			JsonArray lists = new JsonArray();
			for (JsonElement element : catalog.getAsJsonArray("collections")) {
				JsonObject collection = element.getAsJsonObject();
				if (form.containsKey("key") || collection.get("id").getAsInt() == number(form, "group_id")) {
					lists.add(collection(collection, user));
				}
			}
			return lists;
		} else if (path.equals("collections/home")) {
			JsonArray lists = new JsonArray();
			for (JsonElement element : catalog.getAsJsonArray("collections")) {
				lists.add(collection(element.getAsJsonObject(), user));
			}
			return lists;
		} else if (path.equals("collections/items")) {
			for (JsonElement element : catalog.getAsJsonArray("collections")) {
				if (element.getAsJsonObject().get("id").getAsInt() == number(form, "list_id")) {
					return collection(element.getAsJsonObject(), user).get("content_list");
				}
			}
			throw new Refused("No such collection", 10);
		} else if (path.equals("feed/list")) {
			JsonArray feed = new JsonArray();
			JsonArray all = catalog.getAsJsonArray("feed");
			for (int i = 0; i < all.size() && i < Math.max(number(form, "limit"), 1); i++) {
				feed.add(all.get(i));
			}
			return feed;
		} else if (path.equals("feed/link")) {
			String link = value(form, "link");
			JsonObject answer = new JsonObject();
			if (link.startsWith(base + "links/")) {
				JsonObject item = item(link.substring(base.length() + 6));
				answer.add("kind", item.get("application_type"));
				answer.add("id", item.get("application_id"));
			} else {
				answer.addProperty("kind", "other");
				answer.addProperty("id", link);
			}
			return answer;
		} else if (path.equals("billing/exchange")) {
			signedIn(user);
			if (number(form, "amount") <= 0) {
				throw new Refused("Enter an amount of TYM", 11);
			}
			throw new Refused("Exchange declined: payment is not available", 12);
		} else if (path.equals("billing/card")) {
			if (value(form, "serial").length() == 0 || value(form, "code").length() == 0) {
				throw new Refused("Enter the card serial and code", 13);
			}
			throw new Refused("Card declined: top-up is not available", 14);
		} else if (path.equals("billing/card_result")) {
			throw new Refused("No such charge", 15);
		}
		throw new Refused("Unknown operation: " + path, 1);
	}

	// Accounts

	private String signedIn(String user) throws Refused {
		if (user == null) {
			throw new Refused("Please sign in", 401);
		}
		return user;
	}

	private JsonObject profile(String user) {
		JsonObject account = users.get(user);
		JsonObject profile = new JsonObject();
		for (String key : new String[] {"user_name", "email", "green_tym", "purple_tym", "yellow_tym"}) {
			profile.add(key, account.get(key));
		}
		profile.addProperty("avatar_url", "files/avatar-" + user + ".png");
		return profile;
	}

	private JsonObject token(String user) {
		JsonObject answer = new JsonObject();
		answer.addProperty("access_token", newToken(tokens, user));
		answer.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
		answer.addProperty("expires", "86400");
		return answer;
	}

	private JsonObject register(String name, String password, String email) throws Refused {
		if (name.length() == 0 || password.length() == 0) {
			throw new Refused("Enter a user name and a password", 16);
		}
		if (users.containsKey(name)) {
			throw new Refused("This user name is already taken", 17);
		}
		JsonObject account = new JsonObject();
		account.addProperty("user_name", name);
		account.addProperty("password", password);
		account.addProperty("email", email);
		account.addProperty("green_tym", 0);
		account.addProperty("purple_tym", 0);
		account.addProperty("yellow_tym", 0);
		users.put(name, account);
		owned.put(name, new HashSet<String>());
		return token(name);
	}

	// Catalog

	private JsonObject item(String idOrPackage) throws Refused {
		for (JsonObject item : items) {
			if (item.get("application_id").getAsString().equals(idOrPackage)
					|| (idOrPackage.length() > 0 && item.get("identifier_bundle").getAsString().equals(idOrPackage))) {
				return item;
			}
		}
		throw new Refused("Item does not exist", 404);
	}

	private JsonObject itemOfVersion(int versionId) throws Refused {
		for (JsonObject item : items) {
			for (JsonElement version : item.getAsJsonArray("versions")) {
				if (version.getAsJsonObject().get("id").getAsInt() == versionId) {
					return item;
				}
			}
		}
		throw new Refused("Version does not exist", 404);
	}

	/** The version asked for, or the latest (first) one for 0. */
	private JsonObject version(JsonObject item, int versionId) throws Refused {
		JsonArray versions = item.getAsJsonArray("versions");
		for (JsonElement version : versions) {
			if (versionId == 0 || version.getAsJsonObject().get("id").getAsInt() == versionId) {
				return version.getAsJsonObject();
			}
		}
		throw new Refused("Version does not exist", 404);
	}

	/** Items of a store, filtered by category (store 2: 0 apps, 2 games, else a category id), sorted by order. */
	private List<JsonObject> top(final String order, int store, int category) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject item : items) {
			boolean game = item.get("application_type").getAsString().equals("game");
			boolean inCategory = category >= 10 ? item.get("category_id").getAsInt() == category
					: store != 2 || (category == 2) == game;
			if (item.get("store").getAsInt() == store && inCategory && (!order.equals("paid") || price(item) > 0)) {
				list.add(item);
			}
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				if (order.equals("new")) {
					return b.get("time").getAsString().compareTo(a.get("time").getAsString());
				} else if (order.equals("hot")) {
					int hot = flag(b, "is_hot") - flag(a, "is_hot");
					return hot != 0 ? hot : b.get("total_view").getAsInt() - a.get("total_view").getAsInt();
				}
				return b.get("total_download").getAsInt() - a.get("total_download").getAsInt();
			}
		});
		return list;
	}

	/** The app's store name of an item: apps, games, books, comics or movies. */
	private static String storeOf(JsonObject item) {
		String type = item.get("application_type").getAsString();
		return type.equals("game") ? "games" : type.equals("ebook") ? "books" : type.equals("comic") ? "comics" : type.equals("film") ? "movies" : "apps";
	}

	private static int flag(JsonObject item, String key) {
		return item.has(key) ? item.get(key).getAsInt() : 0;
	}

	private static int price(JsonObject item) {
		return item.get("price").getAsInt() + item.get("price2").getAsInt();
	}

	private JsonArray page(List<JsonObject> list, int offset, String user) {
		JsonArray page = new JsonArray();
		for (int i = offset; i < list.size() && i < offset + PAGE; i++) {
			page.add(forUser(list.get(i), user));
		}
		return page;
	}

	private JsonObject forUser(JsonObject item, String user) {
		JsonObject copy = item.deepCopy();
		copy.addProperty("bought", owns(user, item) ? 1 : 0);
		return copy;
	}

	private JsonObject details(JsonObject item, String user) throws Refused {
		JsonObject copy = forUser(item, user);
		JsonArray related = new JsonArray();
		JsonArray slugs = catalog.getAsJsonObject("related").getAsJsonArray(item.get("application_id").getAsString());
		for (int i = 0; slugs != null && i < slugs.size(); i++) {
			JsonObject other = item(slugs.get(i).getAsString());
			JsonObject entry = new JsonObject();
			entry.add("icon_url", other.get("avatar"));
			entry.add("name", other.get("title"));
			entry.add("author", other.get("author"));
			entry.add("slug", other.get("application_id"));
			related.add(entry);
		}
		copy.add("related_applications", related);
		return copy;
	}

	/** Counts a review of the item in its comment count and rating. */
	private JsonElement review(JsonObject item, String rating) throws Refused {
		float stars;
		try {
			stars = Float.parseFloat(rating);
		} catch (NumberFormatException e) {
			throw new Refused("Give a rating from 1 to 5", 18);
		}
		if (stars < 1 || stars > 5) {
			throw new Refused("Give a rating from 1 to 5", 18);
		}
		item.addProperty("total_comment", item.get("total_comment").getAsInt() + 1);
		item.addProperty("total_rate", item.get("total_rate").getAsInt() + 1);
		item.addProperty("sum_rate", item.get("sum_rate").getAsInt() + Math.round(stars));
		return new JsonPrimitive("Review added");
	}

	private JsonObject banner(JsonObject banner, String base) {
		JsonObject copy = banner.deepCopy();
		copy.addProperty("url", base + "banners/click?id=" + banner.get("id").getAsString());
		return copy;
	}

	private JsonObject collection(JsonObject collection, String user) throws Refused {
		JsonObject copy = new JsonObject();
		for (String key : new String[] {"id", "name", "cover", "order"}) {
			copy.add(key, collection.get(key));
		}
		JsonArray content = new JsonArray();
		for (JsonElement slug : collection.getAsJsonArray("items")) {
			content.add(forUser(item(slug.getAsString()), user));
		}
		copy.add("content_list", content);
		return copy;
	}

	/** Installed apps ({"package":"versionName|versionCode",...}) with a newer version in the catalog. */
	private JsonArray updates(String installed) {
		JsonArray updates = new JsonArray();
		if (installed.length() == 0) {
			return updates;
		}
		JsonObject packages = JsonParser.parseString(installed).getAsJsonObject();
		for (JsonObject item : items) {
			String pkg = item.get("identifier_bundle").getAsString();
			if (pkg.length() > 0 && packages.has(pkg)) {
				String[] parts = packages.get(pkg).getAsString().split("\\|");
				int code = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
				if (item.get("version_code").getAsInt() > code) {
					JsonObject update = new JsonObject();
					update.add("name", item.get("title"));
					update.add("slug", item.get("application_id"));
					update.add("version", item.get("version"));
					update.add("avatar", item.get("avatar"));
					update.addProperty("package_name", pkg);
					updates.add(update);
				}
			}
		}
		return updates;
	}

	// Getting, buying and downloading

	private boolean owns(String user, JsonObject item) {
		return user != null && owned.get(user).contains(item.get("application_id").getAsString());
	}

	/** Free versions and owned items are given; a paid one is refused as unpaid. */
	private void obtain(String user, JsonObject item, int versionId) throws Refused {
		JsonObject version = version(item, versionId);
		boolean free = version.get("price1").getAsInt() == 0 && version.get("price2").getAsInt() == 0;
		if (free || owns(user, item)) {
			if (user != null) {
				owned.get(user).add(item.get("application_id").getAsString());
			}
			return;
		}
		signedIn(user);
		throw new Refused("Payment declined: not enough TYM for " + item.get("title").getAsString(), 19);
	}

	private JsonObject link(String user, JsonObject item, int versionId, String base) throws Refused {
		JsonObject version = version(item, versionId);
		boolean free = version.get("price1").getAsInt() == 0 && version.get("price2").getAsInt() == 0;
		if (!free && !owns(user, item)) {
			throw new Refused("Buy " + item.get("title").getAsString() + " first", 20);
		}
		String slug = item.get("application_id").getAsString();
		JsonObject link = new JsonObject();
		link.addProperty("download", base + "files/" + slug + "-" + version.get("id").getAsInt() + extension(item));
		link.add("extra_downloads", new JsonArray());
		link.add("package_name", item.get("identifier_bundle"));
		link.add("title", item.get("title"));
		link.add("avatar", item.get("avatar"));
		if (user != null) {
			if (!history.containsKey(user)) {
				history.put(user, new JsonArray());
			}
			JsonObject entry = new JsonObject();
			entry.add("app_name", item.get("title"));
			entry.add("price", version.get("price1"));
			entry.add("price2", version.get("price2"));
			entry.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
			entry.add("version", version.get("name"));
			entry.add("store", item.get("store"));
			history.get(user).add(entry);
		}
		return link;
	}

	private static String extension(JsonObject item) {
		String type = item.get("application_type").getAsString();
		return type.equals("ebook") ? ".epub" : type.equals("comic") ? ".zip" : type.equals("film") ? ".mp4" : ".apk";
	}

	private JsonObject gift(String user, String slug) {
		String key = user + "/" + slug;
		if (!giftStates.containsKey(key)) {
			JsonObject box = catalog.getAsJsonObject("giftboxes").getAsJsonObject(slug);
			giftStates.put(key, box == null ? new JsonObject() : box.deepCopy());
		}
		return giftStates.get(key);
	}

	/**
	 * The bytes of a served file: a 1x1 PNG for images, a package archive for an app, else bytes
	 * made from the file name.
	 */
	private byte[] file(String name) throws IOException {
		if (name.endsWith(".png")) {
			return java.util.Base64.getDecoder().decode(
					"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
		}
		if (name.endsWith(".apk")) {
			return apk(name.substring(0, name.lastIndexOf('-')), Integer.parseInt(name.substring(name.lastIndexOf('-') + 1, name.length() - 4)));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] seed = ("stand-in file " + name + "\n").getBytes("UTF-8");
		for (int i = 0; i < 64; i++) {
			out.write(seed);
		}
		return out.toByteArray();
	}

	/**
	 * A catalog app's version as a package archive: aapt packs a manifest with its package name,
	 * version code and version name, and a bitmap icon.
	 */
	private byte[] apk(String slug, int versionId) throws IOException {
		try {
			JsonObject item = item(slug);
			JsonObject version = version(item, versionId);
			File dir = Files.createTempDirectory("apk").toFile();
			File res = new File(dir, "res");
			File icon = new File(res, "drawable/icon.png");
			File manifest = new File(dir, "AndroidManifest.xml");
			File apk = new File(dir, "app.apk");
			icon.getParentFile().mkdirs();
			Files.write(icon.toPath(), file("icon.png"));
			int code = (version.has("version_code") ? version : item).get("version_code").getAsInt();
			Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
					+ item.get("identifier_bundle").getAsString() + "\" android:versionCode=\"" + code + "\" android:versionName=\""
					+ version.get("name").getAsString() + "\"><application android:icon=\"@drawable/icon\"/></manifest>").getBytes("UTF-8"));
			if (new ProcessBuilder("aapt", "package", "-M", manifest.getPath(), "-S", res.getPath(),
					"-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start().waitFor() != 0) {
				throw new IOException("aapt could not pack " + slug);
			}
			byte[] bytes = Files.readAllBytes(apk.toPath());
			for (File each : new File[] {apk, manifest, icon, icon.getParentFile(), res, dir}) {
				each.delete();
			}
			return bytes;
		} catch (Refused refused) {
			throw new IOException(refused.getMessage());
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	// Plumbing

	/** Turns "files/..." strings and "{base}" in texts into addresses on this server. */
	private static JsonElement absolute(JsonElement element, String base) {
		if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
			String text = element.getAsString().replace("{base}", base);
			return new JsonPrimitive(text.startsWith("files/") ? base + text : text);
		} else if (element.isJsonArray()) {
			JsonArray array = new JsonArray();
			for (JsonElement each : element.getAsJsonArray()) {
				array.add(absolute(each, base));
			}
			return array;
		} else if (element.isJsonObject()) {
			JsonObject object = new JsonObject();
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
				object.add(entry.getKey(), absolute(entry.getValue(), base));
			}
			return object;
		}
		return element;
	}

	/** A new random token, kept in tokens for its owner. */
	static String newToken(Map<String, String> tokens, String owner) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, owner);
		return token;
	}

	static void json(HttpExchange exchange, JsonObject answer) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
	}

	static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A data file of the server, read from the class path. */
	static JsonObject readJson(String resource) throws IOException {
		InputStream in = StoreServer.class.getResourceAsStream(resource);
		JsonObject json = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
		in.close();
		return json;
	}

	static Map<String, String> form(String encoded) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		if (encoded == null || encoded.length() == 0) {
			return form;
		}
		for (String pair : encoded.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return form;
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static String value(Map<String, String> form, String key) {
		return form.containsKey(key) ? form.get(key) : "";
	}

	private static int number(Map<String, String> form, String key) {
		try {
			return Integer.parseInt(value(form, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
