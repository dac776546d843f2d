package games.my.mrgs.support.internal.api.requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.internal.MRGSRestClient;
import games.my.mrgs.support.internal.api.SupportHost;
import games.my.mrgs.support.internal.api.data.CentrifugeChannels;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the support server for the tokens of the Centrifugo channels a connected client may join.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CentrifugeChannelsRequest extends Request<CentrifugeChannels> {

    public CentrifugeChannelsRequest(@NonNull SupportHost host,
                                     @NonNull String client,
                                     @NonNull String requestToken,
                                     @NonNull List<String> channels) {
        super(host.centrifugeSubscribe(), MRGSRestClient.RequestMethod.POST);
        postParams.addObject("client", client);
        postParams.addObject("token", requestToken);
        postParams.addObject("channels", new JSONArray(channels).toString());
    }

    @Nullable
    @Override
    CentrifugeChannels parseData(@Nullable String response) throws Exception {
        return new CentrifugeChannels(new JSONObject(response));
    }
}
