// Stand-in for the moshi-jsonapi library (moe.banana.jsonapi2), written from the callers in this project.
package moe.banana.jsonapi2;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converter for JSON:API bodies of type T, T[], List&lt;T&gt; (T a Resource) and documents.
 * A request body is sent as application/vnd.api+json; an empty response body converts to null.
 */
public final class JsonApiConverterFactory extends Converter.Factory {

    private static final MediaType MEDIA_TYPE = MediaType.parse("application/vnd.api+json");

    private final Moshi moshi;

    private JsonApiConverterFactory(Moshi moshi) {
        this.moshi = moshi;
    }

    public static JsonApiConverterFactory create(Moshi moshi) {
        return new JsonApiConverterFactory(moshi);
    }

    /** The Resource element class of T[] or List&lt;T&gt;, else null. */
    private static Class<?> elementOf(Type type) {
        Class<?> raw = Types.getRawType(type);
        Class<?> element = null;
        if (raw.isArray()) {
            element = raw.getComponentType();
        } else if ((raw == List.class || raw == Collection.class) && type instanceof ParameterizedType) {
            element = Types.getRawType(Types.collectionElementType(type, raw));
        }
        return element != null && Resource.class.isAssignableFrom(element) ? element : null;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        final Class<?> raw = Types.getRawType(type);
        final Class<?> element = elementOf(type);
        if (element == null && !Document.class.isAssignableFrom(raw) && !Resource.class.isAssignableFrom(raw)) {
            return null;
        }
        final JsonAdapter<?> adapter = moshi.adapter(element != null ? ArrayDocument.class : raw);
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) throws IOException {
                try {
                    BufferedSource source = body.source();
                    if (source.exhausted()) return null;
                    Object value = adapter.fromJson(source);
                    if (value == null || !raw.isArray()) return value;
                    List<?> list = (List<?>) value;
                    return list.toArray((Object[]) Array.newInstance(element, list.size()));
                } finally {
                    body.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        final Class<?> raw = Types.getRawType(type);
        if (elementOf(type) == null && !Document.class.isAssignableFrom(raw) && !Resource.class.isAssignableFrom(raw)) {
            return null;
        }
        final JsonAdapter<Document> adapter = moshi.adapter(Document.class);
        return new Converter<Object, RequestBody>() {
            @Override
            @SuppressWarnings("unchecked")
            public RequestBody convert(Object value) throws IOException {
                Document document;
                if (value instanceof Document) {
                    document = (Document) value;
                } else if (value instanceof Resource) {
                    ObjectDocument<Resource> objectDocument = new ObjectDocument<>();
                    objectDocument.set((Resource) value);
                    document = objectDocument;
                } else {
                    ArrayDocument<Resource> arrayDocument = new ArrayDocument<>();
                    for (Object resource : value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<Object>) value) {
                        arrayDocument.add((Resource) resource);
                    }
                    document = arrayDocument;
                }
                Buffer buffer = new Buffer();
                adapter.toJson(JsonWriter.of(buffer), document);
                return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
            }
        };
    }
}
