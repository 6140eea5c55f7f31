/*
 * Holds a retrofit Response and a dadhifinal_Activity.ResultHandler, so that calling it later
 * passes the stored response to the handler's handle method and returns its result.
 */
package com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities;

import retrofit2.Response;

import java.util.concurrent.Callable;

public final class DadhiCallable implements Callable {
    public final Response input;
    public final dadhifinal_Activity.ResultHandler owner;

    public DadhiCallable(dadhifinal_Activity.ResultHandler owner, Response input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public final Object call() {
        return owner.handle(input);
    }

}
