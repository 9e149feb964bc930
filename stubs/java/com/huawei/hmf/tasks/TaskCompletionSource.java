// Stand-in for Huawei HMF (com.huawei.hmf:tasks), which no registry serves: the producer side of a Task.
// Listeners run once the task completes, on the main thread unless an executor is given (as in HMF).
package com.huawei.hmf.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class TaskCompletionSource<TResult> {

    static final Executor MAIN_THREAD = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    private final Impl task = new Impl();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null, false);
    }

    public void setException(Exception exception) {
        task.complete(null, exception, false);
    }

    public void cancel() {
        task.complete(null, null, true);
    }

    /** completes this task as the given one completes */
    void follow(Task<TResult> other) {
        other.addOnCompleteListener(MAIN_THREAD, new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> done) {
                if (done.isCanceled()) {
                    cancel();
                } else if (done.isSuccessful()) {
                    setResult(done.getResult());
                } else {
                    setException(done.getException());
                }
            }
        });
    }

    private final class Impl extends Task<TResult> {
        private final Object lock = new Object();
        private final List<Runnable> pending = new ArrayList<>();
        private boolean complete;
        private boolean canceled;
        private TResult result;
        private Exception exception;

        void complete(TResult result, Exception exception, boolean canceled) {
            List<Runnable> toRun;
            synchronized (lock) {
                if (complete) {
                    throw new IllegalStateException("Task is already complete");
                }
                this.complete = true;
                this.result = result;
                this.exception = exception;
                this.canceled = canceled;
                toRun = new ArrayList<>(pending);
                pending.clear();
            }
            for (Runnable r : toRun) {
                r.run();
            }
        }

        private Task<TResult> whenComplete(final Executor executor, final Runnable action) {
            Runnable dispatch = new Runnable() {
                @Override
                public void run() {
                    executor.execute(action);
                }
            };
            synchronized (lock) {
                if (!complete) {
                    pending.add(dispatch);
                    return this;
                }
            }
            dispatch.run();
            return this;
        }

        @Override
        public boolean isComplete() {
            synchronized (lock) {
                return complete;
            }
        }

        @Override
        public boolean isSuccessful() {
            synchronized (lock) {
                return complete && !canceled && exception == null;
            }
        }

        @Override
        public boolean isCanceled() {
            synchronized (lock) {
                return canceled;
            }
        }

        @Override
        public TResult getResult() {
            synchronized (lock) {
                if (!complete) {
                    throw new IllegalStateException("Task is not yet complete");
                }
                if (exception != null) {
                    throw new RuntimeException(exception);
                }
                return result;
            }
        }

        @Override
        public <E extends Throwable> TResult getResultThrowException(Class<E> exceptionType) throws E {
            synchronized (lock) {
                if (exception != null && exceptionType.isInstance(exception)) {
                    throw exceptionType.cast(exception);
                }
            }
            return getResult();
        }

        @Override
        public Exception getException() {
            synchronized (lock) {
                return exception;
            }
        }

        @Override
        public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
            return addOnSuccessListener(MAIN_THREAD, listener);
        }

        /**
         * The activity is ignored here and in the other activity variants below, so the listener
         * stays registered until the task completes. HMS instead ties such a listener to the
         * activity's lifecycle and drops it when the activity stops.
         */
        @Override
        public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<TResult> listener) {
            return addOnSuccessListener(MAIN_THREAD, listener);
        }

        @Override
        public Task<TResult> addOnSuccessListener(Executor executor, final OnSuccessListener<TResult> listener) {
            return whenComplete(executor, new Runnable() {
                @Override
                public void run() {
                    if (isSuccessful()) {
                        listener.onSuccess(result);
                    }
                }
            });
        }

        @Override
        public Task<TResult> addOnFailureListener(OnFailureListener listener) {
            return addOnFailureListener(MAIN_THREAD, listener);
        }

        @Override
        public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
            return addOnFailureListener(MAIN_THREAD, listener);
        }

        @Override
        public Task<TResult> addOnFailureListener(Executor executor, final OnFailureListener listener) {
            return whenComplete(executor, new Runnable() {
                @Override
                public void run() {
                    if (!canceled && exception != null) {
                        listener.onFailure(exception);
                    }
                }
            });
        }

        @Override
        public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
            return addOnCompleteListener(MAIN_THREAD, listener);
        }

        @Override
        public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
            return addOnCompleteListener(MAIN_THREAD, listener);
        }

        @Override
        public Task<TResult> addOnCompleteListener(Executor executor, final OnCompleteListener<TResult> listener) {
            return whenComplete(executor, new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(Impl.this);
                }
            });
        }

        @Override
        public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
            return addOnCanceledListener(MAIN_THREAD, listener);
        }

        @Override
        public Task<TResult> addOnCanceledListener(Activity activity, OnCanceledListener listener) {
            return addOnCanceledListener(MAIN_THREAD, listener);
        }

        @Override
        public Task<TResult> addOnCanceledListener(Executor executor, final OnCanceledListener listener) {
            return whenComplete(executor, new Runnable() {
                @Override
                public void run() {
                    if (canceled) {
                        listener.onCanceled();
                    }
                }
            });
        }
    }
}
