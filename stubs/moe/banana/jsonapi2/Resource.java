// Stand-in for the moshi-jsonapi library (moe.banana.jsonapi2), written from the callers in this project.
package moe.banana.jsonapi2;

/**
 * Base of every JSON:API resource class. Non-static, non-transient fields of subclasses are its
 * attributes, HasOne/HasMany fields its relationships (named by @Json or by the field name).
 * A resource read from a document keeps that document, so relationships resolve against it.
 */
public abstract class Resource extends ResourceIdentifier {

    private Document document;
    private JsonBuffer meta;
    private JsonBuffer links;

    /** The type read from the document, else the class's @JsonApi type. */
    @Override
    public String getType() {
        String type = super.getType();
        if (type != null) return type;
        JsonApi annotation = getClass().getAnnotation(JsonApi.class);
        return annotation == null ? null : annotation.type();
    }

    public Document getDocument() {
        return document;
    }

    void setDocument(Document document) {
        this.document = document;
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
}
