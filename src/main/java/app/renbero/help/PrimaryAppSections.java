package app.renbero.help;

import app.renbero.internal.ListUtils;

import app.renbero.shared.ui.AppSection;

import java.util.List;

/**
 * The fixed order of the primary app sections: chats, nearby, calls.
 */
public abstract class PrimaryAppSections {

    public static final List<AppSection> primarySections = ListUtils.listOf(new AppSection[]{AppSection.CHATS, AppSection.NEARBY, AppSection.CALLS});
}
