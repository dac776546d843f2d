package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * How a share ended and, when known, the app the user chose.
 */
public interface MRGSShareResult {

    @NonNull
    Status getStatus();

    @Nullable
    String getChosenTarget();

    enum Status {
        SUCCESS,
        CANCELLED,
        FAILED
    }
}
