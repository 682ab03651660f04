package app.galrabex;

import model.Item;
import updates.Update;
import updates.UpdateSink;

/**
 * Forwards an update to an item's sink and updates the item's cached names.
 */
public abstract class RenameUtil {

    /**
     * Forwards [update] to the item's sink and then updates the item's cached
     * names.  Non-null name parameters are stored verbatim; null
     * leaves the existing name unchanged.
     */
    public static void applyUpdate(Item item, Update update,
                                   String displayName,
                                   String name) {
        ((UpdateSink) item.sink).accept(update);
        // An empty string still overwrites the cached name; only null keeps it.
        if (displayName != null) item.firstName = displayName;
        if (name != null) item.lastName = name;
    }
}
