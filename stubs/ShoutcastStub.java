/*
 * Stand-in for a SHOUTcast v1 server (no such server can be had here).
 * It streams an MP3 file, looped and paced at its bitrate, to every listener on 127.0.0.1,
 * and answers /7.html as SHOUTcast does, with its own figures counted from the connections it serves:
 *   <html><body>CURRENTLISTENERS,STATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE</body></html>
 * The song title is the file's ID3 title (else its name); the bitrate is that of its first MP3 frame.
 *
 * Run (JDK 17, no build):  java stubs/ShoutcastStub.java <audio.mp3> [port, default 8000] [max listeners, default 32]
 * The stream is then http://127.0.0.1:<port>/ and its statistics http://127.0.0.1:<port>/7.html.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class ShoutcastStub
{
	private static final int[] MPEG1_L3 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
	private static final int[] MPEG2_L3 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

	private final byte[] audio;
	private final int bitrate;
	private final String title;
	private final int max;
	private final Map<String, Integer> connected = new HashMap<>();
	private int current;
	private int peak;

	ShoutcastStub(byte[] file, String name, int max)
	{
		int start = 0;
		String tagTitle = null;
		if(file.length > 10 && file[0] == 'I' && file[1] == 'D' && file[2] == '3')
		{
			start = 10 + synchsafe(file, 6);
			tagTitle = id3v2Title(file, file[3], start);
		}
		if(tagTitle == null && file.length >= 128
				&& new String(file, file.length - 128, 3, StandardCharsets.ISO_8859_1).equals("TAG"))
		{
			tagTitle = new String(file, file.length - 125, 30, StandardCharsets.ISO_8859_1).trim();
		}
		this.audio = Arrays.copyOfRange(file, start, file.length);
		this.bitrate = firstFrameBitrate(audio);
		this.title = tagTitle != null && !tagTitle.isEmpty() ? tagTitle : name.replaceFirst("\\.[^.]*$", "");
		this.max = max;
	}

	private static int synchsafe(byte[] b, int at)
	{
		return (b[at] & 0x7f) << 21 | (b[at + 1] & 0x7f) << 14 | (b[at + 2] & 0x7f) << 7 | (b[at + 3] & 0x7f);
	}

	/** The TIT2 frame of an ID3v2.3/2.4 tag ending at end. */
	private static String id3v2Title(byte[] b, int version, int end)
	{
		if(version < 3)
		{
			return null;
		}
		for(int at = 10; at + 10 <= end && b[at] != 0; )
		{
			String id = new String(b, at, 4, StandardCharsets.ISO_8859_1);
			int size = version >= 4 ? synchsafe(b, at + 4)
					: (b[at + 4] & 0xff) << 24 | (b[at + 5] & 0xff) << 16 | (b[at + 6] & 0xff) << 8 | (b[at + 7] & 0xff);
			if(id.equals("TIT2") && size > 1 && at + 10 + size <= end)
			{
				String[] charsets = {"ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8"};
				int encoding = b[at + 10];
				return new String(b, at + 11, size - 1,
						java.nio.charset.Charset.forName(charsets[encoding & 3])).replace("\0", "").trim();
			}
			at += 10 + size;
		}
		return null;
	}

	/** Bitrate in kbit/s of the first MPEG Layer III frame. */
	private static int firstFrameBitrate(byte[] b)
	{
		for(int i = 0; i + 3 < b.length; i++)
		{
			if((b[i] & 0xff) == 0xff && (b[i + 1] & 0xe6) == 0xe2)
			{
				int index = (b[i + 2] & 0xf0) >> 4;
				if(index > 0 && index < 15)
				{
					return ((b[i + 1] & 0x18) == 0x18 ? MPEG1_L3 : MPEG2_L3)[index];
				}
			}
		}
		throw new IllegalArgumentException("no MPEG Layer III frame found: not an MP3 file");
	}

	private void statistics(HttpExchange exchange) throws IOException
	{
		String page;
		synchronized(this)
		{
			// STATUS is fixed at 1 here, as if a source were always connected; a SHOUTcast server
			// reports 0 while no source is connected.
			page = "<html><body>" + current + ",1," + peak + "," + max + "," + connected.size() + "," + bitrate + ","
					+ title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</body></html>";
		}
		byte[] body = page.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try(OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	private void stream(HttpExchange exchange) throws IOException
	{
		String address = exchange.getRemoteAddress().getAddress().getHostAddress();
		synchronized(this)
		{
			if(current >= max)
			{
				exchange.sendResponseHeaders(503, -1);
				exchange.close();
				return;
			}
			current++;
			peak = Math.max(peak, current);
			connected.merge(address, 1, Integer::sum);
		}
		System.out.println("listener connected: " + address);
		try(OutputStream out = exchange.getResponseBody())
		{
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			exchange.getResponseHeaders().set("icy-name", title);
			exchange.getResponseHeaders().set("icy-br", String.valueOf(bitrate));
			// The reply is an ordinary HTTP 200 status line with icy-* headers, where a SHOUTcast
			// v1 server answers "ICY 200 OK". A client's Icy-MetaData request header is ignored
			// and no in-band titles are sent, unlike SHOUTcast, which interleaves them every
			// icy-metaint bytes when asked.
			exchange.sendResponseHeaders(200, 0);
			long started = System.currentTimeMillis();
			long sent = 0;
			int at = 0;
			while(true)
			{
				// one second ahead of real time at most
				long due = (System.currentTimeMillis() - started + 1000) * bitrate / 8;
				if(sent >= due)
				{
					Thread.sleep(100);
					continue;
				}
				int n = (int)Math.min(Math.min(due - sent, 8192), audio.length - at);
				out.write(audio, at, n);
				out.flush();
				sent += n;
				at = (at + n) % audio.length;
			}
		}
		catch(IOException | InterruptedException e)
		{
			// the listener went away
		}
		finally
		{
			synchronized(this)
			{
				current--;
				connected.computeIfPresent(address, (k, v) -> v > 1 ? v - 1 : null);
			}
			System.out.println("listener gone: " + address);
		}
	}

	public static void main(String[] args) throws Exception
	{
		if(args.length < 1)
		{
			System.err.println("usage: java stubs/ShoutcastStub.java <audio.mp3> [port] [max listeners]");
			System.exit(2);
		}
		Path file = Path.of(args[0]);
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8000;
		int max = args.length > 2 ? Integer.parseInt(args[2]) : 32;
		ShoutcastStub stub = new ShoutcastStub(Files.readAllBytes(file), file.getFileName().toString(), max);

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", exchange -> {
			if(exchange.getRequestURI().getPath().equals("/7.html"))
			{
				stub.statistics(exchange);
			}
			else
			{
				stub.stream(exchange);
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("ShoutcastStub: streaming \"" + stub.title + "\" at " + stub.bitrate + " kbit/s on http://127.0.0.1:"
				+ server.getAddress().getPort() + "/ (statistics: /7.html, max " + max + " listeners)");
	}
}
