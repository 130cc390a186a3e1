package com.pf.common.network;

import io.reactivex.Single;

/**
 * Implemented by DownloadUnit. DownloadUnitHolder stores these under their keys.
 */
public interface Download {
    /**
     * ダウンロードの結果を告げる {@link Single} を返す.
     * <PRE>
     * 引数にコンシューマを指定できません
     * スケジューラも指定できません
     * コンシューマはNOPです
     * </PRE>
     *
     * @return ダウンロードの結果を告げるストリーム
     */
    Single<KeyValuePair.KeyFilePair> observe();

    /**
     * 現在のダウンロードの進捗を返す.
     *
     * @return ダウンロードの進捗. 0 <= progress <= 1
     */
    double getProgress();
}
