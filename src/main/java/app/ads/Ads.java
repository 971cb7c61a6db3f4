package app.ads;

import app.asset.PlatformUtility;
import app.util.RandomSource;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The game server client. send() runs one request on a background thread; ServerCalls polls
 * hasResponse each tick and takes the reply text once it is there. Method 1 is a GET with the
 * params as the query, method 2 a POST with them as the form body; the action is appended to the
 * server URL that RandomSource reads from the settings. A request that fails yields the reply
 * "Network not available".
 */
public class Ads {

	/** The session cookie the server set at login; null until then and after logout. */
	public static String rewardedAd;

	private static final Ads instance = new Ads();

	private final Map<Integer, String> responses = new HashMap<Integer, String>();

	public static Ads getInstance() {
		return instance;
	}

	public void send(final int id, final int method, final String action, final String params) {
		clearResponse(id);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				String reply = request(method, action, params);
				synchronized (responses) {
					responses.put(id, reply);
				}
			}
		}, "server-" + id);
		thread.setDaemon(true);
		thread.start();
	}

	public boolean hasResponse(int id) {
		synchronized (responses) {
			return responses.containsKey(id);
		}
	}

	public String takeResponse(int id) {
		synchronized (responses) {
			String reply = responses.remove(id);
			return reply == null ? "" : reply;
		}
	}

	public void clearResponse(int id) {
		synchronized (responses) {
			responses.remove(id);
		}
	}

	/** A flag kept in the saved preferences. */
	public boolean hasFlag(String name) {
		return PlatformUtility.getInstance().getSavedBoolean(name, false);
	}

	private String request(int method, String action, String params) {
		HttpURLConnection connection = null;
		try {
			String url = RandomSource.getInstance().getServerUrl() + action;
			if (method == 1 && params.length() > 0) {
				url += "?" + params;
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (rewardedAd != null) {
				connection.setRequestProperty("Cookie", rewardedAd);
			}
			if (method == 2) {
				byte[] body = params.getBytes(StandardCharsets.UTF_8);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			InputStream in = connection.getInputStream();
			String cookie = connection.getHeaderField("Set-Cookie");
			if (cookie != null) {
				rewardedAd = cookie.split(";", 2)[0];
			}
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				data.write(buffer, 0, n);
			}
			in.close();
			return new String(data.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "Network not available";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
