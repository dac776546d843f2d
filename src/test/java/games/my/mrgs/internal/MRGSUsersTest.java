package games.my.mrgs.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSTestStart;
import games.my.mrgs.MRGSUser;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.stub.MRGSStubServer;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.optional.Optional;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MRGSUsersTest {

    private MRGSStubServer server;
    private MRGSUsersImpl users;

    @Before
    public void setUp() throws Exception {
        server = MRGSTestStart.start();
        users = (MRGSUsersImpl) MRGSUsers.getInstance();
        users.logoutCurrentUser();
    }

    @After
    public void tearDown() throws Exception {
        // The start's "online" goes to this server, not to the next test's.
        server.await("online", 10_000);
        server.stop();
    }

    @Test
    public void loginSendsUserEmailCheaterAndJsonData() throws Exception {
        // The email is set before any user id, yet its request carries userId player-7, so the
        // add-email request waits until a user is logged in.
        users.setEmail("knight@example.com");

        users.setUserId("player-7");

        JSONObject user = server.await("userLogin", 10_000).json().getJSONObject("user");
        assertEquals("player-7", user.getString("userId"));
        assertTrue(user.getInt("loginTime") > 0);
        // Both are read from the clock in turn, so a second may tick between them.
        int registeredAfterLogin = user.getInt("registerTime") - user.getInt("loginTime");
        assertTrue(registeredAfterLogin == 0 || registeredAfterLogin == 1);
        JSONObject email = server.await("/email/add/", 10_000).json();
        assertEquals("knight@example.com", email.getString("email"));
        assertEquals("player-7", email.getString("userId"));
        assertFalse(email.getString("deviceId").isEmpty());
        // A zero timeout suffices because the request already arrived; the path carries the app
        // id, e.g. /1234/email/add/.
        assertEquals("/" + MRGSTestStart.APP_ID + "/email/add/", server.await("/email/add/", 0).path);
        assertEquals("player-7", users.getCurrentUserId());
        MRGSUser current = users.getCurrentUser();
        assertNotNull(current);
        assertEquals("player-7", current.getUserId());

        users.markUserAsCheater(100, 5000, "gold");
        JSONObject cheater = server.await("userCheater", 10_000).json().getJSONObject("params");
        assertEquals(100, cheater.getInt("want"));
        assertEquals(5000, cheater.getInt("have"));
        assertEquals("gold", cheater.getString("comment"));

        users.sendUserJsonData("{\"castle\":12}");
        JSONObject json = server.await("userJsonData", 10_000).json();
        assertEquals("player-7", json.getString("userId"));
        // The data arrives unparsed as a string under jsonDada, so it equals the input text.
        assertEquals("{\"castle\":12}", json.getString("jsonDada"));
    }

    @Test
    public void userIsStoredEncryptedAndReadBack() throws Exception {
        // A separate instance stores the user without going through the shared one, and its change
        // event keeps exactly one replayed value after one change.
        MRGSUsersImpl fresh = new MRGSUsersImpl();
        assertTrue(fresh.setUserIdInternal("stored-user"));
        assertEquals(1, fresh.getOnUserChangedEvent().getReplayCache().size());

        byte[] file = MRGSFileManager.readFile(fresh.getUserInfoPath());
        assertNotNull(file);
        // ISO-8859-1 maps each byte to one char, so this searches the raw bytes and the id must
        // not appear in plain text.
        assertFalse(new String(file, StandardCharsets.ISO_8859_1).contains("stored-user"));
        // Decoding with a different key must fail with null.
        assertNull(MRGS.decode(file, "another key".getBytes()));

        Optional<MRGSMap> loaded = new MRGSUsersImpl().loadUserInfo();
        assertTrue(loaded.isPresent());
        assertEquals("stored-user", loaded.get().get("userId"));
        int registered = loaded.get().get("registerTime", 0);
        assertTrue(registered > 0);

        users.logoutCurrentUser();
        assertNull(users.getCurrentUserId());
        // Logging out also deletes the stored user, so a new instance loads nothing.
        assertFalse(new MRGSUsersImpl().loadUserInfo().isPresent());
    }

    @Test
    public void emptyUserIdIsRefused() throws Exception {
        users.setUserId("");
        users.setUserId(null);
        users.setEmail("held@example.com");
        users.sendUserJsonData("");
        // The marker is queued after the refused calls, and waiting for it gives any earlier
        // request time to reach the server before the check.
        MRGSTransferManager.addToSendingBuffer(new MRGSMap("GET", new MRGSMap("action", "marker")));
        server.await("marker", 10_000);

        assertNull(users.getCurrentUserId());
        // The failure message lists everything received; a login with an empty userId, empty JSON
        // data, or any request containing the held email fails the test.
        assertFalse(server.received().toString(), server.received().stream().anyMatch(r ->
                ("userLogin".equals(r.action()) && r.json().optJSONObject("user").optString("userId").isEmpty())
                        || ("userJsonData".equals(r.action()) && r.json().optString("jsonDada").isEmpty())
                        || r.body.contains("held@example.com")));
    }
}
