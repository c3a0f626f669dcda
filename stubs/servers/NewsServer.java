/*
 * Stand-in for the news (cross-promotion banner) server, news.example: answers the connect and
 * data requests of the app from its own small banner data, and serves the banner images and
 * pages. It keeps the impression logs that it is sent.
 */
package servers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsServer {

	/** Apps below this version are asked to update. */
	private static String minVersion = "1.0.0";
	private static int lastUpdate;
	/** slot id → {type, banner ids}; banner data is made from the ids. */
	private static final Map<String, List<String>> slots = new LinkedHashMap<String, List<String>>();
	private static final List<String> impressions = new ArrayList<String>();
	private static int dataRequests;

	static
	{
		reset();
	}

	/** Puts back the starting banners and minimum version; the news changes. */
	public static synchronized void reset()
	{
		minVersion = "1.0.0";
		lastUpdate++;
		slots.put("1080", new ArrayList<String>(java.util.Arrays.asList("2", "3001", "3002")));
		slots.put("1078", new ArrayList<String>(java.util.Arrays.asList("1", "3101", "3102")));
		slots.put("1079", new ArrayList<String>(java.util.Arrays.asList("1", "3201", "3202", "3203")));
	}

	static synchronized StubServers.Reply answer(String _path, Map<String, String> _params) throws IOException
	{
		try {
			if(_path.equals("/connect.html"))
			{
				return connect(_params);
			}
			if(_path.equals("/index.html") && _params.containsKey("APP_VER"))
			{
				dataRequests++;
				return StubServers.Reply.text("application/json", data().toString());
			}
			if(_path.startsWith("/img/") && _path.endsWith(".png") && isBanner(id(_path)))
			{
				return new StubServers.Reply(200, "image/png", image(id(_path)));
			}
			if(_path.startsWith("/page/") && _path.endsWith(".html") && isBanner(id(_path)))
			{
				return StubServers.Reply.text("text/html", "<html><body><h1>Banner " + id(_path)
						+ "</h1><a href=\"http://news.example/go?eventId=" + id(_path) + "\">Play</a>"
						+ "<a href=\"http://news.example/click/" + id(_path) + "?to=store\">Get it</a></body></html>");
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return StubServers.Reply.notFound();
	}

	private static StubServers.Reply connect(Map<String, String> _params) throws JSONException
	{
		String appVersion = _params.get("APP_VER");
		if(appVersion == null)
		{
			return StubServers.Reply.notFound();
		}
		String impression = _params.get("IMPRESSION");
		if(impression != null && !impression.equals("null"))
		{
			impressions.add(impression);
		}
		JSONObject reply = new JSONObject();
		reply.put("LAST_UPDATE", String.valueOf(lastUpdate));
		if(compareVersions(appVersion, minVersion) < 0)
		{
			reply.put("IS_UPDATE", "1");
			reply.put("NAME", "Toy Shot " + minVersion);
			reply.put("DESCRIPTION", "Version " + appVersion + " is no longer served. Please update to " + minVersion + ".");
			reply.put("TARGET_URL", "market://details?id=com.rentevo.toyshot.glo");
		}
		else
		{
			reply.put("IS_UPDATE", "0");
		}
		return StubServers.Reply.text("application/json", reply.toString());
	}

	private static JSONObject data() throws JSONException
	{
		JSONObject data = new JSONObject();
		JSONArray addressIds = new JSONArray();
		for(Map.Entry<String, List<String>> slot : slots.entrySet())
		{
			addressIds.put(slot.getKey());
			String type = slot.getValue().get(0);
			JSONObject address = new JSONObject();
			address.put("BANNER_TYPE", type);
			address.put("AUTO_ROLLING", 5);
			address.put("REDISPLAY_RATE", 60);
			address.put("LAST_UPDATE", lastUpdate);
			JSONArray banners = new JSONArray();
			List<String> ids = slot.getValue().subList(1, slot.getValue().size());
			for(int i = 0; i < ids.size(); i++)
			{
				String id = ids.get(i);
				JSONObject banner = new JSONObject();
				banner.put("BANNER_ID", id);
				banner.put("PUSH_RESPONSE_CD", "P" + id);
				banner.put("LOG_URL", "http://news.example/click/" + id);
				banner.put("URL", type.equals("2") ? "http://news.example/img/" + id + ".png" : "http://news.example/page/" + id + ".html");
				banner.put("PRIORITY", i + 1);
				banner.put("DISPLAY_VOLUME", 5);
				banners.put(banner);
			}
			address.put("BANNERS", banners);
			data.put(slot.getKey(), address);
		}
		data.put("BANNER_ADDR_ID", addressIds);
		return data;
	}

	private static String id(String _path)
	{
		return _path.substring(_path.lastIndexOf('/') + 1, _path.lastIndexOf('.'));
	}

	private static boolean isBanner(String _id)
	{
		for(List<String> slot : slots.values())
		{
			if(slot.subList(1, slot.size()).contains(_id))
			{
				return true;
			}
		}
		return false;
	}

	/** A plain image in a colour of its own for each banner. */
	private static byte[] image(String _id) throws IOException
	{
		BufferedImage img = new BufferedImage(480, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((_id.hashCode() % 360) / 360f, 0.6f, 0.8f)));
		g.fillRect(0, 0, 480, 80);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static int compareVersions(String _a, String _b)
	{
		String[] a = _a.split("\\.");
		String[] b = _b.split("\\.");
		for(int i = 0; i < Math.max(a.length, b.length); i++)
		{
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if(x != y)
			{
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	/** Takes a banner off its slot; the news changes. */
	public static synchronized void removeBanner(String _bannerId)
	{
		for(List<String> slot : slots.values())
		{
			slot.remove(_bannerId);
		}
		lastUpdate++;
	}

	public static synchronized void setMinVersion(String _version)
	{
		minVersion = _version;
	}

	public static synchronized List<String> receivedImpressions()
	{
		return new ArrayList<String>(impressions);
	}

	public static synchronized int dataRequests()
	{
		return dataRequests;
	}
}
