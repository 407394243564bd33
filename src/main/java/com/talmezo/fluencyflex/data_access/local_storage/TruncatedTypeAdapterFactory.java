/*
 * Gson adapter factory that, for String values only, supplies an adapter which shortens every
 * written string longer than two characters to its first two characters plus "...", while strings
 * are read back unchanged. It takes effect only when this Gson instance's adapter for
 * NoSerializationMarker is exactly NoSerializationMarker.NoSerializationMarkerAdapter. Otherwise
 * create returns null, so Gson tries its other factories.
 */
package com.talmezo.fluencyflex.data_access.local_storage;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class TruncatedTypeAdapterFactory implements TypeAdapterFactory {

    private TypeAdapter<String> newTruncatedStringAdapter() {
        return new TypeAdapter<String>() {
            @Override
            public String read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }

                return in.nextString();
            }

            @Override
            public void write(JsonWriter out, String value) throws IOException {
                if (value == null) {
                    out.nullValue();
                } else {
                    // Example: "hello" is written as "he...", while "ab" or "" is written as is.
                    if (value.length() > 2) {
                        out.value(value.substring(0, 2) + "...");
                    } else {
                        out.value(value);
                    }
                }
            }
        };
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (type.getRawType() == String.class) {
            // This lookup runs on every String request, so whether truncation applies depends on
            // how this Gson instance was configured.
            final TypeAdapter<NoSerializationMarker> noSerializationMarker = gson.getAdapter(NoSerializationMarker.class);
            if (noSerializationMarker != null
                    && noSerializationMarker.getClass() == NoSerializationMarker.NoSerializationMarkerAdapter.class) {
                @SuppressWarnings("unchecked")
                TypeAdapter<T> truncatedAdapter = (TypeAdapter<T>) newTruncatedStringAdapter();
                return truncatedAdapter;
            }
        }

        return null;
    }

}
