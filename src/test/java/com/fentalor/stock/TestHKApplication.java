package com.fentalor.stock;

import com.fentalor.stock.base.HKApplication;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The app as the tests run it (robolectric.properties): after each test the background schedulers
 * are renewed, so that the quote polls of the screens a test left open end with it instead of
 * answering into the tests after it.
 */
public class TestHKApplication extends HKApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        Schedulers.shutdown();
        Schedulers.start();
    }
}
