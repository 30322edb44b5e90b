// Stand-in for the moshi-jsonapi library (moe.banana.jsonapi2), written from the callers in this project.
package moe.banana.jsonapi2;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Moshi adapters for JSON:API documents (Document, ObjectDocument, ArrayDocument) and for single
 * Resource classes (read from / written as an object document), over the registered classes.
 * A type no class declares goes to the class registered as "default".
 */
public class ResourceAdapterFactory implements JsonAdapter.Factory {

    private final Map<String, Class<? extends Resource>> types;

    private ResourceAdapterFactory(Map<String, Class<? extends Resource>> types) {
        this.types = types;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<String, Class<? extends Resource>> types = new LinkedHashMap<>();

        @SafeVarargs
        public final Builder add(Class<? extends Resource>... classes) {
            for (Class<? extends Resource> cls : classes) {
                JsonApi annotation = cls.getAnnotation(JsonApi.class);
                if (annotation == null) {
                    throw new IllegalArgumentException(cls.getName() + " has no @JsonApi annotation");
                }
                Class<? extends Resource> old = types.put(annotation.type(), cls);
                if (old != null && old != cls) {
                    throw new IllegalArgumentException("Type " + annotation.type() + " is declared by " + old.getName()
                            + " and " + cls.getName());
                }
            }
            return this;
        }

        public ResourceAdapterFactory build() {
            return new ResourceAdapterFactory(new LinkedHashMap<>(types));
        }
    }

