/*
 * Suspending ad-request contract. requestAd takes load data and resumes its continuation with an
 * Either holding a LoadFailure or a LoadableResult. notifyError hands a text message to the
 * implementation.
 */
package com.drabenex.xmediator.core.domain.adprovider;

import com.drabenex.xmediator.core.domain.adrepository.entities.AdLoadData;
import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadFailure;
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public interface AdProvider {
    Object requestAd(@NotNull AdLoadData loadData, @NotNull Continuation<? super Either<? extends LoadFailure, ? extends LoadableResult>> continuation);

    void notifyError(@NotNull String message);
}
