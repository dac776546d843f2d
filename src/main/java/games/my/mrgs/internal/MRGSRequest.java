package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;

/**
 * An MRGS API action in parts: GET (action name and query values), POST (body values) and
 * SENDING_PARAMS (how the transfer manager sends it).
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MRGSRequest {

    protected final MRGSMap mGet = new MRGSMap();
    protected final MRGSMap mPost = new MRGSMap();
    protected final MRGSMap mSendingParams = new MRGSMap();

    @NonNull
    public MRGSMap build() {
        MRGSMap request = new MRGSMap();
        request.put("GET", mGet);
        request.put("POST", mPost);
        request.put("SENDING_PARAMS", mSendingParams);
        return request;
    }
}
