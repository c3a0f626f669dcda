/*
 * Stand-in for the anti-cheat list server, check.vendor.example: getTime.php answers the stamp of
 * its list, "?key=" the list as XML, one <item> per package name and <jhs> with the MD5 of the
 * names joined by ";".
 */
package servers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CheckServer {

	private static List<String> packages = new ArrayList<String>(Arrays.asList(
			"com.example.gemhacker", "com.example.memoryeditor", "com.example.speedcheat"));
	private static String stamp = "20261201000000";
	private static int listRequests;

	static synchronized StubServers.Reply answer(String _path, Map<String, String> _params)
	{
		if(_path.equals("/getTime.php"))
		{
			return StubServers.Reply.text("text/plain", stamp);
		}
		if(_path.equals("/") && _params.containsKey("key"))
		{
			listRequests++;
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<list>\n");
			for(String name : packages)
			{
				xml.append("<item>").append(name).append("</item>\n");
			}
			xml.append("<jhs>").append(md5(String.join(";", packages))).append("</jhs>\n</list>\n");
			return StubServers.Reply.text("text/xml", xml.toString());
		}
		return StubServers.Reply.notFound();
	}

	private static String md5(String _text)
	{
		try {
			StringBuilder hex = new StringBuilder();
			for(byte b : java.security.MessageDigest.getInstance("MD5").digest(_text.getBytes("UTF-8")))
			{
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Publishes a new list under a new stamp. */
	public static synchronized void publish(String _stamp, String... _packages)
	{
		stamp = _stamp;
		packages = new ArrayList<String>(Arrays.asList(_packages));
	}

	public static synchronized int listRequests()
	{
		return listRequests;
	}
}
