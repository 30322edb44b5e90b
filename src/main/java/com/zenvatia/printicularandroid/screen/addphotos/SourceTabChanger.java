package com.zenvatia.printicularandroid.screen.addphotos;

/**
 * Switches the add-photos screen to the tab of a source type. Fragments pass the request on to
 * their activity.
 */
public interface SourceTabChanger {
    void changeSource(EnumSourceType sourceType);
}
