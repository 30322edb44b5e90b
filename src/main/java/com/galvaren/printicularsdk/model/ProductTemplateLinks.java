package com.galvaren.printicularsdk.model;

/**
 * The links object of a product template page.
 */
public class ProductTemplateLinks {

    private final String first;
    private final String last;
    private final String next;
    private final String prev;

    public ProductTemplateLinks(String first, String last, String next, String prev) {
        this.first = first;
        this.last = last;
        this.next = next;
        this.prev = prev;
    }

    public String getNext() {
        return next;
    }
}
