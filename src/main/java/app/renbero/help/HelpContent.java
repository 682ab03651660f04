package app.renbero.help;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import app.renbero.internal.StringHashSupport;

/**
 * Text for one help topic: a title, its steps, the expected outcome, a recovery hint, and optional
 * browser guidance.
 */
public final class HelpContent {

    public final List browserSteps;

    public final String browserNote;

    public final String outcome;

    public final String recovery;

    public final List steps;

    public final String title;

    /**
     * No field is null-checked, but hashCode dereferences title, both lists and the three strings
     * passed to hashString.
     */
    public HelpContent(
        String title,
        List steps,
        String outcome,
        String recovery,
        String browserNote,
        List browserSteps
    ) {
        this.title = title;
        this.steps = steps;
        this.outcome = outcome;
        this.recovery = recovery;
        this.browserNote = browserNote;
        this.browserSteps = browserSteps;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HelpContent)) {
            return false;
        }
        HelpContent helpContent = (HelpContent) obj;
        // The lists are compared by equals, so two entries are equal when their steps match in
        // order and content.
        return Intrinsics.areEqual(this.title, helpContent.title) && Intrinsics.areEqual(this.steps, helpContent.steps) && Intrinsics.areEqual(this.outcome, helpContent.outcome) && Intrinsics.areEqual(this.recovery, helpContent.recovery) && Intrinsics.areEqual(this.browserNote, helpContent.browserNote) && Intrinsics.areEqual(this.browserSteps, helpContent.browserSteps);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Hash order is title, steps, outcome, recovery, browserNote, browserSteps, the same order
        // equals uses.
        return this.browserSteps.hashCode() + StringHashSupport.hashString(StringHashSupport.hashString(StringHashSupport.hashString((this.steps.hashCode() + (this.title.hashCode() * 31)) * 31, 31, this.outcome), 31, this.recovery), 31, this.browserNote);
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("HelpContent(title=");
        sb.append(this.title);
        sb.append(", steps=");
        sb.append(this.steps);
        sb.append(", outcome=");
        sb.append(this.outcome);
        sb.append(", recovery=");
        sb.append(this.recovery);
        sb.append(", browserNote=");
        sb.append(this.browserNote);
        sb.append(", browserSteps=");
        sb.append(this.browserSteps);
        sb.append(")");
        return sb.toString();
    }
}
