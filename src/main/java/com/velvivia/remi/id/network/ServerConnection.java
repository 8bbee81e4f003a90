package com.velvivia.remi.id.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * TCP client of the game server. Lines go out ending in '\n' with fields split by ':'; messages
 * come back ending in '@'. Host and port are read from the system properties remi.server.host and
 * remi.server.port at each connect. Worker threads read while the render thread may close; close
 * ends a blocked read, and writes never interleave.
 */
public class ServerConnection {
    /**
     * Bounds only the connect; reads have no timeout and end only by close or end of stream.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;

    private final Object writeLock = new Object();
    private Socket socket;
    private BufferedReader in;
    private OutputStream out;

    public void connect() {
        // Drops any earlier socket, so a reconnect never leaves two open.
        close();
        // The defaults apply when the properties are unset. A non-numeric port makes parseInt
        // throw NumberFormatException here.
        String host = System.getProperty("remi.server.host", "203.0.113.10");
        int port = Integer.parseInt(System.getProperty("remi.server.port", "8082"));
        Socket s = new Socket();
        // Published before the blocking connect so close from another thread can abort it.
        synchronized (this) {
            socket = s;
            in = null;
            out = null;
        }
        try {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream writer = s.getOutputStream();
            synchronized (this) {
                // The streams are kept only if no close or newer connect replaced the socket
                // meanwhile.
                if (socket == s) {
                    in = reader;
                    out = writer;
                }
            }
        } catch (IOException e) {
            // After a failure in and out stay null, so isConnected is false and send does nothing.
            closeQuietly(s);
        }
    }

    public synchronized boolean isConnected() {
        // in is set only after a full connect, so a socket still connecting counts as not
        // connected.
        return socket != null && in != null && !socket.isClosed();
    }

    public void close() {
        Socket s;
        synchronized (this) {
            s = socket;
        }
        // Closed outside the lock, so close never waits on a connect, read or write holding this
        // instance.
        closeQuietly(s);
    }

    private static void closeQuietly(Socket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    private void send(String line) {
        Socket s;
        OutputStream o;
        synchronized (this) {
            s = socket;
            o = out;
        }
        if (o == null) {
            return;
        }
        // writeLock, not the instance lock, orders the writes, so close is never held up by a slow
        // write and lines never mix.
        synchronized (writeLock) {
            try {
                o.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                o.flush();
            } catch (IOException e) {
                // A failed write closes the socket, and any pending read then returns null.
                closeQuietly(s);
            }
        }
    }

    /** Sends one line, reads one reply and returns its number, or -1 when the connection failed. */
    private int request(String line) {
        send(line);
        String reply = readResponseToken();
        if (reply == null) {
            return -1;
        }
        try {
            // A reply that is not an integer also gives -1.
            return Integer.parseInt(reply);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public int requestPublicRoom(String name, String id) {
        // Fields are joined as given; a ':' or newline inside one would split the line
        // differently.
        return request("PUBLIC:" + name + ":" + id);
    }

    public int requestCreateRoom(String name, String room, String id) {
        return request("CREATE:" + name + ":" + room + ":" + id);
    }

    public int requestJoinRoom(String name, String room, String id) {
        return request("JOIN:" + name + ":" + room + ":" + id);
    }

    /** The table screen is up: asks for the deal. */
    public void sendReady() {
        send("READY");
    }

    /** Draws from the stock when true, from the discard pile when false. */
    public void sendDraw(boolean stock) {
        send("DRAW:" + (stock ? 1 : 0));
    }

    /** Discards the card at this index of the sorted hand. */
    public void sendDiscard(int index) {
        send("DISCARD:" + index);
    }

    /** The local turn has settled. */
    public void sendDone() {
        send("DONE");
    }

    /** The next message with its '@', or null when the stream ended or failed. */
    public String readResponse() {
        Socket s;
        BufferedReader reader;
        synchronized (this) {
            s = socket;
            reader = in;
        }
        // Not connected yet, or the connect failed.
        if (reader == null) {
            return null;
        }
        StringBuilder message = new StringBuilder();
        try {
            int c;
            // Reads one char at a time, so nothing past the '@' is consumed and the reader keeps
            // the rest for the next call.
            while ((c = reader.read()) != -1) {
                message.append((char) c);
                if (c == '@') {
                    return message.toString();
                }
            }
        } catch (IOException ignored) {
        }
        // End of stream or a read error closes the socket, so isConnected turns false.
        closeQuietly(s);
        return null;
    }

    /** The next message without its '@', or null when the stream ended or failed. */
    public String readResponseToken() {
        String message = readResponse();
        // For example, "1@" gives "1".
        return message == null ? null : message.substring(0, message.length() - 1);
    }
}
