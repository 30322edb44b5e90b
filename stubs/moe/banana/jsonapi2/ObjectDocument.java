// Stand-in for the moshi-jsonapi library (moe.banana.jsonapi2), written from the callers in this project.
package moe.banana.jsonapi2;

import java.util.Collections;
import java.util.List;

/** A document whose data is one resource (or null). */
public class ObjectDocument<T extends Resource> extends Document {

    private T data;

    public ObjectDocument() {
    }

    public void set(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }

    @Override
    List<? extends Resource> data() {
        return data == null ? Collections.<Resource>emptyList() : Collections.singletonList(data);
    }
}
