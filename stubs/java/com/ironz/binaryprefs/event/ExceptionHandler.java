// Stand-in for binaryprefs' ExceptionHandler (library not served by any registry): is given the
// exceptions thrown while a value is read.
package com.ironz.binaryprefs.event;

public interface ExceptionHandler {

    void handle(Exception e);
}
