/*
 * Declares a single method that resolves content from a layout scope and a ContactsSyncer, taking
 * a continuation and returning an Object.
 */
package app.scene;

import app.contacts.ContactsSyncer;

import app.layout.ui.LayoutMarker;
import app.layout.ui.LayoutScope;

import z6.c_2;

public interface LayoutCallback extends LayoutMarker {
    Object resolveContent(LayoutScope layoutScope, ContactsSyncer contactsSyncer, c_2 continuation);
}
