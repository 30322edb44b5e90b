// Stand-in for the moshi-jsonapi library (moe.banana.jsonapi2), written from the callers in this project.
package moe.banana.jsonapi2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** A JSON:API document: primary data (in the subclasses), included resources, meta and links. */
public abstract class Document implements Serializable {

    private final List<Resource> included = new ArrayList<>();
    private JsonBuffer meta;
    private JsonBuffer links;

    /** The primary resources. */
    abstract List<? extends Resource> data();

    public Collection<Resource> getIncluded() {
        return Collections.unmodifiableList(included);
    }

    /** Adds a resource to "included" when the document is written. */
    public void addInclude(Resource resource) {
        included.add(resource);
    }

    public JsonBuffer getMeta() {
        return meta;
    }

    public void setMeta(JsonBuffer meta) {
        this.meta = meta;
    }

    public JsonBuffer getLinks() {
        return links;
    }

    public void setLinks(JsonBuffer links) {
        this.links = links;
    }

    /** The included (else primary) resource with the linkage's type and id, or local id. */
    Resource find(ResourceIdentifier linkage) {
        String key = linkage.key();
        if (key == null) return null;
        for (Resource resource : included) {
            if (key.equals(resource.key())) return resource;
        }
        for (Resource resource : data()) {
            if (resource != null && key.equals(resource.key())) return resource;
        }
        return null;
    }
}
