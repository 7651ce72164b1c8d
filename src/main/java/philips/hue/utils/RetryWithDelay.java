/*
 * Turns the error stream that retryWhen supplies into a stream of delays. Each failure either
 * schedules a resubscription or ends the chain.
 */
package philips.hue.utils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * For retryWhen: resubscribes after a fixed delay, at most maxRetries times. After that the
 * original throwable is passed on unchanged, so callers can still test its class.
 */
public class RetryWithDelay implements Function<Observable<? extends Throwable>, ObservableSource<?>> {

    private final int maxRetries;
    private final int delayMs;

    /**
     * 3 retries, 1000 ms apart.
     */
    public RetryWithDelay() {
        this(3, 1000);
    }

    public RetryWithDelay(int maxRetries, int delayMs) {
        this.maxRetries = maxRetries;
        this.delayMs = delayMs;
    }

    @Override
    public ObservableSource<?> apply(Observable<? extends Throwable> errors) {
        // Counted per subscription of the retrying chain, so one instance can be reused.
        final int[] retryCount = {0};
        return errors.flatMap(throwable -> {
            // Example with the defaults: failures 1 to 3 each wait 1000 ms and then resubscribe,
            // and the fourth is passed on, so the source runs four times. With maxRetries 0, the
            // first failure is passed on.
            if (++retryCount[0] <= maxRetries) {
                return Observable.timer(delayMs, TimeUnit.MILLISECONDS);
            }
            return Observable.error(throwable);
        });
    }
}
