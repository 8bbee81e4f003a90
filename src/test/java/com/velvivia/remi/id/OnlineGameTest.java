/*
 * Plays online against the GameServer test server on loopback. Its port reaches the app through
 * remi.server.port, which ServerConnection reads on each connect. The tests cover a public game to
 * its result, private rooms joined by name with each failure page, cancelling each joining page
 * against a socket that never answers, a player leaving mid-game and a turn left to run out. Pages
 * are polled with waitFor, which draws frames up to a deadline, and the server is closed after
 * every test.
 */
package com.velvivia.remi.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvivia.remi.id.game.GameTable;
import com.velvivia.remi.id.network.ServerConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OnlineGameTest {
    /** The title screen's online pages. */
    private static final int JOINING_PUBLIC = 3;
    private static final int FAILED = 4;
    private static final int ONLINE_MENU = 5;
    private static final int NAME_TAKEN = 10;
    private static final int NO_SUCH_ROOM = 11;
    private static final int CREATING = 12;
    private static final int JOINING_PRIVATE = 13;
    private static final int WAITING = 14;
    private static final int SERVER_FULL = 16;
    /** The table screen's pages, and the table's phase while the local player is to move. */
    private static final int PLAY = 3;
    private static final int RESULT = 4;
    private static final int CONNECTION_LOST = 6;
    /**
     * RESULT and LOCAL_TURN are both 4 but are compared with different values: phone.state() for
     * the page and table().getPhase() for the phase.
     */
    private static final int LOCAL_TURN = 4;

    private final Phone phone = new Phone();
    private GameServer server;

    @After
    public void closeServer() {
        if (server != null) {
            server.close();
        }
    }

    /**
     * Port 0 gives a free port, which is published as the property before any client connects.
     */
    private void startServer(int fillSeconds, int turnSeconds) throws IOException {
        server = new GameServer(0, fillSeconds, turnSeconds);
        server.start();
        System.setProperty("remi.server.port", String.valueOf(server.getPort()));
    }

    /** Draws frames until the condition holds, for at most this many seconds. */
    private void waitFor(BooleanSupplier condition, int seconds) {
        // The deadline is wall-clock time and each pass draws one frame, so a slow host gets fewer
        // frames but not less time. The final assert fails if the condition is still false at the
        // deadline.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            phone.frames(1);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void toOnlineMenu() {
        phone.toTitle();
        phone.tap(570, 190);
        assertEquals(ONLINE_MENU, phone.state());
    }

    private boolean atTable(int state) {
        return phone.screen().equals("GameTableScreen") && phone.state() == state;
    }

    private void joinPublicRoomToTable() {
        phone.tap(400, 90);
        waitFor(() -> atTable(PLAY), 30);
    }

    private GameTable table() {
        return (GameTable) phone.screenField("onlineGame");
    }

    /** Taps the page's back or cancel button at this height until the online menu shows. */
    private void backToOnlineMenu(int y) {
        // Retries the tap up to five times and stops as soon as the menu shows.
        for (int tries = 0; tries < 5 && phone.state() != ONLINE_MENU; tries++) {
            phone.tap(400, y);
        }
        assertEquals(ONLINE_MENU, phone.state());
    }

    private void joinPrivateRoom(String name, int page) {
        phone.tap(400, 190);
        phone.type(name);
        waitFor(() -> phone.state() == page, 10);
    }

    @Test
    public void publicRoomPlaysToItsResultAndOkRecordsIt() throws IOException {
        startServer(1, 60);
        server.seed(1);
        Phone.seed(1);
        toOnlineMenu();
        joinPublicRoomToTable();
        phone.playToResult();
        assertEquals(RESULT, phone.state());
        GameTable table = table();
        // All 52 cards must be found across stock, discard and the four seats, so none was lost or
        // duplicated.
        int cards = table.getDeck().size() + table.getDiscard().size();
        for (int seat = 0; seat < 4; seat++) {
            cards += table.getSeatCards(seat).size();
        }
        assertEquals(52, cards);
        phone.tap(400, 290);
        phone.frames(40);
        assertEquals("TitleScreen", phone.screen());
        // OK on the result page must also close the server connection.
        assertFalse(phone.activity.game.getServerConnection().isConnected());
        String xml = phone.activity.game.getSettings().toXml();
        assertTrue(xml, xml.contains("<wins>1</wins><losses>0</losses>")
                || xml.contains("<wins>0</wins><losses>1</losses>"));
    }

    @Test
    public void privateRoomsByNameAndEveryJoiningPage() throws IOException {
        startServer(60, 60);
        // A second client made directly creates the room, so the app joins one that exists; 1 is
        // the success reply expected here.
        ServerConnection host = new ServerConnection();
        host.connect();
        assertEquals(1, host.requestCreateRoom("Host", "teras", "host"));
        toOnlineMenu();

        joinPrivateRoom("teras", WAITING);
        waitFor(() -> ((List<?>) phone.screenField("playerNames")).size() == 2, 10);
        // The waiting page lists the creator first and the app's player second, by the names each
        // sent.
        assertEquals(Arrays.asList("Host", "Player"), phone.screenField("playerNames"));
        backToOnlineMenu(400);
        assertFalse(phone.activity.game.getServerConnection().isConnected());

        phone.tap(400, 300);
        // Trying to create a room under a name already in use must show the name-taken page.
        phone.type("teras");
        waitFor(() -> phone.state() == NAME_TAKEN, 10);
        backToOnlineMenu(400);

        joinPrivateRoom("kosong", NO_SUCH_ROOM);
        backToOnlineMenu(400);

        // Three guests join, so the room holds four with the creator and the app's join must show
        // the SERVER_FULL page.
        for (int joined = 1; joined < 4; joined++) {
            ServerConnection guest = new ServerConnection();
            guest.connect();
            assertEquals(1, guest.requestJoinRoom("Guest", "teras", "guest"));
        }
        joinPrivateRoom("teras", SERVER_FULL);
        backToOnlineMenu(400);

        // With the server closed, the public-room button must end on the FAILED page.
        server.close();
        phone.tap(400, 90);
        waitFor(() -> phone.state() == FAILED, 10);
        host.close();
    }

    @Test
    public void theShownCancelButtonLeavesEachJoiningPage() throws IOException {
        // This socket listens but never accepts or answers. Up to four connections still complete
        // in its backlog, so connect succeeds and each joining page waits for a reply that never
        // comes.
        try (ServerSocket silent = new ServerSocket(0, 4, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("remi.server.port", String.valueOf(silent.getLocalPort()));
            toOnlineMenu();
            phone.tap(400, 90);
            assertEquals(JOINING_PUBLIC, phone.state());
            backToOnlineMenu(330);
            // Cancelling must also close the connection.
            assertFalse(phone.activity.game.getServerConnection().isConnected());

            phone.tap(400, 300);
            phone.type("teras");
            waitFor(() -> phone.state() == CREATING, 10);
            backToOnlineMenu(330);

            joinPrivateRoom("teras", JOINING_PRIVATE);
            backToOnlineMenu(330);
        }
    }

    @Test
    public void playerLeavingMidGameBringsConnectionLostAndOkGoesToTitle() throws IOException {
        startServer(3, 60);
        toOnlineMenu();
        phone.tap(400, 90);
        waitFor(() -> phone.state() == WAITING, 10);
        ServerConnection other = new ServerConnection();
        other.connect();
        assertEquals(1, other.requestPublicRoom("Tamu", "other"));
        String message;
        // The other client skips messages until the token "3" arrives, and only then sends READY.
        do {
            message = other.readResponseToken();
        } while (!"3".equals(message));
        other.sendReady();
        waitFor(() -> atTable(PLAY), 30);

        // Closing the other client mid-game must bring up CONNECTION_LOST, and leaving then
        // records neither a win nor a loss.
        other.close();
        waitFor(() -> phone.state() == CONNECTION_LOST, 10);
        phone.tap(400, 290);
        phone.frames(40);
        assertEquals("TitleScreen", phone.screen());
        assertTrue(phone.activity.game.getSettings().toXml().contains("<wins>0</wins><losses>0</losses>"));
    }

    @Test
    public void turnLeftToRunOutIsPlayedByTheServerAndTheGameGoesOn() throws IOException {
        // A two-second turn limit lets the local turn run out quickly.
        startServer(1, 2);
        toOnlineMenu();
        joinPublicRoomToTable();
        waitFor(() -> table().getPhase() == LOCAL_TURN, 60);
        // No tap is made, so the phase leaving LOCAL_TURN means the server played the turn; seat 0
        // must then hold 7 cards.
        waitFor(() -> table().getPhase() != LOCAL_TURN, 30);
        assertEquals(7, table().getSeatCards(0).size());
        // The game must then reach another local turn or its result.
        waitFor(() -> table().getPhase() == LOCAL_TURN || phone.state() == RESULT, 60);
    }
}
