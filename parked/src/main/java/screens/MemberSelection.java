/*
 * Handles a tap on a member by storing a pair of the circle's id and that member in selection, so
 * the chosen member is recorded together with its circle.
 */
package screens;

public final class MemberSelection implements functions.Block1 {
    public final circles.CircleInfo circle;
    public final runtime.ValueState selection;

    public MemberSelection(circles.CircleInfo circle, runtime.ValueState selection) {
        this.circle = circle;
        this.selection = selection;
    }

    @Override
    public final Object apply(Object o) {
        circles.CircleMember member = (circles.CircleMember) o;
        intrinsics.Checks.checkParameter(member, "member");
        ids.CircleId circleId = circle.id;
        lang.ValuePair pair = new lang.ValuePair(circleId, member);
        selection.setValue(pair);
        return lang.UnitValue.INSTANCE;
    }
}
