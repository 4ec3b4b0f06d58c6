// Stand-in for smart TVs on the network (a device that can't be had here), on this machine only.
// Run: java stubs/tv/StandInTv.java [--udp 47000] [--tcp 47001] [--refuse] "Living Room TV" ["Bedroom TV" ...]
// TV number i lives at 127.0.0.(i+1). A UDP "DISCOVER" to 127.0.0.1:udp is answered "TV <name>" by
// each TV from its own address. Each TV takes TCP links on its address and the tcp port, one line
// a message: "HELLO" is answered "WELCOME" (or "REFUSED" with --refuse); every message received is
// printed. Each line typed on standard input goes to every linked app (e.g. INPUT, MODE TIMER,
// INSTRUCTIONS a|b, FAILURE a|b, RESET, END); the line DROP closes every link.
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInTv {
    static final List<PrintWriter> links = new CopyOnWriteArrayList<>();
    static final List<Socket> sockets = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception {
        int udp = 47000, tcp = 47001;
        boolean refuse = false;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--udp" -> udp = Integer.parseInt(args[++i]);
                case "--tcp" -> tcp = Integer.parseInt(args[++i]);
                case "--refuse" -> refuse = true;
                default -> names.add(args[i]);
            }
        }
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            InetAddress address = InetAddress.getByName("127.0.0." + (i + 1));
            ServerSocket server = new ServerSocket(tcp, 50, address);
            boolean refusing = refuse;
            thread(() -> { while (true) { Socket s = server.accept(); thread(() -> serve(name, s, refusing)); } });
        }
        DatagramSocket discovery = new DatagramSocket(udp, InetAddress.getByName("127.0.0.1"));
        thread(() -> {
            byte[] buffer = new byte[512];
            while (true) {
                DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                discovery.receive(query);
                if (!new String(query.getData(), 0, query.getLength(), StandardCharsets.UTF_8).equals("DISCOVER")) continue;
                System.out.println("discovery query from " + query.getSocketAddress());
                for (int i = 0; i < names.size(); i++) {
                    try (DatagramSocket answer = new DatagramSocket(0, InetAddress.getByName("127.0.0." + (i + 1)))) {
                        byte[] text = ("TV " + names.get(i)).getBytes(StandardCharsets.UTF_8);
                        answer.send(new DatagramPacket(text, text.length, query.getSocketAddress()));
                    }
                }
            }
        });
        System.out.println("TVs ready: " + names + " (udp " + udp + ", tcp " + tcp + ")");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.equals("DROP")) { for (Socket s : sockets) s.close(); continue; }
            for (PrintWriter link : links) link.println(line);
            System.out.println("sent: " + line);
        }
        Thread.sleep(Long.MAX_VALUE);
    }

    static void serve(String name, Socket socket, boolean refuse) {
        try (socket) {
            PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                System.out.println(name + ": " + line);
                if (line.equals("HELLO")) {
                    out.println(refuse ? "REFUSED" : "WELCOME");
                    if (!refuse) { links.add(out); sockets.add(socket); }
                }
            }
        } catch (IOException e) {
            System.out.println(name + ": " + e.getMessage());
        }
        System.out.println(name + ": link closed");
    }

    interface Body { void run() throws Exception; }

    static void thread(Body body) {
        Thread t = new Thread(() -> { try { body.run(); } catch (Exception e) { e.printStackTrace(); } });
        t.setDaemon(true);
        t.start();
    }
}
