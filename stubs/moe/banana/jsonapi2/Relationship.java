// Stand-in for the moshi-jsonapi library (moe.banana.jsonapi2), written from the callers in this project.
package moe.banana.jsonapi2;

import java.io.Serializable;
import java.util.List;

/**
 * Common part of HasOne and HasMany. A target is either a {type, id} linkage or, for a resource
 * built on the device without an id, that resource itself, which is written whole into the
 * document's "included" under a local id.
 */
public abstract class Relationship<T extends Resource> implements Serializable {

    abstract List<ResourceIdentifier> targets();

    abstract void setTargets(List<ResourceIdentifier> targets);

    static ResourceIdentifier target(ResourceIdentifier resource) {
        if (resource == null || (resource instanceof Resource && resource.getId() == null)) return resource;
        ResourceIdentifier linkage = new ResourceIdentifier(resource.getType(), resource.getId());
        linkage.lid = resource.lid;
        return linkage;
    }

    @SuppressWarnings("unchecked")
    static <T> T resolve(ResourceIdentifier target, Document document) {
        if (target instanceof Resource) return (T) target;
        return target == null || document == null ? null : (T) document.find(target);
    }
}
