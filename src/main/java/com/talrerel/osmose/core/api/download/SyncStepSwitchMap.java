/*
 * Maps DownloadTask.SyncStep constants to case numbers by ordinal: API 1, POST_PROCESS 2,
 * DOCUMENTS 3, and 0 for any other step. The static block fills the array once, during class
 * initialization.
 */
package com.talrerel.osmose.core.api.download;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 11})
public final class SyncStepSwitchMap {
    public static final int[] $SwitchMap$com$talrerel$osmose$core$api$download$DownloadTask$SyncStep = new int[DownloadTask.SyncStep.values().length];

    static {
        $SwitchMap$com$talrerel$osmose$core$api$download$DownloadTask$SyncStep[DownloadTask.SyncStep.API.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$api$download$DownloadTask$SyncStep[DownloadTask.SyncStep.POST_PROCESS.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$api$download$DownloadTask$SyncStep[DownloadTask.SyncStep.DOCUMENTS.ordinal()] = 3;
    }
}
