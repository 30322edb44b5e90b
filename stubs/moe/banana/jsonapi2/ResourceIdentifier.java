// Stand-in for the moshi-jsonapi library (moe.banana.jsonapi2), written from the callers in this project.
package moe.banana.jsonapi2;

import java.io.Serializable;

/**
 * A {type, id} pair. A resource built on the device without an id travels with a local id ("lid")
 * instead, which only this library uses.
 */
public class ResourceIdentifier implements Serializable {

    private String type;
    private String id;
    String lid;

    public ResourceIdentifier() {
    }

    public ResourceIdentifier(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public String getType() {
        return type;
    }

    void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The key a document finds this resource under: by id, else by local id, else none. */
    String key() {
        if (getId() != null) return getType() + ":" + getId();
        return lid == null ? null : getType() + "|" + lid;
    }

    /** Equal by type and id. Without an id, only the same object is equal. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ResourceIdentifier) || getId() == null) return false;
        ResourceIdentifier other = (ResourceIdentifier) o;
        return getId().equals(other.getId()) && String.valueOf(getType()).equals(String.valueOf(other.getType()));
    }

    @Override
    public int hashCode() {
        return getId() == null ? System.identityHashCode(this) : 31 * String.valueOf(getType()).hashCode() + getId().hashCode();
    }

    @Override
    public String toString() {
        return getType() + "(" + (getId() != null ? getId() : "lid " + lid) + ")";
    }
}