    @Override
    public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
        Class<?> raw = Types.getRawType(type);
        if (!annotations.isEmpty() || !(Document.class.isAssignableFrom(raw) || Resource.class.isAssignableFrom(raw))) {
            return null;
        }
        return new DocumentAdapter(raw, moshi).nullSafe();
    }

    /** The attribute and relationship fields of a resource class. */
    private static final class Binding {
        final Map<String, Field> attributes = new LinkedHashMap<>();
        final Map<String, JsonAdapter<Object>> adapters = new LinkedHashMap<>();
        final Map<String, Field> relationships = new LinkedHashMap<>();
    }

    private final class DocumentAdapter extends JsonAdapter<Object> {
        private final Class<?> raw;
        private final Moshi moshi;
        private final Map<Class<?>, Binding> bindings = new ConcurrentHashMap<>();

        DocumentAdapter(Class<?> raw, Moshi moshi) {
            this.raw = raw;
            this.moshi = moshi;
        }

        // ---------------------------------------------------------------- reading

        @Override
        public Object fromJson(JsonReader reader) throws IOException {
            boolean single = Resource.class.isAssignableFrom(raw) || ObjectDocument.class.isAssignableFrom(raw);
            List<Resource> data = new ArrayList<>();
            List<Resource> included = new ArrayList<>();
            boolean array = false;
            JsonBuffer meta = null;
            JsonBuffer links = null;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("data") && reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
                    array = true;
                    readResources(reader, data);
                } else if (name.equals("data") && reader.peek() == JsonReader.Token.BEGIN_OBJECT) {
                    data.add(readResource(reader));
                } else if (name.equals("included")) {
                    readResources(reader, included);
                } else if (name.equals("meta")) {
                    meta = JsonBuffer.read(reader);
                } else if (name.equals("links")) {
                    links = JsonBuffer.read(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            Document document;
            if (single || (!array && !ArrayDocument.class.isAssignableFrom(raw))) {
                if (array) throw new JsonDataException("Expected one resource as data at " + reader.getPath());
                ObjectDocument<Resource> objectDocument = new ObjectDocument<>();
                objectDocument.set(data.isEmpty() ? null : data.get(0));
                document = objectDocument;
            } else {
                ArrayDocument<Resource> arrayDocument = new ArrayDocument<>();
                arrayDocument.addAll(data);
                document = arrayDocument;
            }
            for (Resource resource : included) document.addInclude(resource);
            document.setMeta(meta);
            document.setLinks(links);
            for (Resource resource : data) resource.setDocument(document);
            for (Resource resource : included) resource.setDocument(document);
            return Resource.class.isAssignableFrom(raw) ? ((ObjectDocument<?>) document).get() : document;
        }

        private void readResources(JsonReader reader, List<Resource> into) throws IOException {
            reader.beginArray();
            while (reader.hasNext()) into.add(readResource(reader));
            reader.endArray();
        }

        private Resource readResource(JsonReader reader) throws IOException {
            String type = null;
            JsonReader peek = reader.peekJson();
            peek.beginObject();
            while (type == null && peek.hasNext()) {
                if (peek.nextName().equals("type")) type = readString(peek);
                else peek.skipValue();
            }
            Class<? extends Resource> cls = type == null ? null : types.get(type);
            if (cls == null) cls = types.get("default");
            if (cls == null) throw new JsonDataException("Unknown type of resource: " + type);

            Resource resource = newInstance(cls);
            resource.setType(type);
            Binding binding = binding(cls);
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("id")) {
                    resource.setId(readString(reader));
                } else if (name.equals("lid")) {
                    resource.lid = readString(reader);
                } else if (name.equals("attributes")) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String attribute = reader.nextName();
                        Field field = binding.attributes.get(attribute);
                        if (field == null) {
                            reader.skipValue();
                        } else if (reader.peek() == JsonReader.Token.NULL) {
                            reader.nextNull();
                            if (!field.getType().isPrimitive()) set(field, resource, null);
                        } else {
                            set(field, resource, binding.adapters.get(attribute).fromJson(reader));
                        }
                    }
                    reader.endObject();
                } else if (name.equals("relationships")) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        Field field = binding.relationships.get(reader.nextName());
                        if (field == null) {
                            reader.skipValue();
                        } else {
                            Relationship<?> relationship = (Relationship<?>) newInstance(field.getType());
                            relationship.setTargets(readLinkages(reader));
                            set(field, resource, relationship);
                        }
                    }
                    reader.endObject();
                } else if (name.equals("meta")) {
                    resource.setMeta(JsonBuffer.read(reader));
                } else if (name.equals("links")) {
                    resource.setLinks(JsonBuffer.read(reader));
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return resource;
        }

        private List<ResourceIdentifier> readLinkages(JsonReader reader) throws IOException {
            List<ResourceIdentifier> linkages = new ArrayList<>();
            reader.beginObject();
            while (reader.hasNext()) {
                if (!reader.nextName().equals("data") || reader.peek() == JsonReader.Token.NULL) {
                    reader.skipValue();
                } else if (reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
                    reader.beginArray();
                    while (reader.hasNext()) linkages.add(readLinkage(reader));
                    reader.endArray();
                } else {
                    linkages.add(readLinkage(reader));
                }
            }
            reader.endObject();
            return linkages;
        }

        private ResourceIdentifier readLinkage(JsonReader reader) throws IOException {
            ResourceIdentifier linkage = new ResourceIdentifier();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("type")) linkage.setType(readString(reader));
                else if (name.equals("id")) linkage.setId(readString(reader));
                else if (name.equals("lid")) linkage.lid = readString(reader);
                else reader.skipValue();
            }
            reader.endObject();
            return linkage;
        }

        private String readString(JsonReader reader) throws IOException {
            if (reader.peek() != JsonReader.Token.NULL) return reader.nextString();
            return reader.nextNull();
        }

        // ---------------------------------------------------------------- writing

        @Override
        public void toJson(JsonWriter writer, Object value) throws IOException {
            Document document;
            if (value instanceof Document) {
                document = (Document) value;
            } else {
                ObjectDocument<Resource> objectDocument = new ObjectDocument<>();
                objectDocument.set((Resource) value);
                document = objectDocument;
            }

            // Resources held by relationships (built without an id) go to "included" under a local id.
            List<Resource> included = new ArrayList<>(document.getIncluded());
            ArrayDeque<Resource> queue = new ArrayDeque<>();
            Map<Resource, Boolean> seen = new IdentityHashMap<>();
            for (Resource resource : document.data()) if (resource != null && seen.put(resource, true) == null) queue.add(resource);
            for (Resource resource : included) if (seen.put(resource, true) == null) queue.add(resource);
            List<Resource> local = new ArrayList<>();
            while (!queue.isEmpty()) {
                for (Relationship<?> relationship : relationships(queue.poll())) {
                    for (ResourceIdentifier target : relationship.targets()) {
                        if (target instanceof Resource && !seen.containsKey(target)) {
                            seen.put((Resource) target, true);
                            local.add((Resource) target);
                            queue.add((Resource) target);
                        }
                    }
                }
            }
            Set<String> used = new HashSet<>();
            for (Resource resource : seen.keySet()) if (resource.lid != null) used.add(resource.getType() + "|" + resource.lid);
            // Each gathered resource that has neither an id nor a lid gets the lowest number not
            // yet used as a lid for its type. For example, if "1" is already taken for that type,
            // the first new one gets "2" and the next gets "3". The moshi-jsonapi library assigns
            // no local ids.
            int next = 1;
            for (Resource resource : local) {
                if (resource.getId() != null || resource.lid != null) continue;
                while (used.contains(resource.getType() + "|" + next)) next++;
                resource.lid = String.valueOf(next);
                used.add(resource.getType() + "|" + next);
            }
            included.addAll(local);

            writer.beginObject();
            writer.name("data");
            if (document instanceof ArrayDocument) {
                writer.beginArray();
                for (Resource resource : document.data()) writeResource(writer, resource);
                writer.endArray();
            } else if (document.data().isEmpty()) {
                writeNull(writer);
            } else {
                writeResource(writer, document.data().get(0));
            }
            if (!included.isEmpty()) {
                writer.name("included");
                writer.beginArray();
                for (Resource resource : included) writeResource(writer, resource);
                writer.endArray();
            }
            writeBuffer(writer, "meta", document.getMeta());
            writeBuffer(writer, "links", document.getLinks());
            writer.endObject();
        }

        private void writeResource(JsonWriter writer, Resource resource) throws IOException {
            Binding binding = binding(resource.getClass());
            writer.beginObject();
            writer.name("type").value(resource.getType());
            writeIdentity(writer, resource);
            writer.name("attributes");
            writer.beginObject();
            for (Map.Entry<String, Field> entry : binding.attributes.entrySet()) {
                Object value = get(entry.getValue(), resource);
                if (value != null) {
                    writer.name(entry.getKey());
                    binding.adapters.get(entry.getKey()).toJson(writer, value);
                }
            }
            writer.endObject();
            writer.name("relationships");
            writer.beginObject();
            for (Map.Entry<String, Field> entry : binding.relationships.entrySet()) {
                Relationship<?> relationship = (Relationship<?>) get(entry.getValue(), resource);
                if (relationship == null) continue;
                writer.name(entry.getKey());
                writer.beginObject();
                writer.name("data");
                if (relationship instanceof HasMany) writer.beginArray();
                for (ResourceIdentifier target : relationship.targets()) {
                    writer.beginObject();
                    writer.name("type").value(target.getType());
                    writeIdentity(writer, target);
                    writer.endObject();
                }
                if (relationship instanceof HasMany) writer.endArray();
                else if (relationship.targets().isEmpty()) writeNull(writer);
                writer.endObject();
            }
            writer.endObject();
            writeBuffer(writer, "meta", resource.getMeta());
            writeBuffer(writer, "links", resource.getLinks());
            writer.endObject();
        }

        /**
         * A target without an id is written here with its "lid" instead. The moshi-jsonapi library
         * has no local ids and never writes that member.
         */
        private void writeIdentity(JsonWriter writer, ResourceIdentifier identifier) throws IOException {
            if (identifier.getId() != null) writer.name("id").value(identifier.getId());
            else if (identifier.lid != null) writer.name("lid").value(identifier.lid);
        }

        private void writeBuffer(JsonWriter writer, String name, JsonBuffer buffer) throws IOException {
            if (buffer == null) return;
            writer.name(name);
            buffer.write(writer);
        }

        private void writeNull(JsonWriter writer) throws IOException {
            boolean serializeNulls = writer.getSerializeNulls();
            writer.setSerializeNulls(true);
            writer.nullValue();
            writer.setSerializeNulls(serializeNulls);
        }

        // ---------------------------------------------------------------- reflection

        private List<Relationship<?>> relationships(Resource resource) {
            List<Relationship<?>> list = new ArrayList<>();
            for (Field field : binding(resource.getClass()).relationships.values()) {
                Relationship<?> relationship = (Relationship<?>) get(field, resource);
                if (relationship != null) list.add(relationship);
            }
            return list;
        }

        private Binding binding(Class<?> cls) {
            Binding binding = bindings.get(cls);
            if (binding != null) return binding;
            binding = new Binding();
            for (Class<?> c = cls; c != null && c != Resource.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
                    field.setAccessible(true);
                    Json json = field.getAnnotation(Json.class);
                    String name = json != null ? json.name() : field.getName();
                    if (Relationship.class.isAssignableFrom(field.getType())) {
                        binding.relationships.put(name, field);
                    } else {
                        binding.attributes.put(name, field);
                        binding.adapters.put(name, moshi.adapter(field.getGenericType(), Collections.<Annotation>emptySet()));
                    }
                }
            }
            bindings.put(cls, binding);
            return binding;
        }
    }

    private static <T> T newInstance(Class<T> cls) {
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + cls.getName() + " (a no-arg constructor is needed)", e);
        }
    }

    private static Object get(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object target, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
