/*
 * Empty interface with no methods, usable only to tag types.
 */
package app.recycler.adapter;

public interface Marker {
}
