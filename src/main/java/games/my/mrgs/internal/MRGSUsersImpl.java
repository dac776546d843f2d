/*
 * Tracks the signed-in user. The user record is cached in memory, loaded lazily from an encoded
 * file, and rewritten on every successful setUserId. setUserId validates the id, notifies
 * listeners, updates or creates the record and saves it. It then queues a userLogin request and
 * any email that setEmail held back before login. setUserId, setEmail and logoutCurrentUser hold
 * the instance lock while they change the cache, the pending email or the file.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSArchive;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSServerData;
import games.my.mrgs.MRGSUser;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Optional;

import java.io.File;
import java.util.UUID;

import kotlin.Unit;

import kotlinx.coroutines.flow.SharedFlow;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MRGSUsersImpl extends MRGSUsers {

    /**
     * Empty until the first read or setUserId. getCurrentUserInfoOptional fills it from the file
     * on demand, and logout empties it again.
     */
    private Optional<MRGSMap> currentUserInfo = Optional.empty();
    /**
     * Email passed to setEmail while no user id existed. setUserId sends it after a successful
     * login and then clears it.
     */
    private String currentEmail = null;
    private String nickname;

    private static final String _extension = ".properties";

    /**
     * Publishes the user-changed event. setUserIdInternal fires it before the record is touched,
     * for every non-empty id, including the id already stored.
     */
    private final MRGSUsersKt userChangeDelegate = new MRGSUsersKt();

    @NonNull
    public SharedFlow<Unit> getOnUserChangedEvent() {
        return userChangeDelegate.getOnUserChangedEvent();
    }

    @Override
    @Nullable
    public String getCurrentUserId() {
        return getCurrentUserIdOptional().orElseGet(() -> {
            MRGSLog.d("MRGSUsers#getCurrentUserId user is null");
            return null;
        });
    }

    @NonNull
    @Override
    public Optional<String> getCurrentUserIdOptional() {
        return getCurrentUserInfoOptional().map((e) -> e.get("userId"));
    }

    @Override
    public void setUserId(@Nullable String userId) {
        synchronized (this) {
            // The currentUserInfo.get() below cannot fail, because saveUsersInfo returns false for
            // an empty record.
            if (setUserIdInternal(userId)) {
                sendUserInfo(currentUserInfo.get());

                MRGSIntegrationCheck.getInstance().userAuthorizationSuccessful();
                // Sends the email held back by setEmail, if any; sendEmail ignores null or empty
                // values.
                sendEmail(currentEmail);
                currentEmail = null;
            } else MRGSLog.d("MRGSUsers#setUserId returned false");
        }
    }

    @Override
    @Nullable
    public String getNickname() {
        return nickname;
    }

    @Override
    public void setNickname(@Nullable String nickname) {
        this.nickname = nickname;
    }

    @VisibleForTesting
    boolean setUserIdInternal(@Nullable final String userId) {
        MRGSLog.d("MRGSUsers.setUserId: " + userId);
        // Null or empty ids are rejected before any side effect, so listeners, tracking and the
        // service see only non-empty ids.
        if (MRGSStringUtils.isEmpty(userId)) {
            MRGSLog.error("userId must not be null or empty");
            return false;
        }

        userChangeDelegate.notifyUserChanged();

        MRGSMobTrackingDispatcher.dispatchUserId(userId);

        ((MRGServiceImpl) MRGService.getInstance()).setCustomerUserId(userId);

        // For the same id as the stored record, only loginTime is refreshed and registerTime is
        // kept. Any other id, or no stored record, starts a fresh entry with both times set to
        // now. The id lookup here may first load the record from the file.
        if (getCurrentUserIdOptional().orElse("").equals(userId)) {
            currentUserInfo.ifPresent((e) -> e.setObject("loginTime", MRGS.timeUnix()));
        } else {
            currentUserInfo = Optional.of(createUserEntry(userId));
        }
        return saveUsersInfo(currentUserInfo);
    }

    @NonNull
    private MRGSMap createUserEntry(String userId) {
        MRGSLog.function();

        MRGSMap player = new MRGSMap();
        player.addObject("userId", userId);
        player.addObject("loginTime", MRGS.timeUnix());
        player.addObject("registerTime", MRGS.timeUnix());

        return player;
    }

    /**
     * Serializes the map with MRGSArchive, encodes the bytes with MRGS.encode and the MRGSDefine
     * key, and writes them to getUserInfoPath. loadUserInfo undoes these steps in reverse order.
     * Any exception yields false.
     */
    @VisibleForTesting
    synchronized boolean saveUsersInfo(final Optional<MRGSMap> usersInfo) {
        if (!usersInfo.isPresent()) {
            MRGSLog.error("can`t save, usersInfo is null");
            return false;
        }
        try {
            byte[] userInfoData = MRGSArchive.archiveWithObject(usersInfo.get()).encodeObject();
            byte[] data = MRGS.encode(userInfoData,
                    MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS).getBytes());

            return MRGSFileManager.writeFile(data, getUserInfoPath());
        } catch (Exception exception) {
            MRGSLog.error("can`t save, usersInfo is null " + exception.getMessage(), exception);
            return false;
        }
    }

    /**
     * Queues a request whose GET part names the userLogin action and whose POST part carries the
     * user record, then asks MRGSServerData to load data.
     */
    private void sendUserInfo(MRGSMap userInfo) {
        MRGSLog.function();

        MRGSMap data = new MRGSMap();

        MRGSMap method = new MRGSMap("action", "userLogin");
        data.addObject("GET", method);

        MRGSMap body = new MRGSMap();
        body.addObject("user", userInfo);

        data.addObject("POST", body);

        MRGSTransferManager.addToSendingBuffer(data);
        MRGSServerData.getInstance().loadData();
    }

    @Nullable
    @Override
    public MRGSUser getCurrentUser() {
        final MRGSMap userMap = getCurrentUserInfoOptional().orElse(null);
        if (userMap == null) {
            MRGSLog.d("MRGSUsers#getCurrentUser user is null");
            return null;
        }

        // Wraps the live cached map. MRGSUserImpl copies the three values when it is built, so
        // later loginTime updates do not show in the returned object.
        return MRGSUserImpl.from(userMap);
    }

    @NonNull
    private Optional<MRGSMap> getCurrentUserInfoOptional() {
        // Checked once without the lock for the common cached case, then again inside the lock, so
        // two threads cannot both load the file.
        if (!currentUserInfo.isPresent()) {
            synchronized (this) {
                if (!currentUserInfo.isPresent()) {
                    currentUserInfo = loadUserInfo();
                }
            }
        }
        return currentUserInfo;
    }

    @NonNull
    @VisibleForTesting
    Optional<MRGSMap> loadUserInfo() {
        try {
            byte[] userData = MRGSFileManager.readFile(getUserInfoPath());
            if (userData == null) return Optional.empty();

            byte userInfoData[] = MRGS.decode(
                    userData,
                    MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS).getBytes()
            );
            if (userInfoData != null) {
                return Optional.ofNullable(
                        (MRGSMap) MRGSArchive.archiveWithData(userInfoData).decodeObject()
                );
            }
        } catch (Exception exception) {
            MRGSLog.error("MRGSUsers loadUsersInfo error decoding userinfo", exception);
        }
        return Optional.empty();
    }

    @Override
    public void logoutCurrentUser() {
        // Clearing only the cache would let the next read reload the old record from the file, so
        // the file is deleted as well.
        synchronized (this) {
            nickname = null;
            currentUserInfo = Optional.empty();
            resetUserInfo();
        }
    }

    private boolean resetUserInfo() {
        return new File(getUserInfoPath()).delete();
    }

    @Override
    public String generateUserIdentifier() {
        // Hashes a random UUID string with MRGS.md5. Each call gives a new value and nothing is
        // stored.
        return MRGS.md5(UUID.randomUUID().toString());
    }

    @Override
    public void markUserAsCheater(int want, int have) {
        markUserAsCheater(want, have, null);
    }

    @Override
    public void markUserAsCheater(int want, int have, String comment) {
        MRGSMap request = new MRGSMap();

        MRGSMap params = new MRGSMap();
        params.addObject("want", want);
        params.addObject("have", have);
        // The comment key is added only when a comment is given; the two-argument overload passes
        // null.
        if (comment != null) params.addObject("comment", comment);

        request.put("GET", new MRGSMap("action", "userCheater"));
        request.put("POST", new MRGSMap("params", params));

        MRGSTransferManager.addToSendingBuffer(request);
    }

    @Override
    public void sendUserJsonData(String customJsonData) {
        // Null or empty data is dropped without a request. With no current user, the userId
        // parameter is sent as an empty string.
        if (!MRGSStringUtils.isEmpty(customJsonData)) {
            MRGSMap request = new MRGSMap();

            MRGSMap params = new MRGSMap();
            params.addObject("userId", getCurrentUserIdOptional().orElse(""));
            params.addObject("jsonDada", customJsonData);

            request.put("GET", new MRGSMap("action", "userJsonData"));
            request.put("POST", params);

            MRGSTransferManager.addToSendingBuffer(request);
        }
    }

    @Override
    public void setEmail(String email) {
        if (MRGSStringUtils.isEmpty(email)) return;

        synchronized (this) {
            // With a current user the email goes out at once. Otherwise only the latest email is
            // kept, replacing any earlier pending one, until setUserId succeeds.
            if (MRGSStringUtils.isNotEmpty(getCurrentUserId())) {
                sendEmail(email);
            } else {
                MRGSLog.vp("User email saved to send after login");
                currentEmail = email;
            }
        }
    }

    @VisibleForTesting
    String getUserInfoPath() {
        // One fixed file name, mrgsuser.properties, under the MRGSFileManager pasteboard
        // directory, shared by save, load and logout.
        return MRGSFileManager.getPastboardPath() + "mrgsuser" + _extension;
    }

    private void sendEmail(String email) {
        if (MRGSStringUtils.isEmpty(email)) return;

        MRGSLog.vp("Sending user email");
        // The JSON is built inside the device id callback, so the userId is read when the callback
        // runs, not when sendEmail was called. A JSONException is logged and the email is dropped.
        MRGSDevice.getInstance().getOpenUDID(deviceId -> {
            try {
                JSONObject json = new JSONObject();

                json.put("email", email);
                json.put("userId", getCurrentUserId());
                json.put("deviceId", deviceId);

                String url = ((MRGServiceImpl)MRGService.getInstance()).getHost()
                        .makeEndpoint(MRGSApplication.getInstance().getAppId(), "email/add/");

                TransferManager.addRequestToBuffer(
                        new HttpRequest.Builder()
                                .url(url)
                                .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, json.toString()))
                                .build()
                );
            } catch (JSONException e) {
                MRGSLog.d("MRGSUsers can't send email: " + e.getMessage());
            }
        });
    }
}
