package com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities;

import j.t;

import java.util.concurrent.Callable;

/**
 * Runs owner.handle(input) as a Callable task.
 */
public final class DadhiCallable implements Callable {
    public final t input;
    public final dadhifinal_Activity.ResultHandler owner;

    public DadhiCallable(dadhifinal_Activity.ResultHandler owner, t input) {
        this.owner = owner;
        this.input = input;
    }

    /**
     * Callers never receive a result: call ends either in handle's own exception or in the throw
     * below.
     */
    @Override
    public final Object call() {
        owner.handle(input);
        // throws NullPointerException if handle() returns
        throw null;
    }

}
