/*
 * Stand-in for tests and tries, not the real servers: a small working replacement of the wallet
 * server that the library calls (everything under CPConstants.BASE_URL) and of the vendor's version
 * server (CPConstants.GET_VERSION). State lives in memory and is lost when it stops.
 *
 * Run from the project root (JDK only, no build step):
 *   java stubs/WalletServer.java [port=8080] [client=ID:SECRET] [price=KRW] [krw=KRW] [pin=PIN:BTC ...] [version=1.0.1]
 *
 * The wallet server listens on http://127.0.0.1:PORT. The version server listens on
 * https://127.0.0.1:443 (root only) with a self-signed key pair for www.vendor.example, made with
 * keytool at target/tls/vendor-example.p12 when it is missing (the same file the build makes and the
 * test JVM trusts). SMS codes are "sent" by printing them here.
 */

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WalletServer {
	static final BigDecimal SPREAD = new BigDecimal("0.01");
	static final BigDecimal SEND_FEE = new BigDecimal("0.0001");
	/**
	 * Added unchanged to every send, whatever its size, unlike the Bitcoin network, where the fee
	 * depends on the transaction's size in bytes and the fee rate offered, so amounts charged here
	 * need not match a real send.
	 */
	static final BigDecimal NETWORK_FEE = new BigDecimal("0.0002");
	static final BigDecimal ORDER_FEE_RATE = new BigDecimal("0.0015");
	static final BigDecimal DAILY_LIMIT = new BigDecimal("10");
	static final long TOKEN_MILLIS = 3_600_000;
	static final String KEYSTORE = "target/tls/vendor-example.p12";
	static final String BASE58 = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

	record Reply(int status, Object body) {
	}

	static final class Account {
		String email, password, name, cellNo = "", address;
		boolean verified;
		BigDecimal btc = BigDecimal.ZERO, krw;
		final List<Object> transactions = new ArrayList<>();
		final List<Object> settlements = new ArrayList<>();
		/** Bought and sold today: by market (buy, sell), then by limit order (buy, sell). */
		BigDecimal[] today;
		LocalDate day;

		BigDecimal[] today() {
			if (!LocalDate.now().equals(day)) {
				day = LocalDate.now();
				today = new BigDecimal[] { BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO };
			}
			return today;
		}
	}

	static final class Order {
		String id, side, created;
		Account owner;
		BigDecimal qty, price;

		Map<String, Object> json() {
			BigDecimal subtotal = qty.multiply(price).setScale(0, RoundingMode.HALF_UP);
			BigDecimal fee = subtotal.multiply(ORDER_FEE_RATE).setScale(0, RoundingMode.HALF_UP);
			return obj("id", id, "created_at", created, "type", side, "btc", amount(qty), "subtotal", amount(subtotal),
					"total", amount(subtotal.add(fee)), "unit_price", amount(price), "btc_remain", amount(qty),
					"fees", List.of(obj("prilavia", amount(fee)), obj("bank", amount(BigDecimal.ZERO))));
		}
	}

	static final SecureRandom random = new SecureRandom();
	static final Account EXCHANGE = new Account();
	static final Map<String, Account> accounts = new HashMap<>();
	static final Map<String, Object[]> accessTokens = new HashMap<>();
	static final Map<String, Account> refreshTokens = new HashMap<>();
	static final Map<String, String[]> otps = new HashMap<>();
	static final Map<String, BigDecimal> pins = new HashMap<>();
	static final List<Order> orders = new ArrayList<>();
	static String clientId = "sandbox", clientSecret = "sandbox-secret", version = "1.0.1";
	/**
	 * The price is set once from the arguments and never moves, unlike a live market, so a market
	 * order is refused with "the price has changed" only when the client sends base and buy or
	 * sell price strings that differ from the ones this server gave out.
	 */
	static BigDecimal price = new BigDecimal("50000000"), startKrw = new BigDecimal("1000000");
	static int nextId = 1000;

	public static void main(String[] args) throws Exception {
		int port = 8080;
		for (String arg : args) {
			String[] option = arg.split("=", 2);
			String[] pair = option[1].split(":", 2);
			switch (option[0]) {
				case "port" -> port = Integer.parseInt(option[1]);
				case "client" -> { clientId = pair[0]; clientSecret = pair[1]; }
				case "price" -> price = new BigDecimal(option[1]);
				case "krw" -> startKrw = new BigDecimal(option[1]);
				case "pin" -> pins.put(pair[0], new BigDecimal(pair[1]));
				case "version" -> version = option[1];
				default -> throw new IllegalArgumentException("unknown option " + arg);
			}
		}
		EXCHANGE.email = "";
		EXCHANGE.name = "exchange";
		EXCHANGE.address = "";

		HttpServer wallet = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		wallet.createContext("/", WalletServer::handle);
		wallet.start();
		System.out.println("wallet server on http://127.0.0.1:" + port + " (client " + clientId + ", secret "
				+ clientSecret + ", BTC at " + price + " KRW, new accounts get " + startKrw + " KRW, pins " + pins.keySet() + ")");
		try {
			HttpsServer vendor = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			vendor.setHttpsConfigurator(new HttpsConfigurator(vendorTls()));
			vendor.createContext("/api/v1/option/app_info", exchange -> send(exchange, new Reply(200, obj("success", true,
					"apps", List.of(obj("name", "com.prilavia.lib.and.wallet", "version", version))))));
			vendor.start();
			System.out.println("version server on https://127.0.0.1:443 as www.vendor.example, version " + version);
		} catch (IOException e) {
			System.out.println("version server not started: " + e);
		}
	}

	static SSLContext vendorTls() throws Exception {
		Path store = Path.of(KEYSTORE);
		if (!Files.exists(store)) {
			Files.createDirectories(store.getParent());
			Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", "vendor", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit", "-dname", "CN=www.vendor.example",
					"-ext", "SAN=dns:www.vendor.example", "-keystore", KEYSTORE).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(store)) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, "changeit".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(factory.getKeyManagers(), null, null);
		return tls;
	}

	static void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
			Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
			if (route.equals("POST /m/joinus.do")) {
				reply = signup(form(body));
			} else if (route.equals("POST /oauth/token_password/")) {
				reply = token(exchange.getRequestHeaders(), form(body));
			} else if (route.equals("POST /api/v1/util/send_sms_otp")) {
				reply = sendOtp(json(body));
			} else if (route.equals("POST /api/v1/util/verify_sms_otp")) {
				reply = verifyOtp(json(body));
			} else if (route.contains(" /api/v1/")) {
				Account account = authorized(exchange.getRequestHeaders().getFirst("Authorization"));
				reply = account == null ? new Reply(401, errors("invalid or expired access token"))
						: api(account, route, query, body.isEmpty() ? Map.of() : json(body));
			} else {
				reply = new Reply(404, errors("not found"));
			}
		} catch (RuntimeException e) {
			reply = new Reply(400, errors("bad request: " + e));
		}
		send(exchange, reply);
	}

	static void send(HttpExchange exchange, Reply reply) throws IOException {
		boolean page = reply.body() instanceof String;
		byte[] out = (page ? (String) reply.body() : write(reply.body())).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", (page ? "text/html" : "application/json") + "; charset=utf-8");
		exchange.sendResponseHeaders(reply.status(), out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	static Reply signup(Map<String, String> form) {
		String email = form.get("email");
		if (email == null || accounts.containsKey(email)) {
			return new Reply(200, "<html><body>이미 가입된 이메일입니다.</body></html>");
		}
		if (form.get("password") == null || !form.get("password").equals(form.get("passwordConfirm"))
				|| !"true".equals(form.get("agreed"))) {
			return new Reply(200, "<html><body>가입 정보를 확인해주세요.</body></html>");
		}
		Account account = new Account();
		account.email = email;
		account.password = form.get("password");
		account.name = email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'));
		account.krw = startKrw;
		// Each address is "1" plus 33 random Base58 characters with no checksum, unlike a real
		// Bitcoin legacy address, which is Base58Check-encoded with a 4-byte checksum, so these
		// strings fail any wallet or library that checks the checksum and exist only in this
		// server's memory.
		StringBuilder address = new StringBuilder("1");
		for (int i = 0; i < 33; i++) {
			address.append(BASE58.charAt(random.nextInt(BASE58.length())));
		}
		account.address = address.toString();
		accounts.put(email, account);
		return new Reply(200, "<html><body>" + email + " 님, 환영합니다.</body></html>");
	}

	static Reply token(Headers headers, Map<String, String> form) {
		String client = "Basic " + Base64.getEncoder().encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
		if (!client.equals(headers.getFirst("Authorization"))) {
			return new Reply(400, obj("error", "invalid_client"));
		}
		Account account = null;
		if ("password".equals(form.get("grant_type"))) {
			account = accounts.get(form.get("username"));
			if (account != null && !account.password.equals(form.get("password"))) {
				account = null;
			}
		} else if ("refresh_token".equals(form.get("grant_type"))) {
			account = refreshTokens.remove(form.get("refresh_token"));
		}
		if (account == null) {
			return new Reply(400, obj("error", "invalid_grant"));
		}
		String access = hex(16), refresh = hex(16);
		accessTokens.put(access, new Object[] { account, System.currentTimeMillis() + TOKEN_MILLIS });
		refreshTokens.put(refresh, account);
		return new Reply(200, obj("access_token", access, "refresh_token", refresh));
	}

	static Account authorized(String header) {
		Object[] token = header == null ? null : accessTokens.get(header.replaceFirst("^Bearer ", ""));
		return token == null || (Long) token[1] < System.currentTimeMillis() ? null : (Account) token[0];
	}

	static Reply sendOtp(Map<String, Object> body) {
		Account account = accounts.get(body.get("email"));
		String cell = (String) body.get("cell_no");
		if (!clientId.equals(body.get("client_id")) || account == null || cell == null || cell.isEmpty()) {
			return new Reply(400, errors("unknown client, account or cell number"));
		}
		String code = String.format("%06d", random.nextInt(1_000_000)), secret = hex(16);
		otps.put(secret, new String[] { account.email, cell, code });
		System.out.println("SMS to " + cell + ": " + code);
		return new Reply(200, obj("success", true, "secret", secret));
	}

	static Reply verifyOtp(Map<String, Object> body) {
		String[] otp = otps.get(body.get("secret"));
		if (otp == null || !clientId.equals(body.get("client_id")) || !otp[2].equals(body.get("sms_otp"))) {
			return new Reply(200, obj("success", false, "error_msg", "the code does not match"));
		}
		otps.remove(body.get("secret"));
		Account account = accounts.get(otp[0]);
		account.verified = true;
		account.cellNo = otp[1];
		return new Reply(200, obj("success", true));
	}

	@SuppressWarnings("unchecked")
	static Reply api(Account account, String route, Map<String, String> query, Map<String, Object> body) {
		switch (route) {
			case "GET /api/v1/users":
				return ok(obj("user", obj("email", account.email, "name", account.name, "cell_no", account.cellNo,
						"verified", account.verified ? "Y" : "N", "enabled", "Y")));
			case "GET /api/v1/account/balance":
				return ok(obj("balances", List.of(obj("balance", obj("amount", plain(account.btc), "currency", "BTC")),
						obj("balance", obj("amount", plain(account.krw), "currency", "KRW")))));
			case "GET /api/v1/account/receive_address":
				return ok(obj("address", account.address));
			case "GET /api/v1/account/transaction_limit":
				BigDecimal[] today = account.today();
				return ok(obj("transaction_limit", obj("exch_buy_limit", amount(DAILY_LIMIT), "exch_sell_limit", amount(DAILY_LIMIT),
						"buy_limit", amount(DAILY_LIMIT), "sell_limit", amount(DAILY_LIMIT)),
						"transaction_amount", obj("exch_buy_amount", amount(today[0]), "exch_sell_amount", amount(today[1]),
								"buy_amount", amount(today[2]), "sell_amount", amount(today[3]))));
			case "GET /api/v1/prices":
				return ok(obj("market", obj("base_price", amount(price), "buy_price", amount(buyPrice()),
						"sell_price", amount(sellPrice()))));
			case "GET /api/v1/prices/spot_rate":
				return ok(obj("amount", plain(price)));
			case "GET /api/v1/currencies/exchange_rates":
				return ok(obj("btc_to_krw", plain(price), "krw_to_btc", plain(BigDecimal.ONE.divide(price, 12, RoundingMode.HALF_UP))));
			case "POST /api/v1/transactions/send_money":
				return sendMoney(account, (Map<String, Object>) body.get("transaction"));
			case "POST /api/v1/bitcard/redeem":
				BigDecimal btc = pins.remove(body.get("pin"));
				if (btc == null) {
					return refuse("unknown or spent pin");
				}
				account.btc = account.btc.add(btc);
				return ok(obj("success", true, "btc_amount", plain(btc)));
			case "POST /api/v1/orders/buys_market":
				return market(account, true, body);
			case "POST /api/v1/orders/sells_market":
				return market(account, false, body);
			case "POST /api/v1/orders/buys_limit":
				return limit(account, "BUY", body);
			case "POST /api/v1/orders/sells_limit":
				return limit(account, "SELL", body);
			case "GET /api/v1/orders/pending_list":
				return ok(obj("orders", page(orders.stream().filter(o -> o.owner == account).map(Order::json).toList(), query)));
			case "GET /api/v1/orderbook/buy":
			case "GET /api/v1/orderbook/sell":
				String side = route.endsWith("buy") ? "BUY" : "SELL";
				Comparator<Order> byPrice = Comparator.comparing(o -> o.price);
				return ok(obj("orders", page(orders.stream().filter(o -> o.side.equals(side))
						.sorted(side.equals("BUY") ? byPrice.reversed() : byPrice)
						.map(o -> (Object) obj("order", obj("amount", plain(o.qty), "price", plain(o.price)))).toList(), query)));
			case "GET /api/v1/orderbook/settlement":
				return ok(obj("settlements", page(account.settlements, query)));
			case "GET /api/v1/transactions":
				int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
				int total = account.transactions.size();
				return ok(obj("transactions", page(account.transactions.stream().map(t -> (Object) obj("transaction", t)).toList(), query), "num_page", Math.max(1, (total + limit - 1) / limit),
						"current_page", Integer.parseInt(query.getOrDefault("page", "1")), "total_count", total));
			default:
				break;
		}
		if (route.startsWith("GET /api/v1/transactions/")) {
			String id = route.substring("GET /api/v1/transactions/".length());
			for (Object transaction : account.transactions) {
				if (((Map<String, Object>) transaction).get("id").equals(id)) {
					return ok(obj("transaction", transaction));
				}
			}
		} else if (route.startsWith("DELETE /api/v1/orders/") && route.endsWith("/cancel_order")) {
			String id = route.substring("DELETE /api/v1/orders/".length(), route.length() - "/cancel_order".length());
			if (orders.removeIf(o -> o.owner == account && o.id.equals(id))) {
				return ok(obj("success", true));
			}
		}
		return new Reply(404, errors("not found"));
	}

	static Reply sendMoney(Account account, Map<String, Object> transaction) {
		BigDecimal amount = new BigDecimal((String) transaction.get("amount"));
		String to = (String) transaction.get("to");
		BigDecimal total = amount.add(SEND_FEE).add(NETWORK_FEE);
		if (amount.signum() <= 0 || to == null || to.isEmpty()) {
			return refuse("invalid transaction");
		}
		if (account.btc.compareTo(total) < 0) {
			return refuse("not enough BTC");
		}
		Account recipient = accounts.values().stream().filter(a -> a.address.equals(to)).findFirst().orElse(null);
		account.btc = account.btc.subtract(total);
		Account party = recipient;
		if (recipient == null) {
			party = new Account();
			party.email = "";
			party.name = "";
			party.address = to;
		} else {
			recipient.btc = recipient.btc.add(amount);
		}
		String notes = (String) transaction.get("notes");
		// For an address that matches no account here, the hash is 32 random bytes in hex; it has
		// a Bitcoin txid's length but names no transaction on the network, and the coins sent are
		// only deducted from the sender.
		Map<String, Object> record = transaction("send", amount, price, account, party, notes == null || notes.isEmpty() ? null : notes,
				SEND_FEE, NETWORK_FEE, recipient == null ? hex(32) : null);
		account.transactions.add(0, record);
		if (recipient != null && recipient != account) {
			recipient.transactions.add(0, record);
		}
		return ok(obj("success", true, "transaction", record));
	}

	static Reply market(Account account, boolean buy, Map<String, Object> body) {
		BigDecimal qty = new BigDecimal((String) body.get("qty"));
		BigDecimal unit = buy ? buyPrice() : sellPrice();
		if (!plain(price).equals(body.get("base_price")) || !plain(unit).equals(body.get(buy ? "buy_price" : "sell_price"))) {
			return refuse("the price has changed");
		}
		BigDecimal[] today = account.today();
		BigDecimal krw = qty.multiply(unit).setScale(0, RoundingMode.HALF_UP);
		if (qty.signum() <= 0 || today[buy ? 0 : 1].add(qty).compareTo(DAILY_LIMIT) > 0) {
			return refuse("invalid quantity or over the daily limit");
		}
		if (buy ? account.krw.compareTo(krw) < 0 : account.btc.compareTo(qty) < 0) {
			return refuse("not enough " + (buy ? "KRW" : "BTC"));
		}
		account.krw = buy ? account.krw.subtract(krw) : account.krw.add(krw);
		account.btc = buy ? account.btc.add(qty) : account.btc.subtract(qty);
		today[buy ? 0 : 1] = today[buy ? 0 : 1].add(qty);
		Map<String, Object> record = transaction(buy ? "buy" : "sell", qty, unit, buy ? EXCHANGE : account,
				buy ? account : EXCHANGE, null, BigDecimal.ZERO, BigDecimal.ZERO, null);
		account.transactions.add(0, record);
		account.settlements.add(0, obj("settlement", obj("amount", plain(qty), "price", plain(unit), "txId", record.get("id"))));
		return ok(obj("success", true, "transaction", record));
	}

	static Reply limit(Account account, String side, Map<String, Object> body) {
		Order order = new Order();
		order.qty = new BigDecimal((String) body.get("qty"));
		order.price = new BigDecimal((String) body.get("unit_price"));
		int slot = side.equals("BUY") ? 2 : 3;
		BigDecimal[] today = account.today();
		if (order.qty.signum() <= 0 || order.price.signum() <= 0 || today[slot].add(order.qty).compareTo(DAILY_LIMIT) > 0) {
			return refuse("invalid order or over the daily limit");
		}
		today[slot] = today[slot].add(order.qty);
		order.id = String.valueOf(nextId++);
		order.side = side;
		order.owner = account;
		order.created = now();
		// Limit orders are only stored and listed in the order book, and no KRW or BTC is set
		// aside for them; unlike an exchange, which fills orders whose prices cross, this server
		// never matches them, so they stay pending until cancelled.
		orders.add(order);
		return ok(obj("success", true, "order", order.json()));
	}

	static Map<String, Object> transaction(String type, BigDecimal btc, BigDecimal unit, Account from, Account to, String notes,
			BigDecimal prilaviaFee, BigDecimal networkFee, String hash) {
		return obj("id", String.valueOf(nextId++), "created_at", now(), "type", type, "status", "complete",
				"unit_price", amount(unit), "amount", amount(btc), "notes", notes, "hsh", hash,
				"sender", obj("email", from.email, "name", from.name), "recipient", obj("email", to.email, "name", to.name),
				"sender_address", from.address, "recipient_address", to.address,
				"fees", List.of(obj("prilavia", amount(prilaviaFee)), obj("network", amount(networkFee))));
	}

	static List<Object> page(List<?> all, Map<String, String> query) {
		int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
		int from = Math.min(all.size(), (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * limit);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
	}

	static BigDecimal buyPrice() {
		return price.add(price.multiply(SPREAD)).setScale(0, RoundingMode.HALF_UP);
	}

	static BigDecimal sellPrice() {
		return price.subtract(price.multiply(SPREAD)).setScale(0, RoundingMode.HALF_UP);
	}

	static Reply ok(Map<String, Object> body) {
		return new Reply(200, body);
	}

	static Reply refuse(String error) {
		return new Reply(200, obj("success", false, "errors", List.of(error)));
	}

	static Map<String, Object> errors(String error) {
		return obj("errors", List.of(error));
	}

	static Map<String, Object> amount(BigDecimal value) {
		return obj("amount", plain(value));
	}

	static String plain(BigDecimal value) {
		return value.stripTrailingZeros().toPlainString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new java.util.Date());
	}

	static String hex(int bytes) {
		byte[] data = new byte[bytes];
		random.nextBytes(data);
		StringBuilder out = new StringBuilder();
		for (byte b : data) {
			out.append(String.format("%02x", b));
		}
		return out.toString();
	}

	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	static Map<String, String> form(String text) {
		Map<String, String> form = new HashMap<>();
		for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
			String[] nameValue = pair.split("=", 2);
			form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
					nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
		}
		return form;
	}

	static String write(Object value) {
		if (value == null) {
			return "null";
		} else if (value instanceof Map<?, ?> map) {
			StringBuilder out = new StringBuilder("{");
			map.forEach((k, v) -> out.append(out.length() > 1 ? "," : "").append(write(k)).append(':').append(write(v)));
			return out.append('}').toString();
		} else if (value instanceof List<?> list) {
			StringBuilder out = new StringBuilder("[");
			list.forEach(v -> out.append(out.length() > 1 ? "," : "").append(write(v)));
			return out.append(']').toString();
		} else if (value instanceof String text) {
			StringBuilder out = new StringBuilder("\"");
			for (char c : text.toCharArray()) {
				out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			}
			return out.append('"').toString();
		}
		return String.valueOf(value);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> json(String text) {
		return (Map<String, Object>) new JsonReader(text).value();
	}

	/** Reads the JSON that the library sends: objects, arrays, strings; numbers are kept as text. */
	static final class JsonReader {
		final String text;
		int at;

		JsonReader(String text) {
			this.text = text;
		}

		Object value() {
			skipSpace();
			char c = text.charAt(at);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				at++;
				skipSpace();
				if (text.charAt(at) == '}') {
					at++;
					return map;
				}
				do {
					skipSpace();
					String key = string();
					skipSpace();
					at++;
					map.put(key, value());
					skipSpace();
				} while (text.charAt(at++) == ',');
				return map;
			} else if (c == '[') {
				List<Object> list = new ArrayList<>();
				at++;
				skipSpace();
				if (text.charAt(at) == ']') {
					at++;
					return list;
				}
				do {
					list.add(value());
					skipSpace();
				} while (text.charAt(at++) == ',');
				return list;
			} else if (c == '"') {
				return string();
			}
			int start = at;
			while (at < text.length() && ",:]} \t\r\n".indexOf(text.charAt(at)) < 0) {
				at++;
			}
			String word = text.substring(start, at);
			return word.equals("null") ? null : word.equals("true") || word.equals("false") ? Boolean.valueOf(word) : word;
		}

		String string() {
			StringBuilder out = new StringBuilder();
			at++;
			for (char c = text.charAt(at++); c != '"'; c = text.charAt(at++)) {
				if (c == '\\') {
					c = text.charAt(at++);
					if (c == 'u') {
						c = (char) Integer.parseInt(text.substring(at, at + 4), 16);
						at += 4;
					} else {
						c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
					}
				}
				out.append(c);
			}
			return out.toString();
		}

		void skipSpace() {
			while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
				at++;
			}
		}
	}
}
