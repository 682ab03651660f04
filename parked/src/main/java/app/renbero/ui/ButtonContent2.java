/*
 * Supplies the inner content for a family of button lambdas, choosing one of thirty branches
 * (cases 0 to 28 plus a default) by the index fixed at construction. Each call casts its three
 * untyped arguments to a button scope, a Composer and an int of flags, checks the scope through
 * requireParam, and asks the composer whether content should be emitted. When it should, most
 * branches draw a text label read from a string resource, while cases 8, 14 and 16 draw an icon.
 * Otherwise the composer is told to skip to the end of its group. Every call returns the shared
 * Unit instance.
 */
package app.renbero.ui;

import app.renbero.internal.StringResources;
import app.renbero.trust.Composer;
import app.core.wrapper.ImageVector;
import app.core.wrapper.ImageVectorBuilder;
import app.core.wrapper.PathClosing;
import app.core.wrapper.PathDefaults;
import app.core.wrapper.PathHorizontalTo;
import app.core.wrapper.PathMoveTo;
import app.core.wrapper.PathRelativeHorizontalTo;
import app.core.wrapper.PathRelativeVerticalTo;
import app.wire.DefaultIcons;
import app.wire.IconsFactory;
import app.wire.RemoveIcon;

import java.util.ArrayList;

/**
 * Implements the three-argument content function so that a single class can serve many call sites;
 * each instance behaves as exactly one branch of the switch in invoke.
 */
public final class ButtonContent2 implements Functions.ContentFunction3 {
    /**
     * Selects the branch that invoke runs. It is set once and never changes. Values 0 to 28 pick a
     * dedicated case, and any other value, including negatives, falls to the default branch.
     */
    public final int index;

    /**
     * The caller fixes the branch here. No range check is made, so an index outside 0 to 28
     * quietly gives the default content.
     */
    public ButtonContent2(int i) {
        this.index = i;
    }

