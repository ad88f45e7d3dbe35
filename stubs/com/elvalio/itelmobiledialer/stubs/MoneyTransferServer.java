package com.elvalio.itelmobiledialer.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the operator's money transfer server, which can't be had here: the app's line
 * protocol on a loopback port for one account with a balance, a few countries (rate, minimum,
 * maximum) and subscribers, and its own record of transfers. README.md tells how to start it.
 */
public final class MoneyTransferServer {
	private static final Map<String, double[]> COUNTRIES = new TreeMap<>(Map.of("Kenya", new double[]{1, 10, 5000}, "Uganda", new double[]{0.03, 1000, 200000}));
	private static final Map<String, String> SUBSCRIBERS = Map.of("254700000001", "Amina");
	private final ServerSocket serverSocket;
	private final String user;
	private final String password;
	private final Map<String, Integer> statuses = new HashMap<>();
	private double balance;

	public MoneyTransferServer(int port, String user, String password, double balance) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.user = user;
		this.password = password;
		this.balance = balance;
		new Thread(() -> {
			try {
				while (true) {
					Socket socket = serverSocket.accept();
					new Thread(() -> serve(socket)).start();
				}
			} catch (IOException closed) {
				// close() stops the server
			}
		}).start();
	}

	public static void main(String[] args) throws IOException {
		new MoneyTransferServer(Integer.parseInt(args[0]), args[1], args[2], Double.parseDouble(args[3]));
	}

	public synchronized double balance() {
		return balance;
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	private void serve(Socket socket) {
		try (socket; BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			for (String line; (line = in.readLine()) != null; ) {
				String[] request = line.split("\\|", -1);
				if (request.length < 3 || !user.equals(request[1]) || !password.equals(request[2])) {
					out.println(request[0].equals("transfer") ? "transfer||0|Wrong password" : request[0] + "|-1|Wrong password|");
					return;
				}
				answer(request, out);
			}
		} catch (IOException | RuntimeException e) {
			// the connection ends
		}
	}

	private synchronized void answer(String[] request, PrintWriter out) {
		if (request[0].equals("login")) {
			out.println("login|0|Welcome\ncountries|" + String.join(",", COUNTRIES.keySet()));
		} else if (request[0].equals("status")) {
			String answer = "";
			for (String id : request[3].split(",")) {
				Integer status = statuses.get(id);
				answer += status == null ? "" : "," + id + ":" + status;
			}
			out.println("status|" + answer.replaceFirst(",", ""));
		} else {
			int code = amountCode(request[4], request[5]);
			int id = statuses.size() + 1;
			if (request[0].equals("amount")) {
				out.println("amount|" + code + "||" + (code == 0 ? SUBSCRIBERS.getOrDefault(request[3], "") : ""));
			} else if (code != 0) {
				out.println("transfer||0|Refused with code " + code);
			} else {
				statuses.put("" + id, 2);
				out.println("transfer|" + id + "|2|Transfer " + id + " is being processed");
				new Thread(() -> complete(id, request, out)).start();
			}
		}
	}

	/** 0 accepted, -10 invalid amount, -5 no rate for the country, -8 too low, -9 too high, -2 low balance. */
	private int amountCode(String country, String amountText) {
		double[] rate = COUNTRIES.get(country);
		double amount = amountText.matches("\\d+(\\.\\d+)?") ? Double.parseDouble(amountText) : 0;
		return amount <= 0 ? -10 : rate == null ? -5 : amount < rate[1] ? -8 : amount > rate[2] ? -9 : amount * rate[0] > balance ? -2 : 0;
	}

	/** After a moment's processing, pays the transfer and sends its final status. */
	private void complete(int id, String[] request, PrintWriter out) {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			return;
		}
		synchronized (this) {
			boolean paid = amountCode(request[4], request[5]) == 0;
			balance -= paid ? Double.parseDouble(request[5]) * COUNTRIES.get(request[4])[0] : 0;
			statuses.put("" + id, paid ? 1 : 0);
			out.println("transfer|" + id + "|" + (paid ? "1|Sent " + request[5] + " to " + request[3] : "0|Transfer " + id + " failed"));
		}
	}
}
