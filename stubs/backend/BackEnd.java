// Stand-in for the app's web back-end (the story site, its picture hosts, YouTube's thumbnails and
// its search feed), which can't be had here. It keeps users, stories, pictures, likes, votes and
// the stories each device was told of in memory, seeded from seed.txt beside it, and answers
// every request the app makes in the formats its parsers read. HTTP on port 80, HTTPS on port 443
// (the site's hosts and gdata.youtube.com) with a certificate made at start; stubs/hosts points the
// host names at this machine.
// Start: java stubs/backend/BackEnd.java [folder for the key stores, default target/stub]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackEnd {
	static class User {
		int id;
		String name, mail, pass, fbToken, uhash = UUID.randomUUID().toString().replace("-", ""),
				token = UUID.randomUUID().toString();
	}

	static class Story {
		int id, user, type, over18, voteDown;
		long ts;
		String title, content = "", ytid = "";
		List<String> tags = new ArrayList<>(), comments = new ArrayList<>();
		List<String[]> images = new ArrayList<>(); // id, ext, url, w, h
		Set<Integer> likes = new HashSet<>(), votesUp = new HashSet<>(), votesDown = new HashSet<>();

		int score() {
			return likes.size() + votesUp.size();
		}
	}

	static final Map<Integer, User> users = new LinkedHashMap<>();
	static final List<Story> stories = new ArrayList<>();
	static final Map<String, String> sessions = new HashMap<>(); // PHPSESSID -> user id
	static final Map<String, Integer> deviceChecks = new HashMap<>();
	static final Map<String, byte[]> uploads = new HashMap<>(); // "id.ext" -> bytes
	static final Map<String, int[]> pictureSizes = new HashMap<>();
	static final List<String[]> apps = new ArrayList<>(), videos = new ArrayList<>();
	static final long started = System.currentTimeMillis() / 1000;
	static int nextUpload = 1;

	public static void main(String[] args) throws Exception {
		String dir = args.length > 0 ? args[0] : "target/stub";
		load("stubs/backend/seed.txt");
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 50);
		http.createContext("/", BackEnd::handle);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext(dir)));
		https.createContext("/", BackEnd::handle);
		https.setExecutor(Executors.newFixedThreadPool(2));
		https.start();
		System.out.println("back-end ready");
	}

	// A self-signed certificate for the site and gdata.youtube.com, and a trust store with it for the
	// app's JVM.
	static SSLContext sslContext(String dir) throws Exception {
		new File(dir).mkdirs();
		File keys = new File(dir, "keystore.p12"), trust = new File(dir, "truststore.p12"), cert = new File(dir, "gdata.cer");
		keys.delete();
		trust.delete();
		run("keytool", "-genkeypair", "-alias", "gdata", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=gdata.youtube.com", "-ext",
				"SAN=dns:gdata.youtube.com,dns:storyhub.example,dns:stories.example,dns:funsite.example", "-keystore", keys.getPath(),
				"-storetype", "PKCS12", "-storepass", "changeit");
		run("keytool", "-exportcert", "-alias", "gdata", "-keystore", keys.getPath(), "-storepass", "changeit", "-file",
				cert.getPath());
		run("keytool", "-importcert", "-noprompt", "-alias", "gdata", "-file", cert.getPath(), "-keystore",
				trust.getPath(), "-storetype", "PKCS12", "-storepass", "changeit");
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys)) {
			store.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	static void run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).inheritIO().start();
		if (process.waitFor() != 0)
			throw new IllegalStateException("failed: " + String.join(" ", command));
	}

	static void load(String seed) throws Exception {
		for (String line : Files.readAllLines(Paths.get(seed), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.isBlank())
				continue;
			String[] f = line.split("\t");
			switch (f[0]) {
			case "user":
				User user = new User();
				user.id = Integer.parseInt(f[1]);
				user.name = f[2];
				user.mail = f[3];
				user.pass = f[4];
				users.put(user.id, user);
				break;
			case "story":
				Story story = new Story();
				story.id = stories.size() + 1;
				story.user = Integer.parseInt(f[1]);
				story.type = Integer.parseInt(f[2]);
				story.tags.add(f[3]);
				story.over18 = Integer.parseInt(f[4]);
				story.ts = started - Long.parseLong(f[5]) * 3600;
				for (int i = 0; i < Integer.parseInt(f[6]); i++)
					story.likes.add(-1 - i); // likes of people who are not users here
				story.title = f[7];
				if (story.type == 2) {
					for (String picture : f[8].split(",")) {
						String[] p = picture.split(":");
						int w = Integer.parseInt(p[1]), h = Integer.parseInt(p[2]);
						pictureSizes.put(p[0], new int[] { w, h });
						String[] dot = p[0].split("\\.");
						story.images.add(new String[] { dot[0], dot[1], p[0], p[1], p[2] });
					}
				} else if (story.type == 3) {
					story.ytid = f[8];
				} else {
					story.content = f[8];
				}
				stories.add(story);
				break;
			case "comment":
				stories.get(Integer.parseInt(f[1]) - 1).comments.add(users.get(Integer.parseInt(f[2])).name + ": " + f[3]);
				break;
			case "app":
				apps.add(f);
				break;
			case "video":
				videos.add(f);
				break;
			}
		}
	}

	static void handle(HttpExchange ex) {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceAll(":\\d+$", "");
			String path = ex.getRequestURI().getRawPath();
			System.out.println(ex.getRequestMethod() + " " + host + ex.getRequestURI());
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			Map<String, String> cookies = new HashMap<>();
			String cookieHeader = ex.getRequestHeaders().getFirst("Cookie");
			if (cookieHeader != null)
				for (String c : cookieHeader.split(";"))
					if (c.contains("="))
						cookies.put(c.substring(0, c.indexOf('=')).trim(), c.substring(c.indexOf('=') + 1).trim());
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (BackEnd.class) {
				route(ex, host, path, q, cookies, body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static void route(HttpExchange ex, String host, String path, Map<String, String> q, Map<String, String> cookies,
			byte[] body) throws Exception {
		String[] parts = path.substring(1).split("/");
		if (host.equals("img.youtube.com") && parts.length == 3 && parts[0].equals("vi")) {
			sendPicture(ex, "jpg", 480, 360, parts[1]);
			return;
		}
		if (host.equals("s.storyhub.example") || host.equals("s.photos.example") || host.equals("img.photohost.example")) {
			String name = path.replaceFirst("^/(500|1000)/", "");
			int half = path.startsWith("/500/") ? 2 : 1;
			if (uploads.containsKey(name))
				send(ex, 200, "image/" + name.substring(name.lastIndexOf('.') + 1), uploads.get(name));
			else if (pictureSizes.containsKey(name))
				sendPicture(ex, name.substring(name.lastIndexOf('.') + 1), pictureSizes.get(name)[0] / half,
						pictureSizes.get(name)[1] / half, name);
			else if (name.startsWith("avatar-") || name.startsWith("app-"))
				sendPicture(ex, "png", 96, 96, name);
			else
				send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		if (host.equals("gdata.youtube.com") && path.equals("/feeds/api/videos")) {
			json(ex, youtube(q.getOrDefault("q", ""), Integer.parseInt(q.getOrDefault("start-index", "1")),
					Integer.parseInt(q.getOrDefault("max-results", "10"))));
			return;
		}
		if (!host.equals("storyhub.example") && !host.equals("stories.example") && !host.equals("funsite.example")) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		User user = cookieUser(cookies);
		String ts = q.getOrDefault("_cl_ts", "");
		switch (parts[0]) {
		case "new":
		case "hot":
		case "best":
		case "vote":
			feed(ex, parts[0], null, -1, pageOf(parts, 1), q.get("type"), ts);
			return;
		case "tagged":
			feed(ex, "new", parts[1], -1, pageOf(parts, 2), null, ts);
			return;
		case "":
			html(ex, "<html><body><h1>Stories</h1>" + String.join("", stories.stream()
					.map(s -> "<p>" + text(s.title) + "</p>").toArray(String[]::new)) + "</body></html>");
			return;
		case "site":
			StringBuilder list = new StringBuilder();
			for (String[] a : apps)
				list.append(list.length() > 0 ? "," : "").append(obj("name", a[1], "logo", a[2], "link", a[3],
						"provider", a[4], "size", a[5], "discription", a[6]));
			json(ex, "{\"result\":[" + list + "]}");
			return;
		case "story":
			story(ex, parts.length > 1 ? parts[1] : "", q, user, body);
			return;
		case "user":
			user(ex, parts, q, user, ts);
			return;
		}
		send(ex, 404, "text/plain", new byte[0]);
	}

	static int pageOf(String[] parts, int index) {
		return parts.length > index ? Integer.parseInt(parts[index]) : 1;
	}

	static void user(HttpExchange ex, String[] parts, Map<String, String> q, User user, String ts) throws Exception {
		String action = parts.length > 1 ? parts[1] : "";
		switch (action) {
		case "login":
			User found = users.values().stream().filter(u -> u.name.equals(q.get("lname")) || u.mail.equals(q.get("lname")))
					.findFirst().orElse(null);
			if (found != null && found.pass.equals(q.get("pass")))
				loggedIn(ex, found);
			else
				json(ex, "{\"success\":\"false\",\"result\":\"\"}");
			return;
		case "register":
			String name = q.getOrDefault("name", ""), mail = q.getOrDefault("mail", ""), pass = q.getOrDefault("pass", "");
			boolean taken = users.values().stream().anyMatch(u -> u.name.equalsIgnoreCase(name) || u.mail.equalsIgnoreCase(mail));
			if (taken || name.isEmpty() || pass.isEmpty() || !mail.matches("[^@\\s]+@[^@\\s]+\\.[a-zA-Z]{2,}")) {
				json(ex, "{\"success\":\"false\"}");
				return;
			}
			User created = new User();
			created.id = users.size() + 1;
			created.name = name;
			created.mail = mail;
			created.pass = pass;
			users.put(created.id, created);
			json(ex, "{\"success\":\"true\"}");
			return;
		case "forgot-password":
			String forgotten = q.getOrDefault("mail", "");
			json(ex, "{\"success\":\"" + users.values().stream().anyMatch(u -> u.mail.equalsIgnoreCase(forgotten)) + "\"}");
			return;
		case "oauth-mobile-token-success":
			String token = q.getOrDefault("access_token", "");
			if (token.isEmpty()) {
				json(ex, "{\"success\":\"false\",\"result\":\"\"}");
				return;
			}
			User fb = users.values().stream().filter(u -> token.equals(u.fbToken)).findFirst().orElse(null);
			if (fb == null) {
				fb = new User();
				fb.id = users.size() + 1;
				fb.name = "facebook" + fb.id;
				fb.mail = fb.name + "@facebook.example";
				fb.pass = UUID.randomUUID().toString();
				fb.fbToken = token;
				users.put(fb.id, fb);
			}
			loggedIn(ex, fb);
			return;
		case "relate":
			Story story = storyOf(q.get("id"));
			boolean up = "1".equals(q.get("rt"));
			boolean done = user != null && story != null && !story.votesUp.contains(user.id)
					&& !story.votesDown.contains(user.id);
			if (done) {
				(up ? story.votesUp : story.votesDown).add(user.id);
				story.voteDown = story.votesDown.size();
			}
			json(ex, "{\"success\":\"" + done + "\"}");
			return;
		default: // user/<uiid>/<page>: that user's stories, for that user only
			int uid = Integer.parseInt(action);
			feed(ex, "new", null, user != null && user.id == uid ? uid : 0, pageOf(parts, 2), null, ts);
		}
	}

	static void loggedIn(HttpExchange ex, User user) throws Exception {
		String session = UUID.randomUUID().toString().replace("-", "");
		sessions.put(session, String.valueOf(user.id));
		String info = obj("id", "" + user.id, "iid", "" + user.id, "name", user.name, "lname", user.name, "mail",
				user.mail, "avatar", enc("http://s.storyhub.example/500/avatar-" + user.name + ".png"), "status", "active",
				"uhash", user.uhash, "token", user.token);
		ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + session + "; path=/");
		json(ex, "{\"success\":\"true\",\"result\":\"" + enc(info) + "\"}");
	}

	static void story(HttpExchange ex, String action, Map<String, String> q, User user, byte[] body) throws Exception {
		switch (action) {
		case "new":
			int type = Integer.parseInt(q.getOrDefault("type", "1"));
			if (user == null || q.getOrDefault("name", "").isEmpty()) {
				json(ex, "{\"success\":\"false\"}");
				return;
			}
			Story story = new Story();
			story.id = stories.size() + 1;
			story.user = user.id;
			story.type = type;
			story.title = q.get("name");
			story.ts = System.currentTimeMillis() / 1000;
			story.content = q.getOrDefault("content", "");
			story.ytid = q.getOrDefault("ytid", "");
			Matcher m = Pattern.compile("\"id\":\"([^\"]*)\",\"ext\":\"([^\"]*)\"").matcher(q.getOrDefault("images", ""));
			while (m.find()) {
				String name = m.group(1) + "." + m.group(2);
				if (!uploads.containsKey(name))
					continue;
				BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(uploads.get(name)));
				story.images.add(new String[] { m.group(1), m.group(2), name, "" + image.getWidth(), "" + image.getHeight() });
			}
			boolean ok = type == 1 || type == 4 || (type == 2 && !story.images.isEmpty()) || (type == 3 && !story.ytid.isEmpty());
			if (ok)
				stories.add(story);
			json(ex, "{\"success\":\"" + ok + "\"}");
			return;
		case "upload-image":
			if (user == null) {
				json(ex, "{\"success\":\"false\",\"result\":[]}");
				return;
			}
			StringBuilder result = new StringBuilder();
			String contentType = ex.getRequestHeaders().getFirst("Content-Type");
			for (byte[][] file : multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9))) {
				String fileName = new String(file[0], StandardCharsets.UTF_8);
				String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase() : "jpg";
				String id = "up" + (nextUpload++);
				uploads.put(id + "." + ext, file[1]);
				result.append(result.length() > 0 ? "," : "").append(obj("id", id, "ext", ext));
			}
			json(ex, "{\"success\":\"true\",\"result\":[" + result + "]}");
			return;
		case "new-fb-like":
			Story liked = storyOf(q.get("id"));
			boolean done = user != null && liked != null && liked.likes.add(user.id);
			json(ex, "{\"success\":\"" + done + "\"}");
			return;
		case "counter-new-story":
			String device = q.getOrDefault("_cl_deviceID", "");
			// stories are only appended: a device was told of the first n, at first those seeded
			int told = deviceChecks.getOrDefault(device, (int) stories.stream().filter(s -> s.ts < started).count());
			deviceChecks.put(device, stories.size());
			json(ex, "{\"result\":{\"count\":" + (stories.size() - told) + "}}");
			return;
		case "load-comment-fb":
			String url = q.getOrDefault("_url", "");
			Story commented = storyOf(url.replaceAll(".*/(\\d+)\\.html$", "$1"));
			StringBuilder page = new StringBuilder("<html><body>");
			if (commented != null) {
				page.append("<h3>").append(text(commented.title)).append("</h3>");
				for (String c : commented.comments)
					page.append("<p>").append(text(c)).append("</p>");
			}
			html(ex, page.append("</body></html>").toString());
			return;
		}
		send(ex, 404, "text/plain", new byte[0]);
	}

	// A page of 10 stories of a feed, filtered by tag, user and content types.
	static void feed(HttpExchange ex, String order, String tag, int user, int page, String types, String ts)
			throws Exception {
		List<Story> list = new ArrayList<>();
		for (Story s : stories) {
			if (tag != null && !s.tags.contains(tag))
				continue;
			if (user >= 0 && s.user != user)
				continue;
			if (types != null && !("," + types + ",").contains("," + s.type + ","))
				continue;
			list.add(s);
		}
		Comparator<Story> newest = Comparator.comparingLong((Story s) -> -s.ts);
		switch (order) {
		case "hot":
			list.sort(Comparator.comparingInt((Story s) -> -s.score()).thenComparing(newest));
			break;
		case "best":
			list.sort(Comparator.comparingInt((Story s) -> s.votesDown.size() - s.score()).thenComparing(newest));
			break;
		case "vote":
			list.sort(Comparator.comparingInt((Story s) -> s.votesUp.size() + s.votesDown.size()).thenComparing(newest));
			break;
		default:
			list.sort(newest);
		}
		StringBuilder result = new StringBuilder();
		int from = Math.max(0, (page - 1) * 10), to = Math.min(list.size(), page * 10);
		for (int i = from; i < to; i++)
			result.append(result.length() > 0 ? "," : "").append(storyJson(list.get(i)));
		json(ex, "{\"result\":[" + result + "],\"count\":" + Math.max(0, to - from) + ",\"total\":" + list.size()
				+ ",\"_cl_ts\":\"" + escape(ts) + "\"}");
	}

	static String storyJson(Story s) {
		StringBuilder images = new StringBuilder();
		for (String[] i : s.images)
			images.append(images.length() > 0 ? "," : "").append("{\"id\":\"" + i[0] + "\",\"ext\":\"" + i[1]
					+ "\",\"url\":\"" + i[2] + "\",\"w\":" + i[3] + ",\"h\":" + i[4] + "}");
		String counter = "{\"c\":\"" + s.comments.size() + "\",\"fbc\":\"0\",\"tc\":\"" + s.comments.size()
				+ "\",\"v\":\"0\",\"vd\":" + s.voteDown + ",\"vote\":" + s.score() + "}";
		return "{" + obj("id", "" + s.id, "iid", "" + s.id, "name", s.title, "slug",
				s.title.toLowerCase().replaceAll("[^a-z0-9]+", "-"), "content", s.content, "ytid", s.ytid, "counter", counter)
				.replaceAll("^\\{|\\}$", "") + ",\"type\":" + s.type + ",\"over_18\":" + s.over18 + ",\"ts\":" + s.ts
				+ (s.type == 2 ? ",\"images\":[" + images + "]" : "") + "}";
	}

	/**
	 * Only titles are searched here, and a video matches when its title holds any word of q, in
	 * seed order, so a blank q finds nothing. gdata.youtube.com's video search ranked its matches
	 * by relevance by default.
	 */
	static String youtube(String query, int start, int max) {
		List<String> words = new ArrayList<>();
		for (String w : query.toLowerCase().split("\\s+"))
			if (!w.isEmpty())
				words.add(w);
		List<String[]> found = new ArrayList<>();
		for (String[] v : videos)
			if (words.stream().anyMatch(w -> v[2].toLowerCase().contains(w)))
				found.add(v);
		StringBuilder entries = new StringBuilder();
		for (int i = start - 1; i >= 0 && i < found.size() && i < start - 1 + max; i++) {
			String[] v = found.get(i);
			entries.append(entries.length() > 0 ? "," : "").append("{\"title\":{\"$t\":\"" + escape(v[2])
					+ "\"},\"media$group\":{\"yt$videoid\":{\"$t\":\"" + v[1] + "\"},\"yt$uploaded\":{\"$t\":\"" + v[3]
					+ "\"},\"yt$duration\":{\"seconds\":\"" + v[4] + "\"}}}");
		}
		return "{\"feed\":{\"entry\":[" + entries + "]}}";
	}

	static Story storyOf(String id) {
		for (Story s : stories)
			if (String.valueOf(s.id).equals(id))
				return s;
		return null;
	}

	static User cookieUser(Map<String, String> cookies) {
		try {
			User user = users.get(Integer.parseInt(cookies.getOrDefault("_cl_uid", "")));
			return user != null && user.uhash.equals(cookies.get("_cl_uhash")) ? user : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// The files of a multipart/form-data body: each its file name and its bytes.
	static List<byte[][]> multipart(byte[] body, String boundary) {
		List<byte[][]> files = new ArrayList<>();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
			if (headerEnd < 0 || !name.find())
				continue;
			String data = part.substring(headerEnd + 4, part.length() - 2);
			files.add(new byte[][] { name.group(1).getBytes(StandardCharsets.UTF_8), data.getBytes(StandardCharsets.ISO_8859_1) });
		}
		return files;
	}

	// A plain picture of one colour, taken from its name.
	static void sendPicture(HttpExchange ex, String ext, int w, int h, String name) throws Exception {
		BufferedImage image = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f));
		g.fillRect(0, 0, w, h);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String format = ext.equals("png") ? "png" : "jpg";
		ImageIO.write(image, format, out);
		send(ex, 200, "image/" + (format.equals("png") ? "png" : "jpeg"), out.toByteArray());
	}

	static Map<String, String> params(String query) {
		Map<String, String> map = new HashMap<>();
		if (query != null)
			for (String pair : query.split("&"))
				if (pair.contains("="))
					map.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
		return map;
	}

	static String obj(String... keyValues) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < keyValues.length; i += 2)
			sb.append(i > 0 ? "," : "").append('"').append(keyValues[i]).append("\":\"").append(escape(keyValues[i + 1]))
					.append('"');
		return sb.append('}').toString();
	}

	static String escape(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
	}

	static String text(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static void json(HttpExchange ex, String text) throws Exception {
		send(ex, 200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static void html(HttpExchange ex, String text) throws Exception {
		send(ex, 200, "text/html; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] data) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		}
	}
}
