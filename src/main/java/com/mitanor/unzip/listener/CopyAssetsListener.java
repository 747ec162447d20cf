/*
 * Callbacks an asset unzip uses to report start, progress, outcome and completion.
 */
package com.mitanor.unzip.listener;

public interface CopyAssetsListener {

    void onStart();

    void onProgress(int progress);

    void onSuccess();

    void onError(Exception e);

    void onComplete();


}
