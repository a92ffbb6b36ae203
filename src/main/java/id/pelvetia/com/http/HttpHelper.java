package id.pelvetia.com.http;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.R;
import id.pelvetia.com.UILApplication;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking requests to the store server, for callers already off the main thread.
 */
public final class HttpHelper {

	private HttpHelper() {
	}

	/**
	 * action "check" asks whether today is the user's birthday: the answer is posted as
	 * FlagCountLimitHolder (enabled, count = gold TYM) or CheckBirthdayFailedHolder. action
	 * "confirm" claims the gift: FlagCountLimitHolder, or ConfirmBirthdayFailedHolder whose flag
	 * tells that the gift was already received (code 22). Both are asked for the signed-in user,
	 * with the signed-in token, whatever the caller hands in (the birthday dialog hands its country code).
	 */
	public static void checkBirthday(String action, String token) {
		EventBus eventBus = EventBus.getDefault();
		JSONObject answer = null;
		String userToken = AppUtils.getAccessToken(UILApplication.getInstance());
		try {
			answer = new JSONObject(post("birthday/check", "action=" + URLEncoder.encode(action, "UTF-8")
					+ "&token=" + URLEncoder.encode(userToken, "UTF-8")));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		boolean ok = answer != null && answer.optBoolean("status");
		if (ok) {
			JSONObject data = answer.optJSONObject("data");
			HomeDataHolders.FlagCountLimitHolder holder = new HomeDataHolders.FlagCountLimitHolder();
			holder.setEnabled(data.optBoolean("birthday"));
			holder.setCount(data.optInt("gold_tym"));
			eventBus.post(holder);
		} else if (action.equals("confirm")) {
			eventBus.post(new HomeDataHolders.ConfirmBirthdayFailedHolder(answer != null && answer.optInt("code") == 22));
		} else {
			eventBus.post(new HomeDataHolders.CheckBirthdayFailedHolder());
		}
	}

	private static String post(String path, String form) throws IOException {
		String base = UILApplication.getInstance().getResources().getString(R.string.api_base_url);
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try {
			OutputStream out = connection.getOutputStream();
			try {
				out.write(form.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			try {
				for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
					bytes.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			return bytes.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
