/*
 * Abstract, parcelable description of a share, built through a Builder that
 * ShareOptionsImpl.BuilderImpl implements. Being Parcelable, the options can be put in an Intent
 * or Bundle. Title, subject and text may be null, while the file and recipient lists are declared
 * non-null.
 */
package games.my.mrgs;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.ShareOptionsImpl;

import java.util.List;

/**
 * What to share: title of the chooser, subject, text, files and email recipients.
 */
public abstract class MRGSShareOptions implements Parcelable {

    @NonNull
    public static Builder newBuilder() {
        return new ShareOptionsImpl.BuilderImpl();
    }

    @Nullable
    public abstract String getTitle();

    @Nullable
    public abstract String getSubject();

    @Nullable
    public abstract String getText();

    @NonNull
    public abstract List<String> getFiles();

    @NonNull
    public abstract List<String> getEmailRecipients();

    public interface Builder {
        @NonNull
        Builder setTitle(@Nullable String title);

        @NonNull
        Builder setSubject(@Nullable String subject);

        @NonNull
        Builder setText(@Nullable String text);

        @NonNull
        Builder setFiles(@Nullable List<String> files);

        @NonNull
        Builder setEmailRecipients(List<String> emails);

        @NonNull
        MRGSShareOptions build();
    }
}
