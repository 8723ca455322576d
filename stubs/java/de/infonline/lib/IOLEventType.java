// Stand-in for INFOnline's IOLEventType (library not served by any registry): the event types the app logs.
package de.infonline.lib;

public enum IOLEventType {
    ViewAppeared,
    ViewRefreshed
}
