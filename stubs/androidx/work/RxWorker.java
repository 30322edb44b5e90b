// Stand-in for androidx.work.RxWorker (work-rxjava2), written from the callers in this project over the
// ListenableWorker of work-runtime.
package androidx.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs createWork() on the worker's background executor; its result or error completes the
 * future WorkManager waits on. Stopping the worker disposes the subscription.
 */
public abstract class RxWorker extends ListenableWorker {

    private Disposable mDisposable;

    public RxWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    public abstract Single<Result> createWork();

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        SettableFuture<Result> future = SettableFuture.create();
        mDisposable = Single.defer(this::createWork)
                .subscribeOn(Schedulers.from(getBackgroundExecutor()))
                .subscribe(future::set, future::setException);
        return future;
    }

    @Override
    public void onStopped() {
        super.onStopped();
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}
