/*
 * Supplies the content of three icon buttons, and variant picks which one. Each case asks the
 * composer whether to run. If it runs, it fetches or creates a remembered click handler and passes
 * it to Buttons.iconButton with that case's icon content. Case 1 and the default case enable their
 * button only while busy holds false. If the composer declines, the case skips to the end of its
 * group.
 */
package screens;

public final class ActionButtonContent implements functions.Block2 {
    public final int variant;
    public final runtime.ValueState busy;
    public final runtime.ValueState target;

    public ActionButtonContent(runtime.ValueState busy, runtime.ValueState target, int variant) {
        this.variant = variant;
        this.busy = busy;
        this.target = target;
    }

    @Override
    public final Object apply(Object o, Object o1) {
        switch (this.variant) {
            case 0:
                {
                    runtime.ComposeContext composer = (runtime.ComposeContext) o;
                    int changed = (Integer) o1;
                    // The low bits of changed tell the composer whether inputs may have changed.
                    // When shouldExecute declines, skipToGroupEnd keeps the button emitted on the
                    // previous pass.
                    if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                        // rememberedValue yields EMPTY only when no handler is stored yet, so the
                        // ActionHandler is created on the first pass and reused afterwards.
                        // Nothing is compared, so it keeps the busy and target it was first built
                        // with.
                        Object onClick = composer.rememberedValue();
                        if (onClick == runtime.ComposeMarkers.EMPTY) {
                            onClick = new ActionHandler(this.busy, this.target, 18);
                            composer.updateRememberedValue(onClick);
                        }
                        material.Buttons.iconButton((functions.Block0) onClick, null, false, null, null, null,
                                ScreenLambdas.dismissButtonContent, composer, 805306374, 510);
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return lang.UnitValue.INSTANCE;
                }
            case 1:
                {
                    runtime.ComposeContext composer = (runtime.ComposeContext) o;
                    int changed = (Integer) o1;
                    if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                        // Reading busy during composition ties this pass to it, so a change to
                        // busy triggers a new pass that re-evaluates enabled.
                        boolean enabled = !(Boolean) this.busy.getValue();
                        Object onClick = composer.rememberedValue();
                        if (onClick == runtime.ComposeMarkers.EMPTY) {
                            // Same remember-once pattern with no change check, so the StateAction
                            // keeps the target it saw first.
                            onClick = new StateAction(this.target, 6);
                            composer.updateRememberedValue(onClick);
                        }
                        material.Buttons.iconButton((functions.Block0) onClick, null, enabled, null, null, null,
                                ScreenLambdas.confirmButtonContent, composer, 805306374, 506);
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return lang.UnitValue.INSTANCE;
                }
            default:
                {
                    runtime.ComposeContext composer = (runtime.ComposeContext) o;
                    int changed = (Integer) o1;
                    if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                        // The button is clickable only while busy is false, as in case 1.
                        boolean enabled = !(Boolean) this.busy.getValue();
                        Object onClick = composer.rememberedValue();
                        if (onClick == runtime.ComposeMarkers.EMPTY) {
                            // StateCommand is remembered the same way, so later passes reuse the
                            // first instance and its first target.
                            onClick = new StateCommand(this.target, 11);
                            composer.updateRememberedValue(onClick);
                        }
                        material.Buttons.iconButton((functions.Block0) onClick, null, enabled, null, null, null,
                                ScreenLambdas.submitButtonContent, composer, 805306374, 506);
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return lang.UnitValue.INSTANCE;
                }
        }
    }
}
