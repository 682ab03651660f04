/*
 * Holds the six fixed texts that frame a help entry: the help title, the topic label, the outcome
 * and recovery headings, the close text and the browser-section heading. Instances are plain
 * values. Equality, hashing and the text form all follow constructor order, not the order the
 * fields are declared in.
 */
package app.renbero.help;

import kotlin.jvm.internal.Intrinsics;

import app.renbero.internal.StringBuilderSupport;

import app.renbero.internal.StringHashSupport;

public final class HelpLabels {

    public final String recovery;

    public final String browser;

    public final String outcome;

    public final String close;

    public final String help;

    public final String topic;

    /**
     * Each argument goes to the field of the same name, with no checks. hashCode dereferences help
     * and browser directly, so those two must be non-null.
     */
    public HelpLabels(
        String help,
        String topic,
        String outcome,
        String recovery,
        String close,
        String browser
    ) {
        this.help = help;
        this.topic = topic;
        this.outcome = outcome;
        this.recovery = recovery;
        this.close = close;
        this.browser = browser;
    }

    /**
     * This is the only getter; the other labels are read straight from their public fields.
     */
    public final String getHelp() {
        return this.help;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HelpLabels)) {
            return false;
        }
        HelpLabels helpLabels = (HelpLabels) obj;
        return Intrinsics.areEqual(this.help, helpLabels.help) && Intrinsics.areEqual(this.topic, helpLabels.topic) && Intrinsics.areEqual(this.outcome, helpLabels.outcome) && Intrinsics.areEqual(this.recovery, helpLabels.recovery) && Intrinsics.areEqual(this.close, helpLabels.close) && Intrinsics.areEqual(this.browser, helpLabels.browser);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Starts from help, folds topic, outcome, recovery and close through StringHashSupport in
        // that order, then adds the hash of browser last.
        return this.browser.hashCode() + StringHashSupport.hashString(StringHashSupport.hashString(StringHashSupport.hashString(StringHashSupport.hashString(this.help.hashCode() * 31, 31, this.topic), 31, this.outcome), 31, this.recovery), 31, this.close);
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("HelpLabels(help=");
        sb.append(this.help);
        sb.append(", topic=");
        sb.append(this.topic);
        sb.append(", outcome=");
        sb.append(this.outcome);
        sb.append(", recovery=");
        sb.append(this.recovery);
        sb.append(", close=");
        sb.append(this.close);
        sb.append(", browser=");
        return StringBuilderSupport.finishWithString(sb, this.browser, ")");
    }
}
