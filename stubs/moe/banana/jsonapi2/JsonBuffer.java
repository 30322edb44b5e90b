// Stand-in for the moshi-jsonapi library (moe.banana.jsonapi2), written from the callers in this project.
package moe.banana.jsonapi2;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;

import okio.Buffer;

/** A piece of JSON kept as text (a "meta" or "links" object), read later with any adapter. */
public class JsonBuffer implements Serializable {

    private final String json;

    JsonBuffer(String json) {
        this.json = json;
    }

    public static <T> JsonBuffer create(JsonAdapter<T> adapter, T value) {
        return new JsonBuffer(adapter.toJson(value));
    }

    public <T> T get(JsonAdapter<T> adapter) {
        try {
            return adapter.fromJson(json);
        } catch (IOException e) {
            throw new JsonDataException(e);
        }
    }

    @Override
    public String toString() {
        return json;
    }

    static JsonBuffer read(JsonReader reader) throws IOException {
        Buffer buffer = new Buffer();
        JsonWriter writer = JsonWriter.of(buffer);
        writer.setSerializeNulls(true);
        copy(reader, writer);
        writer.close();
        return new JsonBuffer(buffer.readUtf8());
    }

    void write(JsonWriter writer) throws IOException {
        writer.value(new Buffer().writeUtf8(json));
    }

    /** Copies one value token by token, numbers as written. */
    private static void copy(JsonReader reader, JsonWriter writer) throws IOException {
        switch (reader.peek()) {
            case BEGIN_ARRAY:
                reader.beginArray();
                writer.beginArray();
                while (reader.hasNext()) copy(reader, writer);
                reader.endArray();
                writer.endArray();
                break;
            case BEGIN_OBJECT:
                reader.beginObject();
                writer.beginObject();
                while (reader.hasNext()) {
                    writer.name(reader.nextName());
                    copy(reader, writer);
                }
                reader.endObject();
                writer.endObject();
                break;
            case NUMBER:
                writer.value(new BigDecimal(reader.nextString()));
                break;
            case BOOLEAN:
                writer.value(reader.nextBoolean());
                break;
            case NULL:
                writer.nullValue();
                reader.nextNull();
                break;
            default:
                writer.value(reader.nextString());
        }
    }
}
