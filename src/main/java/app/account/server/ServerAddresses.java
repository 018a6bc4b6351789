/*
 * Resolves the base URL of a backend service by mapping a service id to a server id and returning
 * a cached address while its time-to-live lasts. Otherwise it queries an address host over HTTP
 * and caches the reply, and a built-in table is the last fallback. All state sits in
 * UserAccountManager's LDS store under "lds", "<serverId>url", "<serverId>ttl" and
 * "<serverId>time". Each resolution first applies the readLdsConfig override, and changing the
 * host clears the whole store.
 */
package app.account.server;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.format.Time;

import app.channel.DeviceInfoProvider;
import account.db.UserAccountManager;

import com.lenovo.game.utility.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ServerAddresses {

	/*
	 * Built-in address of a server id, used when no address could be resolved.
	 */
	public static String getServerUrl(String sid) {
		// Unknown or null ids fall through to null, which resolveServerUrl passes on to its
		// caller.
		if ("rpbs001".equals(sid))
			return "https://pbs.sdkhost.example/";
		if ("rfus001".equals(sid))
			return "https://fus.sdkhost.example/";
		if ("rpay001".equals(sid))
			return "https://pay.sdkhost.example/";
		if ("rpsb001".equals(sid))
			return "https://psb.sdkhost.example/";
		if ("russ001".equals(sid))
			return "https://uss.sdkhost.example/";
		if ("russ003".equals(sid))
			return "https://uss-us.sdkhost.example/";
		if ("rwthr01".equals(sid))
			return "https://wth.sdkhost.example/";
		if ("rapp001".equals(sid))
			return "https://ams.sdkhost.example/";
		if ("ropenbbs001".equals(sid))
			return "https://ams.sdkhost.example/";
		return null;
	}

	/*
	 * Maps a service id (rwebdsk, rfw0001, pay, psb, uss, wth) to its server id.
	 */
	public static String toServerId(String sid) {
		// Unmapped ids pass through unchanged, so "uss" becomes "russ001" while "russ003" or a
		// full id such as "rpay001" stays as given.
		String ret = sid;
		if ("rwebdsk".equals(sid))
			ret = "rpbs001";
		if ("rfw0001".equals(sid))
			ret = "rfus001";
		if ("pay".equals(sid))
			ret = "rpay001";
		if ("psb".equals(sid))
			ret = "rpsb001";
		if ("uss".equals(sid))
			ret = "russ001";
		if ("wth".equals(sid))
			ret = "rwthr01";
		if ("ropenbbs001".equals(sid))
			ret = "ropenbbs001";
		return ret;
	}

	public static String resolveServerUrl(Context context, String sid) {
		String url = null;
		String hostUrl;

		String ldsOverride = readLdsConfig(context);
		hostUrl = UserAccountManager.getInstance().getLdsValue(context, "lds");
		// No stored host means the store is empty or was wiped, so it is cleared and seeded with
		// the default host.
		if (hostUrl == null) {
			hostUrl = LDS_HOST_URL;
			UserAccountManager.getInstance().clearLdsStore(context);
			UserAccountManager.getInstance().setLdsValue(context, "lds", LDS_HOST_URL);
		}

		// A differing override replaces the host and, through the clear, every cached address, so
		// the next lookups query the new host.
		if(ldsOverride != null && !ldsOverride.equals( hostUrl)) {
			UserAccountManager.getInstance().clearLdsStore(context);
			UserAccountManager.getInstance().setLdsValue(context, "lds", ldsOverride);
		}

		String serverId = toServerId(sid);
		LogUtil.d("ServerInfo", "sid = " + sid + " serverid = " + serverId);

		try {
			String serverurl = UserAccountManager.getInstance().getLdsValue(context, serverId + "url");
			if (serverurl != null && !"".equals(serverurl)) {
				String time = UserAccountManager.getInstance().getLdsValue(context, serverId + "time");
				String ttl = UserAccountManager.getInstance().getLdsValue(context, serverId + "ttl");
				// Expiry is in epoch seconds, one minute early: time 1000 and ttl 3600 give 4540,
				// so from second 4540 a new query is made. A missing or non-numeric time or ttl
				// throws, is caught below, and also forces a query.
				long tts = (Long.valueOf(time) + Long.valueOf(ttl)) - 60;
				Time ctime = new Time();
				ctime.setToNow();
				long ctts = ctime.toMillis(false) / 1000;
				if (ctts < tts) {
					return serverurl;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		String deviceIdType = "unknown";
		String deviceId = "unknown";
		// If either lookup throws, both values end up "unknown" and the query is still sent.
		try {
			deviceIdType = DeviceInfoProvider.getDeviceIdType(context);
			deviceId = DeviceInfoProvider.getDeviceId(context);
		} catch (Exception e) {
			deviceIdType = "unknown";
		}
		String[] params = new String[] { "sid", serverId, "didt", deviceIdType, "did", deviceId };

		// Re-read so that an override written above is the host actually queried.
		hostUrl = UserAccountManager.getInstance().getLdsValue(context, "lds");
		if (hostUrl == null) {
			url = getServerUrl(serverId);
			LogUtil.d("ServerInfo", "hostUrl == null url = " + url);
			return url;
		}

		// Up to three queries, waiting longer after each non-200 reply
		for (int i = 0; i < 3; i++) {

			try {
				HttpResponse response = ServerRequest.send(context,
							ServerRequest.HttpMethod.GET, hostUrl, "addr/1.0/query",
							params, null);
				// A null response or status line, or an AccountException from the send, moves to
				// the next attempt without waiting.
				if (response != null && response.getStatusLine() != null) {
					if (response.getStatusLine().getStatusCode() == 200) {
						url = cacheAddressFromResponse(context, response, serverId);
						// When the reply has no Address, cacheAddressFromResponse returns the
						// address already cached, and the built-in one is used only if that is
						// also missing.
						if (url == null) {
							url = getServerUrl(serverId);
						}
						LogUtil.d("ServerInfo", "for loop url = " + url);
						return url;
					} else {
						if (i < 3) {
							try {
								// Waits 1, 2 and then 3 seconds; an interrupt restores the flag
								// and stops retrying, leaving the built-in address as the result.
								Thread.sleep(1000 * (i + 1));
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
								break;
							}
						}
					}
				}

			} catch (AccountException e) {
				e.printStackTrace();
			}

		}
		url = getServerUrl(serverId);
		LogUtil.d("ServerInfo", "end url = " + url);
		return url;
	}

	/**
	 * Keeps the last Address and TTL texts at any depth and stores them with the current epoch
	 * second only when both are present; an Address without TTL is returned but not cached. With
	 * no Address or a parse failure, the address already cached for sid is returned, possibly
	 * null.
	 */
	public static String cacheAddressFromResponse(Context context, HttpResponse response, String sid) {
		String address = null;
		String ttl = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(
					new StringReader(EntityUtils.toString(response.getEntity())));
			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case (XmlPullParser.START_TAG):
					if (xmlPullParser.getName().equalsIgnoreCase("Address")) {
						address = xmlPullParser.nextText();
					} else if (xmlPullParser.getName().equalsIgnoreCase("TTL")) {
						ttl = xmlPullParser.nextText();
					}
				}
				eventType = xmlPullParser.next();
			}

			if (address != null && ttl != null) {
				Time ctime = new Time();
				ctime.setToNow();
				UserAccountManager.getInstance().setLdsValue(context, sid + "url", address);
				UserAccountManager.getInstance().setLdsValue(context, sid + "ttl", ttl);
				UserAccountManager.getInstance().setLdsValue(context, sid + "time", String.valueOf(ctime.toMillis(false) / 1000));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (address == null) {
			address = UserAccountManager.getInstance().getLdsValue(context, sid + "url");
		}
		return address;
	}
	
	/**
	 * Default address host, written to the store whenever it has no "lds" entry.
	 */
	static final String LDS_HOST_URL = "https://lds.sdkhost.example/";
	// Reads an address server override from another app's data directory, only when that app is
	// signed with this app's key
	public static String readLdsConfig(Context ctx) {
		BufferedReader br = null;
		// Only the first line is used; any failure, including the package being absent, gives null
		// and leaves the stored host unchanged.
		try {
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo("com.lenovo.ChangeServerAddress", PackageManager.GET_META_DATA);
			if (ctx.getPackageManager().checkSignatures(ctx.getPackageName(), appInfo.packageName) != PackageManager.SIGNATURE_MATCH)
				return null;
			String dataDir = appInfo.dataDir;
			File f =new File(dataDir + "/files/lds.cfg");
			if(!f.exists())
				return null;
			br = new BufferedReader(new FileReader(f));
			String line = br.readLine();
			if(line != null) {
				return line;
			}
		} catch (Exception e) {
		} finally {
			try {
				if(br != null) br.close();
			} catch (Exception e) {
			}
		}
		return null;
	}
}
