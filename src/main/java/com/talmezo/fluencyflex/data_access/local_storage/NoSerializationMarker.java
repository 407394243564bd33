package com.talmezo.fluencyflex.data_access.local_storage;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

public class NoSerializationMarker {

    public static class NoSerializationMarkerAdapter extends TypeAdapter<NoSerializationMarker> {

        @Override
        public NoSerializationMarker read(JsonReader jsonReader) {
            // Always reads as null.
            return null;
        }

        /**
         * Writes nothing for the value.
         */
        @Override
        public void write(JsonWriter jsonWriter, NoSerializationMarker noSerializationMarker) {

        }
    }
}
