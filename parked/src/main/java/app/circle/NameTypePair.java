/*
 * An immutable holder that pairs a name string with a CircleJoinOffer value.
 */
package app.circle;

public final class NameTypePair {
  public final String name;
  public final CircleJoinOffer type;

  public NameTypePair(String name, CircleJoinOffer type) {
    this.name = name;
    this.type = type;
  }
}
