/*
 * Immutable result of a share action that pairs a non-null status with an optional chosen target,
 * both fixed at construction and returned unchanged by the getters.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSShareResult;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class ShareResultImpl implements MRGSShareResult {

    @NonNull
    private final Status status;
    @Nullable
    private final String chosenTarget;

    public ShareResultImpl(@NonNull Status status, @Nullable String chosenTarget) {
        this.status = status;
        this.chosenTarget = chosenTarget;
    }

    @Override
    @NonNull
    public Status getStatus() {
        return status;

    }

    @Override
    @Nullable
    public String getChosenTarget() {
        return chosenTarget;

    }

    @Override
    @NonNull
    public String toString() {
        // When there is no chosen target, it prints as 'null' inside quotes.
        return "MRGSShareResult{" +
                "status=" + status +
                ", chosenTarget='" + chosenTarget + '\'' +
                '}';
    }

}
