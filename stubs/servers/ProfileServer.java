/*
 * Stand-in for the profile server (profile.example): keeps the profiles that it is sent, by
 * device, with the types of its requests in order, and answers a device of its own small block
 * list with "blocked" and a message.
 */
package servers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ProfileServer {

	/** Android ids of the devices that this server blocks. */
	private static final Set<String> BLOCKED = new HashSet<String>(Arrays.asList("blocked-android-id"));

	private static final Map<String, Map<String, String>> profiles = new HashMap<String, Map<String, String>>();
	private static final Map<String, List<String>> types = new HashMap<String, List<String>>();

	static synchronized StubServers.Reply answer(String _path, Map<String, String> _params)
	{
		String type = _params.get("TYPE");
		String uuid = _params.get("UUID");
		if(!_path.equals("/profile.php") || type == null || uuid == null)
		{
			return StubServers.Reply.notFound();
		}
		JSONObject reply = new JSONObject();
		try {
			if(BLOCKED.contains(uuid))
			{
				reply.put("RESULT", "1");
				reply.put("MESSAGE", "이 기기(" + uuid + ")는 이용이 제한되었습니다.");
			}
			else
			{
				if(!types.containsKey(uuid))
				{
					types.put(uuid, new ArrayList<String>());
					profiles.put(uuid, new HashMap<String, String>());
				}
				types.get(uuid).add(type);
				profiles.get(uuid).putAll(_params);
				reply.put("RESULT", "0");
			}
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
		return StubServers.Reply.text("application/json", reply.toString());
	}

	/** The types of the profiles received so far from the device, in order (empty if none). */
	public static synchronized List<String> receivedTypes(String _uuid)
	{
		return types.containsKey(_uuid) ? new ArrayList<String>(types.get(_uuid)) : new ArrayList<String>();
	}

	/** The last values received for the device. */
	public static synchronized Map<String, String> profileOf(String _uuid)
	{
		return profiles.get(_uuid);
	}
}
