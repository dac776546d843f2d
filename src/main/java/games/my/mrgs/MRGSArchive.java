/*
 * Wraps either an object to serialize or bytes to deserialize, using Java object serialization.
 * Each factory fills just one of the two fields, so archiveWithObject must be paired with
 * encodeObject and archiveWithData with decodeObject.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a serializable object (e.g. an MRGSMap) into bytes and back.
 */
public final class MRGSArchive {

    private final Object object;
    private final byte[] data;

    private MRGSArchive(Object object, byte[] data) {
        this.object = object;
        this.data = data;
    }

    @NonNull
    public static MRGSArchive archiveWithObject(@NonNull Object object) {
        return new MRGSArchive(object, null);
    }

    @NonNull
    public static MRGSArchive archiveWithData(@NonNull byte[] data) {
        return new MRGSArchive(null, data);
    }

    @NonNull
    public byte[] encodeObject() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // The cast throws ClassCastException when the object isn't Serializable. Closing the
            // stream flushes it before the bytes are copied out.
            out.writeObject((Serializable) object);
        }
        return bytes.toByteArray();
    }

    public Object decodeObject() throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            // The object comes back with whatever type was written, so callers cast it.
            return in.readObject();
        }
    }
}
