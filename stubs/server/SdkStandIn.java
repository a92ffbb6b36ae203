/*
 * Stand-in for the hosts of the two SDKs the app ships (the real ones cannot be had), answered on
 * the store's local server under one path root per host: id/ (sign-in page), auth/ (tokens),
 * api/ (user and items), pay/ (top-up and item pages), paygate/ (in-app payments), offers/ and
 * ads/ (offer wall). Sign-in takes the accounts of /server/catalog.json and keeps tokens in memory.
 * Every payment, top-up, in-app purchase and item purchase is declined; bought-item lists are
 * empty unless a test adds a purchase. The offer wall lists /server/offers.json, encrypts the ids
 * it sends with the key the SDK's raw resource publickey holds, and confirms an offer only when the
 * device sends back the confirm id of an offer it opened (the SDK does that only once the package
 * is installed).
 */
package server;

import static server.StoreServer.form;
import static server.StoreServer.json;
import static server.StoreServer.newToken;
import static server.StoreServer.read;
import static server.StoreServer.readJson;
import static server.StoreServer.send;
import static server.StoreServer.value;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SdkStandIn {
	private static final int DECLINED = 2;
	private static final int NOT_SIGNED_IN = 1;

	private static final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
	/** Request, access and refresh tokens; the value is the user name, "" for an app token. */
	private static final Map<String, String> requestTokens = new HashMap<String, String>();
	private static final Map<String, String> accessTokens = new HashMap<String, String>();
	private static final Map<String, String> refreshTokens = new HashMap<String, String>();
	private static final Set<String> transactions = new HashSet<String>();
	private static final Map<String, JsonArray> boughtItems = new HashMap<String, JsonArray>();
	/** Offer-wall state, "device|package": offers opened, confirmed and rewarded. */
	private static final Set<String> opened = new HashSet<String>();
	private static final Set<String> confirmed = new HashSet<String>();
	private static final Set<String> rewarded = new HashSet<String>();
	private static JsonObject offers;

	/**
	 * Tests only: the user now owns this item (listed by api/item/bought and is_bought). Call it
	 * after the server started: each start clears the purchases.
	 */
	public static synchronized void addBoughtItem(String userName, int itemId, String name, int price) {
		JsonObject item = new JsonObject();
		item.addProperty("item_id", itemId);
		item.addProperty("name", name);
		item.addProperty("description", name);
		item.addProperty("icon", "");
		item.addProperty("level", 1);
		item.addProperty("price", price);
		item.addProperty("total_item", 1);
		item.addProperty("target", "");
		if (!boughtItems.containsKey(userName)) {
			boughtItems.put(userName, new JsonArray());
		}
		boughtItems.get(userName).add(item);
	}

	public static void register(HttpServer s) throws IOException {
		synchronized (SdkStandIn.class) {
			// every server start begins with no tokens, transactions, purchases or offer progress
			users.clear();
			requestTokens.clear();
			accessTokens.clear();
			refreshTokens.clear();
			transactions.clear();
			boughtItems.clear();
			opened.clear();
			confirmed.clear();
			rewarded.clear();
			JsonObject catalog = readJson("/server/catalog.json");
			for (JsonElement user : catalog.getAsJsonArray("users")) {
				users.put(user.getAsJsonObject().get("user_name").getAsString(), user.getAsJsonObject());
			}
			offers = readJson("/server/offers.json");
		}
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				synchronized (SdkStandIn.class) {
					String path = exchange.getRequestURI().getPath().substring(1);
					Map<String, String> form = form(exchange.getRequestURI().getRawQuery());
					form.putAll(form(new String(read(exchange.getRequestBody()), "UTF-8")));
					String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
					answer(exchange, path, form, base);
				}
			}
		};
		for (String root : new String[] { "/id/", "/auth/", "/api/", "/pay/", "/paygate/", "/offers/", "/ads/" }) {
			s.createContext(root, handler);
		}
	}

	private static void answer(HttpExchange exchange, String path, Map<String, String> form, String base)
			throws IOException {
		String user = accessTokens.get(value(form, "access_token"));
		if (path.equals("id/oauth/request_token")) {
			html(exchange, loginPage(form, ""));
		} else if (path.equals("id/oauth/login")) {
			JsonObject account = users.get(value(form, "username"));
			if (account == null || !account.get("password").getAsString().equals(value(form, "password"))) {
				html(exchange, loginPage(form, "<p>Wrong user name or password.</p>"));
			} else {
				String requestToken = newToken(requestTokens, value(form, "username"));
				redirect(exchange, value(form, "redirect_uri"), "request_token=" + requestToken + "&state="
						+ URLEncoder.encode(value(form, "state"), "UTF-8"));
			}
		} else if (path.equals("auth/app/request_token")) {
			JsonObject answer = status(true);
			answer.addProperty("request_token", newToken(requestTokens, ""));
			json(exchange, answer);
		} else if (path.equals("auth/app/access_token") || path.equals("auth/oauth/access_token")) {
			String owner = requestTokens.remove(value(form, "request_token"));
			json(exchange, owner == null ? refusal(NOT_SIGNED_IN, "Invalid request token") : tokens(owner));
		} else if (path.equals("auth/app/refresh_token")) {
			String owner = refreshTokens.remove(value(form, "refresh_token"));
			json(exchange, owner == null ? refusal(NOT_SIGNED_IN, "Invalid refresh token") : tokens(owner));
		} else if (path.equals("api/user/info") || path.equals("api/user/email")) {
			if (user == null || user.length() == 0) {
				json(exchange, refusal(NOT_SIGNED_IN, "Sign in first"));
				return;
			}
			JsonObject account = users.get(user);
			JsonObject data = new JsonObject();
			if (path.equals("api/user/email")) {
				data.add("email", account.get("email"));
			} else {
				data.addProperty("username", user);
				data.addProperty("fullname", user);
				data.addProperty("birthday", account.has("birthday") ? account.get("birthday").getAsString() : "");
				data.addProperty("gender", "");
				data.addProperty("tym", account.get("green_tym").getAsInt());
				data.addProperty("avatar", "");
			}
			JsonObject answer = status(true);
			answer.add("data", data);
			json(exchange, answer);
		} else if (path.equals("api/user/facebook_login")) {
			json(exchange, refusal(NOT_SIGNED_IN, "Facebook sign-in is not available"));
		} else if (path.equals("api/item/bought") || path.equals("api/item/is_bought")) {
			if (user == null || user.length() == 0) {
				json(exchange, refusal(NOT_SIGNED_IN, "Sign in first"));
				return;
			}
			JsonArray items = boughtItems.containsKey(user) ? boughtItems.get(user) : new JsonArray();
			JsonObject answer = status(true);
			if (path.equals("api/item/bought")) {
				answer.addProperty("total", items.size());
				answer.add("data", items);
			} else {
				boolean bought = false;
				for (JsonElement item : items) {
					bought |= item.getAsJsonObject().get("item_id").getAsString().equals(value(form, "item_id"));
				}
				JsonObject data = new JsonObject();
				data.addProperty("is_bought", bought);
				answer.add("data", data);
			}
			json(exchange, answer);
		} else if (path.equals("pay/payment") || path.equals("pay/items") || path.equals("paygate/payment/paypal")) {
			// the payment pages: the payment is declined and the browser goes back to the app
			String transaction = value(form, "inapp_id");
			if (transaction.length() == 0) {
				transaction = UUID.randomUUID().toString().replace("-", "");
			}
			transactions.add(transaction);
			redirect(exchange, value(form, "callback_uri"), "trans_success=" + transaction);
		} else if (path.equals("pay/payment/detail")) {
			json(exchange, refusal(DECLINED, transactions.contains(value(form, "transaction_id"))
					? "The top-up was declined: no payment was made" : "Unknown transaction"));
		} else if (path.equals("api/item/check")) {
			json(exchange, refusal(DECLINED, "The item purchase was declined: no payment was made"));
		} else if (path.startsWith("paygate/payment/inapp_")) {
			json(exchange, refusal(DECLINED, "The payment was declined: no payment was made"));
		} else if (path.equals("paygate/payment/inapp")) {
			json(exchange, refusal(DECLINED, "The transaction is not paid"));
		} else if (path.equals("ads/install")) {
			opened.add(value(form, "device_id") + "|" + value(form, "appid"));
			redirect(exchange, "market://details", "id=" + value(form, "appid"));
		} else if (path.equals("offers/offer.php") || path.equals("ads/offer.php")) {
			offerWall(exchange, form, base);
		} else {
			json(exchange, refusal(1, "Unknown path " + path));
		}
	}

	private static void offerWall(HttpExchange exchange, Map<String, String> form, String base) throws IOException {
		String action = value(form, "action");
		JsonObject answer = status(true);
		JsonObject data = new JsonObject();
		JsonArray rewards = new JsonArray();
		if (action.equals("get")) {
			String device = value(form, "device_id");
			JsonArray offerApps = new JsonArray();
			JsonArray confirmApps = new JsonArray();
			for (JsonElement element : offers.getAsJsonArray("offers")) {
				JsonObject offer = element.getAsJsonObject();
				String key = device + "|" + offer.get("appid").getAsString();
				if (rewarded.contains(key)) {
					continue;
				}
				if (confirmed.contains(key)) {
					rewards.add(reward(offer, key));
					continue;
				}
				JsonObject item = offer.deepCopy();
				item.addProperty("install_url", base + "ads/install?device_id=" + URLEncoder.encode(device, "UTF-8")
						+ "&appid=" + offer.get("appid").getAsString());
				offerApps.add(item);
				if (opened.contains(key)) {
					JsonObject confirm = new JsonObject();
					confirm.add("appid", offer.get("appid"));
					confirm.addProperty("confirm_id", encrypt(key));
					confirm.add("end_time", offer.get("end_time"));
					confirmApps.add(confirm);
				}
			}
			data.addProperty("title", offers.get("title").getAsString());
			data.add("offer_apps", offerApps);
			data.add("confirm_apps", confirmApps);
		} else if (action.equals("confirm")) {
			String key = value(form, "confirm_id");
			if (!opened.contains(key)) {
				json(exchange, refusal(1, "Unknown confirm id"));
				return;
			}
			confirmed.add(key);
			rewards.add(reward(offer(key.substring(key.indexOf('|') + 1)), key));
		} else if (action.equals("reward")) {
			String key = value(form, "reward_id");
			if (!confirmed.contains(key) || !rewarded.add(key)) {
				json(exchange, refusal(1, "Unknown or used reward id"));
				return;
			}
			data.addProperty("rewarded", offer(key.substring(key.indexOf('|') + 1)).get("reward").getAsString());
		} else {
			json(exchange, refusal(1, "Unknown action " + action));
			return;
		}
		data.add("reward_apps", rewards);
		answer.add("data", data);
		json(exchange, answer);
	}

	private static JsonObject offer(String packageName) {
		for (JsonElement element : offers.getAsJsonArray("offers")) {
			if (element.getAsJsonObject().get("appid").getAsString().equals(packageName)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject reward(JsonObject offer, String key) {
		JsonObject reward = new JsonObject();
		for (String name : new String[] { "avatar", "name", "appid", "reward", "reward_point", "reward_rate", "version" }) {
			reward.add(name, offer.get(name));
		}
		reward.addProperty("reward_id", encrypt(key));
		return reward;
	}

	/** AES/CBC/PKCS5Padding with a random IV put before the cipher text, then Base64. */
	private static String encrypt(String text) {
		try {
			String hex = offers.get("id_key").getAsString();
			byte[] key = new byte[hex.length() / 2];
			for (int i = 0; i < key.length; i++) {
				key[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			byte[] sealed = cipher.doFinal(text.getBytes("UTF-8"));
			byte[] data = new byte[16 + sealed.length];
			System.arraycopy(iv, 0, data, 0, 16);
			System.arraycopy(sealed, 0, data, 16, sealed.length);
			return Base64.getEncoder().encodeToString(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new access token for the owner; expires_in is the expiry time in Unix seconds. */
	private static JsonObject tokens(String owner) {
		JsonObject answer = status(true);
		answer.addProperty("access_token", newToken(accessTokens, owner));
		answer.addProperty("refresh_token", newToken(refreshTokens, owner));
		answer.addProperty("expires_in", String.valueOf(System.currentTimeMillis() / 1000 + 86400));
		return answer;
	}

	private static String loginPage(Map<String, String> form, String error) {
		return "<html><body><h3>Sign in</h3>" + error + "<form method=\"post\" action=\"/id/oauth/login\">"
				+ "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + escape(value(form, "redirect_uri")) + "\">"
				+ "<input type=\"hidden\" name=\"state\" value=\"" + escape(value(form, "state")) + "\">"
				+ "<input name=\"username\" placeholder=\"User name\"><input name=\"password\" type=\"password\" placeholder=\"Password\">"
				+ "<input type=\"submit\" value=\"Sign in\"></form></body></html>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	private static JsonObject status(boolean status) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", status);
		answer.addProperty("error_code", 0);
		answer.addProperty("message", "");
		return answer;
	}

	private static JsonObject refusal(int code, String message) {
		JsonObject answer = status(false);
		answer.addProperty("error_code", code);
		answer.addProperty("message", message);
		return answer;
	}

	private static void html(HttpExchange exchange, String page) throws IOException {
		send(exchange, 200, "text/html; charset=utf-8", page.getBytes("UTF-8"));
	}

	private static void redirect(HttpExchange exchange, String uri, String query) throws IOException {
		exchange.getResponseHeaders().set("Location", uri + (uri.contains("?") ? "&" : "?") + query);
		send(exchange, 302, "text/plain; charset=utf-8", new byte[0]);
	}
}
