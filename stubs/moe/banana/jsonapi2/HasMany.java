// Stand-in for the moshi-jsonapi library (moe.banana.jsonapi2), written from the callers in this project.
package moe.banana.jsonapi2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A to-many relationship; iterates over its linkages. */
public class HasMany<T extends Resource> extends Relationship<T> implements Iterable<ResourceIdentifier> {

    private final ArrayList<ResourceIdentifier> targets = new ArrayList<>();

    public HasMany() {
    }

    /** Adds a link; a resource without an id is kept whole (see Relationship). */
    public boolean add(ResourceIdentifier resource) {
        return targets.add(target(resource));
    }

    public int size() {
        return targets.size();
    }

    /** A new list of the linked resources, looked up in the document (null for one not there). */
    public List<T> get(Document document) {
        List<T> list = new ArrayList<>(targets.size());
        for (ResourceIdentifier target : targets) {
            list.add(Relationship.<T>resolve(target, document));
        }
        return list;
    }

    @Override
    public Iterator<ResourceIdentifier> iterator() {
        return targets.iterator();
    }

    @Override
    List<ResourceIdentifier> targets() {
        return targets;
    }

    @Override
    void setTargets(List<ResourceIdentifier> list) {
        targets.clear();
        targets.addAll(list);
    }
}