    /**
     * The arguments arrive as Object and are cast inside each branch. A scope that is not a
     * ButtonScope, a composer that is not a Composer, or flags that are not an Integer throw
     * ClassCastException before anything is drawn.
     */
    @Override
    public final Object invoke(Object scopeArg, Object composerArg, Object flagsArg) {
        // Kept in a local so that every branch reaches the single return at the end after its
        // break.
        Values.Unit unit = Values.Unit.INSTANCE;
        // Shared by all branches, but only one branch runs per call, so it starts false for each
        // call and is set at most once.
        boolean render = false;
        // Each case below follows the same steps: cast, check the scope, derive the two values
        // given to composer.changed, then either draw or skip.
        switch (this.index) {
            case 0: {
                // The scope is cast only to be passed to requireParam. Nothing in this branch
                // reads it afterward.
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                // Unboxing throws NullPointerException if the flags argument is null.
                int intValue = ((Integer) flagsArg).intValue();
                // The label string names the receiver expected by this branch. It varies between
                // TextButton, Button and OutlinedButton across the cases.
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$TextButton");
                // The lowest bit of the flags is passed to the composer as the first value.
                int changedBit = intValue & 1;
                // Masks bits 0 and 4 (17 is binary 10001). Flags of 16 give 16, so render stays
                // false. Flags of 0 give 0 and flags of 17 give 17, so both set render to true.
                if ((intValue & 17) != 16) {
                    render = true;
                }
                // The branch draws only when the composer reports true for the low bit and the
                // render value. The else path must still call skipToGroupEnd so the composer's
                // group stays balanced.
                if (composer.changed(changedBit, render)) {
                    // Draws text from a string resource resolved through the composer. Every
                    // argument apart from the string and the composer is a fixed default, and the
                    // same trailing values are passed in each plain text case.
                    Theme.AppText.text(StringResources.get(2131820742, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    // Reached when the composer reports no change. Nothing is drawn, and the
                    // composer skips past this group's content.
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Same steps as case 0 but with a different string resource.
            case 1: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$TextButton");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    Theme.AppText.text(StringResources.get(2131820839, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Case 2 uses the same string resource as cases 3 and 5, so these three indexes show
            // identical labels.
            case 2: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$TextButton");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    Theme.AppText.text(StringResources.get(2131820762, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Identical to case 2, with the same resource.
            case 3: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$TextButton");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    Theme.AppText.text(StringResources.get(2131820762, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Same steps with its own string resource, which is not shared with any other case
            // here.
            case 4: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$TextButton");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    Theme.AppText.text(StringResources.get(2131820764, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Repeats the resource used by cases 2 and 3.
            case 5: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$TextButton");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    Theme.AppText.text(StringResources.get(2131820762, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Plain text branch with its own string resource.
            case 6: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$TextButton");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    Theme.AppText.text(StringResources.get(2131820798, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Plain text branch with its own string resource.
            case 7: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$TextButton");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    Theme.AppText.text(StringResources.get(2131820795, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // The only branch that builds a vector icon inline. The render test is written
            // directly as the second argument instead of going through the shared local.
            case 8: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$TextButton");
                // Same bit test as the other branches. For example, flags of 16 give false, and
                // flags of 1 give true.
                if (composer.changed(intValue & 1, (intValue & 17) != 16)) {
                    // Build the "remove" icon once and cache it for later compositions.
                    ImageVector removeIcon = RemoveIcon.cached;
                    if (removeIcon == null) {
                        // Declares a 24 by 24 icon whose viewport also spans 24 by 24, so path
                        // coordinates map one to one onto the icon size.
                        ImageVectorBuilder builder = new ImageVectorBuilder("Filled.Remove", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
                        // Uses the library's default fill rule for the path.
                        int fillType = PathDefaults.defaultFillType;
                        // A solid brush in the default color, later passed to addPath as the path
                        // fill.
                        Colors.SolidBrush fill = new Colors.SolidBrush(Colors.ColorValues.defaultColor);
                        // The capacity of 32 is only an initial size. The list holds the six path
                        // commands added below.
                        ArrayList list = new ArrayList<>(32);
                        // Traces a bar: start at (19,13), line to x 5, up 2 to (5,11), right 14 to
                        // (19,11), down 2 to (19,13), then close. The result is a 14 by 2
                        // rectangle centered vertically in the 24 by 24 box.
                        list.add(new PathMoveTo(19.0f, 13.0f));
                        list.add(new PathHorizontalTo(5.0f));
                        list.add(new PathRelativeVerticalTo(-2.0f));
                        list.add(new PathRelativeHorizontalTo(14.0f));
                        list.add(new PathRelativeVerticalTo(2.0f));
                        list.add(PathClosing.INSTANCE);
                        // Adds the collected commands as one filled path. The builder must receive
                        // the whole path before build is called.
                        ImageVectorBuilder.addPath(builder, list, 0, fill);
                        removeIcon = builder.build();
                        // Stores the result in a static field, so later calls in any instance
                        // reuse the same icon object instead of rebuilding it.
                        RemoveIcon.cached = removeIcon;
                    }
                    // Shows the icon with fixed arguments. The trailing ints differ from the text
                    // calls because this goes through the icon helper.
                    Theme.AppIcon.show(removeIcon, null, null, 0L, composer, 48, 12);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Plain text branch with its own string resource.
            case 9: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$TextButton");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    Theme.AppText.text(StringResources.get(2131820794, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Plain text branch with its own string resource.
            case 10: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$TextButton");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    Theme.AppText.text(StringResources.get(2131820796, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Case 11 shares its string resource with cases 12 and 15.
            case 11: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$TextButton");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    Theme.AppText.text(StringResources.get(2131820979, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Same resource and steps as case 11.
            case 12: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$TextButton");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    Theme.AppText.text(StringResources.get(2131820979, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // The only text branch that sets a color. It reads a color scheme from the composer
            // and passes its color field.
            case 13: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$TextButton");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    // The color is read from composer state at draw time, so it follows whatever
                    // ColorScheme the composer provides for Theme.AppTypography.local. The
                    // trailing int here is 65534, not the 131070 used by the other text calls.
                    Theme.AppText.text(StringResources.get(2131821752, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((Theme.ColorScheme) composer.read(Theme.AppTypography.local)).color, composer, 0, 0, 65534);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Icon branch that gets its icon from DefaultIcons.create on every draw. Unlike case
            // 8, it keeps no cache here.
            case 14: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$TextButton");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    // Shows the icon with the same fixed trailing arguments as case 8.
                    Theme.AppIcon.show(DefaultIcons.create(), null, null, 0L, composer, 48, 12);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Repeats the resource of cases 11 and 12.
            case 15: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$TextButton");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    Theme.AppText.text(StringResources.get(2131820979, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // The first branch checking a Button receiver label, not a TextButton one. It draws an
            // icon, not text.
            case 16: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$Button");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    // The icon comes from IconsFactory.create and is shown with a modifier built
                    // from BaseModifier and the value 28. Because a modifier is passed, the
                    // trailing ints differ from the icon calls in cases 8 and 14.
                    Theme.AppIcon.show(IconsFactory.create(), null, androidx.compose.foundation.layout.c_2.l(Modifiers.BaseModifier.INSTANCE, 28), 0L, composer, 432, 8);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Plain text branch with its own string resource.
            case 17: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$TextButton");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    Theme.AppText.text(StringResources.get(2131820738, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Case 18 uses the same string resource as case 27.
            case 18: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$Button");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    Theme.AppText.text(StringResources.get(2131821224, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Outlined-button branch. Its string resource is shared with case 28.
            case 19: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$OutlinedButton");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    Theme.AppText.text(StringResources.get(2131821226, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Case 20 uses the same resource as case 25.
            case 20: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$Button");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    Theme.AppText.text(StringResources.get(2131821243, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Outlined-button branch with its own string resource.
            case 21: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$OutlinedButton");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    Theme.AppText.text(StringResources.get(2131821228, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Outlined-button branch with its own string resource.
            case 22: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$OutlinedButton");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    Theme.AppText.text(StringResources.get(2131821222, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Button branch with its own string resource.
            case 23: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$Button");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    Theme.AppText.text(StringResources.get(2131821239, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Button branch with its own string resource.
            case 24: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$Button");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    Theme.AppText.text(StringResources.get(2131821242, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Same resource as case 20.
            case 25: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$Button");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    Theme.AppText.text(StringResources.get(2131821243, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Outlined-button branch with its own string resource.
            case 26: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$OutlinedButton");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    Theme.AppText.text(StringResources.get(2131821241, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Same resource as case 18.
            case 27: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$Button");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    Theme.AppText.text(StringResources.get(2131821224, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Same resource as case 19.
            case 28: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$OutlinedButton");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    Theme.AppText.text(StringResources.get(2131821226, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
            // Handles every index not listed above, including negative ones. It draws a Button
            // label from its own string resource.
            default: {
                Material.ButtonScope buttonScope = (Material.ButtonScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int intValue = ((Integer) flagsArg).intValue();
                Preconditions.Intrinsics.requireParam(buttonScope, "$this$Button");
                int changedBit = intValue & 1;
                if ((intValue & 17) != 16) {
                    render = true;
                }
                if (composer.changed(changedBit, render)) {
                    Theme.AppText.text(StringResources.get(2131821256, composer), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    break;
                } else {
                    composer.skipToGroupEnd();
                    break;
                }
            }
        }
        // The result is always the shared Unit instance, whichever branch ran and whether it drew
        // or skipped.
        return unit;
    }
}
