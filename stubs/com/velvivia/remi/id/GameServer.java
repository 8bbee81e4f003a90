/*
 * Game server stand-in (not the real game server): a small TCP server that speaks
 * ../shared/PROTOCOL.md as network/ServerConnection does, so online play runs on this machine.
 * Rooms of four start full or once the fill time has passed since the last join, with computer
 * players in the empty seats. The game is kept with the project's own Seat and Card, and computer
 * seats play through Seat.tick as they do offline. Start it with
 *   java -cp target/classes:target/test-classes com.velvivia.remi.id.GameServer [port] [fill seconds] [turn seconds]
 * and point the client at it with -Dremi.server.host=127.0.0.1 -Dremi.server.port=<port>.
 */
package com.velvivia.remi.id;

import com.velvivia.remi.id.game.Card;
import com.velvivia.remi.id.game.Seat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class GameServer {
    private final ServerSocket listener;
    private final long fillMillis;
    private final long turnMillis;
    private final List<Room> rooms = new ArrayList<>();
    private final List<Client> clients = new ArrayList<>();
    private final Random random = new Random();
    private volatile boolean running = true;

    public GameServer(int port, int fillSeconds, int turnSeconds) throws IOException {
        listener = new ServerSocket(port);
        fillMillis = fillSeconds * 1000L;
        turnMillis = turnSeconds * 1000L;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8082;
        int fill = args.length > 1 ? Integer.parseInt(args[1]) : 20;
        int turn = args.length > 2 ? Integer.parseInt(args[2]) : 30;
        GameServer server = new GameServer(port, fill, turn);
        server.start();
        System.out.println("Game server stand-in on port " + server.getPort());
        // The server's threads are daemons, so the program lasts as long as this one waits.
        Thread.currentThread().join();
    }

    /** Seeds the shuffle and the first player, so that a game played with the same moves repeats. */
    public void seed(long seed) {
        random.setSeed(seed);
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    /** Accepts players and runs the clock for room starts and turn deadlines. */
    public void start() {
        daemon(() -> {
            while (running) {
                try {
                    Socket socket = listener.accept();
                    daemon(() -> serve(new Client(socket)));
                } catch (IOException e) {
                    return;
                }
            }
        });
        daemon(() -> {
            while (running) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
                tick();
            }
        });
    }

    public synchronized void close() {
        running = false;
        try {
            listener.close();
        } catch (IOException ignored) {
        }
        for (Client client : clients) {
            client.close();
        }
    }

    private static void daemon(Runnable job) {
        Thread thread = new Thread(job);
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Client client) {
        synchronized (this) {
            clients.add(client);
        }
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                synchronized (this) {
                    handle(client, line.split(":", -1));
                }
            }
        } catch (IOException ignored) {
        }
        synchronized (this) {
            clients.remove(client);
            leave(client);
        }
        client.close();
    }

    private void handle(Client client, String[] fields) {
        Room room = client.room;
        try {
            switch (fields[0]) {
                case "PUBLIC":
                    if (room == null && fields.length > 1) {
                        joinPublic(client, fields[1]);
                    }
                    break;
                case "CREATE":
                    if (room == null && fields.length > 2) {
                        create(client, fields[1], fields[2]);
                    }
                    break;
                case "JOIN":
                    if (room == null && fields.length > 2) {
                        join(client, fields[1], fields[2]);
                    }
                    break;
                case "READY":
                    ready(client);
                    break;
                case "DRAW":
                    draw(client, fields.length > 1 && fields[1].equals("1"));
                    break;
                case "DISCARD":
                    discard(client, Integer.parseInt(fields[1]));
                    break;
                case "DONE":
                    if (turnOf(client) != null && room.discarded) {
                        Seat seat = room.seats[room.current];
                        seat.arrangeMelds();
                        endTurn(room, seat.isMelded());
                        playComputers(room);
                    }
                    break;
                default:
                    break;
            }
        } catch (RuntimeException e) {
            // A malformed line is ignored.
        }
    }

    private Room findRoom(String name) {
        for (Room room : rooms) {
            if (name.equals(room.name)) {
                return room;
            }
        }
        return null;
    }

    private void joinPublic(Client client, String name) {
        for (Room room : rooms) {
            if (room.name == null && !room.started) {
                seat(client, room, name);
                return;
            }
        }
        Room room = new Room(null);
        rooms.add(room);
        seat(client, room, name);
    }

    private void create(Client client, String name, String roomName) {
        if (findRoom(roomName) != null) {
            client.send("17@");
            return;
        }
        Room room = new Room(roomName);
        rooms.add(room);
        seat(client, room, name);
    }

    private void join(Client client, String name, String roomName) {
        Room room = findRoom(roomName);
        if (room == null) {
            client.send("18@");
        } else if (room.started || room.clients.size() >= 4) {
            client.send("2@");
        } else {
            seat(client, room, name);
        }
    }

    private void seat(Client client, Room room, String name) {
        client.name = name;
        client.room = room;
        room.clients.add(client);
        room.lastJoin = System.currentTimeMillis();
        client.send("1@");
        sendNames(room);
        if (room.clients.size() == 4) {
            startRoom(room);
        }
    }

    private void sendNames(Room room) {
        StringBuilder message = new StringBuilder("19");
        for (Client client : room.clients) {
            message.append(':').append(client.name);
        }
        sendAll(room, message.append('@').toString());
    }

    private void startRoom(Room room) {
        room.started = true;
        for (int seat = 0; seat < 4; seat++) {
            Client client = seat < room.clients.size() ? room.clients.get(seat) : null;
            room.humans[seat] = client;
            room.names[seat] = client != null ? client.name : "Computer " + (seat + 1);
            if (client != null) {
                client.seat = seat;
            }
        }
        sendAll(room, "3@");
    }

    /** Starts rooms whose fill time has passed and plays for players whose turn ran out. */
    private synchronized void tick() {
        long now = System.currentTimeMillis();
        for (Room room : new ArrayList<>(rooms)) {
            if (!room.started && now - room.lastJoin >= fillMillis) {
                startRoom(room);
            } else if (room.seats != null && !room.over && room.humans[room.current] != null
                    && !room.discarded && now > room.deadline) {
                timeOut(room);
            }
        }
    }

    private void ready(Client client) {
        Room room = client.room;
        if (room == null || !room.started || room.seats != null) {
            return;
        }
        client.ready = true;
        for (Client other : room.clients) {
            if (!other.ready) {
                return;
            }
        }
        deal(room);
    }

    /** Shuffles, deals 29 cards from the end of the deck from a random first player on, and tells each player. */
    private void deal(Room room) {
        room.cards = new ArrayList<>(52);
        for (int id = 0; id < 52; id++) {
            room.cards.add(new Card(id));
        }
        Collections.shuffle(room.cards, random);
        room.stock = new ArrayList<>(room.cards);
        room.discard = new ArrayList<>(52);
        room.seats = new Seat[4];
        for (int seat = 0; seat < 4; seat++) {
            room.seats[seat] = new Seat(room.stock, room.discard);
        }
        int first = random.nextInt(4);
        for (int i = 0; i < 29; i++) {
            room.seats[(first + i) % 4].addToHand(room.stock.remove(room.stock.size() - 1));
        }
        room.current = first;
        room.deadline = System.currentTimeMillis() + turnMillis;
        for (Client client : room.clients) {
            StringBuilder message = new StringBuilder("0:").append((client.seat - first + 4) % 4);
            for (int k = 0; k < 4; k++) {
                message.append(':').append(room.names[(client.seat + k) % 4]);
            }
            message.append(':').append(room.deadline);
            for (Card card : room.cards) {
                message.append(':').append(card.cardId);
            }
            client.send(message.append('@').toString());
        }
        playComputers(room);
    }

    /** The room of the player whose turn it is, or null. */
    private Room turnOf(Client client) {
        Room room = client.room;
        if (room == null || room.seats == null || room.over || room.humans[room.current] != client) {
            return null;
        }
        return room;
    }

    private void draw(Client client, boolean fromStock) {
        Room room = turnOf(client);
        if (room == null || room.discarded || room.seats[room.current].getHand().size() != 7
                || (!fromStock && room.discard.isEmpty())) {
            return;
        }
        room.seats[room.current].drawCard(fromStock);
        sendOthers(room, client, "4:" + (fromStock ? 1 : 0) + "@");
    }

    private void discard(Client client, int index) {
        Room room = turnOf(client);
        if (room == null || room.discarded || room.seats[room.current].getHand().size() != 8
                || index < 0 || index >= 8) {
            return;
        }
        room.seats[room.current].playCardAt(index);
        room.discarded = true;
        sendOthers(room, client, "5:" + index + "@");
    }

    /** Draws for a player whose time ran out when it has not drawn, discards for it, then awaits its DONE. */
    private void timeOut(Room room) {
        Client client = room.humans[room.current];
        Seat seat = room.seats[room.current];
        int index = seat.getHand().size() - 1;
        if (seat.getHand().size() == 7) {
            seat.drawCard(true);
            sendAll(room, "4:1@");
            index = indexOf(seat, seat.getCurrent());
        }
        seat.playCardAt(index);
        room.discarded = true;
        client.send("14:" + index + "@");
        sendOthers(room, client, "5:" + index + "@");
    }

    /** Plays every computer seat whose turn it is, sending its draw and discard to the players. */
    private void playComputers(Room room) {
        while (!room.over && room.humans[room.current] == null) {
            Seat seat = room.seats[room.current];
            boolean done = false;
            while (!done) {
                int size = seat.getHand().size();
                Card top = room.discard.isEmpty() ? null : room.discard.get(room.discard.size() - 1);
                done = seat.tick();
                for (Card card : room.cards) {
                    card.update();
                }
                if (seat.getHand().size() > size) {
                    sendAll(room, "4:" + (seat.getCurrent() == top ? 0 : 1) + "@");
                } else if (seat.getHand().size() < size) {
                    sendAll(room, "5:" + indexOf(seat, seat.getCurrent()) + "@");
                }
            }
            endTurn(room, seat.isMelded());
        }
    }

    /** The place the card takes in a hand sorted by rank, then suit, as the clients sort it. */
    private static int indexOf(Seat seat, Card card) {
        int index = 0;
        for (Card other : seat.getHand()) {
            if (other.cardId % 13 * 4 + other.cardId / 13 < card.cardId % 13 * 4 + card.cardId / 13) {
                index++;
            }
        }
        return index;
    }

    private void endTurn(Room room, boolean won) {
        if (won) {
            room.over = true;
            rooms.remove(room);
            sendAll(room, "7:13@");
            return;
        }
        room.current = (room.current + 1) % 4;
        room.deadline = System.currentTimeMillis() + turnMillis;
        room.discarded = false;
        for (Client client : room.clients) {
            client.send(client.seat == room.current ? "7:12:" + room.deadline + "@" : "7:11@");
        }
    }

    /** Takes a player out of its waiting room, or ends its game when that has not been won. */
    private void leave(Client client) {
        Room room = client.room;
        if (room == null || room.over) {
            return;
        }
        if (!room.started) {
            room.clients.remove(client);
            if (room.clients.isEmpty()) {
                rooms.remove(room);
            } else {
                sendNames(room);
            }
            return;
        }
        room.over = true;
        rooms.remove(room);
        for (Client other : room.clients) {
            other.close();
        }
    }

    private static void sendAll(Room room, String message) {
        for (Client client : room.clients) {
            client.send(message);
        }
    }

    private static void sendOthers(Room room, Client sender, String message) {
        for (Client client : room.clients) {
            if (client != sender) {
                client.send(message);
            }
        }
    }

    private static final class Room {
        final String name;
        final List<Client> clients = new ArrayList<>();
        final Client[] humans = new Client[4];
        final String[] names = new String[4];
        long lastJoin;
        boolean started, over, discarded;
        Seat[] seats;
        List<Card> cards, stock, discard;
        int current;
        long deadline;

        Room(String name) {
            this.name = name;
        }
    }

    private static final class Client {
        final Socket socket;
        String name;
        Room room;
        int seat;
        boolean ready;

        Client(Socket socket) {
            this.socket = socket;
        }

        void send(String message) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(message.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
