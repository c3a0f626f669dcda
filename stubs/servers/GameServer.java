/*
 * Stand-in for the game server (TCP): reads the little-endian packets that the game writes
 * (2 bytes size, 2 bytes command) and keeps each player's gem total and buy sequence by UUID.
 * 2560 logs in and answers the total; 2570 adds a signed count, refusing one that would take the
 * total below zero; 2562 answers the next buy sequence; 2572 reports a purchase's result (its
 * last int) and adds the bought item's amount when it was paid (1); 2568 hands the player's
 * pending presents once.
 */
package servers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class GameServer {

	/** Presents that wait for every new player: their gem counts. */
	private static final int[] WELCOME_PRESENTS = {100, 50};

	private static final Map<String, Player> players = new HashMap<String, Player>();

	static class Player {
		int gems;
		int buySeq;
		int[] presents = WELCOME_PRESENTS.clone();
	}

	private final ServerSocket server;

	GameServer(String _host, int _port) throws IOException
	{
		server = new ServerSocket(_port, 50, InetAddress.getByName(_host));
		Thread accept = new Thread(new Runnable() {
			public void run()
			{
				while(true)
				{
					try {
						final Socket socket = server.accept();
						Thread session = new Thread(new Runnable() {
							public void run()
							{
								serve(socket);
							}
						});
						session.setDaemon(true);
						session.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	private static void serve(Socket _socket)
	{
		try {
			DataInputStream in = new DataInputStream(_socket.getInputStream());
			OutputStream out = _socket.getOutputStream();
			Player player = null;
			while(true)
			{
				byte[] head = new byte[2];
				in.readFully(head);
				int size = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xffff;
				byte[] packet = new byte[size];
				System.arraycopy(head, 0, packet, 0, 2);
				in.readFully(packet, 2, size - 2);
				ByteBuffer p = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
				int command = p.getShort(2);
				synchronized (players)
				{
					if(command == 2560)
					{
						player = playerOf(text(packet, 4, 64));
						out.write(reply(17, command, 1, player.gems));
					}
					else if(command == 2570)
					{
						Player target = playerOf(text(packet, 4, 64));
						int count = p.getInt(246);
						boolean allowed = target.gems + count >= 0;
						if(allowed)
						{
							target.gems += count;
						}
						out.write(reply(17, command, allowed ? 1 : 0, target.gems));
					}
					else if(command == 2562 && player != null)
					{
						player.buySeq++;
						ByteBuffer r = ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN);
						r.putShort((short)9).putShort((short)(command + 1)).put((byte)1).putInt(player.buySeq);
						out.write(r.array());
					}
					else if(command == 2572 && player != null)
					{
						if(p.getInt(85) == 1)
						{
							player.gems += p.getInt(61);
						}
						out.write(reply(17, command, 1, player.gems));
					}
					else if(command == 2568 && player != null)
					{
						int total = 0;
						for(int gems : player.presents)
						{
							total += gems;
						}
						ByteBuffer r = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
						r.putShort((short)16).putShort((short)(command + 1)).put((byte)1).put((byte)player.presents.length);
						r.putInt(10, total);
						player.presents = new int[0];
						out.write(r.array());
					}
					else
					{
						out.write(reply(17, command, 0, 0));
					}
				}
				out.flush();
			}
		} catch (IOException e) {
			// the game closed the connection
		} finally {
			try {
				_socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** size, command + 1, result at 4, gems at 9. */
	private static byte[] reply(int _size, int _command, int _result, int _gems)
	{
		ByteBuffer r = ByteBuffer.allocate(_size).order(ByteOrder.LITTLE_ENDIAN);
		r.putShort((short)_size).putShort((short)(_command + 1)).put((byte)_result);
		r.putInt(9, _gems);
		return r.array();
	}

	private static String text(byte[] _packet, int _offset, int _length)
	{
		String s = new String(_packet, _offset, _length);
		int end = s.indexOf('\0');
		return end < 0 ? s : s.substring(0, end);
	}

	private static Player playerOf(String _uuid)
	{
		Player player = players.get(_uuid);
		if(player == null)
		{
			player = new Player();
			players.put(_uuid, player);
		}
		return player;
	}

	/** The gem total that the server keeps for the player. */
	public static int gemsOf(String _uuid)
	{
		synchronized (players)
		{
			return playerOf(_uuid).gems;
		}
	}
}
