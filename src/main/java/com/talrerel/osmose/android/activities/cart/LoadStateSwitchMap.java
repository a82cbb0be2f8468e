/*
 * Keeps four int tables over ResourceLoader.State, indexed by ordinal and filled once in the
 * static initializer. The first numbers ABSENT 1 and LOADED 2; the other three each number only
 * LOADING, as 1.
 */
package com.talrerel.osmose.android.activities.cart;

import kotlin.Metadata;

/* Case indices used by switches over resource loading states. */
@Metadata(mv = {1, 1, 11})
public final class LoadStateSwitchMap {
    // LOADING is not assigned here, so it reads 0 in this table, while ABSENT and LOADED read 1
    // and 2.
    public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$cart$ResourceLoader$State = new int[ResourceLoader.State.values().length];
    public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$cart$ResourceLoader$State$;
    public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$cart$ResourceLoader$State$$;
    public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$cart$ResourceLoader$State$$$;

    static {
        $SwitchMap$com$talrerel$osmose$android$activities$cart$ResourceLoader$State[ResourceLoader.State.ABSENT.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$activities$cart$ResourceLoader$State[ResourceLoader.State.LOADED.ordinal()] = 2;
        // This and the next two tables hold the same single entry but are separate arrays, each
        // allocated just before it is filled.
        $SwitchMap$com$talrerel$osmose$android$activities$cart$ResourceLoader$State$ = new int[ResourceLoader.State.values().length];
        $SwitchMap$com$talrerel$osmose$android$activities$cart$ResourceLoader$State$[ResourceLoader.State.LOADING.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$activities$cart$ResourceLoader$State$$ = new int[ResourceLoader.State.values().length];
        $SwitchMap$com$talrerel$osmose$android$activities$cart$ResourceLoader$State$$[ResourceLoader.State.LOADING.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$activities$cart$ResourceLoader$State$$$ = new int[ResourceLoader.State.values().length];
        $SwitchMap$com$talrerel$osmose$android$activities$cart$ResourceLoader$State$$$[ResourceLoader.State.LOADING.ordinal()] = 1;
    }
}
