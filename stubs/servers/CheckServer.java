/*
 * Stand-in for the anti-cheat list server, check.vendor.example: getTime.php answers the stamp of
 * its list, "?key=" the list as XML, one <item> per package name and <jhs> with the MD5 of the
 * names joined by ";". Its data file, check-list.txt beside it: the stamp, then one name a line.
 */
package servers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

public class CheckServer {

	private static final List<String> list = read();
	private static int listRequests;
	private static boolean listFails;

	private static List<String> read()
	{
		try {
			return Files.readAllLines(Paths.get("stubs/servers/check-list.txt"));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static synchronized StubServers.Reply answer(String _path, Map<String, String> _params)
	{
		if(_path.equals("/getTime.php"))
		{
			return StubServers.Reply.text("text/plain", list.get(0));
		}
		if(_path.equals("/") && _params.containsKey("key"))
		{
			listRequests++;
			if(listFails)
			{
				return StubServers.Reply.notFound();
			}
			List<String> packages = list.subList(1, list.size());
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

	/** While set, the list is answered with "not found", as when its download fails. */
	public static synchronized void failList(boolean _fails)
	{
		listFails = _fails;
	}

	/** The number of list fetches so far. */
	public static synchronized int listRequests()
	{
		return listRequests;
	}
}
