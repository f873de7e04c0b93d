// Stand-in for the game's world hiscore server (the "url-score" preference), which can't be had.
// GameState.fetchWorldHiscores asks <url-score>?cmd=read&str=<game>,<mode>,<installation> and
// GameState.postHiscore sends <url-score>?cmd=writeread&str=<game>,<mode>,<installation>,<NAME>,<score>|<checksum>.
// It keeps the scores it is sent in memory, per game and mode (the checksum is not checked), and answers both with
// the best 100 as "name,score,rank,own" lines (own = 1 when sent from the asking installation), filled up with
// ACMESOFT rows, then one last line "end". A plain socket, as the client sends '|' and spaces unescaped, which
// com.sun.net.httpserver turns away. Start: java -cp rom2.jar com.tallerix.stub.HiscoreServer [port]
// (default 8765); it listens on 127.0.0.1 only and serves /hiscore, so url-score=http://127.0.0.1:8765/hiscore
package com.tallerix.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HiscoreServer {
    static final Map<String, List<String[]>> tables = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.err.println("Hiscore server: http://127.0.0.1:" + port + "/hiscore");
    }

    public static ServerSocket start(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            while (!server.isClosed())
                try (Socket socket = server.accept()) {
                    handle(socket);
                } catch (IOException e) {
                }
        }).start();
        return server;
    }

    static void handle(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
        String request = in.readLine(), line = request, cmd = null, str = null;
        while (line != null && !line.isEmpty())
            line = in.readLine();
        if (request != null && request.indexOf(' ') < request.lastIndexOf(' ')) {
            String target = request.substring(request.indexOf(' ') + 1, request.lastIndexOf(' '));
            if (target.startsWith("/hiscore?"))
                for (String pair : target.substring(9).split("&")) {
                    if (pair.startsWith("cmd=")) cmd = pair.substring(4);
                    if (pair.startsWith("str=")) str = pair.substring(4);
                }
        }
        String reply = answer(cmd, str);
        byte[] body = (reply == null ? "bad request\n" : reply).getBytes("ISO-8859-1");
        OutputStream out = socket.getOutputStream();
        out.write(((reply == null ? "HTTP/1.0 400 Bad Request" : "HTTP/1.0 200 OK") + "\r\nContent-Type: text/plain\r\nContent-Length: "
            + body.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        out.write(body);
        out.flush();
    }

    static synchronized String answer(String cmd, String str) {
        if (str == null)
            return null;
        String[] fields = str.split("\\|")[0].split(",", -1);
        if (fields.length < 3)
            return null;
        List<String[]> table = tables.computeIfAbsent(fields[0] + "," + fields[1], key -> new ArrayList<>());
        if ("writeread".equals(cmd)) {
            if (fields.length != 5 || !str.contains("|") || fields[3].trim().isEmpty() || !fields[4].trim().matches("\\d{1,9}"))
                return null;
            table.add(new String[] { fields[3].trim(), fields[4].trim(), fields[2] });
            table.sort((a, b) -> Long.compare(Long.parseLong(b[1]), Long.parseLong(a[1])));
            if (table.size() > 100)
                table.remove(100);
        } else if (!"read".equals(cmd))
            return null;
        StringBuilder reply = new StringBuilder();
        for (int rank = 0; rank < 100; rank++) {
            String[] entry = rank < table.size() ? table.get(rank) : new String[] { "ACMESOFT", "0", null };
            reply.append(entry[0] + "," + entry[1] + "," + (rank + 1) + "," + (fields[2].equals(entry[2]) ? 1 : 0) + "\n");
        }
        return reply.append("end\n").toString();
    }
}
