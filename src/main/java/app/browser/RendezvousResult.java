/*
 * Common parent of RendezvousSuccess and RendezvousFailure.
 */
package app.browser;

public abstract class RendezvousResult {}
