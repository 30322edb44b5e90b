// Stand-in for the moshi-jsonapi library (moe.banana.jsonapi2), written from the callers in this project.
package moe.banana.jsonapi2;

import java.util.Collections;
import java.util.List;

/** A to-one relationship. */
public class HasOne<T extends Resource> extends Relationship<T> {

    private ResourceIdentifier target;

    public HasOne() {
    }

    /** Links to the resource; one without an id is kept whole (see Relationship). Null links to nothing. */
    public HasOne(ResourceIdentifier resource) {
        this.target = target(resource);
    }

    /** The linkage, or null when the relationship is empty. */
    public ResourceIdentifier get() {
        return target;
    }

    /** The linked resource, looked up in the document (null when it is not there). */
    public T get(Document document) {
        return resolve(target, document);
    }

    @Override
    List<ResourceIdentifier> targets() {
        return target == null ? Collections.<ResourceIdentifier>emptyList() : Collections.singletonList(target);
    }

    @Override
    void setTargets(List<ResourceIdentifier> targets) {
        target = targets.isEmpty() ? null : targets.get(0);
    }
}
