/*
 * Application-wide setup. It keeps a static reference to the running application, owns one Otto
 * event Bus shared through getBus, starts Crashlytics through Fabric and installs a global RxJava
 * error handler. getInstance returns null until onCreate has run.
 */
package philips.hue;

import android.app.Application;

import app.logging.Logger;

import com.squareup.otto.Bus;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.net.ConnectException;
import java.net.SocketException;

public class BaseApplication extends Application {

    private static BaseApplication instance;
    private final Bus bus = new Bus();

    public static BaseApplication getInstance() {
        return instance;
    }

    private void setupRxErrorHandler() {
        // Receives errors that RxJava could not deliver to a subscriber. It unwraps
        // UndeliverableException and ignores socket, connect and interrupt errors
        // (ConnectException is itself a SocketException). NullPointerException,
        // IllegalArgumentException and IllegalStateException go to the current thread's
        // uncaught-exception handler, and everything else is only logged. A null cause matches no
        // check and ends in the log call.
        RxJavaPlugins.setErrorHandler(throwable -> {
            if (throwable instanceof UndeliverableException) {
                throwable = throwable.getCause();
            }
            if (throwable instanceof SocketException
                    || throwable instanceof ConnectException
                    || throwable instanceof InterruptedException) {
                return;
            }
            if (throwable instanceof NullPointerException || throwable instanceof IllegalArgumentException) {
                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
            } else if (throwable instanceof IllegalStateException) {
                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
            } else {
                Logger.error(throwable, "Undeliverable exception received, not sure what to do");
            }
        });
    }

    public Bus getBus() {
        return bus;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other setup calls so getInstance already works while they run.
        instance = this;
        Fabric.with(this, new Crashlytics());
        setupRxErrorHandler();
    }
}
