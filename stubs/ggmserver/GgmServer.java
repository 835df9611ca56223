/*
 * Stand-in for GGM SERVER, the PC program that runs beside the game (a Windows program, not rebuilt
 * here). It announces itself by mDNS as type "ggm.server" under the name the user chose (user +
 * password), serves POST /LolMsg and prints each chat line it gets instead of typing it into a game.
 * The address comes from the setting ggm.address (a system property); unset, it is the loopback.
 */
package ggmserver;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.ServiceInfoImpl;

public class GgmServer implements Closeable {

    private final HttpServer http;
    private final JmDNS jmdns;
    private final String url;

    /** Returns once the name is announced, so the phone can find it. */
    public GgmServer(InetAddress address, String name, Consumer<String> chat) throws IOException {
        http = HttpServer.create(new InetSocketAddress(address, 0), 0);
        http.createContext("/LolMsg", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                // The phone writes the line in UTF-8.
                chat.accept(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(405, -1);
            }
            exchange.close();
        });
        http.start();
        int port = http.getAddress().getPort();
        url = "http://" + address.getHostAddress() + ":" + port;
        jmdns = JmDNS.create(address, "ggm-server");
        ServiceInfo info = ServiceInfo.create("ggm.server", name, port, "GGM SERVER");
        jmdns.registerService(info);
        if (!((ServiceInfoImpl) info).waitForAnnounced(20000)) {
            close();
            throw new IOException("mDNS name not announced: " + name);
        }
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void close() throws IOException {
        jmdns.close();
        http.stop(0);
    }

    /** Argument: the name, that is user + password as typed on the phone. */
    public static void main(String[] args) throws IOException {
        InetAddress address = InetAddress.getByName(System.getProperty("ggm.address"));
        GgmServer server = new GgmServer(address, args[0], System.out::println);
        System.out.println("GGM SERVER stand-in ready: " + args[0] + " at " + server.getUrl() + "/LolMsg");
    }
}
