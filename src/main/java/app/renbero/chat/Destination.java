package app.renbero.chat;

/**
 * A screen on the later app's navigation back stack (the built app navigates with RootRoute;
 * nothing opens these). Each destination is a value: equal destinations stand for the same screen.
 */
public abstract class Destination {
}
