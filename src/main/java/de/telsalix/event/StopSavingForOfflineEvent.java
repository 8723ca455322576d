package de.telsalix.event;

/**
 * event fires when saving for offline process should be stopped
 */
public class StopSavingForOfflineEvent {
}
