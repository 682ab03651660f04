/*
 * A no-argument function that makes a fresh NodeCoordinator(3) on each call; defaultInstance is
 * one shared instance of it.
 */
package app.layout2;

import functions.Function0;

public final class LayoutNode extends Preconditions.LambdaBase implements Function0 {
    public static final LayoutNode defaultInstance = new LayoutNode(0);

    public LayoutNode(int i) {
        super(i);
    }

    @Override
    public Object invoke() {
        return new NodeCoordinator(3);
    }
}
