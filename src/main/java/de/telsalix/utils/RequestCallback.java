package de.telsalix.utils;

public abstract class RequestCallback<T> {

    /**
     * Not read within this class; defaults to true.
     */
    public boolean isEnabled = true;

    /**
     * Return the results
     */
    public abstract void onResult(T items);

    /**
     * Optional callback for error handling.
     */
    public void onError() {
    }

}
