/*
 * Gson adapter for a marker type: it always writes JSON null and, on reading, skips one value and
 * returns null, so a field of this type never carries data through JSON.
 */
package com.talmezo.fluencyflex.data_access.local_storage;

import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

public class NoSerializationMarker {

    public static class NoSerializationMarkerAdapter extends TypeAdapter<NoSerializationMarker> {

        @Override
        public NoSerializationMarker read(JsonReader jsonReader) {
            // Always reads as null; the null that write puts out is consumed.
            try {
                // skipValue consumes whatever value is there, so even non-null stored JSON reads
                // back as null.
                jsonReader.skipValue();
            } catch (java.io.IOException e) {
                // These overrides do not declare IOException, so checked I/O errors are wrapped in
                // Gson's unchecked JsonIOException.
                throw new JsonIOException(e);
            }
            return null;
        }

        /**
         * Writes null for the value.
         */
        @Override
        public void write(JsonWriter jsonWriter, NoSerializationMarker noSerializationMarker) {
            try {
                jsonWriter.nullValue();
            } catch (java.io.IOException e) {
                throw new JsonIOException(e);
            }
        }
    }
}
