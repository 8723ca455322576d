package de.telsalix.event;

/**
 * fires when saving for offline process progresses
 */
public class OfflineSaverProgressEvent {
	/**
	 * current progress of the offline saving
	 */
	public double progress = 0;

	/**
	 * The value is stored as given, with no range check.
	 */
	public OfflineSaverProgressEvent(double progress) {
		this.progress = progress;
	}
}
