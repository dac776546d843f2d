package games.my.mrgs.support.internal.api.requests;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.internal.MRGSRestClient;
import games.my.mrgs.support.internal.api.SupportHost;
import games.my.mrgs.support.internal.api.data.UnreadMessages;

import org.json.JSONObject;

/**
 * How many support answers the user has not read yet.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class UnreadMessagesRequest extends Request<UnreadMessages> {

    public UnreadMessagesRequest(@NonNull SupportHost host, @NonNull String projectId, @NonNull String userId) {
        this(Uri.parse(host.unreadMessages(projectId, userId)));
    }

    // Request appends the query itself, so the URL's own query moves into getParams.
    private UnreadMessagesRequest(@NonNull Uri url) {
        super(url.buildUpon().clearQuery().build().toString(), MRGSRestClient.RequestMethod.GET);
        for (String name : url.getQueryParameterNames()) {
            getParams.addObject(name, url.getQueryParameter(name));
        }
    }

    @Nullable
    @Override
    UnreadMessages parseData(@Nullable String response) throws Exception {
        return new UnreadMessages(new JSONObject(response));
    }
}
