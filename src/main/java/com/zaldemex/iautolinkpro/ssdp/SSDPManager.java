package com.zaldemex.iautolinkpro.ssdp;

import android.os.Handler;
import android.os.Looper;

import com.zaldemex.iautolinkpro.util.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Finds head units by SSDP. While started, a background thread sends an M-SEARCH (ST: ssdp:all)
 * every SEARCH_INTERVAL ms and reports each answer that carries both of these headers (names in
 * any case, other headers ignored):
 *
 * <pre>
 * HTTP/1.1 200 OK
 * LOCATION: http://&lt;ip&gt;:&lt;port&gt;/     (ip and port of the head unit's link websocket)
 * MAC: &lt;head unit MAC, e.g. 12:34:56:AB:CD:EF&gt;
 * </pre>
 *
 * The search goes to the SSDP group 239.255.255.250:1900 unless the system properties
 * "ssdp.host" and "ssdp.port" name another target; they are read by start(). Listeners are called
 * on the main looper and may unregister themselves while being called.
 */
public class SSDPManager {

    private static final String TAG = "SSDPManager";

    private static final String SSDP_HOST = "239.255.255.250";
    private static final int SSDP_PORT = 1900;
    private static final int SEARCH_INTERVAL = 5000;

    private static SSDPManager instance = new SSDPManager();

    private final List<ServerInfoListener> listenerList = new CopyOnWriteArrayList<ServerInfoListener>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private SearchThread searchThread;

    private SSDPManager() {

    }

    public static SSDPManager getInstance() {
        return instance;
    }

    public void registerServerInfoListener(ServerInfoListener listener) {
        listenerList.add(listener);
    }

    public void unregisterServerInfoListener(ServerInfoListener listener) {
        listenerList.remove(listener);
    }

    public synchronized void start() {
        if (searchThread != null) {
            return;
        }
        String host = System.getProperty("ssdp.host", SSDP_HOST);
        int port = Integer.getInteger("ssdp.port", SSDP_PORT);
        try {
            searchThread = new SearchThread(new InetSocketAddress(host, port));
            searchThread.start();
            Logger.getLogger().i(TAG, "SSDP search started: " + host + ":" + port);
        } catch (IOException e) {
            Logger.getLogger().e(TAG, "SSDP search start failed", e);
        }
    }

    public synchronized void stop() {
        if (searchThread != null) {
            searchThread.interrupt();
            searchThread.socket.close();
            searchThread = null;
            Logger.getLogger().i(TAG, "SSDP search stopped");
        }
    }

    /**
     * @return the server in the answer, or null when it lacks a usable LOCATION or a MAC header
     */
    private static ServerInfo parseAnswer(String answer) {
        String location = null;
        String macAddress = null;
        for (String line : answer.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                String name = line.substring(0, colon).trim().toUpperCase(Locale.US);
                String value = line.substring(colon + 1).trim();
                if ("LOCATION".equals(name)) {
                    location = value;
                } else if ("MAC".equals(name)) {
                    macAddress = value.toUpperCase(Locale.US);
                }
            }
        }
        if (location == null || macAddress == null) {
            return null;
        }
        try {
            URI uri = new URI(location);
            if (uri.getHost() == null || uri.getPort() < 0) {
                return null;
            }
            return new ServerInfo(uri.getHost(), String.valueOf(uri.getPort()), macAddress);
        } catch (URISyntaxException e) {
            Logger.getLogger().w(TAG, "Bad LOCATION: " + location);
            return null;
        }
    }

    private void notifyServerInfoFound(final ServerInfo serverInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ServerInfoListener listener : listenerList) {
                    listener.onServerInfoFound(serverInfo);
                }
            }
        });
    }

    private class SearchThread extends Thread {

        private final DatagramSocket socket;
        private final InetSocketAddress target;

        SearchThread(InetSocketAddress target) throws IOException {
            super("SSDP Search Thread");
            this.socket = new DatagramSocket();
            this.target = target;
        }

        @Override
        public void run() {
            String request = "M-SEARCH * HTTP/1.1\r\n"
                    + "HOST: " + target.getHostString() + ":" + target.getPort() + "\r\n"
                    + "MAN: \"ssdp:discover\"\r\n"
                    + "MX: 3\r\n"
                    + "ST: ssdp:all\r\n\r\n";
            byte[] data = request.getBytes();
            byte[] buffer = new byte[2048];
            while (!isInterrupted()) {
                long end = System.currentTimeMillis() + SEARCH_INTERVAL;
                try {
                    socket.send(new DatagramPacket(data, data.length, target));
                    long left;
                    while ((left = end - System.currentTimeMillis()) > 0) {
                        socket.setSoTimeout((int) left);
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        ServerInfo serverInfo = parseAnswer(new String(packet.getData(), 0, packet.getLength()));
                        if (serverInfo != null) {
                            Logger.getLogger().d(TAG, "Found: " + serverInfo);
                            notifyServerInfoFound(serverInfo);
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // this round is over
                } catch (IOException e) {
                    if (isInterrupted()) {
                        break;
                    }
                    Logger.getLogger().w(TAG, "SSDP search failed: " + e.getMessage());
                    try {
                        Thread.sleep(Math.max(0, end - System.currentTimeMillis()));
                    } catch (InterruptedException ie) {
                        break;
                    }
                }
            }
            socket.close();
        }
    }

    public interface ServerInfoListener {
        public void onServerInfoFound(ServerInfo serverInfo);
    }

    public static class ServerInfo {
        private final String ip;
        private final String port;
        private final String macAddress;

        public ServerInfo(String ip, String port, String macAddress) {
            this.ip = ip;
            this.port = port;
            this.macAddress = macAddress;
        }

        public String getIp() {
            return ip;
        }

        public String getPort() {
            return port;
        }

        public String getMacAddress() {
            return macAddress;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ServerInfo)) {
                return false;
            }
            ServerInfo other = (ServerInfo) o;
            return Objects.equals(ip, other.ip) && Objects.equals(port, other.port)
                    && Objects.equals(macAddress, other.macAddress);
        }

        @Override
        public int hashCode() {
            return Objects.hash(ip, port, macAddress);
        }

        @Override
        public String toString() {
            return "ServerInfo [ip=" + ip + ", port=" + port + ", macAddress=" + macAddress + "]";
        }
    }
}
