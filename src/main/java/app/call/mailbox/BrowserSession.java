package app.call.mailbox;

/**
 * The base of the later version's call actions (CallEndAction is its End). Written from that one
 * subclass: the other actions and whatever dispatched them exist nowhere.
 */
public abstract class BrowserSession {
}
